/*
 * Lists a day's media, one row each with a thumbnail or type icon, a title and a share button.
 * setMedias must be called before onCreateView, because the adapter is built once there from
 * mMedias; a null or empty vector shows the no-media message instead. Tapping a row opens
 * OpenMediaActivity with the media item as an extra. Tapping share keeps the item in mSharableItem
 * and hands it to the sharing manager. The host must be a MyDayViewPagerActivity, whose search is
 * switched off when the view is created.
 */
package veltetec.eoutreach.myday.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.utils.model.ImageDetails;

import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.model.Media;

public class MyDayMediaFragment extends MyServices2BaseFragment {


	private Context mContext;
	/**
	 * Read only once, in onCreateView; setting it later does not change a list that is already
	 * shown.
	 */
	private Vector<Media> mMedias;
	private View mFragmentView = null;
	private ListView mMyDayListView;
	private MyDayMediaAdapter mMyDayMediaAdapter;
	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;
	private RelativeLayout mContainerLayout;
	private TextView mEmptyTV;
	private SharableItem mSharableItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		mFragmentView = inflater.inflate(R.layout.myday_media_list, container, false);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		// Views must be found before the data and theme steps use mEmptyTV and the list.
		initializeFragmentViews();
		initializeFragmentViewsData();
		initializeFragmentViewsTheme();

		((MyDayViewPagerActivity) mAttachedActivity).disableSearch();

		return mFragmentView;
	}

	public void initializeFragmentViews() {

		mContainerLayout = (RelativeLayout) mFragmentView.findViewById(R.id.container);
		mMyDayListView = (ListView) mFragmentView.findViewById(android.R.id.list);
		mEmptyTV = (TextView) mFragmentView.findViewById(R.id.emptyTV);

	}

	public void initializeFragmentViewsData() {

		// The empty branch sets no adapter, so the list stays without rows.
		if (mMedias != null && mMedias.size() > 0) {
			mMyDayMediaAdapter = new MyDayMediaAdapter(mContext, mMedias);
			mMyDayListView.setAdapter(mMyDayMediaAdapter);
			mEmptyTV.setVisibility(View.GONE);
		} else {
			mEmptyTV.setText(this.getResources().getString(R.string.no_media_found));
			mEmptyTV.setVisibility(View.VISIBLE);
		}
		// Assigned after setAdapter. getView reads it only when rows are laid out, which Android
		// does after onCreateView returns.
		mListStyle = mThemeManager.getDefaultListStyle();
	}

	public void initializeFragmentViewsTheme() {
		MyServices2Controller.getInstance().getThemeManager().setTextViewStyle(mEmptyTV);
	}

	private class MyDayMediaAdapter extends BaseAdapter {
		private final Context context;

		private final Vector<Media> items;

		public MyDayMediaAdapter(Context context, Vector<Media> medias) {
			this.context = context;
			this.items = medias;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (items != null) ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Media mediaItem = items.get(position);
			View rowView;
			// A recycled convertView is reused, so every view in the row is rebound below.
			if (convertView == null) {
				// 1. Create inflater
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 2. Inflate rowView
				rowView = inflater.inflate(R.layout.myday_media_item_row, parent, false);
			} else {
				rowView = convertView;
			}

			// 3. Get icon, title views, button views from the rowView
			TextView text = (TextView) rowView.findViewById(R.id.text);
			ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
			ImageView shareIcon = (ImageView) rowView.findViewById(R.id.shareButton);

			// Share is hidden when the host activity reports that sharing is unavailable.
			if (!((MyServices2BaseActivity) getActivity()).isShareAvailable()) {
				shareIcon.setVisibility(View.GONE);
			}

			// A new listener is attached on every bind, capturing the current position, so a
			// recycled row shares the item it now shows.
			shareIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Depends on Media being a SharableItem. The item is also kept in the field so
					// getSharableItem can return it after the share starts.
					mSharableItem = (SharableItem) items.get(position);
					MyServices2Controller.getInstance().getSharingManager().sharingOptions(mSharableItem, mAttachedActivity);

				}
			});

			text.setText(mediaItem.getTitle());
			ImageDetails imageDetails = mediaItem.getThumbnail();
			setImageIcon(icon, imageDetails, mediaItem.getMediaType());

			if (mListStyle != null) {
				if (mListStyle.getPrimaryFontCode() != null) {
					mThemeManager.setTextViewFont( text, mListStyle.getPrimaryFontCode());

				}
			}

			BitmapDrawable mShareIcon = mThemeManager.getActionBarIcon("inline_share_small");
			if (mShareIcon!=null){
				// Alpha 255 makes the shared theme icon fully opaque before it is set on this row.
				mShareIcon.setAlpha(255);	
				shareIcon.setImageDrawable(mShareIcon);

			}


			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mAttachedActivity, OpenMediaActivity.class);
					// The whole media object travels in the intent under MEDIA_OBJECT, not just an
					// id.
					intent.putExtra("MEDIA_OBJECT", mediaItem);
					startActivity(intent);

				}
			});

			return rowView;
		}

		/**
		 * A thumbnail with a name is loaded through MyServices2Utils, and a thumbnail with no name
		 * shows broken_image. With no thumbnail, the IMAGE, AUDIO and VIDEO types each get their
		 * own icon; any other type sets nothing.
		 */
		public void setImageIcon(ImageView iconImage, ImageDetails imageDetails, Media.MediaType type) {

			if (imageDetails != null) {
				String iconLocation = imageDetails.getName();
				if (iconLocation != null) {
					MyServices2Utils.setLinkIconImage(iconImage, imageDetails, mAttachedActivity);
				} else {
					iconImage.setImageResource(R.drawable.broken_image);
				}
			} else {
				if (type == Media.MediaType.IMAGE) {
					iconImage.setImageResource(R.drawable.media_image);
				} else if (type == Media.MediaType.AUDIO) {
					iconImage.setImageResource(R.drawable.media_audio);

				} else if (type == Media.MediaType.VIDEO) {
					iconImage.setImageResource(R.drawable.media_video);
				}
			}

		}

	}

	public Vector<Media> getMedias() {
		return mMedias;
	}

	public void setMedias(Vector<Media> mMedias) {
		this.mMedias = mMedias;
	}

	public void info() {

	}

	public SharableItem getSharableItem() {
		return mSharableItem;
	}

	public void setSharableItem(SharableItem mSharableItem) {
		this.mSharableItem = mSharableItem;
	}

}

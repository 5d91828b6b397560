/*
 * Lists the service groups of the medical network and opens MedicalEntitiesActivity for the one
 * tapped. The owning activity must call setServiceGroupList and setTitle before the view is
 * created, because onCreateView hands that Vector to a new adapter. Each row shows the group's
 * name and an icon loaded through MyServices2Utils, styled by the ThemeManager. A tap passes on
 * the fragment's title, the group's name as the next subtitle, and the group itself.
 */
package com.selvetor.android.myservices2.medicalnetwork.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo;
import com.selvetor.android.utils.model.ImageDetails;

import java.util.Vector;

public class MedicalNetworkGroupFragment extends  MyServices2BaseFragment {

	/**
	 * Shared by reference with the adapter and the click handler, so positions in the list view
	 * index straight into this Vector.
	 */
	private Vector<ServiceGroupInfo> mServiceGroupList;
	private MedicalNetworkGroupsAdapter mMedicalNetworkGroupsAdapter;
	private ListView mServiceGroupListView;
	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;
	private String mTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
				R.layout.medical_network_service_groups, container, false);

		// The adapter keeps the Vector present at this moment; replacing mServiceGroupList later
		// does not reach it until notifyDataUpdated builds a new adapter.
		mMedicalNetworkGroupsAdapter = new MedicalNetworkGroupsAdapter(
				MyServices2Controller.getInstance()
						.getApplicationContext(), mServiceGroupList);

		mServiceGroupListView = (ListView) fragmentView
				.findViewById(android.R.id.list);
		mServiceGroupListView.setAdapter(mMedicalNetworkGroupsAdapter);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mThemeManager.setListStyle(mServiceGroupListView);
		mServiceGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// elementAt throws if the position is outside the Vector, so the list must not
				// shrink while rows from it are still shown.
				ServiceGroupInfo selectedGroup = mServiceGroupList.elementAt(position);
				Intent nextIntent = new Intent(mAttachedActivity, MedicalEntitiesActivity.class);
				nextIntent.putExtra(MedicalNetworkGroupActivity.TITLE_KEY, mTitle);
				// The tapped group's name becomes the subtitle of the next screen, just as this
				// screen's subtitle came in under the same key.
				nextIntent.putExtra(MedicalNetworkGroupActivity.SUB_TITLE_KEY, selectedGroup.getName().getValue());
				nextIntent.putExtra("ServiceGroup" , selectedGroup);
				mAttachedActivity.startActivity(nextIntent);
			}
		});
		return fragmentView;

	}

	public void notifyDataUpdated() {
		// Does nothing before onCreateView has run, since no adapter or list view exists yet.
		if (mMedicalNetworkGroupsAdapter != null) {
			// A fresh adapter is needed because the old one's items field is final and still
			// points at the Vector it was given.
			mMedicalNetworkGroupsAdapter = new MedicalNetworkGroupsAdapter(
					MyServices2Controller.getInstance()
							.getApplicationContext(), mServiceGroupList);
			mMedicalNetworkGroupsAdapter.notifyDataSetChanged();

			Log.i("Info", "list size " + mServiceGroupList.size());
			Log.i("Info",
					"adapter size " + mMedicalNetworkGroupsAdapter.getCount());

			mServiceGroupListView.setAdapter(mMedicalNetworkGroupsAdapter);
			mServiceGroupListView.invalidate();
		}
	}

	public Vector<ServiceGroupInfo> getServiceGroupList() {
		return mServiceGroupList;
	}

	public void setServiceGroupList(Vector<ServiceGroupInfo> mServiceGroupList) {
		this.mServiceGroupList = mServiceGroupList;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Adapter handling the list view of the service groups
	 */
	private class MedicalNetworkGroupsAdapter extends BaseAdapter {
		private final Context context;
		private final Vector<ServiceGroupInfo> items;

		public MedicalNetworkGroupsAdapter(Context context,
				Vector<ServiceGroupInfo> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return (items != null) ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (items != null) ? items.elementAt(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so an id is only meaningful for the current Vector.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// A new row is inflated only when there is no recycled view, so the themed background
			// is applied once per inflated row and reused rows keep it.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(
						R.layout.medical_network_service_groups_row, parent,
						false);
				MedicalNetworkGroupFragment.this.mThemeManager.setListItemBackgroundStyle(rowView);
			} else {
				rowView = convertView;
			}
			TextView textView = (TextView) rowView.findViewById(R.id.text);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			textView.setText(items.elementAt(position).getName().getValue());
			ImageDetails imageDetails = items.elementAt(position).getImage();
			// A row without image details shows no icon.
			if (imageDetails != null) {
				setImageIcon(imageView, imageDetails);
			} else {
				// Recycled rows may still hold the previous group's icon, so it has to be cleared
				// explicitly.
				imageView.setImageDrawable(null);
			}
			// The theme manager is fetched again for every row, which overwrites the fragment's
			// field with the controller's current instance.
			mThemeManager = MyServices2Controller.getInstance()
					.getThemeManager();
			mThemeManager.setTextViewStyle(textView);
			mListStyle = mThemeManager.getDefaultListStyle();
			// The primary font is applied only when a default list style exists; otherwise the
			// text keeps the style set just above.
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(textView,
						mListStyle.getPrimaryFontCode());
			}
			return rowView;
		}

		/**
		 * download image icon and set it
		 * 
		 * @param iconImage
		 * @param imageDetails
		 */
		public void setImageIcon(ImageView iconImage, ImageDetails imageDetails) {
			String iconLocation = imageDetails.getName();
			// An image with no name cannot be fetched, so the broken_image drawable is shown in
			// its place.
			if (iconLocation != null) {
				MyServices2Utils.setLinkIconImage(iconImage, imageDetails,
						mAttachedActivity);
			} else {
				iconImage.setImageResource(R.drawable.broken_image);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

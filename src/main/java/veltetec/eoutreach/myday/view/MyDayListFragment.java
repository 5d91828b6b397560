/*
 * Shows the days the manager marks as favorites, most recently favorited first, and lets the user
 * toggle a day's star, open a day or long-press it. onCreateView takes the theme, the
 * "mydays_manager" and "synchronization_manager" managers and the localized day set. Each onResume
 * then runs getMyDayList to filter and sort the favorites, and updateFragmentViewsData to bind
 * them or show the empty message. The attached activity is cast to MyDayListActivity for the
 * search flag, footer and icon resizing, so the fragment works only inside that activity. A star
 * tap changes the day object in place, saves to file and queues the new status for
 * synchronization.
 */
package veltetec.eoutreach.myday.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDays;
import veltetec.eoutreach.myday.model.MyDaysLocalized;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

public class MyDayListFragment extends MyServices2BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	public TextView mEmptyTV;
	/**
	 * Day picked by the latest row click or long press. It is set before the FAV_OPTIONS dialog is
	 * shown, and it is public so code outside the fragment can read it.
	 */
	public MyDay mySelectedDayItem;

	private Context mContext;
	private FavoritsAdapter mFavoritsAdapter;
	/**
	 * Stays null when the manager has no localized data; getMyDayList then does nothing,
	 * mMyDaysList stays null and the empty message is shown.
	 */
	private MyDays mMyDays;
	private MyDaysLocalized mMyDaysLocalized;
	private View mFragmentView = null;
	private ListView mMyFavoriteListView;
	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;
	private MyDaysManager mMyDayManager;
	/**
	 * Favorite subset of the day list, sorted in place; the adapter holds this same Vector, not a
	 * copy made here.
	 */
	private Vector<MyDay> mMyDaysList;
	private SynchronizationManager mSynchronizationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		mFragmentView = inflater.inflate(R.layout.activity_my_day_list, container, false);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mListStyle = mThemeManager.getDefaultListStyle();
		mMyDayManager = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		mMyDaysLocalized = mMyDayManager.getMyDaysLocalized();
		// Without localized data there is no day set to read, so mMyDays is left null rather than
		// dereferenced.
		if (mMyDaysLocalized != null) {
			mMyDays = mMyDaysLocalized.getMyDays();
		}
		mSynchronizationManager = (SynchronizationManager) MyServices2Controller.getInstance().getCustomManager("synchronization_manager");
		initializeFragmentViews();
		return mFragmentView;
	}

	/**
	 * Only looks up the views and applies theme styles. notifyDataUpdated calls it again, which
	 * re-applies the styles to the same views.
	 */
	public void initializeFragmentViews() {
		mMyFavoriteListView = (ListView) mFragmentView.findViewById(R.id.favorit_list);
		mThemeManager.setListStyle(mMyFavoriteListView);
		mEmptyTV = (TextView) mFragmentView.findViewById(R.id.emptyTV);
		mThemeManager.setTextViewStyle( mEmptyTV);

	}

	/**
	 * Both branches install a new adapter and set the activity's search flag before invalidating
	 * its footer, so the footer reflects whether there is anything to search. Item listeners are
	 * set only in the non-empty branch; because the listener is this fragment, they stay attached
	 * once set.
	 */
	public void updateFragmentViewsData() {
		if (mMyDaysList!=null && mMyDaysList.size() > 0) {
			((MyDayListActivity) mAttachedActivity).mSearchEnabled = true;
			((MyDayListActivity) mAttachedActivity).invalidateFooter();
			mFavoritsAdapter = new FavoritsAdapter(mContext, mMyDaysList);
			mMyFavoriteListView.setAdapter(mFavoritsAdapter);
			mMyFavoriteListView.setOnItemClickListener(this);
			mMyFavoriteListView.setOnItemLongClickListener(this);
			mMyFavoriteListView.setVisibility(View.VISIBLE);
			mEmptyTV.setVisibility(View.GONE);
		} else {
			((MyDayListActivity) mAttachedActivity).mSearchEnabled = false;
			((MyDayListActivity) mAttachedActivity).invalidateFooter();
			// The empty branch still replaces the adapter, with a null or empty list whose
			// getCount is 0, so rows of an earlier non-empty list are dropped.
			mFavoritsAdapter = new FavoritsAdapter(mContext, mMyDaysList);
			mMyFavoriteListView.setAdapter(mFavoritsAdapter);
			mEmptyTV.setText(this.getResources().getString(R.string.no_fav_found));
			mEmptyTV.setVisibility(View.VISIBLE);
			mMyFavoriteListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebinds the list as last fetched; it does not refetch, so changes reach the screen only if
	 * mMyDaysList already holds them.
	 */
	public void notifyDataUpdated() {
		initializeFragmentViews();
		updateFragmentViewsData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetch before binding: updateFragmentViewsData reads mMyDaysList, which getMyDayList
		// rebuilds on every resume so star changes made elsewhere show up.
		getMyDayList();
		updateFragmentViewsData();
	}

	/**
	 * When the day set has no day list yet, asks the manager for DEFAULT_MYDAYS_COUNT days going
	 * forward from the current day order, passing the activity. The favorites are then filtered
	 * from whatever getMyDayList returns right after that request.
	 */
	public void getMyDayList() {

		if (mMyDays != null) {
			if (mMyDays.getMyDayList()== null) {
				mMyDayManager.getMyDays(mMyDayManager.getCurrentDayOrder(),MyDaysManager.MyDayRetriveDirection.FORWARD.getValue(),MyDaysManager.DEFAULT_MYDAYS_COUNT,null,mAttachedActivity);
			}


			mMyDaysList = mMyDayManager.getMyFavoritDays(mMyDays.getMyDayList());
			sortFavoritsList();



		}

	}

	/**
	 * Sorts by favorite modification date, newest first: a day starred at 12:00 comes before one
	 * starred at 10:00, because o2 is compared to o1.
	 */
	private void sortFavoritsList() {
		if (mMyDaysList!=null){

			// most recently favorited days first
			Collections.sort(mMyDaysList, new Comparator<BaseEntity>() {
				public int compare(BaseEntity object1, BaseEntity object2) {
					MyDay o1 = (MyDay) object1;
					MyDay o2 = (MyDay) object2;
					// Equal dates compare as 0, so they keep their relative order. Every
					// day in the list must have a non-null date, or this throws.
					return o2.getFavLastModificationDate().compareTo(o1.getFavLastModificationDate());

				}

			});

		}

	}

	/**
	 * Rows come straight from the shared favorites Vector; a null list counts as 0 rows, so
	 * getView is never asked for one. Row ids are their positions.
	 */
	private class FavoritsAdapter extends BaseAdapter {
		private final Context context;

		private final List<MyDay> items;

		public FavoritsAdapter(Context context, Vector<MyDay> myDays) {
			this.context = context;
			this.items = myDays;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.my_day_list_item_row, parent, false);
				// The theme background is applied only when a row is inflated; recycled rows keep
				// the background they already have.
				mThemeManager.setListItemBackgroundStyle(rowView);
			}
			
			TextView dayOrderTextView = (TextView) rowView.findViewById(R.id.day_order_text);
			TextView dayTitleTextView = (TextView) rowView.findViewById(R.id.day_title_text);
			ImageView favoritIcon = (ImageView) rowView.findViewById(R.id.favorit_icon);
			ImageView favCellIcon = (ImageView) rowView.findViewById(R.id.my_day_icon);
			
			final MyDay myDayItem = items.get(position);
			// The star comes from the theme icon "inline_favorite" or "inline_not_favorite",
			// resized by the activity; when the theme has no such icon, the bundled drawable is
			// used instead.
			if (myDayItem.isFavorite())	{
				 BitmapDrawable favBitmap=((MyDayListActivity) mAttachedActivity).getResizedImage(mThemeManager.getActionBarIcon("inline_favorite"));
				 if (favBitmap!=null)
					 favoritIcon.setImageDrawable(favBitmap);
				 else
					 favoritIcon.setImageDrawable(((MyDayListActivity) mAttachedActivity).getResizedImageFromResources(R.drawable.favorite));
			}else{
				BitmapDrawable favBitmap=((MyDayListActivity) mAttachedActivity).getResizedImage(mThemeManager.getActionBarIcon("inline_not_favorite"));
				 if (favBitmap!=null)
					 favoritIcon.setImageDrawable(favBitmap);
				 else
					 favoritIcon.setImageDrawable(((MyDayListActivity) mAttachedActivity).getResizedImageFromResources(R.drawable.not_favorite));
				}
			
			
			
			
			// Tags are set on every bind because recycled rows would otherwise point at an earlier
			// day. The row tag is read by onItemClick and onItemLongClick, and the icon tag by
			// onClick.
			favoritIcon.setOnClickListener(MyDayListFragment.this);
			rowView.setTag(myDayItem);
			favoritIcon.setTag(myDayItem);
			favCellIcon.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.favourites));

			// The label is the R.string.day text followed directly by the order, so order 3 yields
			// that text plus "3", underlined over its full length.
			SpannableString content = new SpannableString(mContext.getResources().getString(R.string.day)+ Integer.toString(myDayItem.getOrder()));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			dayOrderTextView.setText(content);
			dayTitleTextView.setText(myDayItem.getTitle());

			// Fonts are applied only when the theme has a default list style.
			if (mListStyle != null) {
				mThemeManager.setTextViewFont( dayOrderTextView,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont( dayTitleTextView,
						mListStyle.getPrimaryFontCode());
			}

			return rowView;

		}

	}

	/**
	 * Registered only on star icons, so v is always the ImageView whose tag is a MyDay. Starring
	 * stamps the current time, which moves the day to the top at the next sort; unstarring leaves
	 * the old date. The list is not refiltered or resorted here, only on the next getMyDayList.
	 */
	@Override
	public void onClick(View v) {
		final ImageView favoritIcon=(ImageView) v;
		final MyDay myDayItem=(MyDay) v.getTag();
		if (myDayItem.isFavorite()){
			myDayItem.setIsFavorite(false);
			BitmapDrawable mFavBitmap=((MyDayListActivity) mAttachedActivity).getResizedImage(mThemeManager.getActionBarIcon("inline_not_favorite"));
			if (mFavBitmap!=null)
				 favoritIcon.setImageDrawable(mFavBitmap);
			 else
				 favoritIcon.setImageDrawable(((MyDayListActivity) mAttachedActivity).getResizedImageFromResources(R.drawable.not_favorite));
			
		}else{
			myDayItem.setIsFavorite(true);
			myDayItem.setFavLastModificationDate(new Date());
			BitmapDrawable mFavBitmap=((MyDayListActivity) mAttachedActivity).getResizedImage(mThemeManager.getActionBarIcon("inline_favorite"));
			if (mFavBitmap!=null)
				 favoritIcon.setImageDrawable(mFavBitmap);
			 else
				 favoritIcon.setImageDrawable(((MyDayListActivity) mAttachedActivity).getResizedImageFromResources(R.drawable.favorite));
			
		}
		// Saves the changed day first, then queues its id and new status for synchronization.
		mMyDayManager.savePersistentDataToFile();
		mSynchronizationManager.addFavoritStatus(myDayItem.getId(), myDayItem.isFavorite());
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mySelectedDayItem= (MyDay) view.getTag();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		mAttachedActivity.showDialog(MyDayListActivity.FAV_OPTIONS);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mySelectedDayItem= (MyDay) view.getTag();
		 // The action string is the package name, a dot and the MY_DAY link type value. The day is
		 // passed by its order under SELECTED_DAY_ORDER, not by object.
		 Intent intent = new Intent(
                 String.format("%s.%s", mAttachedActivity.getPackageName(), Integer.toString(CustomLinkType.MY_DAY.getValue())));
        intent.putExtra("SELECTED_DAY_ORDER", mySelectedDayItem.getOrder());
        startActivity(intent);
	}
}

/*
 * Shows the bookmarks held by the "mydays_manager" in a ListView, newest first, or an empty-state
 * text when there are none. Each refresh, search or search stop goes through resetData, which
 * sorts the manager's list and builds a new adapter over the given list. Tapping a row either
 * hands the bookmark's content back to the calling activity and finishes it (pick mode) or opens a
 * content screen chosen by the bookmark's type. Tapping the underlined title opens the bookmark's
 * day. A long press stores the row's bookmark in the public mSelectedItem and asks the host
 * activity to show its options dialog, which reads that field.
 */
package veltetec.eoutreach.myday.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.myday.model.MyDayBookmarkEntityList;

public class BookmarksListFragment extends MyServices2BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
	
	private View mFragmentView;
	private TextView mEmptyTextView;
	private ListView mBookmarksList;
	private MyDayBookmarksAdapter mAdapter;
	/**
	 * Set by row click or long press from the row view's tag, and read by the host activity when
	 * its options dialog is shown.
	 */
	public MyDayBookmark mSelectedItem;
	public MyDayBookmarkEntityList mBookmarkEntityList;
	public MyDaysManager mMyDaysManager;
	private ThemeManager mThemeManager;
	private boolean mIsPickMode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		// onCreateView must fetch the theme manager and the My Day manager before
		// initFragmentViews and updateFragmentData, because both use these fields.
		mFragmentView = inflater.inflate(R.layout.myday_bookmarks_list, container, false);
		
		mMyDaysManager = (MyDaysManager)MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// bundle; a missing "pick-mode" key reads as false.
		mIsPickMode = getArguments().getBoolean("pick-mode");
		
		initFragmentViews();
		updateFragmentData();
		
		return mFragmentView;
	}
	
	/**
	 * Init UI Fragment views.
	 */
	private void initFragmentViews() {
		
		mEmptyTextView = (TextView)mFragmentView.findViewById(R.id.myday_bookmarks_empty);
		mThemeManager.setTextViewStyle(mEmptyTextView);

		mBookmarksList = (ListView)mFragmentView.findViewById(R.id.myday_bookmarks_list);
		mThemeManager.setListStyle(mBookmarksList);

	}

	/**
	 * Update Fragment data.
	 */
	public void updateFragmentData() {
		
		mBookmarkEntityList = mMyDaysManager.getBookmarksList();
		// When the list is empty the ListView is hidden; it is made visible again when
		// bookmarks appear later, and the empty text is hidden.
		if(mBookmarkEntityList.getEntities().size() > 0) {
			mEmptyTextView.setVisibility(View.GONE);
			mBookmarksList.setVisibility(View.VISIBLE);
			// In the empty branch resetData is not called, so the previous adapter stays attached
			// behind the hidden list.
			resetData((ArrayList<BaseEntity>)mBookmarkEntityList.getEntities());
		}else {
			mEmptyTextView.setVisibility(View.VISIBLE);
			mBookmarksList.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Returns the bookmark entity list.
	 * @return bookmarkList
	 */
	public MyDayBookmarkEntityList getmBookmarkEntityList() {
		return mBookmarkEntityList;
	}
	
	public boolean containsData() {
		// Only valid after onCreateView has loaded mBookmarkEntityList; before that the field is
		// null.
		return mBookmarkEntityList.getEntities().size() == 0 ? false : true;
	}
	
	/**
	 * Perform search.
	 * @param searchQuery
	 */
	public void performSearch(String searchQuery){
		// Matching bookmarks keep the entity list's current order; resetData then sorts the
		// manager's list, not this new copy.
		ArrayList<BaseEntity> filteredList = new ArrayList<BaseEntity>();
		for(int counter=0;counter<mBookmarkEntityList.getEntities().size();counter++){
			MyDayBookmark currentEntity = (MyDayBookmark)mBookmarkEntityList.getEntities().get(counter);
			if(currentEntity.isMatchingSearchQuery(null, searchQuery)) {
				filteredList.add(currentEntity);
			}
		}
		resetData(filteredList);
	}
	
	/**
	 * Stop search.
	 */
	public void stopSearch() {
		// Passing the manager's own list means the in-place sort in resetData also reorders what
		// the adapter shows.
		resetData((ArrayList<BaseEntity>) mBookmarkEntityList.getEntities());
	}

	/**
	 * Reset adapter data.
	 */
	protected void resetData(ArrayList<BaseEntity> newList) {
		sortBookmarkList();

		// The resource id 0 is never used for layout, because getView inflates its own row; the
		// adapter reads rows only from items through the overridden getItem and getCount.
		mAdapter = new MyDayBookmarksAdapter(getActivity(), 0, newList);
		
		mBookmarksList.setAdapter(mAdapter);
		mBookmarksList.setOnItemClickListener(this);
		mBookmarksList.setOnItemLongClickListener(this);

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.bookmark_title) {
			// The tag is the MyDay that getView looked up from the bookmark's day id, not the
			// bookmark itself.
			MyDay myDayItem = (MyDay)v.getTag();
			// The action is the package name and the MY_DAY link value joined by a dot, so it only
			// resolves if an activity declares that exact action string.
			Intent intent = new Intent(String.format("%s.%s", mAttachedActivity.getPackageName(), Integer.toString(CustomLinkType.MY_DAY.getValue())));
			intent.putExtra("SELECTED_DAY_ORDER", myDayItem.getOrder());
			startActivity(intent);
		}
		
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// The title is highlighted while pressed or dragged; any other action clears the highlight,
		// and only a release fires the click, so a cancelled touch does not open the day. Returning
		// true consumes the whole touch sequence.
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			v.setBackgroundColor(getResources().getColor(R.color.android_orange));
			v.invalidate();
		}else {
			v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			v.invalidate();
			if(event.getAction() == MotionEvent.ACTION_UP) {
				// performClick routes the release to onClick above, which is registered on the
				// title only outside pick mode.
				v.performClick();
			}
		}
		return true;
	}
	
	/**
	 * Private class to handle My Day bookmarks adapter.
	 *
	 */
	private class MyDayBookmarksAdapter extends ArrayAdapter<MyDayBookmark> {

		/**
		 * Holds whatever list resetData passed in; the ArrayAdapter's own internal list stays
		 * empty.
		 */
		private ArrayList<BaseEntity> items;

		public MyDayBookmarksAdapter(Context context, int textViewResourceId, ArrayList<BaseEntity> items) {
			super(context, textViewResourceId);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Theme background styling is applied only when a row is first inflated; recycled
				// rows keep it.
				v = vi.inflate(R.layout.myday_bookmark_row, parent, false);
				
				// set style to bookmark list item
				mThemeManager.setListItemBackgroundStyle(v);
			}
			
			MyDayBookmark currentItem = getItem(position);
			ImageView bookmarkIcon = (ImageView)v.findViewById(R.id.bookmark_row_icon);
			TextView bookmarkTitleTV = (TextView)v.findViewById(R.id.bookmark_title);
			TextView bookmarkContentTV = (TextView)v.findViewById(R.id.bookmark_content);
			// prepareTitle has to run before getTitle below so the title text is built for this
			// bookmark.
			currentItem.prepareTitle(getActivity(), mMyDaysManager);
			//To restrict TextView click Listener 
			bookmarkContentTV.setClickable(false);
			bookmarkContentTV.setText(currentItem.getContent());
			
			//To apply underline styling to the text 
			SpannableString content = new SpannableString(currentItem.getTitle());
			// The underline span covers the whole title, from index 0 to its length, marking it as
			// a link.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

			
			bookmarkTitleTV.setText(content);
			// A null type, or a type with no case here, leaves whatever icon the reused row view
			// already shows.
			if (currentItem.getType() != null)
			switch(currentItem.getType()) {
			case BIBLE:
				bookmarkIcon.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.bible));
				break;
			case VERSE:
				bookmarkIcon.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.verse));
				break;
			case PRAYER_AND_SAYING:
				bookmarkIcon.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.prayer));
				break;
			case MEDITATION:
				bookmarkIcon.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.meditation));
				break;
			}
			
			StyleTheme mListStyle = mThemeManager.getDefaultListStyle();
			if(mListStyle != null) {
				mThemeManager.setTextViewFont(bookmarkTitleTV, mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(bookmarkContentTV, mListStyle.getSecondaryFontCode());
			}
			
			// The row and the content view carry the bookmark, which the click and long-press
			// handlers read; the title carries the bookmark's MyDay for onClick.
			v.setTag(currentItem);
			bookmarkContentTV.setTag(currentItem);
			bookmarkTitleTV.setTag(mMyDaysManager.getDayByDayId(currentItem.getMyDayID()));
			// In pick mode the title gets no touch or click listener, so tapping it falls through
			// to the row click and picks the bookmark.
			if(!mIsPickMode) {
				bookmarkTitleTV.setOnTouchListener(BookmarksListFragment.this);
				bookmarkTitleTV.setOnClickListener(BookmarksListFragment.this);
			}
			
			return v;
		}
		
		@Override
		public MyDayBookmark getItem(int position) {
			return (MyDayBookmark)items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

	}

	/**
	 * Sort bookmark list before displaying.
	 * 
	 */
	private void sortBookmarkList() {
		
		if(mBookmarkEntityList != null) {
			// Sorts in place, so the cast requires getEntities() to return an ArrayList of
			// MyDayBookmark.
			Collections.sort((ArrayList<MyDayBookmark>) mBookmarkEntityList.getEntities(), new Comparator<MyDayBookmark>() {
				
				@Override
				public int compare(MyDayBookmark object1, MyDayBookmark object2) {
					
					// Equal creation dates compare as equal; newest bookmarks come first.
					return object2.getCreationDate().compareTo(object1.getCreationDate());
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
		mSelectedItem = (MyDayBookmark)view.getTag();
		// delete bookmark dialog
		mAttachedActivity.showDialog(BookmarksListActivity.BOOKMARK_OPTIONS);
		// Returning true consumes the long press, so no item click is delivered after it.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

		mSelectedItem = (MyDayBookmark)view.getTag();
		if(mIsPickMode) {
			Intent data = new Intent();
			data.putExtra("picked-bookmark", mSelectedItem.getContent());
			mAttachedActivity.setResult(Activity.RESULT_OK, data);
			mAttachedActivity.finish();
		}else {

			// Stays 0 when the type is null, so the first entry of the intent-action array is
			// used.
			int index=0;
			if (mSelectedItem.getType() != null)
			switch(mSelectedItem.getType()) {
			case BIBLE: 
				index=MyDaysManager.BIBLE;
				break;
			case VERSE:
				index=MyDaysManager.VERSE;
				break;
			case PRAYER_AND_SAYING:
				index=MyDaysManager.PRAYER_SAYING;
				break;
			case MEDITATION:
				index=MyDaysManager.MEDITATION;
				break;
			}
			// The type index picks the action string from R.array.myday_intent and is also passed
			// as "INDEX"; the day lookup must find the bookmark's day for getOrder to work.
			Intent linkIntent = new Intent(mAttachedActivity.getResources().getStringArray(R.array.myday_intent)[index]);
			linkIntent.putExtra("SELECTED_DAY_ORDER", mMyDaysManager
					.getDayByDayId(mSelectedItem.getMyDayID()).getOrder());
			linkIntent.putExtra("INDEX", index);
			linkIntent.putExtra("bookmark_content", mSelectedItem.getContent());
			
			startActivity(linkIntent);
		}
	}

}

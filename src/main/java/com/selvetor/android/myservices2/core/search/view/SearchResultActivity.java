/*
 * Runs a keyword search over a list of entities and shows the matches in a SearchResultFragment.
 * The list comes from an intent extra or from a static list on the calling Medical or
 * Transportation screen. doDeepSearch reads the search box and passes the root id, list and
 * keyword to the SearchManager with this activity as handler. handleMatchedItem collects matches
 * into mSearchResultItems, and handleSearchOperationCompleted hands that list to the fragment and
 * clears the running flag. requestWillStart and requestCompleted handle server requests:
 * interaction is disabled until a response arrives, and server results go straight into the
 * fragment's own list.
 */
package com.selvetor.android.myservices2.core.search.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;
import com.selvetor.android.myservices2.core.search.manager.SearchManager;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalEntitiesActivity;
import com.selvetor.android.myservices2.transportation.view.TransportationRouteActivity;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.ArrayList;

/**
 * The activity responsible for displaying the results of all the items searched.
 * 
 */
public class SearchResultActivity extends MyServices2BaseActivity implements SearchResultHandler {

	private SearchManager mSearchManager;
	public String mSubtitle;
	public EditText mSearchET;
	public ArrayList<BaseEntity> mSearchList;
	private ArrayList<SearchResultItem> mSearchResultItems;
	private String mSearchQuery;
	public String mRootId;
	public String mTitle;
	public boolean mDeepSearch;
	/**
	 * Guards against a second search while one is pending; doDeepSearch sets it, and it is cleared
	 * on completion or when the input is rejected.
	 */
	private boolean mIsSearchRunning = false;
	
	/**
	 * Intent extra read by the fragment; when true the activity toggles the fragment's trailing
	 * "search on server" row.
	 */
	public static final String SEARCH_ON_SERVER = "search_on_server";
	public static final String LINKS_LIST = "links_list";
	public static final String DEEP_SEARCH = "deep_search";
	public static final String CLASS_NAME = "class_name";

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class setup runs with the flag already true.
		mIsDialogActivity = true;
		super.onCreate(savedInstanceState);

		// Get the search manager
		mSearchManager = MyServices2Controller.getInstance().getSearchManager();
		mRootId = getIntent().getStringExtra("rootId");
		// Unchecked cast of the serialized extra; stays null when the caller passes no list.
		mSearchList = (ArrayList<BaseEntity>) getIntent().getSerializableExtra(LINKS_LIST);
		mDeepSearch = getIntent().getBooleanExtra(DEEP_SEARCH, false);
		/*
		 * Without a passed list, take the search list from the calling
		 * Medical or Transportation screen
		 */
		if (mSearchList == null && getIntent().hasExtra(CLASS_NAME)) {
			// The Medical screen's static list is shared by reference, while the Transportation
			// list is copied into a new ArrayList.
			if (getIntent().getStringExtra(CLASS_NAME).equals(MedicalEntitiesActivity.class.getName())) {
				mSearchList = MedicalEntitiesActivity.mSearchList;
			} else if (getIntent().getStringExtra(CLASS_NAME).equals(TransportationRouteActivity.class.getName())) {
				mSearchList = new ArrayList<BaseEntity>(TransportationRouteActivity.searchList);
			}
		}
		// Prefills the search box in deep search mode and is the fallback keyword in doDeepSearch.
		mSearchQuery = getIntent().getStringExtra("search_query");

		// Set up the fragment view
		initView();
	}

	private void initView() {
		// Show the search bar for text input
		mSearchBox.setVisibility(View.VISIBLE);
		// These flags are set before invalidateFooter so the footer redraw uses them.
		mIsShownSearch = false;
		mIsShownRefresh = false;
		mIsShownCancel = true;

		invalidateFooter();
		mSearchET = (EditText) mSearchBox.findViewById(R.id.search_edit_text);

		mFragmentView = new SearchResultFragment();

		mThemeManager.setEditTextStyle(mSearchET);

		// On first creation this is still null; if results already exist, they are handed to the
		// new fragment before it is added.
		if (mSearchResultItems != null) {
			((SearchResultFragment) mFragmentView).setSearchResultItems(mSearchResultItems);
		}

		addFragmentToView();

		// Without deep search, the search waits for the keyboard action; with deep search, the box
		// is prefilled with the passed query and the search starts at once.
		if (!mDeepSearch) {
			mSearchET.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					// Hide the soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);

					// Any editor action starts the search, and returning true consumes the event.
					doDeepSearch();
					return true;
				}
			});
		} else {
			mSearchET.setText(mSearchQuery);
			doDeepSearch();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the adapter from the fragment's own list so the rows show its current contents
		// on return to the screen.
		if (mFragmentView != null)
			((SearchResultFragment) mFragmentView).updateSearchResults(((SearchResultFragment) mFragmentView).mSearchResultItems);
	}

	@Override
	protected void setHeaderNames() {

	}

	/**
	 * Called once per match; the list is created lazily, so it stays null until a first match
	 * arrives after doDeepSearch has reset it.
	 */
	@Override
	public void handleMatchedItem(SearchableContentManager searchableContentManager, SearchResultItem resultItem) {
		if (mSearchResultItems == null) {
			mSearchResultItems = new ArrayList<SearchResultItem>();
		}
		mSearchResultItems.add(resultItem);

	}

	@Override
	public void handleSearchOperationCompleted(Throwable unhandledError) {
		Log.i("Info", "handleSearchOperationCompleted");

		// A null list here means zero matches; it is replaced by an empty list so the fragment
		// still gets a list and redraws.
		if (mSearchResultItems != null) {
			((SearchResultFragment) mFragmentView).setSearchResultItems(mSearchResultItems);
			((SearchResultFragment) mFragmentView).updateSearchResults(mSearchResultItems);
		} else {
			mSearchResultItems = new ArrayList<SearchResultItem>();
			((SearchResultFragment) mFragmentView).setSearchResultItems(mSearchResultItems);
			((SearchResultFragment) mFragmentView).updateSearchResults(mSearchResultItems);
		}
		mIsSearchRunning = false;
	}

	@Override
	protected boolean shouldAddSideMenu() {
		return false;
	};

	@Override
	public void doDeepSearch() {
		if (!mIsSearchRunning) {

			// With server search enabled, each new search brings back the trailing server search
			// row.
			if (((SearchResultFragment) mFragmentView).mSearchOnServer) {
				((SearchResultFragment) mFragmentView).mAddSearchCell  = true;
			}
		
			mIsSearchRunning = true;
			// Reset so handleMatchedItem starts a fresh list for this keyword.
			mSearchResultItems = null;

			EditText searchET = (EditText) mSearchBox.findViewById(R.id.search_edit_text);
			String keyword = searchET.getText().toString();
			if (keyword == null) {
				keyword = mSearchQuery;
			}
			// An empty keyword marks the field with an error and releases the running flag without
			// searching.
			if (MyServices2Utils.isEmpty(keyword)) {
				// The error text is wrapped in an HTML font tag whose color is the integer value
				// of the error color resource.
				searchET.setError(Html.fromHtml("<font color='" + getResources().getColor(R.color.myservices2_error_color) + "'>" + getString(R.string.invalid_field) + "</font>"));
				mIsSearchRunning = false;
			} else if (mRootId == null || MyServices2Utils.isEmpty(mRootId) || mSearchList == null || keyword == null || MyServices2Utils.isEmpty(keyword)) {
				// Nothing to search in
				mIsSearchRunning = false;

			} else {
				if (mTracker != null) {
					LinkEntity entiry = null;
					// For tracking, a single-entry list uses that entry, cast to LinkEntity, as
					// the label source; otherwise the launcher link is used. The label has the
					// form "id - display name".
					if (mSearchList != null && mSearchList.size() == 1) {
						entiry = (LinkEntity) mSearchList.get(0);
					} else {
						entiry = mConfigurationManager.getLauncherLink();
					}

					mTracker.trackEvent(getResources().getString(R.string.ga_search), keyword, String.format("%s - %s", entiry.getId(), entiry.getDisplayName(true)));
				}
				// This activity is passed as the SearchResultHandler, so matches and completion
				// come back through handleMatchedItem and handleSearchOperationCompleted.
				mSearchManager.searchFor(mRootId, mSearchList, keyword, this, true);

			}
		}
	}

	public void cancel() {
		finish();
	}

	/**
	 * Clears the box and shows an empty list; with server search enabled, the trailing server row
	 * is also removed.
	 */
	@Override
	public void cancelSearch(View view) {
		EditText searchET = (EditText) mSearchBox.findViewById(R.id.search_edit_text);

		searchET.setText("");
		mSearchResultItems = new ArrayList<SearchResultItem>();

		if (((SearchResultFragment) mFragmentView).mSearchOnServer) {
			((SearchResultFragment) mFragmentView).mAddSearchCell = false;
		}
		((SearchResultFragment) mFragmentView).setSearchResultItems(mSearchResultItems);
		((SearchResultFragment) mFragmentView).updateSearchResults(mSearchResultItems);

	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		// Stays disabled until requestCompleted enables it again, which it does on both the
		// success and error paths.
		enableActivityInteraction(false);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
		enableActivityInteraction(true);
		if (errorInfo == null) {
			// The first refresh uses the local matches, while mAddSearchCell may still be set. The
			// cell is then dropped, and the fragment's list is replaced by the server entities
			// through an unchecked cast. A null or empty response gives an empty list.
			if (methodID == MyServices2MethodIds.SEARCH_ON_SERVER) {
				((SearchResultFragment) mFragmentView).updateSearchResults(mSearchResultItems);
				if (((SearchResultFragment) mFragmentView).mSearchOnServer) {
					((SearchResultFragment) mFragmentView).mAddSearchCell = false;
				}

				BaseEntityList searchItems = (BaseEntityList) response;
				if (searchItems != null && searchItems.getEntities().size() > 0) {
					((SearchResultFragment) mFragmentView).mSearchResultItems = (ArrayList<SearchResultItem>) searchItems.getEntities();

					((SearchResultFragment) mFragmentView).updateSearchResults(((SearchResultFragment) mFragmentView).mSearchResultItems);
				} else {
					((SearchResultFragment) mFragmentView).mSearchResultItems = new ArrayList<SearchResultItem>();
					((SearchResultFragment) mFragmentView).updateSearchResults(((SearchResultFragment) mFragmentView).mSearchResultItems);
				}

			} else {
				// Any other request id is treated as opening one item, and the response is cast to
				// SearchResultItem.
				MyServices2Controller.getInstance().getSearchManager().openSearchResultItem((SearchResultItem) response);
			}
		} else {
			((SearchResultFragment) mFragmentView).updateSearchResults(((SearchResultFragment) mFragmentView).mSearchResultItems);
			
			// Keeps the error and lets a tap on the status tip open the loading error dialog; the
			// list is redrawn unchanged first.
			mErrorInfo = errorInfo;
			if (mMessageTipView != null) {
				mMessageTipView.setStatus(getResources().getString(R.string.failed_search_on_server), "");
				mMessageTipView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						SearchResultActivity.this.showDialog(LOADING_ERROR_DIALG);
					}
				});
			}
			
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Server results are cleared using the first list entry, cast to SearchResultItem, as the
		// key.
		if (mSearchList != null && mSearchList.size() > 0)
			mSearchManager.clearSearchOnServerResults((SearchResultItem) mSearchList.get(0));
	}
	

}

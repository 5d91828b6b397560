/*
 * Shows search results in a ListView, with an optional trailing row that starts a search on the
 * server. The host SearchResultActivity pushes lists in through setSearchResultItems and
 * updateSearchResults, and it writes mSearchResultItems and mAddSearchCell directly on server
 * responses. While mAddSearchCell is true, the adapter reports one row more than the item count
 * and inflates the last row from the server cell layout. Clicks on that row start a server search
 * with the activity's first list entry and current text; other rows are dispatched by item type.
 * The fragment reads the host's public fields, so it must be attached to a SearchResultActivity.
 */
package com.selvetor.android.myservices2.core.search.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.search.manager.SearchManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import java.util.ArrayList;

/**
 * A Fragment that display all search results
 * 
 */
public class SearchResultFragment extends MyServices2BaseFragment {

	public ListView mSearchResultList;

	/**
	 * Inflated separately and added to the activity's content, not to the fragment layout.
	 */
	public View mEmptyView;

	private LinkEntity mLink;

	

	/**
	 * Copied from the host activity when the view is created.
	 */
	private String mRootId;

	/**
	 * Public so the host activity can replace it directly with server results.
	 */
	public ArrayList<SearchResultItem> mSearchResultItems;

	/**
	 * Progress bar of the trailing server row, captured each time that row is bound.
	 */
	public ProgressBar mLoadingBar;

	private StyleTheme mListStyle;

	private ThemeManager mThemeManager;

	private SearchManager mSearchManager;

	/**
	 * Read on every getCount call, so toggling it changes the row count on the next redraw.
	 */
	public boolean mAddSearchCell = false;

	private SearchResultAdapter mSearchResultAdapter;
	
	/**
	 * Read from the host's intent in onCreateView.
	 */
	public boolean mSearchOnServer;

	public class SearchResultAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Holds the caller's list reference, so later changes to that list show after a redraw.
		 */
		private final ArrayList<SearchResultItem> items;

		public SearchResultAdapter(Context context, ArrayList<SearchResultItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// Example: with 3 items and the cell flag set, this returns 4; with a null list it
			// returns 0 even if the flag is set.
			return items != null ? mAddSearchCell ? items.size() + 1 : items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows may come from either layout, so the branches below tell them apart by root
		 * view id and inflate anew when the kind does not match the position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean addSearchOnServer = false;
			View rowView = convertView;
			if (convertView == null) {
				// A fresh view at the last position with the cell flag set becomes the server row;
				// any other position gets a result row.
				if (position == getCount() - 1 && mAddSearchCell) {
					addSearchOnServer = true;
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.search_on_server_cell, parent, false);
				} else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.search_result_row, parent, false);
				}
			} else if (position == getCount() - 1 && convertView.getId() == R.id.search_on_server_layout && mAddSearchCell) {
				addSearchOnServer = true;
			} else if (position == getCount() - 1 && convertView.getId() == R.id.search_result_row_layout && mAddSearchCell) {
				addSearchOnServer = true;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.search_on_server_cell, parent, false);

			} else if (convertView.getId() == R.id.search_on_server_layout) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.search_result_row, parent, false);

			}

			mThemeManager.setListItemBackgroundStyle(rowView);
			if (!addSearchOnServer) {
				TextView name = (TextView) rowView.findViewById(R.id.name_textview);
				TextView description = (TextView) rowView.findViewById(R.id.description_textview);

				ProgressBar bar = (ProgressBar) rowView.findViewById(R.id.loading);

				// This index is below the item count here, because the cell position takes the
				// other branch.
				SearchResultItem selectedItem = items.get(position);

				name.setText(selectedItem.getSearchResultItemName());
				// A missing description shows the "n/a" string instead of leaving the old text of
				// a recycled row.
				if (selectedItem.getSearchResultItemDescription() != null)
					description.setText(selectedItem.getSearchResultItemDescription());
				else
					description.setText(getResources().getString(R.string.n_a));

				// Fonts are applied only when the theme provides a default list style.
				mListStyle = mThemeManager.getDefaultListStyle();

				mThemeManager.setTextViewStyle(name);
				mThemeManager.setTextViewStyle(description);
				if (mListStyle != null) {
					mThemeManager.setTextViewFont(name, mListStyle.getPrimaryFontCode());
					mThemeManager.setTextViewFont(description, mListStyle.getSecondaryFontCode());
				}

			} else {
				mLoadingBar = (ProgressBar) rowView.findViewById(R.id.loading);
				TextView continueSearchOnServer = (TextView) rowView.findViewById(R.id.search_on_server);

				// Fetches the theme manager again before styling the server row text.
				mThemeManager = MyServices2Controller.getInstance().getThemeManager();
				mListStyle = mThemeManager.getDefaultListStyle();

				
				mThemeManager.setTextViewStyle(continueSearchOnServer);
				if (mListStyle != null) {
					mThemeManager.setTextViewFont(continueSearchOnServer, mListStyle.getPrimaryFontCode());
					
				}
			}
			return rowView;
		}

	}

	

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Decides whether the host may show the server search row.
		mSearchOnServer = mAttachedActivity.getIntent().getBooleanExtra(SearchResultActivity.SEARCH_ON_SERVER, false);
		View fragmentView = inflater.inflate(R.layout.medical_network_service_groups, container, false);

		mSearchResultList = (ListView) fragmentView.findViewById(android.R.id.list);
		mEmptyView = inflater.inflate(R.layout.medical_network_service_groups_empty_view, container, false);

		mSearchManager = MyServices2Controller.getInstance().getSearchManager();
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();

		mLink = (LinkEntity) mAttachedActivity.getIntent().getSerializableExtra("link_key");
		// Casts the host, so this fragment only works inside a SearchResultActivity.
		mRootId = ((SearchResultActivity) mAttachedActivity).mRootId;

		mSearchResultList.setEmptyView(mEmptyView);
		mThemeManager.setListStyle(mSearchResultList);

		// Full-size layout params make the empty view cover the activity's content area.
		mAttachedActivity.addContentView(mEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row with the flag set is the server cell: it shows its spinner and
				// searches the server with the host's first list entry and the text in the search
				// box, and the host receives the response.
				if (position == parent.getCount() - 1 && mAddSearchCell) {
					view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
					mSearchManager.searchOnServer(mRootId,
							(SearchResultItem) ((SearchResultActivity) mAttachedActivity).mSearchList.get(0),
							((SearchResultActivity) mAttachedActivity).mSearchET.getText().toString(), (SearchResultActivity) mAttachedActivity);
				} else {
					// Server result items open through the manager with a spinner. Link entities
					// use the "linkMetaDataRoot" and "linkMetaDataParent" metadata to call
					// handleLinkSelection with the parent's name. All other items open directly.
					SearchResultItem selectedEntity = (SearchResultItem) parent.getItemAtPosition(position);
					if (selectedEntity instanceof SearchOnServerResultItem) {
						view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
						SearchManager searchManager = MyServices2Controller.getInstance().getSearchManager();
						searchManager.openSearchOnServerResultItem((SearchOnServerResultItem) selectedEntity, (SearchResultActivity) mAttachedActivity);
					} else if (selectedEntity instanceof LinkEntity) {
						Log.i("Info", "it is link entity");
						String rootId = (String) selectedEntity.getSearchResultItemMetaData().get("linkMetaDataRoot");
						LinkEntity parentLink = (LinkEntity) selectedEntity.getSearchResultItemMetaData().get("linkMetaDataParent");

							((MyServices2ApplicationClass) mAttachedActivity.getApplication()).handleLinkSelection(rootId, parentLink.getLinkContent().getName().getValue(), (LinkEntity) selectedEntity, mAttachedActivity, false);

					} else {
						Log.i("Info", "it is custom entity");
						MyServices2Controller.getInstance().getSearchManager().openSearchResultItem(selectedEntity);
					}
				}
			}
		});

		// An adapter is set here only if a list was supplied before the view was created;
		// otherwise the list is hidden and the empty view is shown.
		if (mSearchResultItems != null && mSearchResultItems.size() > 0) {

			mSearchResultList.setEmptyView(null);

			mSearchResultAdapter = new SearchResultAdapter(MyServices2Controller.getInstance().getApplicationContext(), mSearchResultItems);

			mSearchResultList.setAdapter(mSearchResultAdapter);
			mEmptyView.setVisibility(View.GONE);
			mSearchResultList.setVisibility(View.VISIBLE);
		} else {
			mSearchResultList.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mSearchResultList.setEmptyView(mEmptyView);
		}

		TextView empty = (TextView) mEmptyView.findViewById(android.R.id.empty);
		mThemeManager.setTextViewStyle(empty);

		return fragmentView;
	}

	/**
	 * Posting through runOnUiThread lets callers use this from any thread. The adapter is rebuilt
	 * on every call, and the list passed in is not stored in mSearchResultItems, which is why the
	 * host also calls setSearchResultItems.
	 */
	public void updateSearchResults(final ArrayList<SearchResultItem> searchResultItems) {
		mAttachedActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSearchResultAdapter = new SearchResultAdapter(MyServices2Controller.getInstance().getApplicationContext(), searchResultItems);
				mSearchResultList.setAdapter(mSearchResultAdapter);
				mSearchResultAdapter.notifyDataSetChanged();
			}
		});

	}

	public ArrayList<SearchResultItem> getSearchResultItems() {
		return mSearchResultItems;
	}

	/**
	 * Only stores the reference; it is shown on the next updateSearchResults or view creation.
	 */
	public void setSearchResultItems(ArrayList<SearchResultItem> mSearchResultItems) {
		this.mSearchResultItems = mSearchResultItems;
	}
}

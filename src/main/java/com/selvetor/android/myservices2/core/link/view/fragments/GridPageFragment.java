/*
 * Renders one page of the grid menu as stacked horizontal rows of link cells inside the
 * page_fragment LinearLayout. extractArguments must run before initView: it reads the page index
 * and recomputes rows and columns with the same utility and inputs as GridMenuFragment.
 * GridLinksAdapter uses those counts to map each row and cell to an absolute position in
 * mLinkList. initView builds one row per grid row, and fillLinearLayoutWithAdaptor fills each with
 * link cells plus invisible spacers; clicks pass the tagged link to MenuLinkActivity. A
 * configuration change repeats both steps so the grid follows the new screen size.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.MenuLinkActivity;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;

public class GridPageFragment extends BaseMenuFragment {

	/**
	 * Bundle keys shared with GridMenuFragment and with the counts bundle returned by
	 * MyServices2Utils.getColumnsRowsCounts.
	 */
	public static final String PAGE_INDEX = "index";
	public static final String ROWS_COUNT_KEY = "rows";
	public static final String COLUMNS_COUNT_KEY = "columns";

	private int mPageIndex;
	private int mRowsCount;
	private int mColumnCount;
	private LinearLayout mFragmentView;
	private ConfigurationManager mConfigurationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mConfigurationManager = MyServices2Controller.getInstance().getConfigurationManager();

		View fragmentView = inflater.inflate(R.layout.page_fragment, container, false);
		mFragmentView = (LinearLayout) fragmentView;

		extractArguments();
		initView();

		return fragmentView;
	}

	@Override
	public void notifyDataUpdated() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		extractArguments();
		initView();
	}

	private void initView() {
		// Clearing first keeps a rebuild after a configuration change from stacking new rows under
		// the old ones.
		mFragmentView.removeAllViews();
		for (int i = 0; i < mRowsCount; i++) {
			LinearLayout linearLayout;

			linearLayout = new LinearLayout(mAttachedActivity.getApplicationContext());

			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params;

			// Weight 1 with MATCH_PARENT makes all rows share the page height equally.
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

			int gridMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_padding);

			params.setMargins(0, gridMargin, 0, gridMargin);
			params.gravity = Gravity.CENTER_VERTICAL;
			linearLayout.setLayoutParams(params);
			fillLinearLayoutWithAdaptor(linearLayout, new GridLinksAdapter(i));
			mFragmentView.addView(linearLayout);
		}
	}

	private void fillLinearLayoutWithAdaptor(LinearLayout linearLayout, GridLinksAdapter gridLinksAdapter) {

		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
				1.0f);

		int gridMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_padding);
		params.setMargins(gridMargin, 0, gridMargin, 0);
		int i;
		for (i = 0; i < gridLinksAdapter.getCount(); i++) {
			// A null convertView makes getView inflate a new cell each time, since these views sit
			// in a plain layout rather than a recycling list.
			View view = gridLinksAdapter.getView(i, null, linearLayout);
			view.setLayoutParams(params);

			Drawable viewSelector = MyServices2Controller.getInstance().getThemeManager()
					.getGridItemBackgroundDrawable();

			if (viewSelector != null) {
				view.setBackgroundDrawable(viewSelector);
			} else {
				view.setBackgroundResource(R.drawable.grid_selector);
			}

			// The tag holds the cell's absolute index into mLinkList, which the click listener
			// uses to fetch the link.
			view.setTag(Integer.valueOf((int) gridLinksAdapter.getItemId(i)));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					LinkEntity selectedLink = mLinkList.get(position);
					((MenuLinkActivity) mAttachedActivity).handleLinkSelection(selectedLink, false);
				}
			});

			((MenuLinkActivity) mAttachedActivity).registerForLongClickAction(view);
			linearLayout.addView(view);
		}
		// A short last row is padded with invisible spacers of the same weight, so its cells keep
		// the width of cells in full rows. With 3 columns and 1 link, 2 spacers are added.
		if (gridLinksAdapter.getCount() < mColumnCount) {
			for (i = gridLinksAdapter.getCount(); i < mColumnCount; i++) {
				View view = new View(mAttachedActivity);
				view.setLayoutParams(params);
				view.setVisibility(View.INVISIBLE);
				linearLayout.addView(view);
			}
		}
	}

	private class GridLinksAdapter extends LinksAdaptor {

		private int mRowIndex;

		public GridLinksAdapter(int rowIndex) {
			super();
			mRowIndex = rowIndex;
		}

		@Override
		public int getCount() {
			if (mLinkList == null) {
				return 0;
			}
			int size = 0;
			// mColumnCount must be non-zero here. Full rows across the whole list are size /
			// columns, leftover cells are size % columns, and the row's global index is page *
			// rowsPerPage + row. For example, 10 links, 3 columns and 2 rows per page give 3 full
			// rows and 1 leftover. Page 1 row 0 is global row 2 and shows 3 cells, page 1 row 1 is
			// global row 3 and shows 1, and any later row shows 0.
			int rowNumber = mLinkList.size() / mColumnCount;
			int rowCapacity = mLinkList.size() % mColumnCount;
			int indexOfFilledLinks = mPageIndex * mRowsCount + mRowIndex;
			if (indexOfFilledLinks < rowNumber) {
				size = mColumnCount;
			}
			// if we are at the last row then fill it with the remaining options
			else if (indexOfFilledLinks == rowNumber) {
				size = rowCapacity;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return mLinkList.get((int) getItemId(position));
		}

		/**
		 * With 3 columns and 2 rows per page, page 1 row 1 cell 0 maps to 1*6 + 1*3 + 0 = 9, the
		 * tenth link, which matches the counts in getCount.
		 */
		@Override
		public long getItemId(int position) {
			// index of the link in the whole list, counting the items of the previous pages and rows
			return mPageIndex * mColumnCount * mRowsCount + mRowIndex * mColumnCount + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View iconView = convertView;
			// recycle already used item view
			if (convertView == null) {
				iconView = mAttachedActivity.getLayoutInflater().inflate(R.layout.link_grid_item, null);
			}
			// retrieve the current link that this item represents
			LinkEntity currentLink = mLinkList.get((int) getItemId(position));

			// extract the view parts from the given layout
			TextView iconText = (TextView) iconView.findViewById(R.id.item_text);
			ImageView iconImage = (ImageView) iconView.findViewById(R.id.item_image);

			int maxLinkNameLineCount = MyServices2Controller.getInstance().getConfigurationManager()
					.getMaxLinkNameLinesCount();
			// The line limit is read at each bind. Below two lines, the text is forced onto one
			// line ending in an ellipsis.
			iconText.setMaxLines(maxLinkNameLineCount);
			if (maxLinkNameLineCount < 2) {
				iconText.setSingleLine(true);
				iconText.setEllipsize(TextUtils.TruncateAt.END);
			}
			
			iconText.setText(currentLink.getDisplayName(false));
			ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();
			StyleTheme gridTheme = themeManager.getDefaultGridStyle();
			// The grid font is applied only when the theme defines a default grid style; otherwise
			// the layout's font stays.
			if (gridTheme!=null) {
				themeManager.setTextViewFont(iconText, gridTheme.getPrimaryFontCode());
			}
			

			// Uses the base helper, so a missing icon name shows the broken image.
			setLinkImage(iconImage, currentLink);

			return iconView;
		}
	}

	private void extractArguments() {
		// getArguments() must carry PAGE_INDEX, as set by GridMenuFragment's adapter.
		mPageIndex = getArguments().getInt(PAGE_INDEX);

		int maxLinkNameLineCount = MyServices2Controller.getInstance().getConfigurationManager()
				.getMaxLinkNameLinesCount();
		int linksCount = mLinkList != null ? mLinkList.size() : 0;
		// As in GridMenuFragment, a non-positive limit becomes 1, so both compute the same grid
		// for the same link count.
		maxLinkNameLineCount = maxLinkNameLineCount > 0 ? maxLinkNameLineCount : 1;

		Bundle counts = MyServices2Utils.getColumnsRowsCounts(linksCount, maxLinkNameLineCount, (mConfigurationManager
				.getFooterBarDisplayMode() == com.selvetor.android.myservices2.core.model.Configuration.FooterBarDisplayMode.SHOW),
				mAttachedActivity);
		mRowsCount = counts.getInt(ROWS_COUNT_KEY);
		mColumnCount = counts.getInt(COLUMNS_COUNT_KEY);
	}
}

/*
 * Hosts the grid menu as a pager of GridPageFragment pages, laid out horizontally or vertically by
 * mMenuLayout. notifyDataUpdated does the work: after sorting, it asks MyServices2Utils for rows
 * and columns per page from the link count, the line limit and whether the footer bar shows. From
 * those it derives the page count and installs a fresh adapter and circle indicator on the pager.
 * Each page fragment gets its index as an argument and the list, layout and icon flag through
 * setters. onPause and onResume keep the selected page across a pause, while a data or
 * configuration update starts again at page 0.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.EMEPagingView;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;
import com.selvetor.android.utils.ui.pagination.pageindicator.CirclePageIndicator;

public class GridMenuFragment extends BaseMenuFragment {

	private int mPagesCount;
	private GridPagingAdaptor mPagesAdaptor;
	/**
	 * -1 means no page has been saved yet, so onResume leaves the pager as it is.
	 */
	private int mCurrentPage = -1;
	private ConfigurationManager mConfigurationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mConfigurationManager = MyServices2Controller.getInstance().getConfigurationManager();

		View fragmentView;

		// Both layouts must hold views with the ids pager, indicator and indicator_parent, which
		// notifyDataUpdated looks up.
		if (mMenuLayout == MenuContent.MenuLayout.HORIZONTAL_GRID) {
			fragmentView = inflater.inflate(R.layout.horizontal_paging_view, container, false);
		} else {
			fragmentView = inflater.inflate(R.layout.vertical_paging_view, container, false);
		}

		notifyDataUpdated();

		return fragmentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
		if (pager != null) {
			mCurrentPage = pager.getCurrentItem();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
		if (mCurrentPage != -1 && pager != null && mCurrentPage != pager.getCurrentItem()) {
			pager.setCurrentItem(mCurrentPage);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		notifyDataUpdated();
	}

	@Override
	public void notifyDataUpdated() {
		// Returns until both the view and the list exist, since the pager and indicator are found
		// through getView().
		if (getView() == null || mLinkList == null) {
			return;
		}
		super.notifyDataUpdated();

		int linksSize = 0;
		if (mLinkList != null) {
			linksSize = mLinkList.size();
		}

		int maxLinkNameLineCount = MyServices2Controller.getInstance().getConfigurationManager()
				.getMaxLinkNameLinesCount();
		// A zero or negative configured limit is treated as one line per link name.
		maxLinkNameLineCount = maxLinkNameLineCount > 0 ? maxLinkNameLineCount : 1;

		Bundle bundle = MyServices2Utils.getColumnsRowsCounts(linksSize, maxLinkNameLineCount, (mConfigurationManager
				.getFooterBarDisplayMode() == com.selvetor.android.myservices2.core.model.Configuration.FooterBarDisplayMode.SHOW),
				mAttachedActivity);

		setPagesCount(bundle.getInt(GridPageFragment.ROWS_COUNT_KEY), bundle.getInt(GridPageFragment.COLUMNS_COUNT_KEY));
		// A new adapter on the child fragment manager replaces the old one, so pages are rebuilt
		// with the current counts and list.
		mPagesAdaptor = new GridPagingAdaptor(getChildFragmentManager());
		EMEPagingView pager = (EMEPagingView) getView().findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);

		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicator.setFillColor(Color.GRAY);
		indicator.setStrokeColor(Color.GRAY);
		indicator.setStrokeWidth(2);

		// orientation: 0 = horizontal, 1 = vertical
		if (mMenuLayout == MenuContent.MenuLayout.HORIZONTAL_GRID) {
			pager.setOrientation(0);
			indicator.setOrientation(0);
		} else {
			pager.setOrientation(1);
			indicator.setOrientation(1);
		}

		pager.setAdapter(mPagesAdaptor);
		indicator.setViewPager(pager);
		// With zero or one page, the indicator row is removed from the layout instead of showing a
		// single dot.
		if (mPagesCount < 2) {
			getView().findViewById(R.id.indicator_parent).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.indicator_parent).setVisibility(View.VISIBLE);
		}
		pager.setCurrentItem(0);
	}

	private void setPagesCount(int rowsCount, int columnsCount) {
		if (rowsCount == 0 || columnsCount == 0) {
			mPagesCount = 0;
			return;
		}
		// Pages needed to hold all links at rows times columns per page, rounded up. For example,
		// 10 links on a 3 by 3 grid give ceil(10 / 9) = 2 pages.
		mPagesCount = (int) Math.ceil((double) mLinkList.size() / (columnsCount * rowsCount));
	}

	private class GridPagingAdaptor extends FragmentStatePagerAdapter {

		public GridPagingAdaptor(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Bundle bundle = new Bundle();
			// Only the page index travels in the arguments bundle; the page derives its own rows
			// and columns in extractArguments.
			bundle.putInt(GridPageFragment.PAGE_INDEX, position);
			GridPageFragment fragmentView = new GridPageFragment();
			fragmentView.setArguments(bundle);
			fragmentView.setDisplayType(mMenuLayout);
			fragmentView.setShowLinksIcons(mShowLinksIcons);
			fragmentView.setLinkList(mLinkList);
			return fragmentView;
		}

		@Override
		public int getCount() {
			return mPagesCount;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return super.instantiateItem((ViewGroup) container, position);
		}
	}

	public boolean isTablet(Context context) {

		// Counts the large and xlarge screen-size buckets as tablets; normal and small return
		// false.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		boolean tablet=(xlarge || large);
		return tablet;
		
	}
}

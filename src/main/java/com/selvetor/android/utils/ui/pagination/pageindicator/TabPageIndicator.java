/*
 * Shows one tab per page of a ViewPager in a horizontally scrolling row and keeps the pager and
 * the tabs in step both ways. setViewPager must be called before notifyDataSetChanged or
 * setCurrentItem, since both read mViewPager and the adapter it holds. A tab click goes through
 * mTabClickListener to setCurrentItem, which moves the pager; the pager then calls onPageSelected
 * here, which marks the tab again and passes the change on to mListener. Each tab keeps its page
 * index as its view tag, the only link from a tab view back to its page.
 */
package com.selvetor.android.utils.ui.pagination.pageindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, that shares the row's width. A tab shows the page's
 * title and, when the adapter is an {@link IconPagerAdapter}, its icon above it. Tapping a tab
 * moves the pager to its page; the tab of the current page is marked selected and shaded. It
 * follows the pager's page changes and hands them on to the listener set on it.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/** background of the selected tab */
	private static final int SELECTED_TAB_COLOR = Color.parseColor("#33000000");

	/**
	 * The only child of the scroll view; its children are the tab views in page order, so child i
	 * is the tab of page i.
	 */
	private final LinearLayout mTabLayout;

	private ViewPager mViewPager;
	/**
	 * Gets every page-change call after the indicator has handled it; null means the calls stop
	 * here.
	 */
	private ViewPager.OnPageChangeListener mListener;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the Integer page index given to the tab when notifyDataSetChanged made
			// it.
			int index = (Integer) view.getTag();
			setCurrentItem(index);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The tabs fill the width when they fit in it.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Binds the indicator to the pager: it makes a tab for each page of the pager's adapter and
	 * follows the pager's page changes.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Stops following a previously bound pager, so that pager no longer moves these tabs.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		// Added rather than set, so a listener the screen set on the pager is kept.
		mViewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Makes the tabs again from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		// The old tabs are removed first, so calling this again after the adapter changes leaves
		// exactly one tab per page.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// Only an adapter that also implements IconPagerAdapter gives icons; any other adapter
		// gets text-only tabs.
		IconPagerAdapter iconAdapter = (adapter instanceof IconPagerAdapter) ? (IconPagerAdapter) adapter : null;
		// 8 dp in pixels, truncated: on a density of 2.0 this is 16 pixels on every side, on 1.5
		// it is 12.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title != null ? title : "");
			Drawable icon = (iconAdapter != null) ? iconAdapter.getIcon(i) : null;
			if (icon != null) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			}
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 splits the row's width evenly, so with four pages each tab
			// gets a quarter.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the tab of the pager's current page; the pager is already there, so setCurrentItem
		// does not move it.
		setCurrentItem(mViewPager.getCurrentItem());
	}

	/**
	 * Moves the pager to the page and marks its tab selected.
	 */
	public void setCurrentItem(int item) {
		// Skipped when the pager is already on the page, so the call that comes from
		// onPageSelected does not set the page again.
		if (mViewPager.getCurrentItem() != item) {
			mViewPager.setCurrentItem(item);
		}
		// Every tab is visited, so the previously selected one is cleared as well.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			boolean selected = (i == item);
			tab.setSelected(selected);
			tab.setBackgroundColor(selected ? SELECTED_TAB_COLOR : Color.TRANSPARENT);
			// The scroll target centres the tab: a 100-pixel tab at left 500 in a 300-pixel-wide
			// row scrolls to 500 - (300 - 100) / 2 = 400.
			if (selected) {
				// keeps the selected tab in view when the tabs are wider than the row
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	/**
	 * @param listener told of the pager's page changes after the indicator followed them
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll progress is only passed on; the tabs change on selection, not while the user
		// drags.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tabs follow first and the listener is told after, so it sees them already updated.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}

/*
 * Draws the links in mLinkList as a MetroStyleGrid sized to the fragment's measured size.
 * onCreateView picks the horizontal or vertical layout and orientation and registers the fragment
 * as a global layout listener. onGlobalLayout records a changed width or height and calls
 * notifyDataUpdated, which does nothing until both values are positive and then sizes, orients and
 * redraws the grid. onResume redraws, onPause clears the grid's drawing and onDestroyView
 * unregisters the listener.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;

/**
 * This class is used to represent the content of {@link MenuContent} with a
 * horizontal or vertical metro grid layout.
 * 
 */
public class MetroGridMenuFragment extends BaseMenuFragment implements ViewTreeObserver.OnGlobalLayoutListener {

	private MetroStyleGrid mMetroStyleGrid;

	private int mFragmentHeight;

	private int mFragmentWidth;

	/**
	 * Only HORIZONTAL_METRO_GRID gets the horizontal orientation; every other layout is drawn
	 * vertically.
	 */
	private MetroStyleGrid.MetroGridOriantation mOriantation;

	private View mFragmentView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMenuLayout == MenuContent.MenuLayout.HORIZONTAL_METRO_GRID) {
			mFragmentView = inflater.inflate(R.layout.horizontal_metro_grid_layout, container,
					false);
			mOriantation = MetroStyleGrid.MetroGridOriantation.HORIZONTAL;
		}
		else {
			mFragmentView = inflater.inflate(R.layout.vertical_metro_grid_layout, container,
					false);
			mOriantation = MetroStyleGrid.MetroGridOriantation.VERTICAL;
		}

		mMetroStyleGrid = (MetroStyleGrid) mFragmentView.findViewById(R.id.grid);
		mFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mFragmentView.setWillNotDraw(false);

		return mFragmentView;
	}

	@Override
	public void onDestroyView() {
		// The observer is checked first because removing a listener from an observer that is no
		// longer alive is not allowed.
		ViewTreeObserver observer = mFragmentView.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeGlobalOnLayoutListener(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMetroStyleGrid.onClearDrawingGrid();
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyDataUpdated();
	}

	@Override
	public void notifyDataUpdated() {
		// Before the first layout pass both sizes are still 0, so calls from onResume return here
		// until onGlobalLayout supplies real values.
		if (mFragmentWidth <= 0 || mFragmentHeight <= 0) {
			// waiting for onGlobalLayout method
			return;
		}
		// Icons are given to the grid only while it has none, so later calls keep the icons it
		// already has.
		if (mLinkList != null && mMetroStyleGrid.getIcons() == null) {
			mMetroStyleGrid.setIcons(mLinkList);
		}
		mMetroStyleGrid.getLayoutParams().width = mFragmentWidth;
		mMetroStyleGrid.getLayoutParams().height = mFragmentHeight;
		mMetroStyleGrid.setScreenWidth(mFragmentWidth);
		mMetroStyleGrid.setScreenHeight(mFragmentHeight);
		mMetroStyleGrid.setMetroGridOriantation(mOriantation);
		mMetroStyleGrid.onStartDrawingGrid();
		mMetroStyleGrid.invalidate();
		mMetroStyleGrid.setWillNotDraw(false);

		mFragmentView.getLayoutParams().width = mFragmentWidth;
		mFragmentView.getLayoutParams().height = mFragmentHeight;
		mFragmentView.invalidate();
		mFragmentView.setWillNotDraw(false);

		// These calls ask for another layout pass; the onGlobalLayout that follows returns early
		// because the size is now unchanged.
		mFragmentView.forceLayout();
		mFragmentView.requestLayout();
	}

	/**
	 * Called after every layout pass; the grid is laid out again only when the size changed, since
	 * that itself asks for a new layout pass.
	 */
	@Override
	public void onGlobalLayout() {
		if (getView().getWidth() == mFragmentWidth && getView().getHeight() == mFragmentHeight) {
			return;
		}
		mFragmentWidth = getView().getWidth();
		mFragmentHeight = getView().getHeight();
		notifyDataUpdated();
	}

}

package com.selvetor.android.utils.pulltorefresh;

import android.view.View;

/**
 * Decides when a {@link PtrFrameLayout} may be pulled down, and does the refresh.
 */
public interface PtrHandler {

	/**
	 * Asked when the user starts pulling down.
	 * 
	 * @param frame
	 *            the pull-to-refresh layout
	 * @param content
	 *            its content view
	 * @param header
	 *            its header view, may be null
	 * @return true when the content may be pulled down, usually when it is scrolled to its top
	 */
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/**
	 * Called when the user released the content pulled far enough. The refresh runs until
	 * {@link PtrFrameLayout#refreshComplete()} is called.
	 * 
	 * @param frame
	 *            the pull-to-refresh layout
	 */
	public void onRefreshBegin(PtrFrameLayout frame);
}

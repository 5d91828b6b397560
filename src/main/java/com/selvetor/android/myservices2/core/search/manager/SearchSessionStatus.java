/*
 * A one-way cancel flag that the screen sets and the searching thread polls. Nothing sets it back
 * to 0, so each search needs a new instance.
 */
package com.selvetor.android.myservices2.core.search.manager;

/**
 * The status of one search session, shared between the thread searching and the screen that may
 * cancel it: 0 while the search runs, 1 once it is cancelled.
 */
public class SearchSessionStatus {

	/**
	 * volatile, so a cancel written on one thread is seen by the thread polling the flag without
	 * any locking.
	 */
	private volatile int mSessionStatus = 0;

	/**
	 * Gets the session status.
	 * 
	 * @return 1 if the search was cancelled, 0 otherwise
	 */
	public int getSessionStatus() {
		return mSessionStatus;
	}

	/**
	 * Marks the session as cancelled, so the searching managers stop and drop late matches.
	 */
	public void cancelSearch() {
		mSessionStatus = 1;
	}
}

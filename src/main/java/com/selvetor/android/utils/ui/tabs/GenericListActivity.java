package com.selvetor.android.utils.ui.tabs;

import android.app.ListActivity;

/**
 * A child list screen of a {@link GenericActivityGroup}. The group shows its children as views,
 * so a child is not paused or resumed when another covers it; the group calls the process methods
 * instead.
 */
public class GenericListActivity extends ListActivity {

	/**
	 * Called by the group when this screen is left by going back. Does nothing here; override to
	 * act on it.
	 */
	public void processOnPause() {
	}

	/**
	 * Called by the group when this screen is on show again. Does nothing here; override to act
	 * on it.
	 */
	public void proccessOnResume() {
	}
}

/*
 * Gives a screen hosted by the group hooks that the group calls in place of the lifecycle
 * callbacks the screen does not get; subclasses override the ones they need.
 */
package com.selvetor.android.utils.ui.tabs;

import android.app.Activity;
import android.content.Intent;

/**
 * A child screen of a {@link GenericActivityGroup}. The group shows its children as views, so a
 * child is not paused or resumed when another covers it, and results of activities it starts go to
 * the group; the group hands these on through the process methods.
 */
public class GenericActivity extends Activity {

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

	/**
	 * Called by the group with the result of an activity started from this screen; passes it to
	 * {@link #onActivityResult(int, int, Intent)}.
	 */
	public void processOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Goes through onActivityResult, so a subclass handles results the same way whether they
		// come from the group or straight from the system.
		onActivityResult(requestCode, resultCode, data);
	}
}

package com.selvetor.android.myservices2.chat.attachments.models.view;

import android.content.Intent;

/**
 * Receives the result of an activity that a screen started on its behalf, for example the picker
 * of an attachment manager or the screen an action opened. The screen hands the result on with
 * the values it got in its own onActivityResult.
 */
public interface OnActivityResultObserver {

	/**
	 * @param requestCode the request code the activity was started with
	 * @param resultCode the result code the activity returned
	 * @param data the data the activity returned, may be null
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}

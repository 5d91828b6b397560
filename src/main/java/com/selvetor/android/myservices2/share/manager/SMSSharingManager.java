/*
 * Keeps the activity given at construction and passes it, together with the number and text, to
 * MyServices2Utils.sendSMS for each message.
 */
package com.selvetor.android.myservices2.share.manager;

import android.app.Activity;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;

/**
 * Shares text by SMS: opens the phone's messaging application on a new message.
 */
public class SMSSharingManager {

	/**
	 * Every sendSMS call starts the messaging screen from this same activity.
	 */
	private Activity mActivity;

	/**
	 * @param activity
	 *            the activity that starts the messaging application
	 */
	public SMSSharingManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Opens a new message with the given text.
	 * 
	 * @param number
	 *            the recipient, or an empty string to let the user choose one
	 * @param body
	 *            the text of the message
	 */
	public void sendSMS(String number, String body) {
		MyServices2Utils.sendSMS(number, body, mActivity);
	}
}

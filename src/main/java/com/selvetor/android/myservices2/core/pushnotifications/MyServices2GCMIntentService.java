/*
 * Bridges GCM callbacks into the app through LocalBroadcastManager, so only receivers inside this
 * process hear them. Incoming messages are re-broadcast as NOTIFICATION_RECEIVED with all extras
 * copied. Registration and unregistration share the GCM_REGISTERED_UNREGISTERED action, carrying
 * the new registration id or an empty string. The sender id is the application id from the
 * settings manager.
 */
package com.selvetor.android.myservices2.core.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.SettingsManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.google.android.gcm.GCMBaseIntentService;

public class MyServices2GCMIntentService extends GCMBaseIntentService {

	@Override
	protected String[] getSenderIds(Context context) {
		// A single sender id is returned, read fresh from settings on each call.
		String[] senderIds = { getSenderId() };
		return senderIds;
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// notify app
		Intent newNotificationIntent = new Intent(
				"com.selvetor.android.myservices2.NOTIFICATION_RECEIVED");
		// putExtras(Intent) copies every extra of the GCM intent, so listeners read the payload
		// keys unchanged.
		newNotificationIntent.putExtras(intent);
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				newNotificationIntent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v("MyServices2", "GCM registered");

		// notify the application that we have the latest registration id
		Intent gcmRegistrationChangedIntent = new Intent(
				"com.selvetor.android.myservices2.GCM_REGISTERED_UNREGISTERED");
		gcmRegistrationChangedIntent.putExtra("registration_id",
				registrationId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				gcmRegistrationChangedIntent);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.v("MyServices2", "GCM unregistered");
		
        // notify the application that we are unregistered for gcm
        Intent gcmRegistrationChangedIntent = new Intent("com.selvetor.android.myservices2.GCM_REGISTERED_UNREGISTERED");
        // Both callbacks use the same action, so receivers can tell them apart only by this
        // registration_id extra.
        gcmRegistrationChangedIntent.putExtra("registration_id","");
        LocalBroadcastManager.getInstance(context).sendBroadcast(gcmRegistrationChangedIntent);
	}

	/**
	 * get the gcm sender id
	 * 
	 * @return the application id from the settings
	 */
	private static String getSenderId() {
		// Reached through the controller singleton, so settings must be available whenever GCM
		// asks for sender ids.
		SettingsManager settingsManager = MyServices2Controller.getInstance()
				.getSettingsManager();
		return settingsManager.getApplicationId();
	}
}

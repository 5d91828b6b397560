/*
 * Stand-in for the GCM client helper library (com.google.android.gcm.GCMRegistrar): a local push
 * service without network. register makes a registration id on the device, keeps it in
 * SharedPreferences and delivers it to the app's GCMBaseIntentService subclass (the <service> of the
 * manifest whose class extends GCMBaseIntentService), which calls its onRegistered; unregister drops
 * the id and the service calls onUnregistered. A pushed message is an intent with the action
 * GCMBaseIntentService.ACTION_RECEIVE delivered to that service, which hands it to onMessage.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.UUID;

/**
 * Registers the device with the local push service.
 */
public final class GCMRegistrar {

	private static final String LOG_TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * @return the registration id of this device, or "" when it is not registered
	 */
	public static String getRegistrationId(Context context) {
		// Only a missing id gives the empty default here; the library also clears the id after the
		// app's version changes.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the device for the given senders: a new registration id is made and stored, and the
	 * app's GCM service gets it (onRegistered).
	 */
	public static void register(Context context, String... senderIds) {
		// The id is a random UUID made on the device and senderIds are ignored; the library gets
		// one from the Google service.
		String registrationId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		deliver(context, intent);
	}

	/**
	 * Drops the registration id; the app's GCM service is told (onUnregistered).
	 */
	public static void unregister(Context context) {
		String registrationId = getRegistrationId(context);
		// The id goes at once here; the library clears it when the Google service confirms.
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, registrationId);
		deliver(context, intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Starts the app's GCM service with the intent.
	 */
	private static void deliver(Context context, Intent intent) {
		ComponentName service = findService(context);
		if (service == null) {
			Log.w(LOG_TAG, "the manifest declares no GCMBaseIntentService");
			return;
		}
		intent.setComponent(service);
		context.startService(intent);
	}

	/**
	 * @return the app's service whose class extends GCMBaseIntentService, or null
	 */
	private static ComponentName findService(Context context) {
		ServiceInfo[] services;
		try {
			services = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES).services;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (services == null)
			return null;
		for (ServiceInfo service : services) {
			try {
				Class<?> cls = Class.forName(service.name, false, context.getClassLoader());
				if (GCMBaseIntentService.class.isAssignableFrom(cls))
					return new ComponentName(service.packageName, service.name);
			} catch (ClassNotFoundException e) {
				// not a class of this app
			}
		}
		return null;
	}
}

/*
 * Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk). Facebook is a sign-in and share
 * service that can't be reached here, so the stand-in is plain: nobody is logged in unless a test sets
 * AccessToken.setCurrentAccessToken, logins and shares end cancelled, nothing goes over the network.
 */
package com.facebook;

import android.content.Context;

/**
 * Set-up of the SDK.
 */
public final class FacebookSdk {

	private static Context sApplicationContext;
	private static String sApplicationId;

	private FacebookSdk() {
	}

	/**
	 * Only keeps the context; the SDK also reads the app id from the manifest here.
	 */
	public static synchronized void sdkInitialize(Context applicationContext) {
		sApplicationContext = applicationContext.getApplicationContext();
	}

	public static synchronized void setApplicationId(String applicationId) {
		sApplicationId = applicationId;
	}

	/**
	 * Reports an app install to Facebook; with no service to report to, nothing is sent.
	 */
	public static void publishInstallAsync(Context context, String applicationId) {
	}
}

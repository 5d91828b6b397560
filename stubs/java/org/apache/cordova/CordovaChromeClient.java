/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.CordovaChromeClient): the chrome client a
 * CordovaWebView starts with. The page-to-plug-in bridge does not depend on it (see CordovaWebView),
 * so a host may set its own chrome client.
 */
package org.apache.cordova;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

/**
 * Logs the page's console and lets the page use geolocation.
 */
public class CordovaChromeClient extends WebChromeClient {

	private static final String LOG_TAG = "CordovaLog";

	/**
	 * The argument is ignored here, whereas Cordova's chrome client keeps it for its own dialog
	 * handling.
	 */
	public CordovaChromeClient(CordovaInterface cordova) {
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(LOG_TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
		return true;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}
}

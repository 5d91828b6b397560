/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.api.CallbackContext): answers one
 * cordova.exec call of the page; each result goes back to that call's success or fail callback.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page's callbacks of one cordova.exec call. The page drops them after the first result, unless it
 * is kept (PluginResult.setKeepCallback).
 */
public class CallbackContext {

	private final String mCallbackId;
	private final CordovaWebView mWebView;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		mCallbackId = callbackId;
		mWebView = webView;
	}

	/**
	 * Sends a result to the page.
	 */
	public void sendPluginResult(PluginResult pluginResult) {
		// Every result is passed on here, whereas Cordova's CallbackContext logs and drops any
		// result sent after one without keepCallback.
		mWebView.sendPluginResult(pluginResult, mCallbackId);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(int message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONArray message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}

/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.NativeToJsMessageQueue): carries plug-in
 * results from Java to the page, where cordova.js (src/main/assets) hands them to the callbacks.
 */
package org.apache.cordova;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;

/**
 * Sends each plug-in result to the page as a call of cordova.callbackFromNative, run on the host
 * activity's UI thread.
 */
public class NativeToJsMessageQueue {

	/** The host activity, whose UI thread runs the page's callbacks. */
	private CordovaInterface cordova;

	private final CordovaWebView mWebView;

	public NativeToJsMessageQueue(CordovaWebView webView, CordovaInterface cordova) {
		mWebView = webView;
		this.cordova = cordova;
	}

	/**
	 * Hands the result to the page's callbacks of callbackId.
	 */
	public void addPluginResult(PluginResult result, String callbackId) {
		boolean success = result.getStatus() == PluginResult.Status.OK;
		// U+2028 and U+2029 are valid in JSON but end a line in older JavaScript
		String message = result.getEncodedMessage().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + message
				+ (result.getKeepCallback() ? ",true" : "") + ");";
		// Each result is evaluated at once on its own, with none of the batching or bridge modes
		// of Cordova's queue.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.evaluateJavascript(js, null);
			}
		});
	}
}

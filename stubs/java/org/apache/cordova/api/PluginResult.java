/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.api.PluginResult): one result of a plug-in
 * call, with its message already written as JavaScript (JSON) for the page.
 */
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plug-in result: whether the call succeeded and the message handed to the page's callback.
 */
public class PluginResult {

	/**
	 * Cordova's Status also has NO_RESULT, INVALID_ACTION and exception values; this stub has only
	 * OK and ERROR.
	 */
	public enum Status {
		OK,
		ERROR
	}

	private final Status mStatus;
	private final String mEncodedMessage;
	private boolean mKeepCallback;

	/**
	 * A result without a message; the page's callback gets null.
	 */
	public PluginResult(Status status) {
		mStatus = status;
		// Cordova sends its status text here instead of null.
		mEncodedMessage = "null";
	}

	public PluginResult(Status status, String message) {
		mStatus = status;
		mEncodedMessage = message == null ? "null" : JSONObject.quote(message);
	}

	public PluginResult(Status status, int message) {
		mStatus = status;
		mEncodedMessage = Integer.toString(message);
	}

	public PluginResult(Status status, JSONObject message) {
		mStatus = status;
		mEncodedMessage = message == null ? "null" : message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		mStatus = status;
		mEncodedMessage = message == null ? "null" : message.toString();
	}

	/**
	 * Keeps the page's callbacks for later results of the same call.
	 */
	public void setKeepCallback(boolean keepCallback) {
		mKeepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return mKeepCallback;
	}

	public Status getStatus() {
		return mStatus;
	}

	/**
	 * @return the message as a JavaScript expression (JSON)
	 */
	public String getEncodedMessage() {
		return mEncodedMessage;
	}
}

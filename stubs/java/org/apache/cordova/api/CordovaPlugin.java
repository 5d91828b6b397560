/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.api.CordovaPlugin): the base of the
 * plug-ins that PluginManager creates for the names in res/xml/config.xml.
 */
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of a plug-in. PluginManager creates it with its no-argument constructor, calls initialize once
 * and then execute for each cordova.exec call of the page that names it.
 */
public abstract class CordovaPlugin {

	/** The host activity, set by initialize. */
	public CordovaInterface cordova;

	/** The web view the plug-in belongs to, set by initialize. */
	public CordovaWebView webView;

	/**
	 * Called once after the plug-in is created.
	 */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * Runs an action the page asked for; the result goes back through callbackContext.
	 * 
	 * @return false when the plug-in does not know the action
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// This base class has no onPause, onResume or onDestroy hooks, which Cordova's has and
		// calls as the host's lifecycle changes.
		return false;
	}

	/**
	 * Receives the result of an activity started through CordovaInterface.startActivityForResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}

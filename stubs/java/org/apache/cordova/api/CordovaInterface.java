/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.api.CordovaInterface): the host activity of
 * a CordovaWebView as the plug-ins and the host activity use it.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * Implemented by the activity that hosts a CordovaWebView; the plug-ins reach the activity through it.
 */
public interface CordovaInterface {

	/**
	 * Starts an activity whose result goes to the given plug-in's onActivityResult.
	 */
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	/**
	 * Sets the plug-in that receives the next activity result.
	 */
	public void setActivityResultCallback(CordovaPlugin plugin);

	/**
	 * @return the host activity
	 */
	public Activity getActivity();

	/**
	 * A message sent from a plug-in to the host.
	 */
	public Object onMessage(String id, Object data);

	/**
	 * @return a thread pool plug-ins can run long work on
	 */
	public ExecutorService getThreadPool();
}

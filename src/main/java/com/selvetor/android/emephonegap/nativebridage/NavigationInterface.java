/*
 * Host activity hooks that NavigationPlugin calls for page-loaded and back events.
 */
package com.selvetor.android.emephonegap.nativebridage;

import org.apache.cordova.api.CordovaInterface;

public interface NavigationInterface extends CordovaInterface {
	public void pageLoaded(String id);
	public void goBack();
}

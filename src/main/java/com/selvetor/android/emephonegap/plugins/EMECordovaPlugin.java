/*
 * Abstract base for the Cordova plugins in this package; it adds no members.
 */
package com.selvetor.android.emephonegap.plugins;

import org.apache.cordova.api.CordovaPlugin;

public abstract class EMECordovaPlugin extends CordovaPlugin {

	
	
}

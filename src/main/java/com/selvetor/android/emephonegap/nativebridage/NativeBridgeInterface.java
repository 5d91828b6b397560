/*
 * Callbacks a host activity implements for NativeBridgePlugin: credential, token, login and link
 * requests receive the JavaScript callback, while screen parameters arrive as plain values.
 */
package com.selvetor.android.emephonegap.nativebridage;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;

public interface NativeBridgeInterface extends CordovaInterface{
	
	public void credentialsRequired(CallbackContext callback);
	public void setScreenParameters(String title, String subTitle,
			int toolbarViewMode);
	public void expiredToken(CallbackContext callbackContext);
	public void webLinkRequired(CallbackContext callback);
	public void invalidLogin(CallbackContext callback);
	

}

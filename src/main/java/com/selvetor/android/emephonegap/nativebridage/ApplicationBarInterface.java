/*
 * Declares what a host activity must provide so ApplicationBarPlugin can show and hide a bar of
 * buttons described by JSON; the three constants name each button's fields.
 */
package com.selvetor.android.emephonegap.nativebridage;

import android.view.View;

import org.apache.cordova.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;

public interface ApplicationBarInterface extends CordovaInterface{
	public static String BAR_BUTTON_ID="id";
	public static String BAR_BUTTON_TEXT="text";
	public static String BAR_BUTTON_ICON_URL="iconUrl";
	
	public void showApplicationBar(final JSONArray data,final View.OnClickListener onClickListener) throws JSONException;
	public void hideApplicationBar();
}

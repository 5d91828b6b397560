/*
 * Handles the JavaScript show and hide actions for an application bar by forwarding them, on the
 * UI thread, to a host activity implementing ApplicationBarInterface. The show call's callback is
 * kept in a field and reused for each later button click, which this plugin receives as the bar's
 * click listener; hiding clears it so clicks no longer report.
 */
package com.selvetor.android.emephonegap.plugins;

import android.view.View;

import com.selvetor.android.emephonegap.nativebridage.ApplicationBarInterface;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ApplicationBarPlugin extends EMECordovaPlugin implements View.OnClickListener {

	private CallbackContext mOnClickCallBack;
	
	private static final String ACTION_SHOW_APPLICATION_BAR = "showApplicationBar";
	private static final String ACTION_HIDE_APPLICATION_BAR = "hideApplicationBar";

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		boolean valid=false;
		// Actions are accepted only when the host implements the bar interface and is not
		// finishing; otherwise false is returned even for known names.
		if(cordova instanceof ApplicationBarInterface && !cordova.getActivity().isFinishing()){
			final ApplicationBarInterface barInterface=(ApplicationBarInterface) cordova;
			if (ACTION_HIDE_APPLICATION_BAR.equals(action)) {
				mOnClickCallBack =null;
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						barInterface.hideApplicationBar();
					}
				});
				valid=true;
				
			}else if(ACTION_SHOW_APPLICATION_BAR.equals(action)){
				// Replaces any earlier show callback, so only the latest show request hears
				// clicks.
				mOnClickCallBack = callbackContext;
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							barInterface.showApplicationBar(args,ApplicationBarPlugin.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				valid=true;
			}
		}
		return valid;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is a button's icon; the success result is the id of its button, the
		// id given in the show data.
		if(mOnClickCallBack!=null){
			PluginResult result = new PluginResult(PluginResult.Status.OK, ((View) v.getParent()).getId());
			// Keeping the callback lets one show request receive a result for each click.
			result.setKeepCallback(true);
			mOnClickCallBack.sendPluginResult(result);
		}
	}

}

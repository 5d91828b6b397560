/*
 * Forwards page-loaded and back actions from JavaScript to a host activity implementing
 * NavigationInterface, always on the UI thread.
 */
package com.selvetor.android.emephonegap.plugins;

import com.selvetor.android.emephonegap.nativebridage.NavigationInterface;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class NavigationPlugin extends EMECordovaPlugin {
	protected static final String ACTION_PAGE_LOADED		= "pageLoaded";
	protected static final String ACTION_GO_BACK			= "goBack";

	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean handled=false;
		if(cordova instanceof NavigationInterface && !cordova.getActivity().isFinishing()){
			final NavigationInterface bridgeInterface=(NavigationInterface) cordova;
			if (ACTION_PAGE_LOADED.equals(action)) {
				// optString does not throw when argument 0 is absent, so the host gets a default
				// id rather than an error.
				final String pageId = args.optString(0);
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						bridgeInterface.pageLoaded(pageId);
					}
					});
			}else if(ACTION_GO_BACK.equals(action)){
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						bridgeInterface.goBack();
					}
				});
			}else{
				// Unknown actions, and a host lacking the interface or already finishing, both
				// give false.
				return handled;
			}
			handled=true;
		}
		return handled;
	}

}

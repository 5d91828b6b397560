/*
 * Dispatches session and screen actions from JavaScript to a host activity that implements
 * NativeBridgeInterface. Token and login failures and screen parameters are posted to the UI
 * thread, while credential and web link requests run on the calling thread; the callback is handed
 * over and answered by the host. ViewMode turns the numeric toolbar mode into a named state.
 */
package com.selvetor.android.emephonegap.plugins;

import com.selvetor.android.emephonegap.nativebridage.NativeBridgeInterface;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridgePlugin extends EMECordovaPlugin {
	
	/**
	 * Action names as sent from the JavaScript side.
	 */
	protected static final String ACTION_CREDENTIALS_REQUIRED		= "credentialsRequired";
	protected static final String ACTION_EXPIRED_TOKEN				= "expiredToken";
	protected static final String ACTION_SET_SCREEN_PARAMETERS		= "setScreenParameters";
	protected static final String ACTION_WEB_LINK_REQUIRED	= "webLinkRequired";
	protected static final String ACTION_INVALID_LOGIN				= "invalidLogin";
	
	protected static final String SCREEN_PARAMETERS_TITLE			= "title";
	protected static final String SCREEN_PARAMETERS_SUBTITLE		= "subTitle";
	protected static final String SCREEN_PARAMETERS_TOOLBAR_VIEW_MODE= "toolbarViewMode";
	
	public static final String CREDENTIALS_DATA_AUTHORIZATION		="authorization";
	public static final String CREDENTIALS_DATA_BASE_SERVER_URL		="baseServerUrl";
	public static final String CREDENTIALS_DATA_CONTROL_FIELDS		="controlFields";
	public static final String CREDENTIALS_DATA_TERMINAL			="terminal";
	public static final String CREDENTIALS_DATA_IS_FIRST_LOGIN		="isFirstLogin";

	/**
	 * @return true if it handle the action otherwise false
	 */
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		boolean handled = false;
		// A host without the interface, or one that is finishing, leaves handled false for every
		// action.
		if(cordova instanceof NativeBridgeInterface&& !cordova.getActivity().isFinishing()){
			final NativeBridgeInterface bridgeInterface=(NativeBridgeInterface) cordova;
			if (ACTION_CREDENTIALS_REQUIRED.equals(action)) {
				// Called directly, so the host receives it on the plugin's calling thread, not the
				// UI thread.
				bridgeInterface.credentialsRequired(callbackContext);
			}else if(ACTION_SET_SCREEN_PARAMETERS.equals(action)){
				// Argument 0 must be an object with title, subTitle and toolbarViewMode; each is
				// read with a throwing getter, so a missing field aborts with JSONException.
				final JSONObject jsonObject = args.optJSONObject(0);
				final String title=jsonObject.getString(SCREEN_PARAMETERS_TITLE);
				final String subtitle=jsonObject.getString(SCREEN_PARAMETERS_SUBTITLE);
				final int toolbarViewMode=jsonObject.getInt(SCREEN_PARAMETERS_TOOLBAR_VIEW_MODE);
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						bridgeInterface.setScreenParameters(title, subtitle, toolbarViewMode);
					}
					});
			}else if(ACTION_EXPIRED_TOKEN.equals(action)){
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						bridgeInterface.expiredToken(callbackContext);
					}
				});
			}else if(ACTION_INVALID_LOGIN.equals(action)){
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						bridgeInterface.invalidLogin(callbackContext);
					}
				});
			}else if(ACTION_WEB_LINK_REQUIRED.equals(action)){
				bridgeInterface.webLinkRequired(callbackContext);
			}else{
				// Unknown actions return false so Cordova reports them as invalid.
				return handled;
			}
			handled=true;
		}
		return handled;
	}
	
	public enum ViewMode {
		/**
		 * Disable view mode
		 * */
		DISABLE, 
		/**
		 * Auto hide view mode
		 * */
		AUTOHIDE,
		/**
		 * Show view mode
		 * */
		SHOW;
		
		/**
		 * Maps 0 to DISABLE, 1 to AUTOHIDE and 2 to SHOW; any other value, such as 5 or -1, also
		 * gives DISABLE.
		 */
		public static ViewMode getViewMode(int id){
			ViewMode viewMode;
			switch (id) {
			case 0:
				viewMode=DISABLE;
				break;
			case 1:
				viewMode=AUTOHIDE;
				break;
			case 2:
				viewMode=SHOW;
				break;
			default:
				viewMode=DISABLE;
				break;
			}
			return viewMode;
		}
	}


}

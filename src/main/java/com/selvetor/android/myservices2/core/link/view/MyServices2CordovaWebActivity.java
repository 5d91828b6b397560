/*
 * Base activity that bridges Cordova web pages to native code. Plugins get the activity and a
 * shared thread pool, and activity results go back to the plugin that asked for them. Through
 * callback contexts, the page also receives credentials and the link's JSON, sets the title and
 * subtitle, and controls the footer. A local receiver, registered in onCreate and unregistered in
 * onDestroy, watches authentication changes. When expiredToken or invalidLogin have stored a
 * callback, a same-user success broadcast flagged "should-fire-request" answers it with fresh
 * credentials.
 */
package com.selvetor.android.myservices2.core.link.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.selvetor.android.emephonegap.nativebridage.ApplicationBarInterface;
import com.selvetor.android.emephonegap.nativebridage.NativeBridgeInterface;
import com.selvetor.android.emephonegap.nativebridage.NavigationInterface;
import com.selvetor.android.myservices2.core.link.view.fragments.WebLinkFragment;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.SettingsManager;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyServices2CordovaWebActivity  extends MyServices2BaseActivity implements NativeBridgeInterface,NavigationInterface,ApplicationBarInterface {

	/**
	 * Cached pool handed to plugins through getThreadPool.
	 */
	private final ExecutorService mThreadPool = Executors.newCachedThreadPool(); 
	/**
	 * Static, so every instance shares it. It stays true until the first successful credentials
	 * reply in the process.
	 */
	public static boolean mFirstTimeLogin=true;

	protected CordovaPlugin mCordovaPlugin;
	/**
	 * Callback waiting for re-authentication; each authentication broadcast clears it.
	 */
	private CallbackContext mTokenCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter("com.selvetor.android.myservices2.AUTHENTICATION_STATE_CHANGED");            
		LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
		broadCastManager.registerReceiver(mAuthenticationBroadcastReceiver, intentFilter);		
		
	}
	
	
	

	@Override
	protected void setHeaderNames() {
		super.setHeaderNames();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return mThreadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		mCordovaPlugin = plugin;
	}
	
	@Override
	public void startActivityForResult(CordovaPlugin plugin , Intent intent,int requestCode) {
		mCordovaPlugin = plugin;
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // The plugin is cleared after one result, so a later result with no plugin goes to the
	    // base activity.
	    if (mCordovaPlugin != null) {
	    	mCordovaPlugin.onActivityResult(requestCode, resultCode, intent);
	        mCordovaPlugin = null;
	    } else {
	        super.onActivityResult(requestCode, resultCode, intent);
	    }
	}
	
	@Override
	public void credentialsRequired(CallbackContext callback) {
	
		 JSONObject json = new JSONObject();

		try {
			SettingsManager settingsManager=mController.getSettingsManager();
			json.put("authorization", mMyServicesManager.getAuthorizationHeader());
			json.put("controlFields", mMyServicesManager.getControlFields());
			// Read before the flag is cleared at the end of this try, so only the first successful
			// reply reports true.
			json.put("isFirstLogin", mFirstTimeLogin);
			json.put("baseServerUrl", settingsManager.getServerURL());
			json.put("terminal", "ter");

			callback.success(json);
			// Cleared only after callback.success, so a JSONException keeps the first-login flag
			// for the next call.
			mFirstTimeLogin = false;

		} catch (JSONException e) {
			e.printStackTrace();
		}

	
	}
	
	@Override
	public void setScreenParameters(String title, String subTitle, int footerButtonVisibility) {
		setTitleView(title);
		setSubTitle(subTitle);
		controlShowingFooterViaJavascript(footerButtonVisibility);
	}
	
	
	private BroadcastReceiver mAuthenticationBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			
			// The flag defaults to false when the extra is absent, and then no request is re-sent.
			boolean isFired = intent.getBooleanExtra("should-fire-request", false);
			MyServices2CoreManager.AuthenticationState authenticationState = (MyServices2CoreManager.AuthenticationState) intent.getSerializableExtra("authentication-state");
			
			// Credentials are re-sent only for a same-user success with the flag set; every other
			// state just drops the waiting callback.
			if(authenticationState == MyServices2CoreManager.AuthenticationState.AUTHENTICATION_STATE_SUCCESS_SAME_USER) {
				
				if(isFired){
					if(mTokenCallback!=null){
						credentialsRequired(mTokenCallback);
					}
				}
				
			} 
			
			mTokenCallback = null;
		}
	};

	
	
	@Override
	public void expiredToken(CallbackContext callback) {
		mMyServicesManager.sendAuthenticationChangeBroadcast(false, MyServices2CoreManager.AuthenticationState.AUTHENTICATION_STATE_SESSION_EXPIRED);
		// The callback is kept until the authentication broadcast answers; it is set after the
		// expired state's own broadcast, which this activity's receiver gets at once.
		mTokenCallback = callback;
	}

	

	@Override
	public void invalidLogin(CallbackContext callback) {
		// The callback is stored before the invalidated-session broadcast is sent.
		mTokenCallback = callback;
		mMyServicesManager.sendAuthenticationChangeBroadcast(false, MyServices2CoreManager.AuthenticationState.AUTHENTICATION_STATE_SESSION_INVALIDATED);
	}

	@Override
	public void goBack() {
		// Skips going back while the activity is already finishing.
		if(!isFinishing()) {
			super.onBackPressed();
		}
	}



	@Override
	public void pageLoaded(String serializedLink) {
		// Ignored unless the activity is running; mFragmentView must be a WebLinkFragment here.
		if(isActivityRunning()){
			((WebLinkFragment)mFragmentView).pageLoaded(serializedLink);
			dismissLoadingTip();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthenticationBroadcastReceiver);
		super.onDestroy();
	}


	@Override
	public void webLinkRequired(CallbackContext callback) {
		try {
			// On a JSONException the stack trace is printed and the callback gets no reply.
			callback.success(mLink.getLinkContent().toJSON());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}





	@Override
	public void showApplicationBar(JSONArray barButtons,View.OnClickListener listener) throws  JSONException {
		// Old buttons are removed first. Each entry must have an int "id" and a string "iconUrl",
		// otherwise getInt or getString throws the JSONException to the caller. A null array or a
		// missing footer layout changes nothing.
		if(barButtons != null && mFooterButtonsLayout!=null) {
			mFooterButtonsLayout.removeAllViews();
			for(int i = 0 ; i < barButtons.length();i++){
				JSONObject button = barButtons.getJSONObject(i);
				int id = button.getInt("id");
				String iconUrl = button.getString("iconUrl");
				addFooterButton(id,iconUrl,listener);
			}
			// a bar hidden before shows again with its new buttons
			mFooterButtonsLayout.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void hideApplicationBar() {
		// GONE also frees the bar's layout space.
		if(mFooterButtonsLayout!=null){
			mFooterButtonsLayout.setVisibility(View.GONE);
		}
	}
}

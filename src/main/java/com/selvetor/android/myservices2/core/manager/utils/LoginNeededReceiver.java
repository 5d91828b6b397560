/*
 * Runs a login when its broadcast arrives and acts on the result. onReceive stores the context,
 * listens on the local broadcast manager for the FORCE_CLOSE action, then calls the manager's
 * login with this object as the UI listener. A FORCE_CLOSE that arrives before the reply sets
 * mLoginCanceled, after which shouldNotifyRequestListenerWithResponse returns false.
 * requestCompleted removes the cancel listener and, on success, either opens ForceUpdatesActivity
 * or broadcasts a same-user authentication success.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.ForceUpdatesActivity;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.HashMap;

public class LoginNeededReceiver extends BroadcastReceiver implements
		EMERequestUIListener {

	public static final String LOGIN_NEEDED_ACTION_STRING = "com.selvetor.android.myservices2.NEED_LOGIN";
	
	private Context 								mContext;
	/**
	 * Set only by the cancel receiver and never cleared here, so once set it stays set for this
	 * instance.
	 */
	private boolean									mLoginCanceled = false;
	
	private BroadcastReceiver mCancelLoginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				// Unregistering on the first cancel means later FORCE_CLOSE broadcasts are not
				// seen. A failure here is only printed.
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCancelLoginReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mLoginCanceled = true;
		}
	};
	
	@Override
	public void requestWillStart(EMERequestMethodID request) {
	}

	@Override
	public void requestCompleted(EMERequestMethodID request, Object response, EMEServerErrorInfo errorInfo) {
		
		try
		{
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCancelLoginReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// On error nothing else happens besides the unregister. On success the response must be a
		// map with Boolean values under both keys, because a missing key unboxes null and throws.
		if (errorInfo == null) {
			HashMap<String, Object> loginResponse = (HashMap<String, Object>) response;
	
			boolean forceCheckForUpdates = (Boolean) loginResponse.get("force_check_for_updates");
			boolean forceAppThemeUpdates = (Boolean) loginResponse.get("force_theme_update");
	
			// Either flag opens ForceUpdatesActivity instead of broadcasting the authentication
			// success. The activity is started from the application context, which is why NEW_TASK
			// is added.
			if (forceCheckForUpdates || forceAppThemeUpdates) {
				
				Context context = MyServices2Controller.getInstance().getApplicationContext();
				
				Intent updateIntent = new Intent(context, ForceUpdatesActivity.class);
				updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(updateIntent);
				
			} else {
				
				MyServices2Manager manager = MyServices2Controller.getInstance().getMyServices2Manager();
				
				manager.sendAuthenticationChangeBroadcast(
						true,MyServices2CoreManager.AuthenticationState.AUTHENTICATION_STATE_SUCCESS_SAME_USER);
			}
		}
	

	}

	@Override
	public boolean shouldScheduleRequrestUpdate(
			EMERequestMethodID requestMethodID, String cacheKey) {
		return false;
	}

	@Override
	public void notifyStartScheduledRequestUpdate(EMERequestCache cache) {
	}

	@Override
	public void notfiyDataRetrievedFromCache(
			EMERequestMethodID requestMethodId, String cacheKey) {
	}

	@Override
	public boolean shouldNotifyRequestListenerWithResponse(
			EMERequestMethodID requestMethodID) {
		return !mLoginCanceled;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The context must be stored before registering, because the cancel receiver and
		// requestCompleted both unregister through it.
		mContext = context;
		
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mCancelLoginReceiver,new IntentFilter("com.selvetor.android.myservices2.FORCE_CLOSE"));
		
		MyServices2Manager manager = MyServices2Controller.getInstance().getMyServices2Manager();
		
		manager.login(this);

	}

}

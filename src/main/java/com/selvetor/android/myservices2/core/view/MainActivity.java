/*
 * Launches the app behind a splash screen and decides where the user goes next. Controller
 * readiness arrives either as the local CONTROLLER_INITIALIZED broadcast or, when the controller
 * was ready before the screen listened, through a check in onCreate. notifiyDataLoaded loads what
 * is missing in order: first the configuration, then the theme, each with its own progress dialog.
 * Once both are present, handleConfigurationLoaded routes to the authentication flow, an anonymous
 * login, a countries fetch or the login screen. An enabled splash image holds the screen for the
 * configured time on a Timer that rechecks on the UI thread, and routing waits while that Timer is
 * pending.
 */
package com.selvetor.android.myservices2.core.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the start up activity of the core, can be considered as the Main or Launcher activity
 */
public class MainActivity extends AuthenticationFlowBaseActivity {

	/**
	 * Progress dialog ids built by onCreateDialog; any other id is left to the base class.
	 */
	private static final int CONFIGURATION_LOADING_DIALOIG = 11;
	private static final int THEME_LOADING_DIALOIG = 10;

	/**
	 * Set by the receiver when the controller-initialized broadcast arrives.
	 */
	private boolean mControllerIntializedReceived = false;
	/**
	 * Ensures handleConfigurationLoaded routes only once, even though notifiyDataLoaded can be
	 * reached from several callbacks.
	 */
	private boolean mConfigurationHandled = false;
	/**
	 * Non-null while a splash wait is pending; handleConfigurationLoaded does nothing until
	 * checkDataLoaded clears it.
	 */
	private Timer mTimer;
	
	@Override
  protected void onDestroy() {
	  super.onDestroy();
	  // The receiver registered in onCreate is unregistered and the splash timer cancelled here, so
	  // neither can fire on a destroyed activity.
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(mControllerInitializedReveiver);
	  if (mTimer != null) {
		  mTimer.cancel();
	  }
  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in place before any view is
		// inflated.
		setTheme(R.style.Theme_MyServices2);
		
		// Registered before super.onCreate so a broadcast sent during startup is not missed.
		IntentFilter intentFilter = new IntentFilter("com.selvetor.android.myservices2.CONTROLLER_INITIALIZED");
		LocalBroadcastManager.getInstance(this).registerReceiver(mControllerInitializedReveiver, intentFilter);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getIntent().putExtra("set_content_view", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_layout);

		// The flag can already be true here when the broadcast arrived during super.onCreate.
		if (mConfigurationManager.isConfigurationLoaded() || mControllerIntializedReceived) {
			setSplashImage(mConfigurationManager);
		}
		else if (mController.isContentsInitialized()) {
			// The controller was initialized before this screen listened (the process was already
			// running), so its broadcast will not come again.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mControllerInitializedReveiver);
			notifiyDataLoaded();
		}
		else {
			// Otherwise the loading dialog stays up until the broadcast reaches the receiver.
			showDialog(LOADING_DIALOIG);
		}
	}
	
	@Override
	protected boolean checkControllerInitialized() {
		return true;
	}
	
	private BroadcastReceiver mControllerInitializedReveiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			mControllerIntializedReceived = true;
			notifiyDataLoaded();
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case CONFIGURATION_LOADING_DIALOIG:
			return MyServices2Utils.getProgressDialog(this, getString(R.string.updating_configuration), false);
		case THEME_LOADING_DIALOIG:
			return MyServices2Utils.getProgressDialog(this, getString(R.string.updating_theme), false);
		default:
			break;
		}
		return super.onCreateDialog(id);
	}
	
	protected final void notifiyDataLoaded() {
		try {
			// Called on paths where the dialog may never have been shown; any exception from the
			// removal is ignored.
			removeDialog(LOADING_DIALOIG);
		} catch (Exception e) {
		}
		// Example trace: with no configuration, getConfiguration is sent; its success fetches the
		// theme if missing; the theme's success returns here; and with both present,
		// handleConfigurationLoaded routes.
		if (mConfigurationManager.isConfigurationLoaded()) {
			if (!mThemeManager.isThemesLoaded()) {
				mMyServicesManager.getApplicationTheme(this);
			}
			else {
				handleConfigurationLoaded();
			}
		}
		else {
			mMyServicesManager.getConfiguration(this);
		}
	}

	@Override
	public void requestWillStart(EMERequestMethodID requestMethodID) {
		if (requestMethodID == MyServices2MethodIds.GET_APPLICATION_THEME) {
			showDialog(THEME_LOADING_DIALOIG);
		}
		else if (requestMethodID == MyServices2MethodIds.GET_CONFIGURATION) {
			showDialog(CONFIGURATION_LOADING_DIALOIG);
		}
		else {
			showDialog(LOADING_DIALOIG);
		}
	}
	
	@Override
	public void requestCompleted(EMERequestMethodID requestMethodID, Object responseObj, EMEServerErrorInfo errorInfo) {
		if (requestMethodID == MyServices2MethodIds.GET_CONFIGURATION) {
			removeDialog(CONFIGURATION_LOADING_DIALOIG);
			// A failed configuration fetch stops the chain and shows
			// FAIL_LOAD_CONFIGURATION_DIALOG.
			if (errorInfo != null) {
			 	showDialog(FAIL_LOAD_CONFIGURATION_DIALOG);
			}
			else {
				if (!mThemeManager.isThemesLoaded()) {
					mMyServicesManager.getApplicationTheme(this);
				}
				else {
					notifiyDataLoaded();
				}
			}
		}
		else if (requestMethodID == MyServices2MethodIds.GET_APPLICATION_THEME) {
			removeDialog(THEME_LOADING_DIALOIG);
			// A theme error stops the chain with FAIL_TO_LOAD_APPLICATION_THEMES.
			if (errorInfo == null) {
				notifiyDataLoaded();
			}
			else {
				showDialog(FAIL_TO_LOAD_APPLICATION_THEMES);
			}
		}
		else {
			if (requestMethodID == MyServices2MethodIds.GET_COUNTRIES) {
				removeDialog(LOADING_DIALOIG);
				handleGetCountries(responseObj, errorInfo);
			}
			else if (requestMethodID == MyServices2MethodIds.LOGIN) {
				removeDialog(LOADING_DIALOIG);
				// A successful anonymous login continues the flow and returns without calling the
				// base class; a failed login goes on to super.
				if (errorInfo == null) {
					continueAuthenticationFlow(false);
					return;
				}
			}
			super.requestCompleted(requestMethodID, responseObj, errorInfo);
		}

	}

	@Override
	protected void showErrorMessage() {
		// Errors on this screen are shown as LOADING_ERROR_DIALG.
		showDialog(LOADING_ERROR_DIALG);
	}

	/**
	 * Loading tips are left empty on the splash screen.
	 */
	@Override
	public void dismissLoadingTip() {
	}

	@Override
	public void showLoadingTip() {
	}

	@Override
	public void finish() {
		super.finish();
		// The splash closes with the grow and shrink animations.
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
	}
	
	private void handleConfigurationLoaded() {
		// Example: with a 3000 ms splash, mTimer is non-null, so early calls return; after 3000 ms
		// checkDataLoaded clears mTimer and calls notifiyDataLoaded again, which reaches this
		// point and routes.
		if ((mTimer == null) && !mConfigurationHandled) {
			mConfigurationHandled = true;
			// Routing order: stored credentials continue the flow, anonymous mode logs in with no
			// form, mobile usernames need countries first, and any other case opens the login
			// screen.
			if(MyServices2Controller.getInstance().hasUserAuthenticationCredentials()) {
				continueAuthenticationFlow(false);
			} else if (mConfigurationManager.getAuthentiactionMode() == Configuration.AuthentiactionMode.ANONYMOUS) {
				mMyServicesManager.login(this);
			} else if (mConfigurationManager.getUsernameType() == Configuration.UsernameType.MOBILE) {
				if (mMyServicesManager.getCountriesObject() == null) {
					mMyServicesManager.getCountries(this);
				} else {
					openLogin(false);
				}
			} else {
				openLogin(false);
			}
		}
	}
	
	public void handleGetCountries(Object response, EMEServerErrorInfo errorInfo) {
		if (errorInfo == null) {
			openLogin(false);
		} else {
			// A countries failure still opens the login screen, with SHOW_ERROR set so
			// LoginActivity reports it.
			openLogin(true);
		}
	}
	
	
	private void openLogin(boolean mShowError) {
		Intent intent = new Intent(this, LoginActivity.class);
		if (mShowError) {
			intent.putExtra(LoginActivity.SHOW_ERROR, true);
		} 
		startActivity(intent);
		// Finishing after the start keeps the splash screen out of the back stack.
		finish();
	}
	
	private void setSplashImageTimer(final long splashTimer) {
		// An earlier Timer is cancelled first, so at most one splash wait is pending at a time.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A zero duration leaves mTimer null, so no wait is pending and routing waits only for the
		// broadcast.
		if (splashTimer == 0) {
			mTimer = null;
		} else {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {	
				@Override
				public void run() {
					// The Timer thread hands the check to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkDataLoaded(splashTimer);
						}
					});
				}
			}, splashTimer);
		}
	}
	
	/**
	 * Called from onCreate and again on each configuration change, so the splash Timer restarts
	 * and the launch event is tracked again each time.
	 */
	private void setSplashImage(ConfigurationManager configurationManager) {
		ImageView splashImageView = (ImageView) findViewById(R.id.splash_image);
		
		if (configurationManager.isConfigurationLoaded()) {
			if (configurationManager.isSplashEnabled()) {
				splashImageView.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen));
				setSplashImageTimer(configurationManager.getSplashDurationTime());
			} else {
				splashImageView.setVisibility(View.GONE);
				// With the splash disabled, checkDataLoaded(0) routes at once if the contents are
				// ready; otherwise it leaves mTimer null and waits for the broadcast.
				checkDataLoaded(0);
			}
		}
		
		if (mTracker != null) {
			mTracker.trackEvent(getResources().getString(R.string.ga_app_lunch),
					getResources().getString(R.string.ga_open), getResources().getString(R.string.ga_normal));
		}
	}
	
	private void checkDataLoaded(final long splashTimer) {
		if (MyServices2Controller.getInstance().isContentsInitialized()) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			
			notifiyDataLoaded();
		} else {
			// Until the contents are ready, the check repeats every splashTimer milliseconds; for
			// example, with 2000 it runs at 2 s, 4 s and so on.
			setSplashImageTimer(splashTimer);
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The splash is set up again for the new configuration.
		setSplashImage(mConfigurationManager);
	}
}

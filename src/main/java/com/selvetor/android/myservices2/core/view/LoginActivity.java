/*
 * Presents the login screen of the authentication flow by hosting a LoginFragment and holding the
 * username, password and selected country that the fragment stores through the getters and
 * setters. login, forgetPassword and the countries fetch send requests through mMyServicesManager
 * with this activity as listener. requestWillStart shows a loading dialog, and requestCompleted
 * removes it and routes each result to a handler. Every result except send-password then goes on
 * to the base class. In anonymous authentication mode no form is built and INVALID_LOGIN_DIALOG is
 * shown instead. The fragment is replaced after each resume that calls for it, because a fragment
 * the system restores cannot be used through its properties.
 */
package com.selvetor.android.myservices2.core.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SendPasswordResponse;
import com.selvetor.android.myservices2.core.view.fragments.LoginFragment;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

/**
 *   <br>It extends {@link AuthenticationFlowBaseActivity}
 */
public class LoginActivity extends AuthenticationFlowBaseActivity {
	
	/**
	 * Intent extra key read in onCreate; MainActivity sets it to true when fetching the countries
	 * failed, so failed_to_get_countries is shown on arrival.
	 */
	public static String SHOW_ERROR = "SHOW_ERROR";
	private boolean mShowError = false;
	private String mUserNameMSISDN;
	private String mPasswordALC;
	private String selectedCountry;
	/**
	 * Starts true, so the first onPostResume replaces the fragment that onCreate added; after that
	 * it is set again only by onConfigurationChanged.
	 */
	private boolean mShouldReplaceFragement = true;
	
	public String getSelectedCountry() {
		return selectedCountry;
	}

	public void setSelectedCountry(String selectedCountry) {
		this.selectedCountry = selectedCountry;
	}

	@Override
	protected void updateNotificationCounter() {
		//Not Used
	}
	
	public String getmUserNameMSISDN() {
		return mUserNameMSISDN;
	}

	public void setmUserNameMSISDN(String mMSISDN) {
		this.mUserNameMSISDN = mMSISDN;
	}

	public String getmPasswordALC() {
		return mPasswordALC;
	}

	public void setmPasswordALC(String mALC) {
		this.mPasswordALC = mALC;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  // A resumed fragment is replaced at once; a fragment that is not resumed is left for
	  // onPostResume to replace, using the flag.
	  super.onConfigurationChanged(newConfig);
	  
	  //if the activity is replacing the fragment.
	  if (mFragmentView != null && mFragmentView.isResumed()) {
	  	initView();
	  }
	  //if the activity is waiting for the fragment to be replaced.
	  else if (mFragmentView != null && !mFragmentView.isResumed()) {
	  	mShouldReplaceFragement = true;
	  }
	}
	
	@Override
	protected void onPostResume() {
	  super.onPostResume();
	  if (mShouldReplaceFragement) {
		  ///////Important///////////////
		  //After active resumes and restore all the fragments
		  //replace fragment with a new one. 
		  //This is done because we cannot access fragments properties if these fragments were restored by android automatically.
	  	initView();
	  	mShouldReplaceFragement = false;
	  }
	}
	
	@Override
	protected void initializeHeaderAndFooterButtons() {
		super.initializeHeaderAndFooterButtons();
		if (mNotificationsView != null)
			mNotificationsView.setVisibility(View.GONE);
		if (mHomeView != null)
			mHomeView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags are set before super.onCreate so they already hold while the base class
		// initialises.
		mIsShownRefresh = false;
		mIsShownSearch = false;
		
		// The same local FORCE_CLOSE broadcast is also sent from onBackPressed.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.selvetor.android.myservices2.FORCE_CLOSE"));
		// With a loaded configuration that hides the header on the login screen, the screen is
		// marked as a dialog activity; this must be done before super.onCreate.
		if (mConfigurationManager != null && mConfigurationManager.isConfigurationLoaded() &&
		    !mConfigurationManager.isShowHeaderInLoginScreen()) {
			mIsDialogActivity = true;
		}
		super.onCreate(savedInstanceState);
		// Works only after super.onCreate, which is where mFooterCustomView becomes available.
		mFooterCustomView.setVisibility(View.GONE);
		
		//Anonymous authentication doesn't show the login screen
		if (MyServices2Controller.getInstance().getConfigurationManager().getAuthentiactionMode()
				== com.selvetor.android.myservices2.core.model.Configuration.AuthentiactionMode.ANONYMOUS) {
			showDialog(INVALID_LOGIN_DIALOG);
		} else {
			initView();
			mShowError = getIntent().getBooleanExtra(SHOW_ERROR, false);
			if (mShowError) {
				MyServices2Utils.showErrorMessage(LoginActivity.this, getResources().getString(R.string.failed_to_get_countries));
			}
			// Countries are needed only for mobile-number usernames, and they are fetched only
			// when none are cached yet.
			if (mConfigurationManager.getUsernameType()
					== com.selvetor.android.myservices2.core.model.Configuration.UsernameType.MOBILE &&
			    mMyServicesManager.getCountriesObject() == null) {
				mMyServicesManager.getCountries(this);
			}
		}
	}
	
	@Override
	public void requestWillStart(EMERequestMethodID requestMethodID) {
		// Each request shows the same LOADING_DIALOIG, which requestCompleted removes first
		// whatever the result.
		showDialog(LOADING_DIALOIG);
	}
	
	@Override
	public void requestCompleted(EMERequestMethodID requestMethodID, Object responseObj, EMEServerErrorInfo errorInfo) {
		removeDialog(LOADING_DIALOIG);
		if (requestMethodID == MyServices2MethodIds.GET_CONFIGURATION) {
			handleGetConfigration(responseObj, errorInfo);
		} else if (requestMethodID == MyServices2MethodIds.LOGIN) {
			handleLogin(responseObj, errorInfo);
		} else if (requestMethodID == MyServices2MethodIds.SEND_PASSWORD) {
			handleForgetPassword(responseObj, errorInfo);
			// The send-password result is handled fully by its handler and is not passed to the
			// base class; login, configuration, countries and any other id go on to
			// super.requestCompleted below.
			return; 
		} else if (requestMethodID == MyServices2MethodIds.GET_COUNTRIES) {
			((LoginFragment)mFragmentView).countriesRetrieved();
		}
		
		super.requestCompleted(requestMethodID, responseObj, errorInfo);
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super, so back does not finish this screen directly; it clears ShowMessage
		// on the intent and sends the FORCE_CLOSE broadcast.
		if (getIntent() != null) {
			getIntent().putExtra("ShowMessage", false);
		}
 		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.selvetor.android.myservices2.FORCE_CLOSE"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  // Returning false means no options menu is ever shown on the login screen.
	  return false;
	}
	
	@Override
	protected void setHeaderNames() {
		// Header titles are set only when the configuration shows the header on this screen,
		// matching the dialog-activity choice made in onCreate.
		if (mConfigurationManager.isShowHeaderInLoginScreen()) {
			setHeaderNames(getString(R.string.app_name), getString(R.string.login));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is reported as unhandled without reaching the base class; every other key
		// goes to super.
		return (keyCode == KeyEvent.KEYCODE_MENU) ? false : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * will send login request and 
	 * will invoke {@link AuthenticationFlowBaseActivity#continueAuthenticationFlow(boolean)} 
	 * in {@link #requestCompleted(EMERequestMethodID, Object, EMEServerErrorInfo)}
	 */
	public void login(String usernameOrMsisdn, String pass, String countryId) {
		// The request carries the app update, theme, slider-links and configuration revisions plus
		// the web package version that the client currently holds.
		String appUpdateRevision = MyServices2Controller.getInstance().getLinksManager().getApplicationUpdateRevision();
		String appThemeRev = mThemeManager.getAppThemeRevision();
		String webPackageVersion = MyServices2Controller.getInstance().getMyServices2Manager().getWebPackageVersion();
		mMyServicesManager.login(usernameOrMsisdn, pass, countryId, appUpdateRevision, appThemeRev,
		    String.valueOf(mLinkManager.getSliderLinksRevision()),
		    String.valueOf(mConfigurationManager.getConfigurationRevision()), this, webPackageVersion);
	}
	
	/**
	 * sends a send password request for the given user
	 * @param username
	 * 		  the username which was provided by the user 
	 * @param countryId 
	 */
	public void forgetPassword(String username, String countryId) {
		// The outcome arrives in requestCompleted as SEND_PASSWORD and is handled by
		// handleForgetPassword.
		mMyServicesManager.sendPassword(username, countryId, this);
	}
	
	private void initView() {
		// A new LoginFragment is created on each call and handed to addFragmentToView, so any
		// earlier or restored instance is replaced.
		mFragmentView = new LoginFragment();
		addFragmentToView();
	}
	
	private void handleLogin(Object responseObj, EMEServerErrorInfo errorInfo) {
		if (errorInfo == null) {
			
			// The analytics event is sent only when a tracker is set.
			if (mTracker != null) {
				mTracker.trackEvent(getResources().getString(R.string.ga_app_state),
						getResources().getString(R.string.ga_login));
			}
			
			// The remember-me choice is read from the checkbox in the current fragment layout at
			// the moment the login succeeds.
			CheckBox remeberMeCheckBox = (CheckBox) findViewById(R.id.remember_me);
			mMyServicesManager.setRememberUserPassword(remeberMeCheckBox.isChecked());
			continueAuthenticationFlow(false);
		} else {
			// On failure only the error text is stored; requestCompleted then passes the result to
			// the base class.
			mErrorMessage = getString(R.string.failed_to_login);
		}	
	}
	
	private void handleGetConfigration(Object responseObj, EMEServerErrorInfo errorInfo) {
		// A failed configuration fetch and an anonymous mode both end in INVALID_LOGIN_DIALOG;
		// only a successful fetch in a non-anonymous mode builds the form.
		if (errorInfo != null) {
			showDialog(INVALID_LOGIN_DIALOG);
		} else {
			if (mConfigurationManager.getAuthentiactionMode()
					== com.selvetor.android.myservices2.core.model.Configuration.AuthentiactionMode.ANONYMOUS) {
				showDialog(INVALID_LOGIN_DIALOG);
			} else {
				initView();
			}
		}
	}
	
	/**
	 * handles success of forget password, shows a success message by the send password method.
	 * @param responseObj
	 * @param errorInfo
	 */
	private void handleForgetPassword(Object responseObj, EMEServerErrorInfo errorInfo) {
		// A non-null response counts as success; otherwise the user message from errorInfo is
		// shown.
		if (responseObj != null) {
			SendPasswordResponse retValue = (SendPasswordResponse) responseObj;
			// SMS gives the SMS text; any other delivery method gives the e-mail text.
			if (retValue.getSendPasswordMethod() == SendPasswordResponse.SendPasswordMethod.SMS) {
				MyServices2Utils.getAlertDialog(this,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.your_password_sent_be_sms),
						getResources().getString(R.string.ok), null, null, null).show();	
			} else {
					MyServices2Utils.getAlertDialog(this,
							getResources().getString(R.string.app_name),
							getResources().getString(R.string.your_password_sent_be_email),
							getResources().getString(R.string.ok), null, null, null).show();
		  }
			
		} else {
			MyServices2Utils.showErrorMessage(this, errorInfo.getUserMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.selvetor.android.myservices2.core.view.BaseActivity#homeScreenTitle(android.view.View)
	 */
	@Override
	public void homeScreenTitle(View view) {
	// No need to add
	}
	
	@Override
	public void about(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		// Opens About with check_for_update set to false and caller_activity set to true.
		intent.putExtra("check_for_update", false);
		intent.putExtra("caller_activity", true);
		startActivity(intent);
	}
	
	/* (non-Javadoc)
	 * @see com.selvetor.android.myservices2.core.view.BaseActivity#shouldAddSideMenu()
	 */
	@Override
	protected boolean shouldAddSideMenu() {
		// The login screen has no side menu.
		return false;
	}
}

/*
 * Hosts the sign-up fragment, with the notification counter, the notifications view and the home
 * view turned off. Each resume asks for countries when the manager has none cached. signUp sends
 * the request; success logs an analytics event when a tracker exists and continues the
 * authentication flow with false. Failure keeps the error info so the error dialog can treat an
 * already existing account specially.
 */
package com.selvetor.android.myservices2.core.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Constants;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.fragments.SignUpFragment;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

public class SignUpActivity extends AuthenticationFlowBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both header buttons are hidden before super.onCreate runs.
		mIsShownRefresh = false;
		mIsShownSearch = false;
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Checked on every resume, so the countries are fetched again only while the manager still
		// has none; the reply is not handled here and goes only to the base class.
		if (mMyServicesManager.getCountriesObject() == null)
			mMyServicesManager.getCountries(this);
	}

	private void initView() {
		mFragmentView = new SignUpFragment();
		addFragmentToView();
	}

	@Override
	protected void updateNotificationCounter() {
		// DO NOTHING
	}

	@Override
	protected void setHeaderNames() {
		setHeaderNames(
				getString(R.string.app_name),
				getString(R.string.sign_up));
	}

	@Override
	protected void initializeHeaderAndFooterButtons() {
		super.initializeHeaderAndFooterButtons();
		mNotificationsView.setVisibility(View.GONE);
		// The home view is null-checked but the notifications view is not, so the base class must
		// always create the latter.
		if (mHomeView!= null)
			mHomeView.setVisibility(View.GONE);
	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		showDialog(LOADING_DIALOIG);
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		removeDialog(LOADING_DIALOIG);

		if (methodID == MyServices2MethodIds.SIGN_UP) {
			handleSignUp(response, errorInfo);
		}
		super.requestCompleted(methodID, response, errorInfo);
	}

	public void signUp(String msisdn, String password, String countryId) {
		mMyServicesManager.signUp(msisdn, password, countryId, this);
	}

	private void handleSignUp(Object response, EMEServerErrorInfo error) {
		if (error == null) {
			if (mTracker != null)
				mTracker.trackEvent(getResources().getString(R.string.ga_app_state), getResources().getString(R.string.ga_signup));
			continueAuthenticationFlow(false);
		} else {
			mErrorMessage = getString(R.string.failed_to_signup);
			// Stored for onCreateDialog, which reads its error code.
			mErrorInfo = error;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		
		case LOADING_ERROR_DIALG:
			
			// If the error is not an existing account there is no break, so the case falls through
			// to default and the base class builds its usual error dialog.
			if (mErrorInfo != null && mErrorInfo.getErrorCode().equals(MyServices2Constants.ACCOUNT_ALREADY_EXISTS)) {
					
				dialog = MyServices2Utils.getAlertDialog(SignUpActivity.this, 
						getString(R.string.app_name), 
						mErrorInfo.getUserMessage(),
						getString(R.string.ok_btn), null,
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// OK closes the sign-up screen rather than letting the user retry.
								finish();
							}
						}, null);
				
				break;
			}

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
}

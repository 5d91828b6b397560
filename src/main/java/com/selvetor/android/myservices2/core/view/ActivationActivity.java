/*
 * Hosts an ActivationFragment for verifying the user's MSISDN, which is taken from the manager's
 * username, with an activation code. While the activity is resumed it listens for incoming SMS
 * broadcasts. When the first message's body contains a colon, it fills the fragment's code field
 * with the trimmed text after the first colon. The resend and verify requests go through the
 * manager with this activity as listener. requestCompleted records an error message on failure or,
 * after a successful verification, continues the base authentication flow.
 */
package com.selvetor.android.myservices2.core.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.view.fragments.ActivationFragment;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

public class ActivationActivity extends AuthenticationFlowBaseActivity {
    private String mUserMSISDN;
    private IntentFilter mFilter = null;
    private BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle bundle = intent.getExtras();
	    // Every PDU in the "pdus" extra is decoded, but only the first message is read below.
	    Object message[] = (Object[]) bundle.get("pdus");
	    SmsMessage smsMessage[] = new SmsMessage[message.length];
	    for (int n = 0; n < message.length; n++) {
		smsMessage[n] = SmsMessage.createFromPdu((byte[]) message[n]);
	    }
	    if (smsMessage[0] != null) {
		if (smsMessage[0].getMessageBody() != null) {
		    // Example: body "Your code: 4821 " gives " 4821 " after the first colon, which is
		    // trimmed to "4821"; a body without a colon is ignored.
		    if (smsMessage[0].getMessageBody().indexOf(':') != -1) {
			String body = smsMessage[0].getMessageBody();
			((ActivationFragment) mFragmentView).setActivationCodeValue(body.substring(body.indexOf(':') + 1).trim());
		    }
		}
	    }
	}

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	mIsShownRefresh = false;
	mIsShownSearch = false;
	super.onCreate(savedInstanceState);
	// Read once at creation and handed to the fragment as the number being verified.
	mUserMSISDN = mMyServicesManager.getUsername();
	mFilter = new IntentFilter();
	mFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
	initView();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Registered in onResume and removed in onPause, so SMS are only picked up while the screen is
	// in front; the BROADCAST_SMS permission limits which senders can reach the receiver.
	registerReceiver(mSMSReceiver, mFilter, android.Manifest.permission.BROADCAST_SMS, null);
    }

    @Override
    protected void onPause() {
	super.onPause();
	unregisterReceiver(mSMSReceiver);
    }

    private void initView() {
	// The fragment receives the MSISDN before it is added to the view.
	mFragmentView = new ActivationFragment();
	((ActivationFragment) mFragmentView).setMSISDN(mUserMSISDN);
	addFragmentToView();
    }

    @Override
    protected void setHeaderNames() {
	setHeaderNames(getString(R.string.app_name), getString(R.string.activation));
    }

    @Override
    protected void updateNotificationCounter() {
    }

    @Override
    protected void initializeHeaderAndFooterButtons() {
	super.initializeHeaderAndFooterButtons();
	if (mNotificationsView != null) {
	    mNotificationsView.setVisibility(View.GONE);
	}
	if (mHomeView != null) {
	    mHomeView.setVisibility(View.GONE);
	}
    }

    @Override
    protected boolean shouldAddSideMenu() {
	return false;
    }

    @Override
    public void requestWillStart(EMERequestMethodID methodID) {
	showDialog(LOADING_DIALOIG);
    }

    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
	// The loading dialog is removed first, and the base requestCompleted runs last so that any
	// mErrorMessage set here is already in place.
	removeDialog(LOADING_DIALOIG);
	if (methodID == MyServices2MethodIds.VERIFY_ACCOUNT) {
	    handleVerifyAccount(response, errorInfo);
	} else if (methodID == MyServices2MethodIds.SEND_VERIFICATION_CODE) {
	    if (errorInfo != null) {
		// For a code resend, only a failure changes state, by setting the error text.
		mErrorMessage = getString(R.string.failed_to_send_code);
	    }
	}
	super.requestCompleted(methodID, response, errorInfo);
    }

    /**
     * this method will request a new verification code to be sent to the given msisdn
     */
    public void resendActivationCode(String msisdn) {
	mMyServicesManager.sendVerificationCode(msisdn, this);
    }

    public void verifyAccount(String msisdn, String activationCode) {
	mMyServicesManager.verifyAccount(msisdn, activationCode, this);
    }

    private void handleVerifyAccount(Object response, EMEServerErrorInfo error) {
	// On success an analytics event is tracked when a tracker exists, then the flow continues
	// without forcing data updates.
	if (error == null) {
	    if (mTracker != null) {
		mTracker.trackEvent(getResources().getString(R.string.ga_app_state), getResources().getString(R.string.ga_activate));
	    }
	    continueAuthenticationFlow(false);
	} else {
	    mErrorMessage = getString(R.string.failed_to_activate_account);
	}
    }

}

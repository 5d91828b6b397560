/*
 * Builds the activation form in onCreateView and passes the user's actions to the attached
 * activity, cast to ActivationActivity, so the fragment works only inside that activity. The
 * mobile number and a received code may be set before the view exists. Both are kept in fields,
 * and initializeData shows them once the view is built. The two buttons send the number, plus the
 * trimmed code for verification, back to the activity.
 */
package com.selvetor.android.myservices2.core.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.ActivationActivity;

/**
 * Fragment of the activation screen: the user types the activation code sent by SMS to the
 * mobile number (ActivationActivity fills it in when the SMS arrives) and activates the account,
 * or asks for the code to be sent again.
 */
public class ActivationFragment extends MyServices2BaseFragment {

	/** Holds Reference to Current View **/
	private View mFragmentView;

	private TextView mActivationTitleTV;
	private TextView mActivationMessageTV;
	private EditText mActivationCodeET;
	private Button mActivateButton;
	private Button mResendCodeButton;

	/** The mobile number being activated **/
	private String mMSISDN;

	/** A code received before the view was created **/
	private String mActivationCode;

	private ThemeManager mThemeManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.activation_fragment, container, false);
		// The theme manager must be fetched before initView, because initializeTheme uses it.
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();

		initView();

		return mFragmentView;
	}

	public void setMSISDN(String msisdn) {
		mMSISDN = msisdn;
	}

	/**
	 * Fills the activation code field, as when the code arrives by SMS.
	 */
	public void setActivationCodeValue(String activationCode) {
		mActivationCode = activationCode;
		// Before onCreateView the field is still null, so the code is only stored. For example, a
		// code arriving early is shown later by initializeData.
		if (mActivationCodeET != null) {
			mActivationCodeET.setText(activationCode);
		}
	}

	private void initView() {
		// The views are found first because the data, theme and action steps all work on them.
		initializeViews();
		initializeData();
		initializeTheme();
		initializeActions();
	}

	private void initializeViews() {
		mActivationTitleTV = (TextView) mFragmentView.findViewById(R.id.activation_title);
		mActivationMessageTV = (TextView) mFragmentView.findViewById(R.id.activation_message);
		mActivationCodeET = (EditText) mFragmentView.findViewById(R.id.activation_code_text);
		mActivateButton = (Button) mFragmentView.findViewById(R.id.activate_button);
		mResendCodeButton = (Button) mFragmentView.findViewById(R.id.resend_code_button);
	}

	private void initializeData() {
		// A null number puts an empty string into the message instead of the text "null" that
		// formatting would produce.
		mActivationMessageTV.setText(getString(R.string.activation_code_sent_to, mMSISDN != null ? mMSISDN : ""));
		if (mActivationCode != null) {
			mActivationCodeET.setText(mActivationCode);
		}
	}

	private void initializeTheme() {
		mThemeManager.setTextViewStyle(mActivationTitleTV, "screen_title", "screen_title");
		mThemeManager.setTextViewStyle(mActivationMessageTV);
		mThemeManager.setEditTextStyle(mActivationCodeET);
		mThemeManager.setButtonStyle(mActivateButton);
		mThemeManager.setButtonStyle(mResendCodeButton);
	}

	private void initializeActions() {
		mActivateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trimmed, so a code made only of spaces counts as empty and shows the error
				// instead of being sent.
				String activationCode = mActivationCodeET.getText().toString().trim();
				if (MyServices2Utils.isEmpty(activationCode)) {
					MyServices2Utils.showErrorMessage(getActivity(),
							getResources().getString(R.string.please_enter_activation_code));
				} else {
					((ActivationActivity) mAttachedActivity).verifyAccount(mMSISDN, activationCode);
				}
			}
		});

		// Resending needs only the number, which is passed as it is, even when it is null.
		mResendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ActivationActivity) mAttachedActivity).resendActivationCode(mMSISDN);
			}
		});
	}
}

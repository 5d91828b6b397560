package com.selvetor.android.myservices2.core.view.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.SettingsManager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Configuration.AuthentiactionMode;
import com.selvetor.android.myservices2.core.model.Configuration.UsernameType;
import com.selvetor.android.myservices2.core.model.Countries;
import com.selvetor.android.myservices2.core.model.Country;
import com.selvetor.android.myservices2.core.theme.ColorTheme;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.core.view.SignUpActivity;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.Iterator;

/**
 * Login screen whose fields depend on the configured authentication mode and username type; the
 * country code, mobile number, forget password and sign up views exist only on some layouts and
 * may be null.
 */
public class LoginFragment extends MyServices2BaseFragment {
	private View mFragmentView;
	private TextView mLoginTitleTextView, mMessageTextView, mNewAccountTV;
	private EditText mPasswordALCET, mMSISDNET;
	private Button mLoginButton, mSignUpButton, mForgetPasswordButton;
	private ImageView mAboutButton;
	private EditText mUsernameEmailET, mCountryCodeET;
	private CheckBox mRememberPassword;
	private ThemeManager mThemeManager;
	private Dialog mDialog;
	private Countries mCountries;
	private String selectedCountry;
	private Country mSelectedCountry;
	private MyServices2Manager mMyServices2Manager;
	private AuthentiactionMode mAuthentiactionMode;
	private UsernameType mUsernameType;
	private SettingsManager mSettingsManager;
	private EMEGATracker mTracker;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mFragmentView = inflater.inflate(R.layout.login_fragment, container, false);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mMyServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();
		mSettingsManager = MyServices2Controller.getInstance().getSettingsManager();
		mTracker = MyServices2Controller.getInstance().getEMEGATracker();
		initView();
		return mFragmentView;
	}

	/**
	 * Initializes the view
	 */
	private void initView() {
		// Order matters: views must be bound before data is set, theme is applied to the bound
		// views, and listeners are attached last.
		initializeViews();
		initializeData();
		initializeTheme();
		initializeActions();
	}

	/**
	 * Refills the country code and mobile number once the countries list arrives, since
	 * getCountryLabels only starts the request when no list is cached.
	 */
	public void countriesRetrieved() {
		usernameTypeEqualsMobile();
	}

	/**
	 * Assigns the layout views to their fields
	 */
	private void initializeViews() {
		mAuthentiactionMode = MyServices2Controller.getInstance().getConfigurationManager().getAuthentiactionMode();
		mUsernameType = MyServices2Controller.getInstance().getConfigurationManager().getUsernameType();

		mLoginTitleTextView = (TextView) mFragmentView.findViewById(R.id.login_title);
		mMessageTextView = (TextView) mFragmentView.findViewById(R.id.message);

		mUsernameEmailET = (EditText) mFragmentView.findViewById(R.id.username_email_text);
		mPasswordALCET = (EditText) mFragmentView.findViewById(R.id.password_alc_text);
		mLoginButton = (Button) mFragmentView.findViewById(R.id.login_button);

		mRememberPassword = (CheckBox) mFragmentView.findViewById(R.id.remember_me);
		mAboutButton = (ImageView) mFragmentView.findViewById(R.id.about_button);

		// on layouts where these elements are unavailable
		try {
			mCountryCodeET = (EditText) mFragmentView.findViewById(R.id.country_code_sp);
			mForgetPasswordButton = (Button) mFragmentView.findViewById(R.id.forget_passsword_button);
			mNewAccountTV = (TextView) mFragmentView.findViewById(R.id.new_account_text);
			mMSISDNET = (EditText) mFragmentView.findViewById(R.id.user_msisdn_text);
			mSignUpButton = (Button) mFragmentView.findViewById(R.id.signup_button);
		} catch (NoSuchFieldError ex) {
			// Do nothing
		}
	}

	/**
	 * Shows or hides data from the components as per developer configurations
	 */
	private void initializeData() {
		mLoginTitleTextView.setText(getString(R.string.welcome) + " " + getString(R.string.app_name));

		if (mSettingsManager.isShowWelcomeInLogin() == false) {
			mLoginTitleTextView.setVisibility(View.INVISIBLE);
		}
		// Fields are only switched for USERNAME mode; in MSISDN mode the layout is left as
		// inflated.
		if (mAuthentiactionMode == AuthentiactionMode.USERNAME) {
			if (mUsernameType == UsernameType.NAME) {
				usernameTypeEqualsName();
			} else if (mUsernameType == UsernameType.MOBILE) {
				usernameTypeEqualsMobile();
			} else {
				// Any username type other than NAME or MOBILE, including null, is treated as
				// email.
				usernameTypeEqualsEmail();
			}
		}

		boolean rememberEnabled = MyServices2Controller.getInstance().getConfigurationManager().isRememberPasswordEnabled();

		if (!rememberEnabled) {
			mRememberPassword.setChecked(false);
			mRememberPassword.setVisibility(View.GONE);
		}

		boolean showMessage = getActivity().getIntent().getBooleanExtra("ShowMessage", false);
		if (showMessage) {
			mMessageTextView.setVisibility(View.VISIBLE);
		} else {
			mMessageTextView.setVisibility(View.GONE);
		}

		boolean forgetPasswordEnabled = MyServices2Controller.getInstance().getConfigurationManager().getApplicationConfiguration().isForgetPasswordEnabled();

		if ((!forgetPasswordEnabled) && mForgetPasswordButton != null) {
			mForgetPasswordButton.setVisibility(View.GONE);
		}

		boolean singUpEnabled = MyServices2Controller.getInstance().getConfigurationManager().getApplicationConfiguration().isSignUpEnabled();

		if ((!singUpEnabled) && mNewAccountTV != null && mSignUpButton != null) {
			mNewAccountTV.setVisibility(View.GONE);
			mSignUpButton.setVisibility(View.GONE);
		}
		// Set About image icon
		BitmapDrawable mAboutIcon = mThemeManager.getActionBarIcon("login_about");
		if (mAboutIcon != null) {
			mAboutButton.setImageDrawable(mAboutIcon);
		}
		// restore the values kept by the activity
		if ((((LoginActivity) mAttachedActivity).getSelectedCountry()) != null && (mCountryCodeET) != null) {
			mCountryCodeET.setText(((LoginActivity) mAttachedActivity).getSelectedCountry());
		}
		if ((((LoginActivity) mAttachedActivity).getmUserNameMSISDN()) != null && (mMSISDNET) != null) {
			mMSISDNET.setText(((LoginActivity) mAttachedActivity).getmUserNameMSISDN());
		}
		if ((((LoginActivity) mAttachedActivity).getmPasswordALC()) != null) {
			mPasswordALCET.setText(((LoginActivity) mAttachedActivity).getmPasswordALC());
		}

	}

	/**
	 * Apply theme changes to components
	 */
	private void initializeTheme() {
		mThemeManager.setTextViewStyle(mLoginTitleTextView, "screen_title", "screen_title");

		mThemeManager.setEditTextStyle(mUsernameEmailET);
		mThemeManager.setEditTextStyle(mPasswordALCET);
		if (mMSISDNET != null) {
			mThemeManager.setEditTextStyle(mMSISDNET);
		}
		mThemeManager.setCheckBoxStyle(mRememberPassword);
		mThemeManager.setButtonStyle(mLoginButton);
		// The message is bolded and italicised over its whole length; rerunning this on
		// configuration change rebuilds the span from the current text.
		if (mMessageTextView != null) {
			mThemeManager.setTextViewStyle(mMessageTextView);
			SpannableString span1 = new SpannableString(mMessageTextView.getText());
			span1.setSpan(new StyleSpan(Typeface.BOLD), 0, span1.length(), 0);
			span1.setSpan(new StyleSpan(Typeface.ITALIC), 0, span1.length(), 0);
			mMessageTextView.setText(span1);
		}
		if (mCountryCodeET != null) {
			mThemeManager.setSpinnerStyle(mCountryCodeET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
		}
		if (mNewAccountTV != null) {
			mThemeManager.setTextViewStyle(mNewAccountTV);
		}
		if (mSignUpButton != null) {
			mThemeManager.setButtonStyle(mSignUpButton);
		}
		if (mForgetPasswordButton != null) {
			mThemeManager.setButtonStyle(mForgetPasswordButton);
		}
	}

	/**
	 * Controls the users actions with the UI components
	 */
	private void initializeActions() {

		// countries spinner
		if (mCountryCodeET != null) {
			// The country field acts as a picker: touches are consumed so no keyboard editing
			// happens, and the list opens only on ACTION_UP to avoid opening it once per touch
			// event.
			mCountryCodeET.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mCountryCodeET.requestFocus();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showCountriesDialog();
					}

					return true;
				}
			});
		}

		// login
		mLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAuthentiactionMode == AuthentiactionMode.USERNAME) {
					// A USERNAME mode with type MOBILE falls through to the mobile number
					// login; any other type, including null, uses the username or email.
					if (mUsernameType != UsernameType.MOBILE) {
						loginViaUsernameOrEmail();
					} else {
						loginViaMSISDN();
					}
				} else if (mAuthentiactionMode == AuthentiactionMode.MSISDN) {
					loginViaMSISDN();
				}
			}
		});

		// sign up
		if (mSignUpButton != null) {
			mSignUpButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					signUp();
				}
			});
		}
		// forget password
		if (mForgetPasswordButton != null) {
			mForgetPasswordButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTracker != null) {
						mTracker.trackEvent(getResources().getString(R.string.ga_ui_events), getResources().getString(R.string.forget_password));
					}
					forgetPassword();
				}
			});
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// keep the entered values in the activity
		if (mMSISDNET != null) {
			((LoginActivity) mAttachedActivity).setmUserNameMSISDN(mMSISDNET.getText().toString());
		}

		if (mPasswordALCET != null) {
			((LoginActivity) mAttachedActivity).setmPasswordALC(mPasswordALCET.getText().toString());
		}

	}

	/**
	 * Once all fields are populated the service is called
	 */
	private void loginViaMSISDN() {
		// A country must be chosen first, because its id goes with the login request.
		if (mSelectedCountry != null ) {
			if (validateInputs(mMSISDNET, mPasswordALCET) && (!MyServices2Utils.isEmpty(mCountryCodeET.getText().toString()))) {
				((LoginActivity) mAttachedActivity).login(getMSISDN(), mPasswordALCET.getText().toString().trim(), mSelectedCountry.getId());
			}
		} else {
			MyServices2Utils.showErrorMessage(mAttachedActivity, getResources().getString(R.string.please_select_your_country));
		}
	}

	/**
	 * Once all fields are populated the service is called
	 */
	private void loginViaUsernameOrEmail() {
		if (validateInputs(mUsernameEmailET, mPasswordALCET)) {
			((LoginActivity) mAttachedActivity).login(mUsernameEmailET.getText().toString().trim(), mPasswordALCET.getText().toString().trim(), "");
		}
	}

	/**
	 * Shows the list of countries inside a dialog
	 */
	protected void showCountriesDialog() {
		final String[] countryLabels = getCountryLabels();
		OnItemClickListener dialogListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Extracts the dialing code from the "Name (code)" entry, e.g. "Egypt (+20)" gives
				// "+20"; lastIndexOf keeps names containing parentheses intact.
				selectedCountry = countryLabels[arg2].substring(countryLabels[arg2].lastIndexOf('(') + 1, countryLabels[arg2].lastIndexOf(')'));
				// Keep the selected country in LoginActivity
				((LoginActivity) mAttachedActivity).setSelectedCountry(selectedCountry);
				mCountryCodeET.setText(selectedCountry);
				// The position maps straight to the country list because the entries were built
				// from it in the same order.
				mSelectedCountry = mCountries.getCountryList().elementAt(arg2);
			}
		};
		// Null labels mean the list is not loaded yet; no dialog is shown and
		// countriesRetrieved refreshes the fields later.
		if (countryLabels != null) {
			mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getResources().getString(R.string.choose_country), countryLabels, dialogListener, false);
			mDialog.show();
		}
	}

	/**
	 * Selects the country with the given id, or the default country when no id is given, and returns its dialing code
	 * 
	 * @param countryid
	 *            The country id
	 * @return The dialing code of the selected country, or "N/A" when no countries are available
	 */
	private String getDialingCodeOfCountry(String countryid) {
		String DialingCode = "N/A";
		Iterator<Country> itr = null;
		Country countryTemp = null;
		if (mMyServices2Manager.getCountriesObject() != null) {
			Countries countries = mMyServices2Manager.getCountriesObject();
			if (countryid != null) {
				// If no country matches the id, mSelectedCountry keeps its previous value, which
				// may be null.
				for (itr = countries.getCountryList().iterator(); itr.hasNext();) {
					countryTemp = itr.next();
					if (countryid.equals(countryTemp.getId())) {
						mSelectedCountry = countryTemp;
						break;
					}
				}
			} else {
				mSelectedCountry = countries.getDefaultCountry();
			}
			if (mSelectedCountry != null) {
				DialingCode = mSelectedCountry.getDialingCode();
			}
		} else {
			mSelectedCountry = null;
		}
		return DialingCode;
	}

	/**
	 * Returns the country labels, "Name (dialing code)"
	 * 
	 * @return A list of countries and their details
	 */
	private String[] getCountryLabels() {
		String[] countryLabels = null;

		if (mMyServices2Manager.getCountriesObject() != null) {
			mCountries = mMyServices2Manager.getCountriesObject();

			if (mCountries != null && mCountries.getCountryList().size() > 0) {
				countryLabels = new String[mCountries.getCountryList().size()];
				for (int i = 0; i < mCountries.getCountryList().size(); i++) {
					Country item = mCountries.getCountryList().elementAt(i);
					countryLabels[i] = item.getName() + " (" + item.getDialingCode() + ")";
				}
			}
		} else {
			// Triggers loading of the countries; the caller gets null for now.
			mMyServices2Manager.getCountries(mAttachedActivity);
		}

		return countryLabels;
	}

	/**
	 * Validates that both fields are present and not empty, showing an error on each empty one
	 * 
	 * @param userName
	 *            The user name field
	 * @param password
	 *            The password field
	 * @return Whether the input is correct or not
	 */
	private boolean validateInputs(EditText userName, EditText password) {
		boolean result = true;
		StyleTheme defaultTheme = mThemeManager.getDefaultTheme("default");
		String errorcolor_code = null;
		ColorTheme ErrorColortheme = null;
		// Error colour comes from the default theme's secondary font colour, falling back to the
		// app error colour resource.
		if (defaultTheme != null) {
			if (defaultTheme.getSecondaryFontCode() != null) {
				ErrorColortheme = mThemeManager.findColorThemeWithCode(defaultTheme.getSecondaryFontCode());
			}
		}

		if (userName != null && password != null) {
			if (userName.getText().toString().trim().equals("")) {
				result = false;
				if (ErrorColortheme != null) {
					errorcolor_code = String.format("#%06X", 0xFFFFFF & ErrorColortheme.getColor());
					userName.setError(Html.fromHtml("<font color='" + errorcolor_code + "'>" + getString(R.string.please_enter_username) + "</font>"));
				} else {
					userName.setError(Html.fromHtml("<font color='" + getResources().getColor(R.color.myservices2_error_color) + "'>"
							+ getString(R.string.please_enter_username) + "</font>"));
				}
			}

			if (password.getText().toString().trim().equals("")) {
				result = false;
				if (ErrorColortheme != null) {
					errorcolor_code = String.format("#%06X", 0xFFFFFF & ErrorColortheme.getColor());
					password.setError(Html.fromHtml("<font color='" + errorcolor_code + "'>" + getString(R.string.please_enter_password) + "</font>"));
				} else {
					password.setError(Html.fromHtml("<font color='" + getResources().getColor(R.color.myservices2_error_color) + "'>"
							+ getString(R.string.please_enter_password) + "</font>"));
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Hides mobile number and country code, replacing them with the user name text view. If a user name was stored before, it is shown. Otherwise, user
	 * name is left blank
	 */
	private void usernameTypeEqualsName() {
		if (mCountryCodeET != null && mMSISDNET != null) {
			mCountryCodeET.setVisibility(View.GONE);
			mMSISDNET.setVisibility(View.GONE);
		}
		mUsernameEmailET.setHint(R.string.user_name);
		mPasswordALCET.setHint(R.string.password);

		String userNametext = mMyServices2Manager.getUsername();

		if (userNametext != null) {
			mUsernameEmailET.setText(userNametext);
			mPasswordALCET.requestFocus();
		} else {
			mUsernameEmailET.setText("");
		}
	}

	/**
	 * Hides user name replacing it with mobile number and country code
	 */
	private void usernameTypeEqualsMobile() {

		mUsernameEmailET.setVisibility(View.GONE);
		String countryid = mMyServices2Manager.getCountryId();
		if (mCountryCodeET != null) {
			mCountryCodeET.setText(getDialingCodeOfCountry(countryid));
		}
		if (mMSISDNET != null) {
			mMSISDNET.setInputType(InputType.TYPE_CLASS_NUMBER);
			mMSISDNET.setHint(R.string.enter_mobile_number);
		}
		mPasswordALCET.setHint(R.string.enter_password);

		String userNametext = mMyServices2Manager.getUsername();
		if (userNametext != null && mMSISDNET != null && mSelectedCountry != null) {
			// Strips the country code from the stored username to show only the local number, e.g.
			// code "+20" and username "20123" show "123".
			String mCountryCodeWithoutPlusSign = (mSelectedCountry.getDialingCode()).toString().replace("+", "").trim();
			int mobileNumberWithoutCountryCodeIndex = userNametext.indexOf(mCountryCodeWithoutPlusSign);
			// if last digit of counry code not equal 0
			if (!(mCountryCodeWithoutPlusSign.charAt((mCountryCodeWithoutPlusSign.length() - 1)) == '0')) {
				mMSISDNET.setText(userNametext.substring(mobileNumberWithoutCountryCodeIndex + mCountryCodeWithoutPlusSign.length()));
			} else {
				mMSISDNET.setText(userNametext.substring(mobileNumberWithoutCountryCodeIndex + mCountryCodeWithoutPlusSign.length() - 1));
			}
			mPasswordALCET.requestFocus();
		}
	}

	private void usernameTypeEqualsEmail() {
		if (mCountryCodeET != null && mMSISDNET != null) {
			mCountryCodeET.setVisibility(View.GONE);
			mMSISDNET.setVisibility(View.GONE);
		}
		mUsernameEmailET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mUsernameEmailET.setHint(R.string.SHARE_EMAIL);
		mPasswordALCET.setHint(R.string.password);
	}

	/**
	 * Opens the sign up Activity
	 */
	private void signUp() {
		Intent i = new Intent(mAttachedActivity, SignUpActivity.class);
		i.putExtra("set_content_view", true);
		startActivity(i);
	}

	/**
	 * Sends a request to retrieve the user password
	 */
	private void forgetPassword() {
		if (mSelectedCountry != null) {
			String mcountryId = mSelectedCountry.getId();
			// Needs both a number and a non-blank country id before the request is sent.
			if ((!MyServices2Utils.isEmpty(mMSISDNET.getText().toString()) && (!MyServices2Utils.isEmpty(mcountryId.trim())))) {
				((LoginActivity) mAttachedActivity).forgetPassword(getMSISDN(), mcountryId);
			} else {
				MyServices2Utils.showErrorMessage(mAttachedActivity, getResources().getString(R.string.please_enter_your_mobile_number));
			}
		} else {
			MyServices2Utils.showErrorMessage(mAttachedActivity, getResources().getString(R.string.please_select_your_country));
		}
	}

	/**
	 * Creates a user mobile number constructed in full that contains the country dialing code without the plus sign followed by the mobile number. A leading
	 * zero of the number is dropped when the dialing code ends with a zero.
	 * 
	 * @return The MSISDN of the user
	 */
	public String getMSISDN() {

		String MSISDN = mCountryCodeET.getText().toString().replace("+", "").trim();
		String numberTrimmed = mMSISDNET.getText().toString().trim();
		if (!(numberTrimmed.charAt(0) == '0')) {
			MSISDN += numberTrimmed;
		} else if (MSISDN.charAt(MSISDN.length() - 1) == '0') {
			MSISDN += numberTrimmed.substring(1, numberTrimmed.length());
		} else {
			MSISDN += numberTrimmed;
		}
		return MSISDN;
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// REFRESH UI AFTER RELOADING INNER RECOURSES
		initializeTheme();
	}

}

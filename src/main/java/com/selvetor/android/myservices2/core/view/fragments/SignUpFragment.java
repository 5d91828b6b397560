package com.selvetor.android.myservices2.core.view.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Countries;
import com.selvetor.android.myservices2.core.model.Country;
import com.selvetor.android.myservices2.core.view.SignUpActivity;

/**
 * Fragment that collects a mobile number, password and country, then hands them to
 * SignUpActivity.signUp.
 */
public class SignUpFragment extends MyServices2BaseFragment {

    /*************************************************************************
     * Members
     ************************************************************************/
    /** Holds Reference to Current View **/
    private View mFragmentView;

    /** Holds Reference to Signup Title View **/
    private TextView mSignupTitleTV;

    /** Holds Reference to ET shows Country code **/
    private EditText mCountryCodeET;

    /** Holds Reference to ET shows User MSISDN **/
    private EditText mMSISDNET;

    /** Holds Reference to ET shows Password **/
    private EditText mPasswordET;

    /** Holds Reference to ET shows Confirm Password **/
    private EditText mConfirmPasswordET;

    /** Holds Reference to Signup Buutton **/
    private Button mSignupButton;

    /** Holds reference to MyServices2Manager object **/
    private MyServices2Manager mMyServices2Manager;

    /** Holds Reference to Theme Manager **/
    private ThemeManager mThemeManager;

    /** Holds Reference to Countries List **/
    private Countries mCountries;

    /** Holds Reference to Country Dailog **/
    private Dialog mDialog;

    /** Holds Reference to selected Country **/
    private Country mSelectedCountry;

    /***************************************************************************
     * Members -END-
     **************************************************************************/

    /***************************************************************************
     * Life Cycle
     **************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.signup_fragment, container, false);
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        mMyServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();

        initView();

        return mFragmentView;
    }

    /***************************************************************************
     * Life Cycle - END
     **************************************************************************/

    /***************************************************************************
     * Private Helpers
     **************************************************************************/
    private void initView() {
        initializeViews();
        initializeData();
        initializeTheme();
        initializeActions();
    }

    private void initializeViews() {
        // Sign Up Title View
        mSignupTitleTV = (TextView) mFragmentView.findViewById(R.id.signup_title);

        // Country Coude Spinner
        mCountryCodeET = (EditText) mFragmentView.findViewById(R.id.country_code_sp);

        // MSISDN Edit Text
        mMSISDNET = (EditText) mFragmentView.findViewById(R.id.user_msisdn_text);

        // Password Edit Text
        mPasswordET = (EditText) mFragmentView.findViewById(R.id.password_alc_text);

        // Confirm Password Edit Text
        mConfirmPasswordET = (EditText) mFragmentView.findViewById(R.id.confirm_password_alc_text);

        // Sign up Button
        mSignupButton = (Button) mFragmentView.findViewById(R.id.signup_button);
    }

    /**
     * getDefaultCountry() also sets mSelectedCountry, so the default country counts as selected
     * without opening the dialog.
     */
    private void initializeData() {
        // Show the default country code from MyServices2Manager
        mCountryCodeET.setText(getDefaultCountry());
        // Numeric input only. The number is still trimmed and its first character is checked in
        // getMSISDN().
        mMSISDNET.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void initializeTheme() {
        mThemeManager.setTextViewStyle(mSignupTitleTV, "screen_title", "screen_title");
        mThemeManager.setEditTextStyle(mMSISDNET);
        mThemeManager.setEditTextStyle(mPasswordET);
        mThemeManager.setEditTextStyle(mConfirmPasswordET);
        mThemeManager.setButtonStyle(mSignupButton);
        mThemeManager.setSpinnerStyle(mCountryCodeET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
    }

    private void initializeActions() {
        // Open Country Code Dailog
        mCountryCodeET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the field never gets text input. Only
                // the ACTION_UP of a tap opens the picker.
                mCountryCodeET.requestFocus();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showCountriesDialog();
                }

                return true;
            }
        });

        // Initialize Action of Sign u pButton
        mSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyServices2Utils.isEmpty(mMSISDNET.getText().toString())) {
                    MyServices2Utils.showErrorMessage(getActivity(),
                            getResources().getString(R.string.please_enter_your_mobile_number));
                } else if (MyServices2Utils.isEmpty(mPasswordET.getText().toString())) {
                    MyServices2Utils.showErrorMessage(getActivity(),
                            getResources().getString(R.string.please_enter_your_password));
                } else if (MyServices2Utils.isEmpty(mConfirmPasswordET.getText().toString())) {
                    MyServices2Utils.showErrorMessage(getActivity(),
                            getResources().getString(R.string.please_confirm_your_password));
                } else if (MyServices2Utils.isEmpty(mCountryCodeET.getText().toString())) {
                    MyServices2Utils.showErrorMessage(getActivity(),
                            getResources().getString(R.string.please_choose_country));
                }else if (!(MyServices2Utils.isEmpty(mMSISDNET.getText().toString())) && !(MyServices2Utils.isEmpty(mPasswordET.getText().toString())) && !(MyServices2Utils.isEmpty(mConfirmPasswordET.getText().toString()))) {
                    // Verify password and confirm password
                    if (mPasswordET.getText().toString().equals(mConfirmPasswordET.getText().toString())) {
                        // When no country object was loaded, mSelectedCountry stays null and
                        // the user is asked to choose a country.
                        if (mSelectedCountry != null) {
                            ((SignUpActivity) mAttachedActivity).signUp(getMSISDN(),
                                mPasswordET.getText().toString(), mSelectedCountry.getId());
                    
                        
                        } else {
                            MyServices2Utils.showErrorMessage(getActivity(),
                                    getResources().getString(R.string.please_choose_country));
                        }
                    } else {
                        MyServices2Utils.showErrorMessage(getActivity(),
                                getResources().getString(R.string.password_not_matched));
                    }
                }
            }
        });
    }

    /**
     * The msisdn must be non-empty and the country code must not be empty after "+" is stripped,
     * or charAt throws.
     */
    public String getMSISDN() {
        String countryCode = mCountryCodeET.getText().toString().replace("+", "").trim();
        String msisdn = mMSISDNET.getText().toString().trim();
        String fullMSISDN;

        // if msisdn doesn't start with 0, then prefix it with country code
        if (msisdn.charAt(0) != '0') {
            fullMSISDN = countryCode + msisdn;
        }
        // if msisdn starts with 0, then
        else {
            // if countryCode ends with 0 then omit the first 0 from the msisdn
            if (countryCode.charAt(countryCode.length() - 1) == '0') {
                fullMSISDN = countryCode + msisdn.substring(1, msisdn.length());
            } else {
                fullMSISDN = countryCode + msisdn;
            }
        }

        return fullMSISDN;
    }

    /**
    * open countries list dialog
    */
    protected void showCountriesDialog() {
        // May return null while countries are still loading; in that case the fetch is started and
        // no dialog is shown.
        final String[] countryLabels = getCountryLabels();

        AdapterView.OnItemClickListener dialogListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View dialogView, int position, long id) {

                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // Takes the text between the last "(" and the last ")" of the label, for example
                // "Egypt (+20)" gives "+20".
                mCountryCodeET.setText(countryLabels[position].substring((countryLabels[position].lastIndexOf('(') + 1),
                        countryLabels[position].lastIndexOf(')')));

                // store selected country
                mSelectedCountry = mCountries.getCountryList().elementAt(position);
            }
        };

        if (countryLabels != null) {
            mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity,
                    getResources().getString(R.string.choose_country), countryLabels, dialogListener, false);
            mDialog.show();
        }

    }

    /**
     * retrieve default country code
     * 
     * @return default country code or N/A if it is not set yet
     */
    private String getDefaultCountry() {
        // "N/A" is not empty, so it passes the empty-country check on sign up; mSelectedCountry
        // stays null in that case.
        String retVal = "N/A";
        if (mMyServices2Manager.getCountriesObject() != null) {
            retVal = (mSelectedCountry = mMyServices2Manager.getCountriesObject().getDefaultCountry()).getDialingCode();
        }

        return retVal;
    }

    /**
     * Retrieve the country labels, "Name (dialing code)"
     * 
     * @return the country labels or null if it is not initialized yet
     */
    private String[] getCountryLabels() {
        String[] countryLabels = null;
        if (mMyServices2Manager.getCountriesObject() != null) {
            mCountries = mMyServices2Manager.getCountriesObject();
            if (mCountries != null && mCountries.getCountryList().size() > 0) {
                countryLabels = new String[mCountries.getCountryList().size()];
                for (int i = 0; i < mCountries.getCountryList().size(); i++) {
                    Country country = mCountries.getCountryList().elementAt(i);
                    countryLabels[i] = country.getName() + " " + "(" + country.getDialingCode() + ")";
                }
            }
        } else {
            // Starts loading the countries; a later tap is needed to see the list once they have
            // arrived.
            mMyServices2Manager.getCountries(mAttachedActivity);
        }

        return countryLabels;
    }

    /***************************************************************************
     * Private Helpers - END
     **************************************************************************/
}

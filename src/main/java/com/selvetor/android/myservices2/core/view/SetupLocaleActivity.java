/*
 * Lets the user choose locales. It reads a country id and two language codes from the intent,
 * gives the fragment the preselected locales passed in the intent, then requests the user's
 * current locales. After they arrive it fetches the locale list for that country and those codes
 * unless the fragment already holds one. save sends the chosen list and active locale id, and
 * success continues the authentication flow.
 */
package com.selvetor.android.myservices2.core.view;

import android.os.Bundle;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.model.Locales;
import com.selvetor.android.myservices2.core.model.MyLocales;
import com.selvetor.android.myservices2.core.view.fragments.SetupLocaleFragment;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

public class SetupLocaleActivity extends AuthenticationFlowBaseActivity {

	private String mCountryId;
	private String mPrimLangCode;
	private String mSecLangCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mRefreshEnabled = false;
		mSearchEnabled = false;
		super.onCreate(savedInstanceState);
		// getStringExtra gives null for any missing extra; these three values are later passed to
		// getLocales.
		mCountryId = getIntent().getStringExtra("id");
		mPrimLangCode = getIntent().getStringExtra("primary_language_code");
		mSecLangCode = getIntent().getStringExtra("secondary_language_code");
		initView();
		loadData();

	}

	private void initView() {
		mFragmentView = new SetupLocaleFragment();
		((SetupLocaleFragment)mFragmentView).setSelectedLocales((Locales)getIntent().getSerializableExtra("LOCALES"));
		addFragmentToView();
	}

	public void loadData(){
		((SetupLocaleFragment)mFragmentView).setSignupProcess(mInSignupProcess);
		mMyServicesManager.getMyLocales(this);
	}

	@Override
	protected void setHeaderNames() {
		setHeaderNames(
				getString(R.string.app_name),
				getString(R.string.setup_locales));
	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		showDialog(LOADING_DIALOIG);
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		removeDialog(LOADING_DIALOIG);
		if (methodID == MyServices2MethodIds.GET_MY_LOCALES) {
			handleGetMyLocales(response, errorInfo);
			// After a GET_MY_LOCALES reply, the base class is told SET_MY_LOCALES instead of the
			// real id.
			methodID = MyServices2MethodIds.SET_MY_LOCALES;
		} else if (methodID == MyServices2MethodIds.GET_LOCALES) {
			handleGetLocales(response, errorInfo);
		} else if (methodID == MyServices2MethodIds.SET_MY_LOCALES) {
			handleSetMyLocales(response, errorInfo);
		}
		super.requestCompleted(methodID, response, errorInfo);
	}

	public void handleGetMyLocales(Object response, EMEServerErrorInfo error){
		if (error == null && response != null){
			((SetupLocaleFragment)mFragmentView).setMyLocales((MyLocales)response);
			// Only when the fragment has no locale list is one fetched, answered as GET_LOCALES;
			// otherwise the fragment is just refreshed.
			if (((SetupLocaleFragment)mFragmentView).getLocales() == null)
			mMyServicesManager.getLocales(mCountryId, mPrimLangCode, mSecLangCode
					, this);
			else
				((SetupLocaleFragment)mFragmentView).notifyDataUpdated();
		}else{
			mErrorMessage = getString(R.string.failed_to_get_your_locales);
		}
	}

	public void handleGetLocales(Object response, EMEServerErrorInfo error){
		if(error == null && response!=null){
			((SetupLocaleFragment)mFragmentView).setLocales((Locales)response);
			((SetupLocaleFragment)mFragmentView).notifyDataUpdated();
		}else{
			mErrorMessage = getString(R.string.failed_to_get_locales);
		}
	}

	public void handleSetMyLocales(Object response, EMEServerErrorInfo error){
		if (error == null) {
			// The flow is always continued with true here, whether or not sign-up is in progress.
			continueAuthenticationFlow(true);
		} else {
			mErrorMessage = getString(R.string.failed_to_set_locales);
		}
	}

	public String getCountryId() {
		return mCountryId;
	}

	public void setCountryId(String mCountryId) {
		this.mCountryId = mCountryId;
	}

	public String getPrimLangCode() {
		return mPrimLangCode;
	}

	public void setPrimLangCode(String mPrimLangCode) {
		this.mPrimLangCode = mPrimLangCode;
	}

	public String getSecLangCode() {
		return mSecLangCode;
	}

	public void setSecLangCode(String mSecLangCode) {
		this.mSecLangCode = mSecLangCode;
	}

	public void more(){
		// All three filters are null, so the request is not narrowed to the stored country or
		// language codes; the reply replaces the fragment's list through handleGetLocales.
		mMyServicesManager.getLocales(null, null, null, this);
	}

	public void save(String localeList, String activeLocaleId){
		// The reply comes back as SET_MY_LOCALES and continues the flow on success.
		mMyServicesManager.setMyLocales(localeList, activeLocaleId, this);
	}
}

/*
 * Shows the medical network's service groups. onCreate shows a loading tip and calls loadData,
 * which fetches the medical network on a background thread through the shared MyServices2Manager.
 * Back on the UI thread, it builds a MedicalNetworkGroupFragment from the network's service group
 * list. refresh clears the cached network and calls loadData with force set, after which the list
 * is rebuilt in requestCompleted once the server answers without error. The filter button opens
 * MedicalNetworkFilterActivity seeded with the current subtitle.
 */
package com.selvetor.android.myservices2.medicalnetwork.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

public class MedicalNetworkGroupActivity extends
		MyServices2BaseActivity {
	public static final String TITLE_KEY = "Title";
	public static final String SUB_TITLE_KEY = "Subtitle";
	/**
	 * Static, so the last root id taken from any instance stays readable by other code after this
	 * activity is gone.
	 */
	public static String mMedModuleRoorId;
	private MyServices2Manager mMyServices2Manager;
	public String mTitle;
	public String mSubtitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate so they are already in place while the base
		// class's onCreate runs.
		mRefreshEnabled = isRefreshEnable();
		mSearchEnabled = true;
		super.onCreate(savedInstanceState);
		// initial data manager
		mMyServices2Manager = MyServices2Controller.getInstance()
				.getMyServices2Manager();
		initView();
		// retrieve Data
		showLoadingTip();
		loadData(false);
		// The shared root id is only overwritten when this instance has one, so a null mRootId
		// keeps the previous value.
		if (mRootId != null) {
			mMedModuleRoorId = mRootId;
		}
	}

	@Override
	public boolean isRefreshEnable() {
		return true;
	}

	/**
	 * initialize activity view
	 */
	private void initView() {
		mTitle = getResources().getString(R.string.app_name);
		// Taken from the SUB_TITLE_KEY extra; it is null when the launching intent did not supply
		// it.
		mSubtitle = getIntent().getStringExtra(SUB_TITLE_KEY);
		setHeaderNames(mTitle, mSubtitle);
		mIsShownFilter = true;
		mFilterButton.setVisibility(View.VISIBLE);

	}
	private void initialFragmentsData() {
		// One image is expected per service group; for example, a network with 5 groups sets the
		// required count to 5.
		mMyServices2Manager.setmNumberOfImagesRequiredInCurrentModule(
				mMyServices2Manager.getMedicalNetwork().getServiceGroupInfoList().size());
		mFragmentView = new MedicalNetworkGroupFragment();
		if (mMyServices2Manager.getMedicalNetwork() != null) {
			((MedicalNetworkGroupFragment)mFragmentView).setTitle(mSubtitle);
			((MedicalNetworkGroupFragment)mFragmentView).setServiceGroupList(mMyServices2Manager.getMedicalNetwork().getServiceGroupInfoList());
		}
		addFragmentToView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void setHeaderNames() {

	}

	public void loadData(final boolean forceRrefresh) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean includeRegion = true;
				boolean includeServiceGroup = true;
				boolean includeServiceType = true;
				boolean includeSpecialties = true;

				MyServices2Manager.getUsedMemorySize();

				// The network is fetched only when none is cached or a refresh is forced, so
				// reopening the screen reuses the cached copy without a new request.
				if (mMyServices2Manager.getMedicalNetwork() == null || forceRrefresh)
					mMyServices2Manager.setMedicalNetwork(mMyServices2Manager.getMedicalNetwork(
						includeRegion, includeServiceGroup, includeServiceType,
						includeSpecialties, MedicalNetworkGroupActivity.this, forceRrefresh));

				// UI work has to run on the main thread. With forceRrefresh true this step does
				// nothing, and the list, the loading tip and the refresh button are left to
				// requestCompleted.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mMyServices2Manager.getMedicalNetwork()!= null && !forceRrefresh) {
							Log.i("Info", "mMyServices2Manager.getMedicalNetworkObject() != null");
							initialFragmentsData();
							dismissLoadingTip();
						}
					}
				});

			}
		}).start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.view.MyServices2BaseActivity#showLoadingTip
	 * ()
	 */
	@Override
	public void showLoadingTip() {
		showDialog(LOADING_DIALOIG);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.view.MyServices2BaseActivity#dismissLoadingTip
	 * ()
	 */
	@Override
	public void dismissLoadingTip() {
		dismissDialog(LOADING_DIALOIG);
	}

	public void filter(View v) {
		if (mTracker != null) {
			mTracker.trackEvent(getResources().getString(
							R.string.ga_ui_events),
					getResources().getString(
							R.string.ga_filter_medical_network));

		}
		Intent intent = new Intent(this,
				MedicalNetworkFilterActivity.class);
		// The filter screen receives the current subtitle as its starting service group value.
		intent.putExtra("service_group_init_value",
				mSubtitle);
		startActivity(intent);
	}

	@Override
	public void refresh(View view) {
		super.refresh(view);
		// call reload data from API with force refresh
		mMyServices2Manager.setMedicalNetwork(null);
		// Refresh stays disabled until requestCompleted sets it back to true, and the footer is
		// redrawn so the button reflects that state.
		mRefreshEnabled = false;
		invalidateFooter();
		showLoadingTip();
		loadData(true);
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		super.requestCompleted(methodID, response, errorInfo);
		// The list is rebuilt only for an error-free response that left a network in the manager.
		if (errorInfo == null) {
			Log.i("Info", "requestCompleted");
			if (mMyServices2Manager.getMedicalNetwork() != null) {
				Log.i("Info", "mMyServices2Manager.getMedicalNetworkObject() != null");
				initialFragmentsData();
			}
		}
		// The loading tip is dismissed and refresh re-enabled whether or not the request failed.
		dismissLoadingTip();
		mRefreshEnabled = true;
		invalidateFooter();
	}

}

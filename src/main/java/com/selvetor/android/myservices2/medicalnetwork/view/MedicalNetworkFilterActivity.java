/*
 * Loads the medical network (regions, service groups, service types and specialties) on a
 * background thread, then shows a filter fragment filled with those lists. The filter button
 * starts the entities list with the chosen codes. A normal load is finished by the UI runnable in
 * loadData, while a forced refresh is finished in requestCompleted. If data arrives while the
 * activity is not in the foreground, mLoadScreenData postpones building the fragment until
 * onPostResume. onDestroy releases the network from memory.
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
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalNetwork;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

public class MedicalNetworkFilterActivity extends MyServices2BaseActivity {

	public static final String SUB_TITLE_KEY = "Subtitle";
	public static final String SERVICE_GROUP_INITIAL_VALUE = "service_group_init_value";
	private MyServices2Manager mMyServices2Manager;
	/**
	 * Set when data arrives while the activity is in the background, and used up once by
	 * onPostResume.
	 */
	private boolean mLoadScreenData = false;
	/**
	 * Static, so it is shared by all instances; it holds the last non-null root id and is passed
	 * on by handleFilterButtonPressed.
	 */
	public static String mMedModuleRoorId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSearchEnabled = true;
		mRefreshEnabled = true;
		super.onCreate(savedInstanceState);
		mMyServices2Manager = MyServices2Controller.getInstance()
				.getMyServices2Manager();

		showLoadingTip();
		loadData(false);

		if (mRootId != null)
			mMedModuleRoorId = mRootId;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (mLoadScreenData) {
			// Cleared before the rebuild so that a later resume does not build the fragment again.
			mLoadScreenData = false;
			initialFragmentsData();
		}
	}

	private void initialFragmentsData() {
		// A new fragment is created on every call; when the network object is null, it receives no
		// lists.
		mFragmentView = new MedicalNetworkFilterFragment();
		MedicalNetwork medicalNetwork = mMyServices2Manager
				.getMedicalNetworkObject(null);
		if (medicalNetwork != null) {
			((MedicalNetworkFilterFragment) mFragmentView)
					.setSpecialties(medicalNetwork.getSpecialtyInfoList());
			((MedicalNetworkFilterFragment) mFragmentView)
					.setServiceTypes(medicalNetwork.getServiceTypeInfoList());
			((MedicalNetworkFilterFragment) mFragmentView)
					.setGovernorate(medicalNetwork.getGovernorateList());
			((MedicalNetworkFilterFragment) mFragmentView)
					.setServiceGroups(medicalNetwork.getServiceGroupInfoList());
		}
		addFragmentToView();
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
				// Fetches only when nothing is cached or a refresh is forced, and stores the
				// result on the shared manager.
				if (mMyServices2Manager.getMedicalNetwork() == null || forceRrefresh) {
					mMyServices2Manager.setMedicalNetwork(mMyServices2Manager.getMedicalNetwork(includeRegion, includeServiceGroup,
							includeServiceType, includeSpecialties, MedicalNetworkFilterActivity.this, forceRrefresh));
				}
				// View and dialog work has to run on the main thread, so the result is handled
				// there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// a forced refresh is completed in requestCompleted
						if (mMyServices2Manager
								.getMedicalNetwork() != null && !forceRrefresh) {
							Log.i("Info",
									"mMyServices2Manager.getMedicalNetworkObject() != null");

							if (isActivityForeground()) {
								initialFragmentsData();
							} else {
								mLoadScreenData = true;
							}
							dismissLoadingTip();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void showLoadingTip() {
		showDialog(LOADING_DIALOIG);
	}

	@Override
	public void dismissLoadingTip() {
		dismissDialog(LOADING_DIALOIG);
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID,
			Object resultObject, EMEServerErrorInfo errorInfo) {

		super.requestCompleted(methodID, resultObject, errorInfo);
		// When there is an error, the fragment is not rebuilt. The loading tip is still dismissed
		// and refresh is turned back on. When there is no error but the activity is in the
		// background or the network is null, the rebuild is postponed to onPostResume.
		if (errorInfo == null) {
			Log.i("Info", "requestCompleted");
			if (mMyServices2Manager.getMedicalNetwork() != null
					&& isActivityForeground()) {
				Log.i("Info",
						"mMyServices2Manager.getMedicalNetworkObject() != null");

				initialFragmentsData();
			} else {
				mLoadScreenData = true;
			}

		}
		dismissLoadingTip();
		mRefreshEnabled = true;
		invalidateFooter();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the selected codes from the fragment, so mFragmentView must already be the filter
	 * fragment. The current subtitle text becomes the next screen's title, and the filters travel
	 * in a bundle under the "Filters" key.
	 */
	public void handleFilterButtonPressed() {
		Intent returnIntent = new Intent(this, MedicalEntitiesActivity.class);

		returnIntent.putExtra("Filter", true);
		returnIntent.putExtra("Title",
				mSubtitle.getText());
		returnIntent.putExtra(SUB_TITLE_KEY,
				getResources().getString(R.string.search_result));
		returnIntent.putExtra("mRootId",
				mMedModuleRoorId);
		if (mLink != null) {

			returnIntent.putExtra("link", mLink);
		}
		Bundle returnBundle = new Bundle();
		returnBundle.putString("Name",
				((MedicalNetworkFilterFragment) mFragmentView)
						.getFilterName());
		returnBundle.putString(
				"ServiceType",
				((MedicalNetworkFilterFragment) mFragmentView)
						.getServiceTypeCode());
		returnBundle.putString(
				"Governorate",
				((MedicalNetworkFilterFragment) mFragmentView)
						.getGovernorateCode());
		returnBundle
				.putString("City",
						((MedicalNetworkFilterFragment) mFragmentView)
								.getCityCode());
		returnBundle.putString(
				"ServiceGroup",
				((MedicalNetworkFilterFragment) mFragmentView)
						.getServiceGroupCode());
		returnBundle.putStringArrayList(
				"Specialities",
				((MedicalNetworkFilterFragment) mFragmentView)
						.getSpecialitiesCodes());
		returnIntent.putExtra("Filters", returnBundle);
		startActivity(returnIntent);
	}

	public void handleCancelButtonPressed() {
		Log.i("Info", "handleCancelButtonPressed");
		finish();
	}

	@Override
	public void refresh(View view) {
		super.refresh(view);
		// Clearing the cache and passing true makes loadData fetch again.
		mMyServices2Manager.setMedicalNetwork(null);

		// Refresh stays off until requestCompleted turns it back on.
		mRefreshEnabled = false;
		invalidateFooter();

		showLoadingTip();
		loadData(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMyServices2Manager.releaseMedicalNetworkFromMemory();
	}
}

package com.selvetor.android.myservices2.medicalnetwork.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.search.view.SearchResultActivity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntityList;
import com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.ArrayList;

/**
 * Activity which holds {@link MedicalEntitiesFragment} to display list of
 * medical entities categorized by some criteria
 */
public class MedicalEntitiesActivity extends MyServices2BaseActivity {
	public static final String TITLE_KEY = "Title";
	public static final String SUB_TITLE_KEY = "Subtitle";
	public static final String FILTER_KEY = "Filter";
	
	/**
	 * Static, so the list outlives this activity and is shared by every instance; doDeepSearch
	 * fills it before starting SearchResultActivity.
	 */
	public static ArrayList<BaseEntity> mSearchList;
	/**
	 * Static and only overwritten when an intent carries "mRootId", so a later launch without that
	 * extra keeps the previous root id.
	 */
	public static String mMedModuleRoorId;

	public String mTitle;
	public String mSubtitle;
	public boolean mIsFilter;
	
    private MyServices2Manager mMyServices2Manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so the base activity sees them while it builds
        // its views.
        mRefreshEnabled = true;
        mSearchEnabled = true;
		super.onCreate(savedInstanceState);
		mMyServices2Manager = MyServices2Controller.getInstance()
				.getMyServices2Manager();
		initView();
	}

	/**
	 * Initialize data fields with the data received from intent extras.
	 */
	private void initView() {
		
		mTitle = getIntent().getStringExtra(TITLE_KEY);
		mSubtitle = getIntent().getStringExtra(SUB_TITLE_KEY);
		// Only the filter screen sets FILTER_KEY; a service group's intent takes the group path.
		mIsFilter = getIntent().getBooleanExtra(FILTER_KEY, false);
		if (getIntent().getStringExtra("mRootId") != null) {
			mMedModuleRoorId = getIntent().getStringExtra("mRootId");
		}

		setHeaderNames(mTitle, mSubtitle);
		if (!mIsFilter)
			initialFragmentsData();
		else
			initialFilteredFragmentsData();

	}

	/**
	 * Create a new instance of {@link MedicalEntitiesFragment} to display
	 * medical entities categorized by service group.
	 */
	private void initialFragmentsData() {
		
			// Refresh is turned back on here, which undoes the false set by refresh() once data is
			// shown again.
			mRefreshEnabled = true;
			invalidateFooter();
		// Assumes the intent carries a "ServiceGroup" extra; without it, serviceGroup.getCode()
		// below throws once medical network data exists.
		ServiceGroupInfo serviceGroup = (ServiceGroupInfo) getIntent()
				.getSerializableExtra("ServiceGroup");

		mFragmentView = new MedicalEntitiesFragment();
        // When no medical network is loaded the fragment is still added, with null entities, so it
        // shows its empty view.
        if (mMyServices2Manager.getMedicalNetwork() != null) {
            ((MedicalEntitiesFragment) mFragmentView)
                    .setTitle(mSubtitle);
            ((MedicalEntitiesFragment) mFragmentView)
                    .setMedicalEntities(mMyServices2Manager
                            .getMedicalNetwork()
                            .getMedicalEntitiesByServiceGroupCode(
                                    serviceGroup.getCode()));
        }
		addFragmentToView();
	}

	/**
	 * Create a new instance of {@link MedicalEntitiesFragment} to display
	 * medical entities filtered according to the filter bundle received from
	 * intent extras.
	 */
	private void initialFilteredFragmentsData() {
		// Refresh is turned off for filtered results because refresh() always reloads through the
		// service-group path.
		mRefreshEnabled = false;
		invalidateFooter();
		// Assumes the "Filters" bundle is present; a missing bundle makes filters.getString
		// throw.
		Bundle filters = getIntent().getBundleExtra("Filters");
		MedicalEntityList filteredEntities = MyServices2Controller.getInstance()
				.getMyServices2Manager()
				.filterMedicalNetworkObject(filters.getString("Name"),
						filters.getStringArrayList("Specialities"),
						filters.getString("ServiceType"),
						filters.getString("Governorate"),
						filters.getString("City"),
						filters.getString("ServiceGroup"));
		mFragmentView = new MedicalEntitiesFragment();
		((MedicalEntitiesFragment) mFragmentView)
				.setMedicalEntities(filteredEntities);
		addFragmentToView();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Load medical network metadata (region, service group, service type and
	 * specialties) and then load medical network data
	 * 
	 * @param forceRrefresh Flag to check if load should be done in cache or reload from
	 * 				server
	 */
	public void loadData(final boolean forceRrefresh) {
		// Loading runs off the UI thread because getMedicalNetwork may go to the server; the
		// fragment is rebuilt back on the UI thread.
		Thread loadThread = new Thread(new Runnable() {

			public void run() {
				boolean includeRegion = true;
				boolean includeServiceGroup = true;
				boolean includeServiceType = true;
				boolean includeSpecialties = true;
				MyServices2Manager.getUsedMemorySize();

				// Cached data is reused unless it is absent or the caller forces a reload.
				if (mMyServices2Manager.getMedicalNetwork() == null
						|| forceRrefresh) {
					mMyServices2Manager
							.setMedicalNetwork(mMyServices2Manager
									.getMedicalNetwork(includeRegion,
											includeServiceGroup,
											includeServiceType,
											includeSpecialties,
											MedicalEntitiesActivity.this,
											forceRrefresh));
				}
				runOnUiThread(new Runnable() {

					public void run() {
						// With forceRrefresh the fragment is not rebuilt here; requestCompleted
						// rebuilds it and dismisses the dialog after the server answers.
						if (mMyServices2Manager.getMedicalNetwork() != null
								&& !forceRrefresh) {
							Log.i("Info", "mMyServices2Manager.getMedicalNetworkObject() != null");
							initialFragmentsData();
							dismissLoadingTip();
						}
					}
				});
			}
		});
		loadThread.start();
	}

	
	/**
	 * Show progress dialog at the beginning of data download
	 */
	@Override
	public void showLoadingTip() {
		showDialog(LOADING_DIALOIG);
	}

	/**
	 * Dismiss progress dialog at the end of data download
	 */
	@Override
	public void dismissLoadingTip() {
		dismissDialog(LOADING_DIALOIG);

	}

	/**
	 * Clear medical network data then load the default data using
	 * {@link MedicalEntitiesActivity#loadData(boolean)}
	 */
	@Override
	public void refresh(View view) {
		super.refresh(view);
		// Clearing the cached network first makes loadData fetch again and keeps callbacks from
		// showing stale data.
		mMyServices2Manager.setMedicalNetwork(null);
		mRefreshEnabled = false;
		invalidateFooter();
		showLoadingTip();
		loadData(true);
	}

	/**
	 * Called when server proxy sends the requested data
	 */
	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		super.requestCompleted(methodID, response, errorInfo);
		if (errorInfo == null) {
			Log.i("Info", "requestCompleted");
			if (mMyServices2Manager.getMedicalNetwork() != null) {
				Log.i("Info", "mMyServices2Manager.getMedicalNetworkObject() != null");
				// Each successful response builds a new fragment from the current medical network
				// data.
				initialFragmentsData();
			}
		}
		// The dialog is dismissed and refresh enabled again whether or not the request failed.
		dismissLoadingTip();
			mRefreshEnabled = true;
			invalidateFooter();
	}

	/**
	 * Starts a deep search over the medical entities held by the fragment
	 * instead of a web service call.
	 */
	@Override
	public void doDeepSearch() {
		// Can be null if the fragment had no entities, since mTotalList is only filled when the
		// list is not empty.
		mSearchList = ((MedicalEntitiesFragment) mFragmentView).getTotalList();
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("rootId", mMedModuleRoorId);
		intent.putExtra("search_query", ((EditText) mSearchBox
				.findViewById(R.id.search_edit_text)).getText().toString());
		intent.putExtra("force", true);
		intent.putExtra("class_name", getClass().getName());
		intent.putExtra("deep_search", true);
		startActivity(intent);
	}

}

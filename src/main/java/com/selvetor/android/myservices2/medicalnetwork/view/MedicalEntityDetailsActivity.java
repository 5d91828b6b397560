/*
 * Hosts the details fragment for one medical entity. The entity arrives as a serializable intent
 * extra, and the title and subtitle arrive as string extras. The flags set before super.onCreate
 * turn on sharing and turn off search and refresh, and share passes the same entity to the sharing
 * manager.
 */
package com.selvetor.android.myservices2.medicalnetwork.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity;

public class MedicalEntityDetailsActivity extends MyServices2BaseActivity {

	public static final String MEDICAL_ENTITY_KEY = "MedicalEntity";
	public static final String TITLE_KEY = "Title";
	public static final String SUB_TITLE_KEY = "Subtitle";
	MedicalEntity mMedicalEntity;
	private MyServices2Manager mMyServices2Manager;
	public String mTitle;
	public String mSubtitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsShownShare(true);
		mShareEnabled = true;
		mSearchEnabled=false;
		mRefreshEnabled=false;

		super.onCreate(savedInstanceState);
		mMyServices2Manager = MyServices2Controller.getInstance()
				.getMyServices2Manager();
		initView();
		initialFragmentsData();
	}
	
	private void initView() {
		mTitle = getIntent().getStringExtra(TITLE_KEY);
		mSubtitle = getIntent().getStringExtra(SUB_TITLE_KEY);
				setHeaderNames(mTitle, mSubtitle);
	}

	private void initialFragmentsData() {
		mMedicalEntity = (MedicalEntity) getIntent().getSerializableExtra(
				MEDICAL_ENTITY_KEY);
		mFragmentView = new MedicalEntitiyDetailsFragment();
		// The entity is given to the fragment only when the manager's medical network is loaded;
		// otherwise the fragment is shown without filling in any rows.
		if (mMyServices2Manager.getMedicalNetwork() != null)
			((MedicalEntitiyDetailsFragment) mFragmentView)
					.setMedicalEntity(mMedicalEntity);
		addFragmentToView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void share(View v) {
		super.share(v);
		// Runs after the base share handling and passes this activity along with the entity.
		MyServices2Controller
				.getInstance()
				.getSharingManager()
				.sharingOptions(mMedicalEntity,this );
	}
}

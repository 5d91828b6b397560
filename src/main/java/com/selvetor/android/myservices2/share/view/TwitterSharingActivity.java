/*
 * Brings the waiting sharing activity back to the front and passes its own launching intent's data
 * URI to the Twitter sharing manager's afterLogin, then closes itself. onResume reports the
 * install to the Facebook SDK on Honeycomb or later.
 */
package com.selvetor.android.myservices2.share.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.SharingConfiguration;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.share.manager.TwitterSharingManager;
import com.facebook.FacebookSdk;

public class TwitterSharingActivity extends Activity{
	private SharingConfiguration mSharingConfiguration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field for onResume.
		mSharingConfiguration =  MyServices2Controller.getInstance().getConfigurationManager().getSharingConfiguration();
		TwitterSharingManager twitterSharingManager = MyServices2Controller.getInstance().getSharingManager().getTwitterSharingManager();
		// Reuses the intent of the activity the manager holds; the flags bring an existing
		// instance forward instead of stacking a new one.
		Intent intent=twitterSharingManager.getSharingActivity().getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Runs after the sharing activity has been started, then this activity finishes at once.
		twitterSharingManager.afterLogin(getIntent().getData());
		this.finish();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The configuration must contain a FACEBOOK method, otherwise getFacebookAppId is
			// called on null.
			FacebookSdk.publishInstallAsync(this,  mSharingConfiguration
					.getSharingMethodByType(
							SharingMethod.SharingMethodEnum.FACEBOOK)
					.getFacebookAppId());
		}

	}
}

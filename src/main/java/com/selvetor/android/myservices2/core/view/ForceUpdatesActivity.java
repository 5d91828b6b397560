/*
 * Shows a transparent loading overlay while it sends one server request group holding an optional
 * update check, an optional theme fetch and a content refresh from every registered manager, then
 * continues the authentication flow. startUpdateProcess opens the group, queues each request with
 * this activity as listener and dispatches it. requestWillStart changes the overlay text for each
 * request as it starts. requestGroupCompleted ends the screen: an error from the update check or
 * the theme fetch offers a retry that rebuilds the whole group, and any other outcome shows a
 * toast and moves on. mForceUpdates, read from the launching intent, is passed to each manager.
 */
package com.selvetor.android.myservices2.core.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.serverproxy.EMEGroupUIListener;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.Enumeration;
import java.util.HashMap;

public class ForceUpdatesActivity extends AuthenticationFlowBaseActivity implements EMEGroupUIListener {

	public static final String FORCE_UPDATES_INTENT_KEY = "force-updates";
  private boolean mForceUpdates;

  @Override
	protected void onCreate(Bundle savedInstanceState) {
    // Put on the intent before super.onCreate runs; this class sets its own layout further down.
    getIntent().putExtra("set_content_view", false);
    super.onCreate(savedInstanceState);
    // When the task is reopened from the recent-apps history, the app restarts through
    // MainActivity instead of resuming this overlay.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
    	Intent intent = new Intent(this, MainActivity.class);
    	startActivity(intent);
    	finish();
    	return;
    }
    // Must come before setContentView, because Android rejects window features requested after the
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.force_updates_layout);
    
    //makes the parent view transparent
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(getResources().getColor(android.R.color.transparent));
    getWindow().setBackgroundDrawable(gradientDrawable);
    
    View loading = findViewById(R.id.loading_view);
    MyServices2Controller.getInstance().getThemeManager().setLoadingViewStyle(loading);
    loading.getRootView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    
    ImageView spinnerImage = (ImageView) findViewById(R.id.loading_progress);
    // The cast requires the background of loading_progress to be an AnimationDrawable; any other
    // drawable throws ClassCastException here.
    AnimationDrawable spinnerAnimation = (AnimationDrawable) spinnerImage.getBackground();
    spinnerAnimation.start();
    
    // Defaults to false when the launching intent lacks the extra.
    mForceUpdates = getIntent().getBooleanExtra(FORCE_UPDATES_INTENT_KEY, false);
    startUpdateProcess();
    
    // Passing 0 for both animations makes the overlay appear without a transition; finish does the
    // same on exit.
    overridePendingTransition(0, 0);
	}
  
  @Override
  public void finish() {
  	super.finish();
  	overridePendingTransition(0, 0);
  }
  
  @SuppressWarnings({ "unchecked" })
  private void startUpdateProcess() {
  	// Requests made after this call are collected into one group until dispatchCurrentRequestGroup
  	// sends them together.
  	mMyServicesManager.beginRequestGroup("");
    if (mMyServicesManager.forceCheckForUpdates()) {
    	mMyServicesManager.checkForUpdates(mLinkManager.getApplicationUpdateRevision(),
					String.valueOf(mLinkManager.getSliderLinksRevision()), String.valueOf(mConfigurationManager
							.getConfigurationRevision()), this, MyServices2Controller.getInstance()
							.getMyServices2Manager().getWebPackageVersion());
    }
    
    if (mMyServicesManager.forceUpdateTheme()) {
    	mMyServicesManager.getApplicationTheme(this);
    }
    
    //Ask every manager to update its content.
		Enumeration<String> keys = mController.getManagers().keys();
		// Every manager receives the same force flag and this activity as listener, so its
		// requests join the open group.
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			MyServices2CoreManager manager = mController.getManagers().get(key);
			manager.updateManagerContent(mForceUpdates, this);
		}
    
		// When dispatch returns false, no requestGroupCompleted is awaited and the flow continues
		// straight away.
		if (!mMyServicesManager.dispatchCurrentRequestGroup(this)) {
			continueAuthenticationFlow(false);
		}
  }
	
	/**
	 * Group Request Listener
	 */
	@Override
	public void requestGroupWillStart(String groupID) {
		// Not Used
	}

	/**
	 * Group Request Listener
	 */
	@Override
	public void requestWillStart(EMERequestMethodID requestMethodID) {
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		TextView loadingMessage = (TextView) findViewById(R.id.loading_text);
		// Chooses the overlay text by request id: CHECK_FOR_UPDATES gives
		// check_for_updates_message, GET_APPLICATION_THEME gives updating_theme, and any manager
		// request gives first_time_loading.
		if (requestMethodID == MyServices2MethodIds.CHECK_FOR_UPDATES) {
			loadingMessage.setText(getString(R.string.check_for_updates_message));
		} else if (requestMethodID == MyServices2MethodIds.GET_APPLICATION_THEME) {
			loadingMessage.setText(getString(R.string.updating_theme));
		} else {
			loadingMessage.setText(getString(R.string.first_time_loading));
		}
	}
	
	/**
	 * Individual results are not handled here; all of them are read together in
	 * requestGroupCompleted.
	 */
	@Override
	public void requestCompleted(EMERequestMethodID requestMethodID, Object responseObj, EMEServerErrorInfo errorInfo) {
		
	}

  /**
   * Left empty without calling super, so the back key cannot close the overlay while requests run.
   */
  @Override
  public void onBackPressed() {
  }
  
	/**
	 * Group Request Listener
	 */
	@Override
	public void requestGroupCompleted(String groupID, HashMap<EMERequestMethodID, Object> responses,
			HashMap<EMERequestMethodID, EMEServerErrorInfo> error) {
    
    findViewById(R.id.loading_view).setVisibility(View.GONE);
    // Only failures of the update check or the theme fetch lead to the retry dialog; errors from
    // other manager requests fall through to the success branch.
    if (error != null
        && (error.get(MyServices2MethodIds.CHECK_FOR_UPDATES) != null || error
            .get(MyServices2MethodIds.GET_APPLICATION_THEME) != null)) {
      // Skips the dialog while the activity is finishing, because showing one then would attach it
      // to a closing window.
      if (!isFinishing()) {
      	MyServices2Utils.getAlertDialog(this, getString(R.string.app_name), getString(R.string.unable_to_load_data),
      			getString(R.string.update), null, new View.OnClickListener() {
      
      			@Override
      			public void onClick(View v) {
      				// The retry reruns startUpdateProcess, which opens a new group and queues
      				// every request again.
      				startUpdateProcess();
      			}
      		}, null).show();
      }
    } else {
      @SuppressWarnings("unchecked")
      HashMap<String, Object> responseMap = (HashMap<String, Object>) responses.get(MyServices2MethodIds.CHECK_FOR_UPDATES);
      String message = getString(R.string.successful_update);
      if (responseMap != null) {
        // A non-null "message" in the update-check response replaces the default successful_update
        // text in the toast.
        String responseMessage = (String) responseMap.get("message");
        if (responseMessage != null) {
          message = responseMessage;
        }
      }
      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
      continueAuthenticationFlow(false);
    }
  }

	@Override
  public boolean shouldSendNextReuest(String groupID, EMERequestMethodID reqMethodID) {	  
	  // Always true, so every request in the group is sent whatever the earlier ones returned.
	  return true;
  }

}

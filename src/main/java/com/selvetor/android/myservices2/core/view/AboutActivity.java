/*
 * Shows an about screen built from the about_activity layout: the version line joins the package
 * version name with the terminal and service IDs from SettingsManager, text blocks left empty in
 * the layout are hidden, and each view gets its theme style. Two intent extras decide whether the
 * check-for-updates button appears and whether the header's home area can be clicked. Clicking
 * that button asks the services manager for an update check, passing the current revisions. The
 * request callbacks show a loading dialog, then either a new-version dialog or a toast saying the
 * version is already the latest.
 */
package com.selvetor.android.myservices2.core.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.SettingsManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.utils.model.VersionInfo;

public class AboutActivity extends MyServices2BaseActivity {

    private TextView mVersionTextView;
    private TextView mDisclamerTextView;
    private TextView mDisclamerTitleTextView;

    private TextView mAppDefTextView;
    private TextView mDeveloperTextView;
    private TextView mCopyRightTextView;
    public static final String CALLER_ACTIVTY = "caller_activity";
    private boolean mCallerActivity;
    private boolean mShowContents = false;

    private TextView mAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	mIsShownRefresh = false;
	mIsShownSearch = false;
	// The extra defaults to true, so the update button is shown unless the caller passes false
	// explicitly.
	mShowContents = getIntent().getBooleanExtra("check_for_update", true);
	mCallerActivity = getIntent().getBooleanExtra(CALLER_ACTIVTY, false);
	super.onCreate(savedInstanceState);
	mFooterCustomView.setVisibility(View.GONE);
	// When opened with the caller flag under the enhanced header style, the home area is made
	// non-clickable; this uses mHeaderCustomView, which is read only after super.onCreate has run.
	if (mCallerActivity && mHeaderStyle == Configuration.HeaderStyle.STANDARD_ENHANCED_STYLE) {
	    LinearLayout homeLayout = (LinearLayout) mHeaderCustomView.findViewById(R.id.home_layout);
	    homeLayout.setClickable(false);
	}
	setContentView(R.layout.about_activity);
	if (!mShowContents) {
	    findViewById(R.id.check_for_updates).setVisibility(View.GONE);
	} else {
	    findViewById(R.id.check_for_updates).setVisibility(View.VISIBLE);
	}

	mVersionTextView = (TextView) findViewById(R.id.version);
	mCopyRightTextView = (TextView) findViewById(R.id.copyright);
	mDisclamerTextView = (TextView) findViewById(R.id.disclamer_text);
	mDisclamerTitleTextView = (TextView) findViewById(R.id.disclamer_title);
	mAppDefTextView = (TextView) findViewById(R.id.app_def);
	mAppName = (TextView) findViewById(R.id.app_name);

	mDeveloperTextView = (TextView) findViewById(R.id.dev_text);
	// Text blocks that have no text in the layout are hidden rather than left as blank space.
	if (mDeveloperTextView.getText().equals("")) {
	    mDeveloperTextView.setVisibility(View.GONE);
	}
	if (mAppDefTextView.getText().equals("")) {
	    mAppDefTextView.setVisibility(View.GONE);
	}
	// An empty disclaimer hides its title as well, so no bare heading remains.
	if (mDisclamerTextView.getText().equals("")) {
	    mDisclamerTextView.setVisibility(View.GONE);
	    mDisclamerTitleTextView.setVisibility(View.GONE);
	}
	initView();

    }

    /**
     * Left empty so this screen performs no notification count update.
     */
    @Override
    protected void updateNotificationCounter() {
    }

    /**
     * Hides the notification and home header views after the base creates them; the null checks
     * cover headers that lack either view.
     */
    @Override
    protected void initializeHeaderAndFooterButtons() {
	super.initializeHeaderAndFooterButtons();

	if (mNotificationsView != null) {
	    mNotificationsView.setVisibility(View.GONE);
	}
	if (mHomeView != null) {
	    mHomeView.setVisibility(View.GONE);
	}
    }

    public void initView() {
	SettingsManager settingsManager = MyServices2Controller.getInstance().getSettingsManager();
	mThemeManager.setTextViewStyle(mVersionTextView);
	mThemeManager.setTextViewStyle(mCopyRightTextView);
	mThemeManager.setTextViewStyle(mDisclamerTextView);
	mThemeManager.setTextViewStyle(mDisclamerTitleTextView);
	mThemeManager.setTextViewStyle(mAppDefTextView);
	mThemeManager.setTextViewStyle(mDeveloperTextView);
	mThemeManager.setTextViewStyle(mAppName, "screen_title", "screen_title");
	mThemeManager.setButtonStyle((Button) findViewById(R.id.check_for_updates));
	mThemeManager.applyThemeStyle("screen", findViewById(R.id.login_scroll_layout));
	try {
	    String app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	    // Appends to the label's existing text, e.g. label "Version", versionName "2.1", terminal
	    // "T1", service "S9" gives "Version 2.1-T1-S9".
	    mVersionTextView.setText(mVersionTextView.getText().toString() + " " + app_ver + "-" + settingsManager.getTerminalId() + "-" + settingsManager.getServiceId());
	    // The FLAG_DEBUGGABLE bit is set only for debuggable builds, and only then is the server
	    // URL shown in the build_value row.
	    boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    if (isDebuggable) {
		((TextView) findViewById(R.id.build_value)).setText(settingsManager.getServerURL());
		((TextView) findViewById(R.id.build_value)).setVisibility(View.VISIBLE);
	    }
	} catch (PackageManager.NameNotFoundException e) {
	    // Looking up this app's own package name is not expected to fail; if it does, the version
	    // and build rows keep their layout text.
	    e.printStackTrace();
	}
    }

    /**
     * Takes a View so it can serve as a click handler; it sends the app update revision, slider
     * links revision, configuration revision and web package version, with this activity as
     * listener for the callbacks below.
     */
    public void checkForUpdateOnClick(View v) {
	Log.i("Info", "checkForUpdateOnClick");
	mMyServicesManager.checkForUpdates(mLinkManager.getApplicationUpdateRevision(), String.valueOf(mLinkManager.getSliderLinksRevision()),
		String.valueOf(mConfigurationManager.getConfigurationRevision()), this,
		mMyServicesManager.getWebPackageVersion());
    }

    @Override
    public void requestWillStart(EMERequestMethodID methodID) {
	showDialog(LOADING_DIALOIG);
    }

    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
	super.requestCompleted(methodID, response, errorInfo);
	// The base handles the result first; the version info is then read from the manager rather
	// than from the response object.
	dismissDialog(LOADING_DIALOIG);
	VersionInfo versionInfo = mMyServicesManager.getVersionInfo();
	if (versionInfo != null) {
	    // Cases: promptUser true and not latest shows the new-version dialog; isLatest true shows
	    // the toast whatever promptUser is; promptUser false and not latest shows nothing.
	    if (versionInfo.promptUser() && !versionInfo.isLatest()) {
		showDialog(NEW_VERSION_DIALOG);
	    }
	    if (versionInfo.isLatest()) {
		Toast.makeText(this, getResources().getString(R.string.your_version_is_the_latest_version), Toast.LENGTH_LONG).show();
	    }
	}
    }

    /**
     * Empty, so tapping the header title does nothing on this screen.
     */
    @Override
    public void homeScreenTitle(View view) {
    }

    @Override
    protected void setHeaderNames() {
	setHeaderNames(getString(R.string.app_name), getString(R.string.about));
    }

    /**
     * This screen has no side menu.
     */
    @Override
    protected boolean shouldAddSideMenu() {
	return false;
    }

}

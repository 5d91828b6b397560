package com.selvetor.android.myservices2.tip.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.tip.manager.ITipManager;
import com.selvetor.android.myservices2.tip.model.ArchivedTip;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

/**
 * This {@link com.selvetor.android.myservices2.tip.view.ArchiveTipActivity} is responsible for showing tip archive's list 
 * provided by a {@link com.selvetor.android.myservices2.tip.view.ArchiveTipFragment}
 * 
 */
public class ArchiveTipActivity extends MyServices2BaseActivity {
	private ArchivedTip mArchivedTip;
	private ITipManager mTipManager;
	public static final String BUNDLE_TIPS_ARCHIVE_UPDATE_DURATION = "tipsArchiveUpdateDuration";
	private int mTipsArchiveUpdateDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags must be set before super.onCreate, which reads them.
		mRefreshEnabled = isRefreshEnable();
		mSearchEnabled = true;
		super.onCreate(savedInstanceState);
		// The update interval comes from the link content, not from the intent extra set by
		// getStartIntent. The cast fails if the link content is not a CustomContent.
		mTipsArchiveUpdateDuration = ((CustomContent) (mLink.getLinkContent()))
				.getUpdateInterval();
		mTipManager = MyServices2Controller.getInstance()
				.getMyServices2Manager();
		try {
			// The result may be null or out of date; fresh data arrives later through
			// requestCompleted with this activity as the listener.
			mArchivedTip = mTipManager.getArchivedTips(
					mTipsArchiveUpdateDuration, this, false);
		} catch (Exception ex) {
			Log.i("Info", "ArchiveTipActivity : onCreate");
			ex.printStackTrace();
			Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
		}
		// Runs even after a failure, so the fragment can be given a null archive.
		initView();
	}

	/**
	 * Enables the refresh item for this screen.
	 * 
	 * @return boolean value for enable/disable
	 */
	@Override
	public boolean isRefreshEnable() {
		return true;	
	}

	/**
	 * This method is responsible for setting the archive tip fragment view.
	 */
	private void initView() {
		mFragmentView = new ArchiveTipFragment();
		((ArchiveTipFragment) mFragmentView).setArchivedTip(mArchivedTip);
		addFragmentToView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * This method is overridden for updating data set of archived tips when new
	 * data are received.
	 * 
	 * @param requestId
	 *            The request ID which maps to the method called. The request ID
	 *            is used when receiving the response.
	 * @param response
	 *            The response object which is returned from the server. The
	 *            response is returned mapped to some predefined response
	 *            objects in Server Proxy.
	 * @param serverErrorInfo
	 *            The server error information. This is returned if there is
	 *            some error in the server.
	 */
	@Override
	public void requestCompleted(EMERequestMethodID requestId, Object response,
			EMEServerErrorInfo serverErrorInfo) {
		super.requestCompleted(requestId, response, serverErrorInfo);
		Log.i("Info", "requestCompleted");

		if (serverErrorInfo == null) {
			if (response == null) {
				// A null response with no error means the manager already holds the data, so it is
				// read from the manager's store.
				mArchivedTip = mTipManager.getArchivedTips();
			} else {
				mArchivedTip = (ArchivedTip) response;

			}
			// When no archive is available, the fragment keeps showing its previous data.
			if (mArchivedTip != null) {
				Log.i("Info", "mMyServices2Manager.getArchivedTip() != null");
				((ArchiveTipFragment) mFragmentView)
						.setArchivedTip(mArchivedTip);
				((ArchiveTipFragment) mFragmentView).notifyDataUpdated();
			}
		}
	}

	public static Intent getStartIntent(Activity currentActivity, int tipsArchiveUpdateDuration) {
		Intent intent = new Intent(currentActivity, ArchiveTipActivity.class);
		intent.putExtra(ArchiveTipActivity.BUNDLE_TIPS_ARCHIVE_UPDATE_DURATION, tipsArchiveUpdateDuration);
		return intent;
	}

	@Override
	public void refresh(View v) {
		super.refresh(v);
		try {
			// Passing true forces a new request. Errors are only logged, and the user sees no
			// message, unlike in onCreate.
			mArchivedTip = mTipManager.getArchivedTips(
					mTipsArchiveUpdateDuration, this, true);
		} catch (Exception ex) {
			Log.i("Info", "ArchiveTipActivity : refresh");
			ex.printStackTrace();
		}
	}
}

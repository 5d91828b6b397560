package com.selvetor.android.myservices2.core.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.WebPackage;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.filedownloader.EMEJobRequestUIListener;
import com.selvetor.android.serverproxy.filedownloader.EMEServerFileRequest;
import com.selvetor.android.serverproxy.filemanagement.FileReference;

import java.io.File;

/**
 * this is the base class for the activities which are part of the sequence of
 * the authentication flow, and each of them may do some action (like:
 * send verification code...etc).
 * it also implements EMEJobRequestUIListener to show the progress of the web package download
 */
public abstract class AuthenticationFlowBaseActivity extends MyServices2BaseActivity implements EMEJobRequestUIListener {
	protected int mCurrentFileindex;
	protected int mFilesCount;
	protected boolean mInSignupProcess;
	public static final String SIGN_UP_PROCESS_KEY = "signup_process";
	public static final int DOWNLOAD_PROGRESS_DIALOG_ID = 107;
	protected boolean retryDialogiShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mMyServicesManager = MyServices2Controller.getInstance().getMyServices2Manager();
		mInSignupProcess = getIntent().getBooleanExtra(SIGN_UP_PROCESS_KEY, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initializeHeaderAndFooterButtons() {
		super.initializeHeaderAndFooterButtons();
		if (mInSignupProcess) {
			if (mNotificationsView != null) {
				mNotificationsView.setVisibility(View.GONE);
			}
			if (mHomeView != null) {
				mHomeView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
		/* continue the flow once the locales or the profile were retrieved successfully */
		if (errorInfo == null
				&& (methodID == MyServices2MethodIds.GET_MY_LOCALES || methodID == MyServices2MethodIds.GET_MY_PROFILE)) {
			continueAuthenticationFlow(true);
		}
		super.requestCompleted(methodID, response, errorInfo);
	}

	/**
	 * this method will check if there is anything to force update, if so it will
	 * start the activity to do the update, otherwise it will download the
	 * web package updates if needed or complete the authentication and do
	 * the application startup.
	 * if forceUpdateData = true the force updates activity will be started to update the data
	 * @param forceUpdateData
	 */
	protected final void continueAuthenticationFlow(boolean forceUpdateData) {
		// The checks run in a fixed order: MSISDN verification first, then profile, then the end
		// of flow. Only the first matching step runs.
		if (mMyServicesManager.forceVerifyMSISDN()) {
			/*
			 * in case user didn't verify msisdn
			 */
			Intent intent = new Intent(AuthenticationFlowBaseActivity.this, ActivationActivity.class);
			startActivity(intent);
			// Finishing this activity takes it off the back stack, so the user cannot return to a
			// step already passed.
			finish();
		} else if (mMyServicesManager.forceUpdateProfile()) {
			/*
			 * in case that number was already verified and user need to update his profile
			 */
			Intent intent = new Intent(AuthenticationFlowBaseActivity.this, ProfileActivity.class);
			intent.putExtra(SIGN_UP_PROCESS_KEY, true);
			startActivity(intent);
			finish();
		} else if (((MyServices2ApplicationClass) getApplication()).shouldEndAuthenticationFlow(AuthenticationFlowBaseActivity.this)) {
			/*
			 * the last step of the flow is to check if there are
			 * force updates (data, application or theme)
			 */
			if (mMyServicesManager.forceCheckForUpdates() || mMyServicesManager.forceUpdateTheme() || forceUpdateData) {
				/*
				 * in this case there are force updates so we need to start
				 * force update activity to do mandatory updates
				 */
				Intent intent = new Intent(AuthenticationFlowBaseActivity.this, ForceUpdatesActivity.class);
				// ForceUpdatesActivity learns from this extra whether a data update is required.
				// Unlike the other branches, this activity is not finished.
				intent.putExtra("force-updates", forceUpdateData);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				/* before starting the application check for file update IDs */
				if (mMyServicesManager.shouldDownloadWebPackage()) {
					/* here we need to start download the web package updates */
					WebPackage webPackage = mMyServicesManager.getWebPackgesUpdate();
					startForegroundUpdate(webPackage);
				} else {
					/* if no files update is needed start the application */
					handleAuthenticationComplated();
				}
			}
		}
	}

	private void startForegroundUpdate(WebPackage webPackage) {
		/* start the update process */
		if (webPackage.getUpdates() == null || webPackage.getUpdates().isEmpty()) {
			return;
		}
		/* set listener for callbacks of the job */
		for (int i = 0; i < webPackage.getUpdates().size(); i++) {
			// Every file gets this activity as listener so per-file progress drives the dialog.
			webPackage.getUpdates().get(i).setFileUIListener(this);
		}
		/* start job */
		mController.getDownloadManager().downloadFiles(webPackage.getUpdates(), "webpackagejob", getFilesDir().getAbsoluteFile().getAbsolutePath() + File.separator + "webpackagejob", this);
	}

	/**
	 * this method will do the final handle for authentication and after that will start the program startup.
	 */
	protected void handleAuthenticationComplated() {
		// The broadcast is sent before startup and before the startup link opens.
		mMyServicesManager.sendAuthenticationChangeBroadcast(false, MyServices2CoreManager.AuthenticationState.AUTHENTICATION_STATE_SUCCESS_SAME_USER);
		/* do application startup */
		((MyServices2ApplicationClass) getApplication()).handleApplicationStartup();
		/* show the startup link for user to interact with */
		openStartUpLink(true);
	}

	@Override
	public void startJob(String jobID, int numberOfFiles, long totalFilesSize) {
		mFilesCount = numberOfFiles;
		showDialog(DOWNLOAD_PROGRESS_DIALOG_ID);
	}

	@Override
	public void processingJob(String jobID, int numberOfFiles) {
		// The counter starts again at 0 for the processing phase, and the bar's max becomes the
		// file count, not 100.
		mCurrentFileindex = 0;
		mTotalDownloadTextView.setText(getString(R.string.prossessing_data));
		mTotalDownloadProgressBar.setProgress(mCurrentFileindex);
		mTotalDownloadProgressBar.setMax(numberOfFiles);
		mCurrentFile.setText(mCurrentFileindex + "/" + mFilesCount);
		mTotalDownloadTextView.invalidate();
		mCurrentFile.invalidate();
	}

	@Override
	public void jobFinished(String jobID, EMEServerErrorInfo error) {
		dismissDialog(DOWNLOAD_PROGRESS_DIALOG_ID);
		if (error == null) {
			/* we should save the version */
			mController.getMyServices2Manager().updateWebPackageVersion();

		} else {
			Toast.makeText(this, getString(R.string.unable_to_update), Toast.LENGTH_LONG).show();
		}
		// Startup goes ahead even when the download failed; only the web package version save is
		// skipped.
		handleAuthenticationComplated();
	}

	@Override
	public void requestStartDownload(FileReference fileReference, long totalBytes) {
		// Each download raises the index by one, and the bar resets to 0 as the percentage for the
		// new file.
		mCurrentFileindex++;
		mCurrentFile.setVisibility(View.VISIBLE);
		mCurrentFile.setText(mCurrentFileindex + "/" + mFilesCount);
		mCurrentFile.invalidate();
		mTotalDownloadProgressBar.setProgress(0);
	}

	@Override
	public void requestUpdateFile(FileReference fileReference, long availableBytes, long totalBytes) {
		// Shows percent of the current file, for example 512 of 2048 bytes gives 25. A totalBytes
		// of 0 makes the division NaN or infinite, and the int cast turns that into 0 or
		// Integer.MAX_VALUE.
		mTotalDownloadProgressBar.setProgress((int) ((double) availableBytes / (double) totalBytes * 100));
	}

	@Override
	public void requestFinishedDownload(final EMEServerFileRequest fileRequest, String filePath) {
		if (fileRequest.getErrorInfo() == null) {
			mTotalDownloadProgressBar.setProgress(100);
		} else {
			// retryDialogiShown stops further failures from stacking extra retry dialogs; either
			// button clears it.
			if (!retryDialogiShown) {
				MyServices2Utils.getAlertDialog(this, getString(R.string.download_failed), getString(R.string.do_you_want_retry), getString(R.string.retry), getString(R.string.cancel_btn), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// *** retry
						mCurrentFileindex = fileRequest.getFileIndexInJob();
						mController.getDownloadManager().resumeCurrentRequest(fileRequest);
						retryDialogiShown = false;
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// **** cancel
						mController.getDownloadManager().terminateCurrentJob(fileRequest.getJobId(), fileRequest.getErrorInfo());
						retryDialogiShown = false;
					}
				}).show();
				retryDialogiShown = true;
			}
		}
	}

	@Override
	public void fileStartProcessing(FileReference fileReference) {
		mCurrentFileindex++;
		// The index wraps to 0 once it would pass the file count.
		if (mCurrentFileindex > mFilesCount) {
			mCurrentFileindex = 0;
		}
		mCurrentFile.setText(mCurrentFileindex + "/" + mFilesCount);
		mCurrentFile.invalidate();
	}

	@Override
	public void fileProcessingFinished(FileReference fileReference, EMEServerErrorInfo errorInfo) {
		mTotalDownloadProgressBar.setProgress(mCurrentFileindex);
	}

	protected TextView mCurrentFile, mTotalDownloadTextView;
	protected ProgressBar mTotalDownloadProgressBar;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DOWNLOAD_PROGRESS_DIALOG_ID) {
			ThemeManager mThemeManager = MyServices2Controller.getInstance().getThemeManager();
			View authenticationProgressSaveDialog = getLayoutInflater().inflate(R.layout.web_package_progress_download_dialog_layout, null);
			mTotalDownloadTextView = (TextView) authenticationProgressSaveDialog.findViewById(R.id.total_download_text_view);

			mTotalDownloadProgressBar = (ProgressBar) authenticationProgressSaveDialog.findViewById(R.id.total_download_progress_bar);

			mTotalDownloadProgressBar.setProgress(0);
			mTotalDownloadProgressBar.setIndeterminate(false);
			// *** set minimum width
			authenticationProgressSaveDialog.setMinimumWidth((int) (getWindow().getDecorView().getWidth() * 0.8f));

			// *** set minimum height
			authenticationProgressSaveDialog.setMinimumHeight((int) (getWindow().getDecorView().getHeight() * 0.2f));

			StyleTheme authAlertTheme = mThemeManager.getDefaultAlertDialogTheme();
			Dialog d = new Dialog(this);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(authenticationProgressSaveDialog);
			// The dialog cannot be cancelled, so it only closes through dismissDialog in
			// jobFinished.
			d.setCancelable(false);
			// **** apply the alert dialog theme background
			if (authAlertTheme != null) {
				Drawable backgroundDrawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(authAlertTheme.getBackgroundCode());
				if (backgroundDrawable != null) {
					d.getWindow().setBackgroundDrawable(backgroundDrawable);

				}
			}

			mCurrentFile = (TextView) authenticationProgressSaveDialog.findViewById(R.id.current_files_text_view);
			// This shows the counts held when the dialog is built, which are 0 if no job has
			// started.
			mCurrentFile.setText(mCurrentFileindex + "/" + mFilesCount);

			mThemeManager.setAlertViewTextViewStyle(mTotalDownloadTextView);
			mThemeManager.setAlertViewTextViewStyle(mCurrentFile);

			return d;
		}
		return super.onCreateDialog(id);
	};
}

package com.selvetor.android.myservices2.share.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.SettingsManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingConfiguration;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.myservices2.share.view.SharingActivity;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.ArrayList;

/**
 * Class used to manager Sharing Action requests
 * */
public class SharingManager {

	private FBSharingManager mFBSharingManager;
	
	private SMSSharingManager mSMSSharingManager;

	public Activity getActivity() {
		return mActivity;
	}


	private TwitterSharingManager mTwitterSharingManager;

	private Activity mActivity;
	
	
	private ProgressDialog mProgressDialog;
	
	private Bundle mFacebookParameters;
	
	private String mTwitterMessage;
	
	private ArrayList<SharingMethod> mSharingMethodes;
	
	private EMEGATracker mTracker; 
	
	
	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public TwitterSharingManager getTwitterSharingManager() {
		return mTwitterSharingManager;
	}


	/**
	 * Open an action dialog with the sharing options supported by the
	 * application
	 * 
	 * @param sharableItem
	 *            object value that represents the data to be shared
	 * @param activity
	 *            the current calling activity that will be used for controling
	 *            the activity life cycle
	 */
	public void sharingOptions(SharableItem sharableItem, Activity activity) {

			mActivity = activity;
			SharingConfiguration sharingConfiguration = MyServices2Controller.getInstance().getConfigurationManager().getApplicationConfiguration().getSharingConfiguration();
			
			if(sharingConfiguration != null){
				mSharingMethodes = sharingConfiguration.getSharingMethods();
			}
			
			// mSharingMethodes keeps its previous value when the configuration is null, so an
			// earlier call's methods may still be used here; an empty list does nothing at all.
			if(mSharingMethodes != null){
				// A single configured method that is DEVICE skips the chooser screen and goes
				// straight to the system share sheet; any other single method, or several, still
				// opens SharingActivity.
				if(mSharingMethodes.size() == 1 && mSharingMethodes.get(0).getMethod() == SharingMethod.SharingMethodEnum.DEVICE){
					handleSelectSharingOption(sharableItem, mSharingMethodes.get(0).getMethod(),activity,false);
				}else{
					if(mSharingMethodes.size() > 0){
						Intent intent = SharingActivity.getStartIntent(sharableItem, mActivity);
						mActivity.startActivity(intent);					
					}
				}
			}

	}


	/**
	 * Handle the single call for a selected sharing option
	 * @param sharableItem
	 *            object value that represents the data to be shared
	 * @param shareOption
	 *            the selected sharing option to execute the share action
	 * @param activity
	 *            the current calling activity that will be used for controling
	 *            the activity life cycle
	 * @param destroyCurrentActivity
	 * 			  whether the sharing activity will be destroyed
	 */
	public void handleSelectSharingOption(SharableItem sharableItem,
			SharingMethod.SharingMethodEnum shareOption, Activity activity, boolean destroyCurrentActivity) {

		mTracker = MyServices2Controller.getInstance().getEMEGATracker();
		
		SharingContent sharingContent = sharableItem
				.getSharableContent(shareOption);
		
		// The cast assumes mActivity is a MyServices2BaseActivity, and it reads the field, not the
		// activity parameter, so mActivity must already be set (sharingOptions sets it) before
		// this is called.
		LinkEntity linkEntity  = ((MyServices2BaseActivity)mActivity).getLink();
		
		if (sharingContent != null) {
		
			switch (shareOption) {
			
			case SMS:
				shareWithSMS(sharingContent);
				if (mTracker != null && linkEntity != null) {
					mTracker.trackSocailNetworkAction(activity.getResources().getString(R.string.ga_sms), 
							activity.getResources().getString(R.string.ga_share), 
							String.format("%s - %s", linkEntity.getId(), linkEntity.getDisplayName(true)));
				}
				break;
			case EMAIL:
				shareWithEmail(sharingContent);
				
				if (mTracker != null && linkEntity != null) {
					mTracker.trackSocailNetworkAction(activity.getResources().getString(R.string.ga_email), 
							activity.getResources().getString(R.string.ga_share), 
							String.format("%s - %s", linkEntity.getId(), linkEntity.getDisplayName(true)));
				}
				break;
			case FACEBOOK:
				// A blank or whitespace-only link falls back to posting the body as a plain
				// message, and that path is told to ask for confirmation.
				if(sharingContent.getLink()!= null && sharingContent.getLink().trim().length() != 0){
					shareOnFB(sharingContent.getTitle(), sharingContent.getLink(), sharingContent.getBody(),activity);
				}else{
					shareOnFB(sharingContent.getBody(),mActivity,true);
				}
								
				if (mTracker != null && linkEntity != null) {
					mTracker.trackSocailNetworkAction(activity.getResources().getString(R.string.ga_facebook), 
							activity.getResources().getString(R.string.ga_share), 
							String.format("%s - %s", linkEntity.getId(), linkEntity.getDisplayName(true)));
				}
				
				break;
			case TWITTER:
				// getBody() must not be null here; only the SMS path guards it with
				// String.valueOf.
				tweet(sharingContent.getBody().toString(), mActivity);
												
				if (mTracker != null && linkEntity != null) {
					mTracker.trackSocailNetworkAction(activity.getResources().getString(R.string.ga_twitter), 
							activity.getResources().getString(R.string.ga_tweet), 
							String.format("%s - %s", linkEntity.getId(), linkEntity.getDisplayName(true)));
				}				
				
				break;
			// Device sharing records no analytics event, unlike the other methods.
			case DEVICE:	
				openDeviceSharingOptions(sharableItem,mActivity);
				break;
			}
		}else{
			Toast noContentToShare = Toast.makeText(mActivity, MyServices2Controller
					.getInstance().getApplicationContext()
					.getString(R.string.no_content_to_share), Toast.LENGTH_SHORT);
			noContentToShare.show();
		}
		
	}

	/**
	 * Open the device sharing options
	 */
	public void openDeviceSharingOptions(SharableItem sharableItem, Activity activity) {
		
		// Device sharing reuses the EMAIL content rather than content for DEVICE, so the subject
		// and text come from the email variant; the DEVICE content is used when there is no email content.
		SharingContent sharingContent = sharableItem
				.getSharableContent(SharingMethod.SharingMethodEnum.EMAIL);
		if (sharingContent == null) {
			sharingContent = sharableItem
					.getSharableContent(SharingMethod.SharingMethodEnum.DEVICE);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		// Clears the chooser and its target from the task when the task is reset from the
		// launcher, so returning to the app lands on the app's own screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		intent.putExtra(Intent.EXTRA_SUBJECT, sharingContent.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, sharingContent.getBody());

		activity.startActivity(Intent.createChooser(intent, MyServices2Controller
				.getInstance().getApplicationContext()
				.getString(R.string.choose_sharing_method)));
		
	}

	/**
	 * Share the passed string message on twitter
	 * 
	 * @param message
	 *            the string value to be sent to twitter
	 * @param activity
	 *            the current activity that will handle the call lifecyle
	 */
	public void tweet(String message, Activity activity) {
		// Without connectivity a toast is shown and no state changes, so a previous message and
		// manager stay in place.
		if (checkNetworkConnectivity(activity)) {
			mActivity = activity;
			mTwitterMessage = message;
			// A new manager is built per tweet and held in the field so the confirmation callback
			// and getTwitterSharingManager can reach it later.
			mTwitterSharingManager = new TwitterSharingManager(activity);
			SharingWrapper wrapper = new SharingWrapper() {

				@Override
				public void share() {
					shareOnTwitter();
				}
			};

			showAlert(mActivity.getResources().getString(
					R.string.twitter_sharing_confirmation_message),
					mActivity.getResources().getString(
							R.string.sharing_message), wrapper);

		}
	}

	/**
	 * Show the progress dialog for twitter sharing
	 */
	public void showTwitterProgressDialog(){
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage(mActivity.getResources().getString(
				R.string.updating_twitter_prograss_bar_message));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * Share the stored twitter message, with the application signature
	 * appended, on twitter
	 */
	private void shareOnTwitter() {
		// Appends to the stored field itself, so running this twice for the same tweet would
		// append the signature twice.
		mTwitterMessage += "\n\n"
				+ MyServices2Controller.getInstance().getApplicationContext()
						.getString(R.string.app_sms_signature);
		mTwitterSharingManager.tweet(mTwitterMessage);
	}

	/**
	 * Share the passed string message on facebook
	 * 
	 * @param message
	 *            the string value to be sent to facebook
	 * @param activity
	 *            the current activity that will handle the call status
	 * @param showConfirmDialog
	 *            whether show the confirmation dialog or not
	 */
	public void shareOnFB(String message, Activity activity, boolean showConfirmDialog) {
		
		SettingsManager settingsManager = MyServices2Controller.getInstance()
				.getSettingsManager();

		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();
		
		// The signature and download URL are appended before the connectivity check, so the text
		// is built even when nothing is sent.
		StringBuilder desc = new StringBuilder(message);
		desc.append("\n\n").append(context.getResources()
				.getString(R.string.app_facebook_signature)).append("\n").append(settingsManager.getDownloadURL());
		
		if (checkNetworkConnectivity(activity)) {
			mActivity = activity;
			mFBSharingManager = new FBSharingManager(activity);
			
			mFacebookParameters = new Bundle();
			// This path posts only a "message" key, while the link overload posts "name", "link"
			// and "description" instead.
			mFacebookParameters.putString("message", desc.toString());
			
			// With false the post goes out at once with no chance to cancel.
			if(showConfirmDialog){
				SharingWrapper wrapper = new SharingWrapper() {
					@Override
					public void share() {			
						shareOnFacebook();
					}
				};
				
				showAlert(mActivity.getResources().getString(
						R.string.facebook_sharing_confirmation_message),
						mActivity.getResources().getString(
								R.string.sharing_message), wrapper);
			}else{
				shareOnFacebook();
			}
		}
	}

	/**
	 * Share the passed link on facebook after a confirmation dialog
	 * 
	 * @param name
	 *            the name of the shared link
	 * @param link
	 *            the link to be shared
	 * @param description
	 *            the description of the shared link
	 * @param activity
	 *            the current activity that will handle the call status
	 */
	public void shareOnFB(String name, String link, String description, Activity activity) {


		if (checkNetworkConnectivity(activity)) {

			mActivity = activity;
			mFBSharingManager = new FBSharingManager(activity);

			mFacebookParameters = new Bundle();
			mFacebookParameters.putString("name", name);
			mFacebookParameters.putString("link", link);
			mFacebookParameters.putString("description", description );

			SharingWrapper wrapper = new SharingWrapper() {
				@Override
				public void share() {			
					shareOnFacebook();
				}
			};


			showAlert(mActivity.getResources().getString(
					R.string.facebook_sharing_confirmation_message),
					mActivity.getResources().getString(
							R.string.sharing_message), wrapper);


		}
	}


	/**
	 * Call Facebook share method for sending request
	 */
	private void shareOnFacebook() {
		// The dialog is not cancelable, so it stays until removeProgressBar runs, which onComplate
		// does on the UI thread.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog
				.setMessage(mActivity
						.getResources()
						.getString(R.string.updating_facebook_prograss_bar_message));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		mFBSharingManager.shareOnFB(mFacebookParameters);

	}

	/**
	 * Share the passed information using SMS message
	 * 
	 * @param sharingContent
	 *            the sharable string information that needs to be shared
	 */
	public void shareWithSMS(SharingContent sharingContent) {
		// String.valueOf turns a null body into the text "null" instead of failing.
		StringBuilder builder = new StringBuilder(String.valueOf(sharingContent.getBody()));

		builder.append("\n").append(
				MyServices2Controller.getInstance().getApplicationContext()
						.getString(R.string.app_sms_signature));

		// The "<br/>" tags are replaced after the signature is appended, so tags in the signature
		// become newlines too.
		String smsBody = builder.toString().replace("<br/>", "\n");
		mSMSSharingManager = new SMSSharingManager(mActivity);
		// An empty recipient leaves the number for the user to fill in.
		mSMSSharingManager.sendSMS("", smsBody);
	}

	/**
	 * Share the passed sharingContent information using Email
	 * 
	 * @param sharingContent
	 *            the sharable string information that needs to be shared
	 */
	public void shareWithEmail(SharingContent sharingContent) {

		SettingsManager settingsManager = MyServices2Controller.getInstance()
				.getSettingsManager();

		String mailBody = sharingContent.getBody();

		// Strips opening and closing img tags, with or without attributes, since images are not
		// sent; for example "a<img src='x'/>b" becomes "ab".
		mailBody = mailBody.replaceAll("[<](/)?img[^>]*[>]","");
		mailBody += "<br/><br/>"
				+ MyServices2Controller.getInstance().getApplicationContext()
						.getString(R.string.app_mail_signature) + "<br/>"
				+ settingsManager.getDownloadURL();

		// Newlines become "<br/>" after the signature is added, so the body and the signature end
		// up in the same HTML form. Example: "hi\nthere" becomes "hi<br/>there".
		mailBody = mailBody.replace("\n", "<br/>");

		MyServices2Utils.sendEmail(null, sharingContent.getTitle(), mailBody,
				mActivity);
	}


	/**
	 * On complete handling method for displaying alert message
	 * @param outputString
	 *            the message to display
	 */
	public void onComplate(final String outputString) {

		// May be called from a background thread when a share finishes, so all dialog work is
		// posted to the UI thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Dismisses the share progress dialog before showing the result, so the two are
				// never shown together.
				removeProgressBar();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mActivity);

				builder.setMessage(outputString);

				String title = mActivity.getResources().getString(
						R.string.app_name);

				builder.setTitle(title);

				String okString = mActivity.getResources().getString(
						R.string.ok_btn);

				builder.setPositiveButton(okString,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});

	}

	// Show sharing confirmation alert
	private void showAlert(String confirmSharingMessage, String sharingMessage,
			final SharingWrapper sharingWrapper) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(confirmSharingMessage);

		String title = mActivity.getResources().getString(R.string.app_name);

		builder.setTitle(title);

		builder.setPositiveButton(sharingMessage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed before sharing so the progress dialog shown by the share
				// replaces it; cancel just closes it and nothing is sent.
				sharingWrapper.share();
			}

		});
		builder.setNegativeButton(
				mActivity.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Check device network Connectivity, showing a toast when unavailable
	 * @param activity
	 *            the activity used to query the connectivity service
	 * @return whether the network is available and connected
	 */
	private static boolean checkNetworkConnectivity(Activity activity) {
		// A null activity counts as offline and shows no toast, because there is no context to
		// show it with.
		if (activity != null) {
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connManager.getActiveNetworkInfo();
			boolean connected = false;
			if (network != null) {
				// Both flags must hold; an available network that is not yet connected still
				// counts as offline.
				connected = (network.isAvailable() && network.isConnected());
			}

			if (!connected) {

				Toast.makeText(activity,
						activity.getString(R.string.network_unavailable),
						Toast.LENGTH_LONG).show();

			}
			return connected;
		}
		return false;

	}

	/**
	 * remove progress bar
	 */
	public void removeProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so a second call does nothing and a later share makes its own dialog.
			mProgressDialog = null;
		}
	}
}

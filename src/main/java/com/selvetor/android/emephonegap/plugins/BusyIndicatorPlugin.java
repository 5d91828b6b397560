/*
 * Shows and hides a single modal progress dialog for JavaScript, always on the UI thread. The show
 * action's callback is kept and succeeds only if the user cancels the dialog; hide dismisses it
 * and drops the callback without a reply. A non-null mProgressDialog marks a dialog on screen, and
 * showLoading, hideLoading and onCancel keep that field and the callback in step.
 */
package com.selvetor.android.emephonegap.plugins;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusyIndicatorPlugin extends EMECordovaPlugin implements
		DialogInterface.OnCancelListener {

	private static final String ACTION_HIDE_LOADING = "hideLoading";
	private static final String ACTION_SHOW_LOAGING = "showLoading";
	
	private static final String SHOW_LOADING_MESSAGE="message";
	private static final String SHOW_LOADING_CANCELABLE="isCancelable";
	
	private Dialog mProgressDialog;
	private CallbackContext mCancelCallbackContext;
	
	public void initialize(CordovaInterface cordova,CordovaWebView webView) {
		super.initialize(cordova,webView);
		try {
			// Calls hideLoading so the plugin starts with no dialog and no stored callback.
			this.hideLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean execute(String action, final JSONArray rawArgs,final CallbackContext callbackContext)
			throws JSONException {
		boolean valid = false;
		if (ACTION_SHOW_LOAGING.equals(action)) {
			// Argument 0 is a JSON string holding message and isCancelable; a missing field throws
			// JSONException before anything is shown.
			JSONObject jsonObject=new JSONObject(rawArgs.getString(0));
			final String loadingMessage=(jsonObject.getString(SHOW_LOADING_MESSAGE));
			final boolean cancelable=jsonObject.getBoolean(SHOW_LOADING_CANCELABLE);
			
			if(!cordova.getActivity().isFinishing()){
				valid = true;
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showLoading(loadingMessage,cancelable,callbackContext);
					}
				});
			}
		} else {
			if (ACTION_HIDE_LOADING.equals(action)) {

				if(!cordova.getActivity().isFinishing()){
					valid = true;
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							hideLoading();
						}
					});
				}
			}
		}
		return valid;
	}

	private boolean showLoading(String loadingMessage, boolean cancelable,CallbackContext cancelableCallback) {
		// A second show while one dialog is up is ignored, and its callback is never stored or
		// answered.
		if (mProgressDialog == null) {
			mCancelCallbackContext=cancelableCallback;
			mProgressDialog=this.createProgressDialog(loadingMessage);
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.setOnCancelListener(this);
			mProgressDialog.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Protected so a subclass can supply a different dialog; the caller then sets cancelability
	 * and the cancel listener on whatever is returned.
	 */
	protected Dialog createProgressDialog(String loadingMessage) {
		ProgressDialog progressDialog = new ProgressDialog(cordova.getActivity());
		progressDialog.setMessage(loadingMessage);
		return progressDialog;
	}

	private void hideLoading(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mCancelCallbackContext=null;
		mProgressDialog = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mCancelCallbackContext!=null){
			mCancelCallbackContext.success();
		}
		// The dialog dismisses itself on cancel, so only the references are cleared, letting the
		// next show create a fresh one.
		mCancelCallbackContext=null;
		mProgressDialog=null;
	}
}

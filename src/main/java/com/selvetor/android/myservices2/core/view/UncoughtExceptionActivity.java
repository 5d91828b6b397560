/*
 * Shows a non-cancelable error dialog built from a message and a serialized Throwable read from
 * the intent. The details button swaps the message for the stack trace. OK sends a local
 * force-close broadcast, starts MainActivity with clear-top and finishes; back press is ignored,
 * so OK is the only way out.
 */
package com.selvetor.android.myservices2.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class UncoughtExceptionActivity extends Activity{

	private static final int ERROR_DIALOG = 0; 
	private Dialog alertDialog;
	private String mErrorMessage;  
	private Throwable mThrowable;
	/**
	 * Extra keys the launching code must use for the message and the Throwable.
	 */
	public static final String ERROR_MESSAGE = "error";
	public static final String ERROR_EXCEPTION = "exception";
	private TextView errorMessageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mErrorMessage = getIntent().getStringExtra(ERROR_MESSAGE);
		// Null when the extra is absent, and getDetailsError then falls back to the general
		// message.
		mThrowable = (Throwable) getIntent().getSerializableExtra(ERROR_EXCEPTION);
		showDialog(ERROR_DIALOG);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
	    case ERROR_DIALOG:
			
			alertDialog = new Dialog(this);
			// Together with the empty onBackPressed, this keeps the dialog up until OK is pressed.
			alertDialog.setCancelable(false);
			alertDialog.setContentView(R.layout.error_handler_dialog);
			errorMessageView = (TextView) alertDialog.findViewById(R.id.error_message_view);
			// Clearing the ellipsize setting lets a long stack trace show in full instead of being
			// cut off.
			errorMessageView.setEllipsize(null);
			
			// A null or empty message falls back to the general error text.
			if (mErrorMessage != null && !mErrorMessage.equals("")) {
				errorMessageView.setText(mErrorMessage);
			} else {
				errorMessageView.setText(getString(R.string.error_general_message));
			}
			
			final Button detailsButton = (Button) alertDialog.findViewById(R.id.error_details_button);
			detailsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					errorMessageView.setText(getDetailsError());
					// The button is hidden after one use, since the trace is already showing.
					detailsButton.setVisibility(View.GONE);
				}
			});
			
			Button ok_button = (Button) alertDialog.findViewById(R.id.error_ok_button);
			ok_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					// A local broadcast reaches only receivers registered with
					// LocalBroadcastManager in this app's process.
					LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(new Intent("com.selvetor.android.myservices2.FORCE_CLOSE"));
					
					Intent intent = new Intent(UncoughtExceptionActivity.this, MainActivity.class);
					// With CLEAR_TOP, if MainActivity is already in the task, the activities above
					// it are removed.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					finish();
				}
			});
			
			Button close_button = (Button) alertDialog.findViewById(R.id.error_close_button);
			// The close button from the shared layout is hidden, leaving OK as the only exit.
			close_button.setVisibility(View.GONE);
			
			break;
		}
		
		// For any other id, while the field is still null, the base class builds the dialog.
		if (alertDialog == null) {
			alertDialog = super.onCreateDialog(id);
		}
		
		return alertDialog;
	}
	
	@Override
	public void onBackPressed() {
		//DO NOTHING TO PREVENT REMOVING THE DIALOG
	}	
	
	private String getDetailsError() {
		String message = "";
		if (mThrowable != null) {
		
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			// printStackTrace writes the whole trace, including causes, into the StringWriter as
			// text.
			mThrowable.printStackTrace(printWriter);
			
			message = result.toString();
		} else {
			message = getString(R.string.error_general_message);
		}
		
		return message;
	}
}

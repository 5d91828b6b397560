/*
 * Hosts only an alert dialog for one serialized NotificationMessage passed in the intent. Without
 * the extra the activity finishes at once. Otherwise it shows the title, falling back to a generic
 * string, and the body, with a View button handing the message to NotificationMessageActivity. Any
 * dismissal of the dialog ends the activity.
 */
package com.selvetor.android.myservices2.notifications.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;

/**
 * Popup for a notification message pushed while the application is in the foreground (the
 * message comes in the "pushed_msg" extra): it shows the message title and body, and "View"
 * opens the message (or its chat conversation). The popup closes with its dialog.
 */
public class HandleNotificationDialogActivity extends Activity {

	private static final String PUSHED_MESSAGE = "pushed_msg";

	private NotificationMessage mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessage = (NotificationMessage) getIntent().getSerializableExtra(PUSHED_MESSAGE);
		// Without a message there is nothing to show, so the activity closes before any dialog is
		// built.
		if (mMessage == null) {
			finish();
			return;
		}

		// A message without a title, or with a null title value, gets the generic notification
		// title.
		String title = (mMessage.getTitle() != null && mMessage.getTitle().getValue() != null) ? mMessage.getTitle()
				.getValue() : getString(R.string.notification_message);
		String body = (mMessage.getBody() != null) ? mMessage.getBody().getValue() : null;

		Dialog dialog = MyServices2Utils.getAlertDialog(this, title, body, getString(R.string.view),
				getString(R.string.cancel_btn), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NotificationMessageActivity.openNotificationMessage(HandleNotificationDialogActivity.this,
								mMessage, null);
					}
				}, null);
		// The activity exists only to hold the dialog, so it finishes whenever the dialog goes
		// away, whichever button was used.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();
			}
		});
		dialog.show();
	}
}

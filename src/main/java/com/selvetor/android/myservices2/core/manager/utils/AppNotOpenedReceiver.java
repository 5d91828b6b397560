/*
 * Answers two broadcasts: after the phone boots it asks the application class to set the reminder
 * alarm again, and for any other action it posts the reminder notification that opens
 * MainActivity.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.view.MainActivity;
import com.selvetor.android.utils.ui.UIHelper;

/**
 * The "app not opened" reminder: the alarm that {@link MyServices2ApplicationClass} sets for
 * &lt;package&gt;.HANDLE_APP_NOT_OPENED_ACTION posts a status bar notification whose tap opens the
 * application, and after a reboot the alarm is set again through
 * {@link MyServices2ApplicationClass#onBootCompleted()}.
 */
public class AppNotOpenedReceiver extends BroadcastReceiver {

	/**
	 * Fixed notification id, so a later reminder replaces the previous one.
	 */
	private static final int APP_NOT_OPENED_NOTIFICATION_ID = 2700;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A boot only reschedules and returns, so no reminder is posted right at startup.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			((MyServices2ApplicationClass) context.getApplicationContext()).onBootCompleted();
			return;
		}
		// The request code equals the notification id and FLAG_UPDATE_CURRENT reuses the same
		// PendingIntent each time; newer Android releases require the mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, APP_NOT_OPENED_NOTIFICATION_ID,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		UIHelper.addNotificationToStatusBar(context, context.getString(R.string.app_name),
				context.getString(R.string.app_not_opened_message), pendingIntent, null, APP_NOT_OPENED_NOTIFICATION_ID,
				R.drawable.icon);
	}
}

/*
 * Receives a broadcast and posts a status-bar notification with the app icon. The notification's
 * title is the app name and its text is the birthday message.
 */
package veltetec.eoutreach.birthdaywishes;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvetor.android.utils.ui.UIHelper;

import veltetec.eoutreach.R;

public class BithdayWishesBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String notificationTitle = context.getString(R.string.app_name);
		String notificationMessage = context.getString(R.string.birthday_message);
		Intent intentBirthdayNotification =  new Intent();
		// Wraps an empty Intent with no action or target, and FLAG_ONE_SHOT lets it be sent only
		// once.
		PendingIntent pendingIntent =  PendingIntent.getBroadcast(context, 0, intentBirthdayNotification, PendingIntent.FLAG_ONE_SHOT);
		UIHelper.addNotificationToStatusBar(context, notificationTitle,	notificationMessage, pendingIntent, null, 0,R.drawable.icon);
	}
}

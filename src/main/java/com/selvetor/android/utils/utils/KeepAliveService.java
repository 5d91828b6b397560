/*
 * Runs as a started foreground service whose notification is built from the extras of its start
 * intent each time it is started, so a new start with other extras replaces the text under the
 * same notification id. It is never bound; onBind gives null. A tap on the notification sends a
 * broadcast whose action ApplicationUtils gives, not an activity.
 */
package com.selvetor.android.utils.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the application process alive while {@link ApplicationUtils#forceKeepAppAlive} is in
 * force: it runs in the foreground with a status bar notification built from the extras of its
 * start intent ("ticker", "subtext", "small_icon", "content_title", "content_text"). Tapping the
 * notification sends the broadcast "&lt;package&gt;.KEEP_ALIVE_NOTIFICATION_ACTION" that
 * ApplicationUtils listens for. {@link ApplicationUtils#disableForceKeepAppAlive} stops it.
 */
public class KeepAliveService extends Service {

	/** Id of the foreground notification. */
	private static final int KEEP_ALIVE_NOTIFICATION_ID = 0x4b41;

	/** Appended to the package name to give the id of the notification channel. */
	private static final String KEEP_ALIVE_CHANNEL_SUFFIX = ".keep_alive";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification text comes from the intent's extras, so nothing is built without an
		// intent.
		if (intent != null) {
			startForeground(KEEP_ALIVE_NOTIFICATION_ID, createNotification(intent));
		}
		// Not restarted by the system: the keep-alive only matters while the application runs.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// true also removes the notification when the service stops.
		stopForeground(true);
		super.onDestroy();
	}

	private Notification createNotification(Intent intent) {
		Intent pressedIntent = new Intent(ApplicationUtils.getKeepAliveNotificationAction(getApplicationContext()));
		// FLAG_UPDATE_CURRENT keeps one pending broadcast for request code 0; FLAG_IMMUTABLE
		// exists only from API 23, so it is added only there.
		int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pressedPendingIntent = PendingIntent.getBroadcast(this, 0, pressedIntent, pendingIntentFlags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// From API 26 a notification needs a channel; it is created once, named after the
			// application's label, at low importance so it makes no sound.
			String channelId = getPackageName() + KEEP_ALIVE_CHANNEL_SUFFIX;
			if (notificationManager.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, getApplicationInfo().loadLabel(
						getPackageManager()), NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(channel);
			}
			builder = new Notification.Builder(this, channelId);
		} else {
			builder = new Notification.Builder(this);
		}

		// small_icon is a drawable resource id, with the application's icon when absent; ongoing
		// keeps the user from swiping the notification away while the service runs.
		builder.setTicker(intent.getStringExtra("ticker"))
				.setSubText(intent.getStringExtra("subtext"))
				.setSmallIcon(intent.getIntExtra("small_icon", getApplicationInfo().icon))
				.setContentTitle(intent.getStringExtra("content_title"))
				.setContentText(intent.getStringExtra("content_text"))
				.setContentIntent(pressedPendingIntent)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis());
		return builder.build();
	}
}

/*
 * Groups static helpers that post a status bar notification, round a bitmap's corners and end the
 * app's own process. They keep no state. On Android O and later, the notification helper creates
 * the app's single notification channel on first use.
 */
package com.selvetor.android.utils.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Process;

/**
 * Helpers for the status bar, bitmaps and the application process.
 */
public class UIHelper
{
	/**
	 * Appended to the package name to give the id of the channel that the status bar
	 * notifications use.
	 */
	private static final String NOTIFICATION_CHANNEL_SUFFIX = ".notifications";

	/**
	 * Shows a notification in the status bar. A notification with the same id replaces the one
	 * shown before; tapping it sends the pending intent and removes it.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title, also shown as ticker
	 * @param text
	 *            the text under the title
	 * @param pendingIntent
	 *            sent when the notification is tapped
	 * @param largeIcon
	 *            picture shown beside the text, or null for none
	 * @param notificationId
	 *            id of the notification
	 * @param iconResource
	 *            the small icon
	 */
	public static void addNotificationToStatusBar(Context context, String title, String text,
			PendingIntent pendingIntent, Bitmap largeIcon, int notificationId, int iconResource)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// One channel serves the whole app. It is named after the app label and created only
			// when the system does not have it yet; later calls reuse it, so any settings the user
			// changed on it stay.
			String channelId = context.getPackageName() + NOTIFICATION_CHANNEL_SUFFIX;
			if (notificationManager.getNotificationChannel(channelId) == null)
			{
				NotificationChannel channel = new NotificationChannel(channelId, context.getApplicationInfo()
						.loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(channel);
			}
			builder = new Notification.Builder(context, channelId);
		}
		else
		{
			// Before O, notifications have no channel, so the builder takes only the context.
			builder = new Notification.Builder(context);
		}

		builder.setSmallIcon(iconResource).setTicker(title).setContentTitle(title).setContentText(text)
				.setContentIntent(pendingIntent).setAutoCancel(true).setWhen(System.currentTimeMillis());
		if (largeIcon != null)
			builder.setLargeIcon(largeIcon);

		// Calling notify with an id that is already shown replaces that notification.
		notificationManager.notify(notificationId, builder.build());
	}

	/**
	 * Returns a copy of the bitmap with its corners rounded by the given radius in pixels; the
	 * parts outside the corners are transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// The output starts fully transparent, so everything outside the rounded rectangle stays
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		// The default paint is opaque, so this draw marks the area that is kept. Anti-aliasing
		// gives its edge partial alpha, which smooths the corners.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// only the pixels inside the rounded rectangle take the bitmap
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination are the whole bitmap, so it is copied at the same size and the
		// input bitmap is left unchanged.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Ends the application's process at once.
	 */
	public static void forceCloseApp()
	{
		// No code after this call runs, neither in this method nor anywhere else in the process.
		Process.killProcess(Process.myPid());
	}
}

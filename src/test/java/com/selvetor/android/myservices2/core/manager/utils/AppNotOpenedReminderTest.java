/*
 * Checks the app-not-opened reminder with AppDriver and Robolectric's alarm and notification
 * shadows. After login and the home screen, the scheduled alarm is found by its intent action and
 * its trigger time is recomputed from local midnight plus the configured interval. The alarm's
 * PendingIntent is then fired to check the posted notification. Finally the alarm is cancelled and
 * BOOT_COMPLETED is broadcast to check it is set again.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MainActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * Opening the launcher link records the day and sets the "app not opened" alarm: the configured
 * number of days later, at 10:00, for the action &lt;package&gt;.HANDLE_APP_NOT_OPENED_ACTION. The
 * alarm posts a reminder that opens the app; after a reboot the alarm is set again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotOpenedReminderTest {

	@After
	public void stopServer() {
		// The driver's server is stopped after every test, even one that failed.
		AppDriver.stop();
	}

	@Test
	public void openingTheHomeLinkSetsTheReminderWhichNotifiesAndIsSetAgainAfterReboot() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		// The test waits up to 30 seconds for the home screen, which it takes as the point where
		// the launcher link has been opened.
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);

		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm reminder = reminder(alarms);
		assertNotNull(reminder);

		// Today at 00:00 local time is both the stored last-opened date and the base of the
		// trigger time. For example, with an interval of 3, the trigger is three days later at
		// 10:00.
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, 0);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		long lastOpened = expected.getTimeInMillis();
		expected.add(Calendar.DAY_OF_YEAR,
				MyServices2Controller.getInstance().getSettingsManager().getAppNotOpenedNotificationInterval());
		// Only the hour is set to 10; minutes, seconds and milliseconds stay zero from above.
		expected.set(Calendar.HOUR_OF_DAY, 10);
		assertEquals(AlarmManager.RTC_WAKEUP, reminder.getType());
		assertEquals(expected.getTimeInMillis(), reminder.getTriggerAtMs());
		// The preference defaults to 0 when missing, which cannot equal a real midnight.
		assertEquals(lastOpened, context.getSharedPreferences("app-shared-preferences", Context.MODE_PRIVATE)
				.getLong("last-opened-date", 0));

		// the alarm posts a reminder whose tap opens the app
		reminder.operation.send();
		// One driver step lets the alarm's broadcast be handled and the notification be posted.
		app.step();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is chosen by its text because others may be posted. orElseThrow fails
		// the test when none matches.
		Notification posted = shadowOf(notifications).getAllNotifications().stream()
				.filter(n -> "Your daily readings are waiting for you.".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
				.findFirst().orElseThrow();
		assertEquals("eOutreach", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// a reboot drops the alarms; the boot broadcast sets the reminder again
		alarms.cancel(reminder.operation);
		// With the alarm cancelled, reminder() finds nothing, so the check after the boot
		// broadcast cannot pass on the old alarm.
		assertNull(reminder(alarms));
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.step();
		// The same expected time applies because the rescheduling counts from the same stored day.
		assertEquals(expected.getTimeInMillis(), reminder(alarms).getTriggerAtMs());
	}

	/**
	 * Returns the first alarm whose PendingIntent carries the reminder action, or null. Alarms
	 * without a PendingIntent are skipped.
	 */
	private static ShadowAlarmManager.ScheduledAlarm reminder(AlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (alarm.operation != null && "veltetec.eoutreach.HANDLE_APP_NOT_OPENED_ACTION"
					.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}
}

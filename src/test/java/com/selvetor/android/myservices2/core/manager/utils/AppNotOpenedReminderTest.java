package com.selvetor.android.myservices2.core.manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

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
 * number of days later, at 10:00, for the action &lt;package&gt;.HANDLE_APP_NOT_OPENED_ACTION.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotOpenedReminderTest {

	@After
	public void stopServerAndForgetReceivers() {
		AppDriver.stopAndForgetReceivers();
	}

	@Test
	public void openingTheHomeLinkSetsTheReminder() {
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);

		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm reminder = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (alarm.operation != null && "veltetec.eoutreach.HANDLE_APP_NOT_OPENED_ACTION"
					.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				reminder = alarm;
			}
		}
		assertNotNull(reminder);

		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, 0);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		long lastOpened = expected.getTimeInMillis();
		expected.add(Calendar.DAY_OF_YEAR,
				MyServices2Controller.getInstance().getSettingsManager().getAppNotOpenedNotificationInterval());
		expected.set(Calendar.HOUR_OF_DAY, 10);
		assertEquals(AlarmManager.RTC_WAKEUP, reminder.getType());
		assertEquals(expected.getTimeInMillis(), reminder.getTriggerAtMs());
		assertEquals(lastOpened, context.getSharedPreferences("app-shared-preferences", Context.MODE_PRIVATE)
				.getLong("last-opened-date", 0));
	}
}

/*
 * Checks the birthday reminder end to end. After a logged-in start, it finds the one scheduled
 * alarm whose saved intent carries the birthday action and checks that the alarm fires at the
 * user's next birthday at 10:00. It then fires the alarm's PendingIntent and looks for the posted
 * notification with the wish text and the app title.
 */
package veltetec.eoutreach.birthdaywishes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import veltetec.eoutreach.AppDriver;

/**
 * Birthday wishes: the profile (get_my_profile, fetched when the user logs in) sets an alarm for
 * the next birthday at 10:00, whose broadcast (veltetec.eoutreach.BIRTHDAY_ACTION) posts the wish.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayWishesTest {

	@After
	public void stopServer() {
		// JUnit runs this after every test, even a failed one, so AppDriver.stop is always reached
		// before the next test starts.
		AppDriver.stop();
	}

	@Test
	public void birthdayAlarmPostsTheWish() throws Exception {
		AppDriver.startLoggedIn();

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm birthday = null;
		// The loop keeps the last alarm with the birthday action. If none has it, birthday stays
		// null and the assertNotNull below fails.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if ("veltetec.eoutreach.BIRTHDAY_ACTION".equals(intent.getAction())) {
				birthday = alarm;
			}
		}
		assertNotNull(birthday);
		// the demo user was born on 5 March: the coming 5 March at 10:00
		Calendar next = Calendar.getInstance();
		next.set(Calendar.MONTH, Calendar.MARCH);
		next.set(Calendar.DATE, 5);
		next.set(Calendar.HOUR_OF_DAY, 10);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// If this year's date at 10:00 has already passed, the expected alarm is the one a year
		// later. For example, a run at 11:00 on the birthday expects next year's 10:00.
		if (next.getTimeInMillis() < System.currentTimeMillis()) {
			next.add(Calendar.YEAR, 1);
		}
		assertEquals(next.getTimeInMillis(), birthday.getTriggerAtMs());

		// send only hands the broadcast over. Idling the main looper delivers it, so the receiver
		// posts its notification before the search below.
		birthday.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification wish = null;
		for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// String.valueOf keeps a notification without text from throwing: its null text
			// becomes "null" and does not match.
			if ("Happy birthday! We wish you a blessed year.".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				wish = notification;
			}
		}
		assertNotNull(wish);
		assertEquals("eOutreach", wish.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}

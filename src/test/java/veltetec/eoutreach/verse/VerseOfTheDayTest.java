/*
 * Checks the verse of the day against what the server hands out for today, with each run under
 * NewProcessPerTest. One run opens the verse screen from the side menu and waits for the reference
 * and the first scripture's content. The other finds the alarm aimed at VerseAlarmReciever, checks
 * its time and daily repeat, fires it, picks the posted notification whose title is the reference,
 * and follows its tap. Both runs read the expected verse through todaysVerseOnServer.
 */
package veltetec.eoutreach.verse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.challenges.view.UserChallengesActivity;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.verse.notification.VerseAlarmReciever;
import veltetec.eoutreach.verse.view.VerseOfTheDayActivity;
import veltetec.eoutreach.view.YBappLoadingActivity;

/**
 * The verse of the day: its screen (side menu "Verse of the Day", action veltetec.eoutreach.2601)
 * and its daily reminder, whose notification opens the launcher link.
 */
@RunWith(NewProcessPerTest.class)
public class VerseOfTheDayTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void screenShowsTodaysVerse() {
		AppDriver app = AppDriver.startLoggedIn();
		AppDriver.clickText(app.current().getWindow().getDecorView(), "Verse of the Day");
		app.runUntilOnTop(VerseOfTheDayActivity.class, 10000);

		JsonObject passage = todaysVerseOnServer();
		List<String> verse = List.of(passage.get("reference").getAsString(),
				passage.getAsJsonArray("scriptures").get(0).getAsJsonObject().get("content").getAsString());
		// The texts are polled because the verse comes after the screen opens; app.describe is the
		// failure message.
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().containsAll(verse), 5000));
	}

	@Test
	public void dailyReminderNotifiesTheVerseAndOpensTheLauncherLink() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		AppDriver.clickText(app.current().getWindow().getDecorView(), "Challenges");
		app.runUntilOnTop(UserChallengesActivity.class, 10000);

		// the reminder is set for 10:00 every day
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// If several alarms go to VerseAlarmReciever, the last one found wins; if none does,
		// reminder stays null and reading its time fails.
		ShadowAlarmManager.ScheduledAlarm reminder = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && VerseAlarmReciever.class.getName().equals(intent.getComponent().getClassName())) {
				reminder = alarm;
			}
		}
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(reminder.getTriggerAtMs());
		assertEquals("10:00", new SimpleDateFormat("HH:mm").format(at.getTime()));
		// The trigger must lie ahead of now: a run started at 11:00 gets the next day's 10:00, not
		// the one already past.
		assertTrue(at.getTime().after(new Date()));
		assertEquals(AlarmManager.INTERVAL_DAY, reminder.getIntervalMs());

		reminder.operation.send();
		// Notifications are read only after app.step, so the receiver has had its turn to post.
		app.step();
		JsonObject passage = todaysVerseOnServer();
		Notification notification = null;
		for (Notification posted : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// The title is turned into text with String.valueOf, so a notification without one
			// gives "null" rather than throwing.
			if (passage.get("reference").getAsString().equals(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				notification = posted;
			}
		}
		assertNotNull(notification);
		assertEquals(passage.getAsJsonArray("scriptures").get(0).getAsJsonObject().get("content").getAsString(),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the tap goes through the loading screen (Type 2601) to the launcher link's screen
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(YBappLoadingActivity.class.getName(), tap.getComponent().getClassName());
		// With -1 as the default, a missing Type extra fails the check instead of matching.
		assertEquals(YBappLoadingActivity.VERSE, tap.getIntExtra("Type", -1));
		notification.contentIntent.send();
		// Sending the tap must end on the day card, MyDayDetailsActivity.
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
	}

	/** Today's verse as the server stand-in hands it out, asked with the app's session. */
	private static JsonObject todaysVerseOnServer() {
		// Asks for one verse starting today, formatted as yyyyMMdd, and returns the passage of the
		// first entry in verse_list.
		return AppDriver.server("get_verse_of_the_day&verse_count=1&start_date=" + new SimpleDateFormat("yyyyMMdd").format(new Date()))
				.getAsJsonArray("verse_list").get(0).getAsJsonObject().getAsJsonObject("passage");
	}
}

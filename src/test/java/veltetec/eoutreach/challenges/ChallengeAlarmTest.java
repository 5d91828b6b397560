/*
 * Drives a challenge's daily reminder through the app. Challenges are first uploaded under the
 * demo user as another device would, and the app then starts logged in. The reminder alarms are
 * found with UserChallengesTest.challengeAlarm. The first test fires two reminders, opens today's
 * questions from one notification and answers both, then reads the results queued in the
 * synchronization manager. The second test cancels a reminder and fires the
 * ChallengeInitializerReciever alarm to see the reminder set again.
 */
package veltetec.eoutreach.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static veltetec.eoutreach.challenges.UserChallengesTest.challengeAlarm;
import static veltetec.eoutreach.challenges.UserChallengesTest.challengeJson;
import static veltetec.eoutreach.challenges.UserChallengesTest.uploadFromAnotherDevice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengeInitializerReciever;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.model.ChallengeResults;
import veltetec.eoutreach.challenges.view.ChallengesAlarmActivity;
import veltetec.eoutreach.controller.YBappUtils;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * A challenge's daily reminder: the alarm posts the question, its notification opens the questions
 * of the day to answer, and the daily initializer alarm sets the reminders again.
 */
@RunWith(NewProcessPerTest.class)
public class ChallengeAlarmTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void alarmAsksTheQuestionAndTheAnswersAreQueued() throws Exception {
		BackendServer.start();
		// Both challenges start today (offset 0) and run seven days, so each has a question for
		// today and both appear on the screen the notification opens.
		uploadFromAnotherDevice(challengeJson("Morning prayer", 0, 7, "0600") + "," + challengeJson("No sweets", 0, 7, "2100"));
		AppDriver app = AppDriver.startLoggedIn();
		Challenge prayer = AppDriver.challenge("Morning prayer");
		Challenge sweets = AppDriver.challenge("No sweets");

		// both reminders go off
		challengeAlarm(prayer.getId()).operation.send();
		challengeAlarm(sweets.getId()).operation.send();
		// app.step is called so both sends are handled before the posted notifications are read.
		app.step();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		// Looked up only to prove it was posted: notification throws an AssertionError when no
		// notification has that title.
		notification(posted, "No sweets");
		Notification prayerNotification = notification(posted, "Morning prayer");
		assertEquals("Morning prayer today?", prayerNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// its tap opens the loading screen, which opens today's questions
		prayerNotification.contentIntent.send();
		app.runUntilOnTop(ChallengesAlarmActivity.class, 10000);
		app.run(300);
		List<String> shown = app.visibleTexts();
		// The date header is expected in the dd MMM yyyy pattern of the default locale, so the
		// expectation is formatted the same way.
		assertTrue(shown.toString(), shown.containsAll(List.of(new SimpleDateFormat("dd MMM yyyy").format(new Date()),
				"Morning prayer today?", "No sweets today?")));

		// Yes on the prayer question and No on the sweets question give the counts checked below:
		// prayer 1 succeeded and 0 failed, sweets 0 succeeded and 1 failed.
		answer(app, "Morning prayer today?", R.id.yesBTN);
		answer(app, "No sweets today?", R.id.noBTN);
		assertTrue(AppDriver.challengesManager().getNotAnsweredChallenges().isEmpty());
		// With both questions answered, nothing is left to show and the empty text view becomes
		// visible.
		assertEquals(View.VISIBLE, app.current().findViewById(R.id.empty_text_view).getVisibility());
		assertEquals(1, queuedResults(prayer.getId()).getSucceededCount());
		assertEquals(0, queuedResults(prayer.getId()).getFailedCount());
		assertEquals(0, queuedResults(sweets.getId()).getSucceededCount());
		assertEquals(1, queuedResults(sweets.getId()).getFailedCount());
	}

	@Test
	public void initializerSetsTheRemindersAgain() throws Exception {
		BackendServer.start();
		uploadFromAnotherDevice(challengeJson("Morning prayer", 0, 7, "0600"));
		AppDriver app = AppDriver.startLoggedIn();
		String prayerId = AppDriver.challenge("Morning prayer").getId();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Cancelling with the alarm's own PendingIntent removes it from the shadow's list, so
		// challengeAlarm returns null until something sets it again.
		alarms.cancel(challengeAlarm(prayerId).operation);
		assertNull(challengeAlarm(prayerId));

		// the initializer runs daily from the coming midnight
		ShadowAlarmManager.ScheduledAlarm initializer = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Alarms without an explicit component, such as one addressed only by action, are
			// skipped before the class name is compared.
			if (intent.getComponent() != null && ChallengeInitializerReciever.class.getName().equals(intent.getComponent().getClassName())) {
				initializer = alarm;
			}
		}
		assertNotNull(initializer);
		// The first run is expected at YBappUtils.getDateTomorrow, and it repeats every
		// AlarmManager.INTERVAL_DAY.
		assertEquals(YBappUtils.getDateTomorrow().getTime(), initializer.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, initializer.getIntervalMs());

		initializer.operation.send();
		app.step();
		assertNotNull(challengeAlarm(prayerId));
	}

	/**
	 * Returns the first ChallengeResults queued for upload with that challenge id. If none is
	 * queued, the test fails instead of getting null.
	 */
	private static ChallengeResults queuedResults(String challengeId) {
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance().getCustomManager("synchronization_manager");
		for (ChallengeResults results : sync.getUserDataObject().getChallengeResults()) {
			if (challengeId.equals(results.getChallengeId())) {
				return results;
			}
		}
		throw new AssertionError("no results queued for " + challengeId);
	}

	/**
	 * Matches on EXTRA_TITLE. String.valueOf turns a missing title into "null", so such a
	 * notification is compared without throwing.
	 */
	private static Notification notification(List<Notification> posted, String title) {
		for (Notification notification : posted) {
			if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return notification;
			}
		}
		throw new AssertionError("no notification " + title);
	}

	/** Presses the button (yes or no) of the row asking the question. */
	private static void answer(AppDriver app, String question, int button) {
		View row = AppDriver.findText(app.current().getWindow().getDecorView(), question);
		assertNotNull(question, row);
		// Climbs from the question's text view through its parents until one contains the button.
		// That ancestor is the row holding both the question and its buttons.
		while (row.findViewById(button) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(button).performClick();
		// The pause lets the click's work finish before the next answer or check.
		app.run(200);
	}
}

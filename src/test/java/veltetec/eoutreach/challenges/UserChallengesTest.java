/*
 * Exercises the challenges list and the add, view and edit screen through the UI. It checks what
 * is shown and also what is kept: the challenges manager, the user challenges queued in the
 * synchronization manager, and the alarms in the shadow AlarmManager. ChallengeAlarmTest shares
 * its static helpers. challengeJson builds one challenge's upload JSON with dates relative to
 * today, and uploadFromAnotherDevice sends it under the demo user's own session. challengeAlarm
 * finds a challenge's reminder by receiver class and challenge-id extra.
 */
package veltetec.eoutreach.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.notification.ChallengeAlarmReciever;
import veltetec.eoutreach.challenges.view.UserChallengesActivity;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewActivity;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * The challenges list (side menu "Challenges", action veltetec.eoutreach.2602) and the screen that
 * creates, shows and edits one challenge with its daily reminder.
 */
@RunWith(NewProcessPerTest.class)
public class UserChallengesTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void listGroupsTheChallengesAsActiveInactiveFinished() {
		BackendServer.start();
		// what the demo user's other device uploaded before: a challenge that is over, one yet to come
		uploadFromAnotherDevice(challengeJson("Read the Psalms", -20, 5, "0830") + "," + challengeJson("Fast on Friday", 3, 2, "0700"));
		AppDriver app = AppDriver.startLoggedIn();

		AppDriver.clickText(app.current().getWindow().getDecorView(), "Challenges");
		UserChallengesActivity list = app.runUntilOnTop(UserChallengesActivity.class, 10000);
		app.run(500);

		// The adapter is flattened into one list of bracketed group headers, each followed by its
		// children's titles. One assertion then checks the order of both groups and children.
		ExpandableListAdapter groups = ((ExpandableListView) list.findViewById(R.id.expandable_list)).getExpandableListAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < groups.getGroupCount(); i++) {
			shown.add("[" + groups.getGroup(i) + "]");
			for (int j = 0; j < groups.getChildrenCount(i); j++) {
				shown.add(((Challenge) groups.getChild(i, j)).getTitle());
			}
		}
		// the system challenge of day 1 started today; the other device's challenges keep their dates
		assertEquals(List.of("[Active]", "Quiet time", "[Inactive]", "Fast on Friday", "[Finished]", "Read the Psalms"), shown);
		assertTrue(app.visibleTexts().contains("Quiet time"));
	}

	@Test
	public void createViewAndEditChallengeWithReminder() {
		AppDriver app = AppDriver.startLoggedIn();
		AppDriver.clickText(app.current().getWindow().getDecorView(), "Challenges");
		UserChallengesActivity list = app.runUntilOnTop(UserChallengesActivity.class, 10000);

		// The add button field is read straight from the activity and clicked.
		list.mAddButton.performClick();
		UserChallengesAddEditViewActivity add = app.runUntilOnTop(UserChallengesAddEditViewActivity.class, 5000);
		AppDriver.type(add, R.id.challengeDescriptionET, "Walk thirty minutes after dinner.");
		AppDriver.type(add, R.id.questionET, "Did you walk today?");
		// the start date is tomorrow; the challenge runs five days from it
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 5);
		add.findViewById(R.id.end_date).performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, which is what Calendar.MONTH already returns, so
		// the fields pass through unchanged.
		datePicker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
		// a start after that end is refused; the start stays tomorrow
		Calendar late = (Calendar) end.clone();
		late.add(Calendar.DATE, 1);
		add.findViewById(R.id.start_date).performClick();
		datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(late.get(Calendar.YEAR), late.get(Calendar.MONTH), late.get(Calendar.DAY_OF_MONTH));
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
		assertEquals(add.getString(R.string.startdate_sould_be_before_enddate), ShadowToast.getTextOfLatestToast());
		assertTrue(app.visibleTexts().contains(new SimpleDateFormat("dd-MMM-yyyy").format(start.getTime())));
		add.findViewById(R.id.reminder_time).performClick();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour 7 and minute 30 in 24-hour form. The details screen later shows this as 07:30 AM.
		timePicker.updateTime(7, 30);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();

		// without a title the screen refuses to save
		add.mSaveButton.performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(refused).toString(), AppDriver.texts(refused).contains("Please enter the required fields: Title, "));
		AppDriver.clickText(refused.getWindow().getDecorView(), "OK");
		assertFalse(add.isFinishing());

		AppDriver.type(add, R.id.challengeTitleET, "Evening walk");
		add.mSaveButton.performClick();
		// Saving asks for confirmation in a second dialog. Only its Save button closes the screen
		// and returns to the list.
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save");
		app.runUntilOnTop(UserChallengesActivity.class, 5000);
		// app.describe is the failure message, so a failed wait reports what was on screen.
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().contains("Evening walk"), 5000));

		// kept, queued for the next upload, its daily reminder set for tomorrow at 7:30
		Challenge saved = AppDriver.challengesManager().challengeById(queuedChallenge("Evening walk").getId());
		assertNotNull(saved);
		assertTrue(saved.isUserChallenge());
		assertEquals(5, saved.getNumberOfDays());
		ShadowAlarmManager.ScheduledAlarm alarm = challengeAlarm(saved.getId());
		assertNotNull(alarm);
		// The expected trigger is the start day at 07:30:00.000. Created today, the reminder is
		// tomorrow at 7:30, repeating every day.
		Calendar reminder = (Calendar) start.clone();
		reminder.set(Calendar.HOUR_OF_DAY, 7);
		reminder.set(Calendar.MINUTE, 30);
		reminder.set(Calendar.SECOND, 0);
		reminder.set(Calendar.MILLISECOND, 0);
		assertEquals(reminder.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// a tap on the row shows the challenge; Edit lets the user change it
		AppDriver.clickText(app.current().getWindow().getDecorView(), "Evening walk");
		UserChallengesAddEditViewActivity view = app.runUntilOnTop(UserChallengesAddEditViewActivity.class, 5000);
		List<String> details = app.visibleTexts();
		assertTrue(details.toString(), details.containsAll(List.of("Challenge details", "Evening walk", "Did you walk today?", "07:30 AM",
				new SimpleDateFormat("dd-MMM-yyyy").format(start.getTime()), new SimpleDateFormat("dd-MMM-yyyy").format(end.getTime()))));
		// While viewing, the title field is disabled. The Edit button below enables it.
		assertFalse(view.findViewById(R.id.challengeTitleET).isEnabled());
		// the reminder switched off takes the alarm away
		((CompoundButton) view.findViewById(R.id.challengeReminderTB)).setChecked(false);
		assertNull(challengeAlarm(saved.getId()));
		assertFalse(queuedChallenge("Evening walk").isAlertEnable());
		view.mEditButton.performClick();
		app.step();
		AppDriver.type(view, R.id.challengeTitleET, "Evening walk with a friend");
		view.mSaveButton.performClick();
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save");
		app.runUntilOnTop(UserChallengesActivity.class, 5000);
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().contains("Evening walk with a friend"), 5000));
		assertEquals("Evening walk with a friend", queuedChallenge("Evening walk with a friend").getTitle());
		// The id is unchanged after the edit, so the queued challenge was changed in place rather
		// than added again.
		assertEquals(saved.getId(), queuedChallenge("Evening walk with a friend").getId());
	}

	/** The challenge of that title waiting in the synchronization manager for the next upload. */
	private static Challenge queuedChallenge(String title) {
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance().getCustomManager("synchronization_manager");
		for (Challenge challenge : sync.getUserDataObject().getUserChallenges()) {
			if (title.equals(challenge.getTitle())) {
				return challenge;
			}
		}
		throw new AssertionError("not queued: " + title);
	}

	/** The scheduled alarm that fires ChallengeAlarmReciever for the challenge, or null. */
	static ShadowAlarmManager.ScheduledAlarm challengeAlarm(String challengeId) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && ChallengeAlarmReciever.class.getName().equals(intent.getComponent().getClassName())
					&& challengeId.equals(intent.getStringExtra("challenge-id"))) {
				return alarm;
			}
		}
		return null;
	}

	/** A user challenge as the app uploads it, starting the given number of days from today. */
	static String challengeJson(String title, int startInDays, int days, String alertHHmm) {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, startInDays);
		String day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(start.getTime());
		return "{\"title\":\"" + title + "\",\"description\":\"" + title + ", every day.\",\"question\":\"" + title + " today?\","
				+ "\"number_of_days\":" + days + ",\"is_user_challenge\":true,\"client_reference_number\":\"challenge-" + title.hashCode() + "\","
				+ "\"start_date\":{\"localized\":\"en\",\"value\":\"" + day + "000000\"},"
				+ "\"alert_time\":{\"localized\":\"en\",\"value\":\"" + day + alertHHmm + "00\"}}";
	}

	/** Signs the demo user in on the server stand-in as another device would and uploads these user challenges. */
	static void uploadFromAnotherDevice(String challenges) {
		assertTrue(AppDriver.call(AppDriver.signIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD), "upload_user_data",
				"user_data={\"user_challenges\":[" + challenges + "]}").toString().contains("user_challenges_crn_id_map"));
	}
}

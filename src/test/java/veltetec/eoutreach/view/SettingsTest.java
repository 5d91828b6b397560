/*
 * Opens the settings screen through link 208 from a logged-in start and works through three
 * settings in turn. The verse reminder is set to 7:05 in its time dialog, then checked in the
 * row's summary and in the alarm for VerseAlarmReciever. The Arabic support flag is turned on
 * through its dialog, and the content locale is switched from the first to the second checkbox on
 * SetupLocaleActivity. The test ends by waiting until the day and verse managers have dropped
 * their data and loaded it again for locale id 2.
 */
package veltetec.eoutreach.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.SetupLocaleActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;
import veltetec.eoutreach.verse.notification.VerseAlarmReciever;

/**
 * The Settings link's screen from the app's start: the verse reminder time, the Arabic text fix and the
 * content locale (through the locale screen and set_my_locales; the app then drops the days and verses of
 * the old locale, and the next synchronisation fetches them again in one request group with the upload).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Each test starts with the server stand-in's own data and leaves it so: what the app sends stays with it. */
	@Before
	@After
	public void freshServer() {
		AppDriver.stop();
	}

	@Test
	public void settingsChangeReminderArabicFixAndLocale() {
		AppDriver app = AppDriver.startLoggedIn();
		app.openLink("208");
		SettingsActivity settings = app.runUntilOnTop(SettingsActivity.class, 5000);
		// The row must first read English, so the later move to locale 2 is a real switch.
		assertTrue(app.runUntil(() -> summary(settings, R.id.activeLocale).endsWith("Readings in English"), 5000));

		// verse reminder: the time dialog, then the summary and the daily alarm
		settings.findViewById(R.id.verseOfDay).performClick();
		// The click just before opened this dialog, so it is the latest one Robolectric recorded.
		Dialog timeDialog = ShadowDialog.getLatestDialog();
		TimePicker picker = AppDriver.find(timeDialog.getWindow().getDecorView(), TimePicker.class);
		picker.setHour(7);
		picker.setMinute(5);
		AppDriver.button(timeDialog, settings.getString(R.string.ok)).performClick();
		app.step();
		// Hour 7 shows as " 7:05", with no leading zero, after a space.
		assertTrue(summary(settings, R.id.verseOfDay).endsWith(" 7:05"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		Calendar at = Calendar.getInstance();
		// If several alarms go to VerseAlarmReciever, the last one sets at; if none does, at keeps
		// the current time and the checks below fail.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
					&& VerseAlarmReciever.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				at.setTimeInMillis(alarm.getTriggerAtMs());
			}
		}
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));

		// Arabic text fix
		MyServices2Manager manager = MyServices2Controller.getInstance().getMyServices2Manager();
		assertFalse(manager.shouldEnableArabicSupport());
		settings.findViewById(R.id.arabicSupport).performClick();
		// The click opens a dialog, and the flag is read only after that dialog's enable button is
		// pressed.
		AppDriver.button(ShadowDialog.getLatestDialog(), settings.getString(R.string.enable)).performClick();
		assertTrue(manager.shouldEnableArabicSupport());

		// content locale: Arabic instead of English
		settings.findViewById(R.id.activeLocale).performClick();
		SetupLocaleActivity locales = app.runUntilOnTop(SetupLocaleActivity.class, 5000);
		LinearLayout boxes = locales.findViewById(R.id.localeCB);
		// The checkboxes appear after the screen opens; only then is the first cleared and the
		// second checked.
		assertTrue(app.runUntil(() -> boxes.getChildCount() == 3, 10000));
		((CheckBox) boxes.getChildAt(0)).setChecked(false);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		locales.findViewById(R.id.nextBtn).performClick();
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		VerseOfDayManager verses = (VerseOfDayManager) MyServices2Controller.getInstance().getCustomManager("verse_of_day_manager");
		// Each flag latches true once a manager is seen without data during the polling, since
		// that gap may close before the loop ends.
		boolean[] dropped = new boolean[2];
		assertTrue("days and verses fetched again", app.runUntil(() -> {
			dropped[0] |= days.getMyDaysLocalized() == null;
			dropped[1] |= verses.getVerses() == null;
			// Done when the days are back for locale id 2 and today's verse is loaded again.
			return days.getMyDaysLocalized() != null && "2".equals(days.getMyDaysLocalized().getLocaleId()) && verses.getTodayVerse() != null;
		}, 20000));
		assertTrue("the English days and verses were dropped", dropped[0] && dropped[1]);
		assertEquals("2", AppDriver.server("get_my_locales").get("active_locale_id").getAsString());
	}

	private static String summary(Activity screen, int row) {
		// Reads the summeryTV text inside a settings row; the reminder row and the locale row each
		// have one.
		return ((TextView) screen.findViewById(row).findViewById(R.id.summeryTV)).getText().toString();
	}
}

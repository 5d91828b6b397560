/*
 * Checks holiday storage, the next-holiday rule and the holiday alarm against the fixed list in
 * HOLIDAYS. The expected answers are computed from today's clock by firstHolidayBetween, so the
 * test holds on any day of the year. A year is first requested when nothing is stored, and later
 * reads come from storage without a new call. The alarm needs both this year and the next stored,
 * because its window can cross the year's end.
 */
package com.selvetor.android.myservices2.publicholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.publicholidays.manager.IPublicHolidayManager;
import com.selvetor.android.myservices2.publicholidays.model.Holiday;
import com.selvetor.android.myservices2.publicholidays.model.Holidays;
import com.selvetor.android.myservices2.publicholidays.notification.PublicHolidaysReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;

/**
 * The public holidays of a year from get_year_holidays, stored per year; the next holiday after the
 * alert days; and the holiday alarm, which posts the holiday starting within the alert days.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicHolidaysTest {

	/** The stand-in's holidays in date order: month, day, name. */
	private static final Object[][] HOLIDAYS = { { 1, 1, "New Year's Day" }, { 1, 7, "Christmas (Eastern)" },
			{ 5, 1, "Labour Day" }, { 12, 25, "Christmas" } };

	@Test
	public void yearHolidaysNextHolidayAndAlarm() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		MyServices2Manager manager = MyServices2Controller.getInstance().getMyServices2Manager();
		IPublicHolidayManager holidayManager = manager;
		// The year comes from the clock, the same one the app reads, so both agree on which year
		// is asked for.
		int year = Calendar.getInstance().get(Calendar.YEAR);

		// nothing stored yet: the server is asked and its answer stored for the year
		assertNull(holidayManager.getPublicHolidays(year, null, false));
		// The null answer above started a fetch; the test waits until that year is stored.
		assertTrue(app.runUntil(() -> manager.getPublicHolidaysObject(year) != null, 20000));
		List<BackendServer.Received> calls = AppDriver.calls("get_year_holidays");
		assertEquals(1, calls.size());
		assertEquals("/api.axd", calls.get(0).mPath);
		assertEquals(String.valueOf(year), calls.get(0).mParams.get("year"));
		// A second read is answered from storage, so the call count stays at one.
		Holidays stored = holidayManager.getPublicHolidays(year, null, false);
		assertEquals(1, AppDriver.calls("get_year_holidays").size());
		List<String> names = new ArrayList<>();
		for (Object holiday : stored.getHolidayList().getEntities()) {
			names.add(((Holiday) holiday).getSearchResultItemName());
		}
		assertEquals("[New Year's Day, Christmas (Eastern), Labour Day, Christmas]", names.toString());

		// the next holiday starts after the alert days
		Holiday next = manager.getNextHoliday(stored, 3);
		// With 3 alert days the search starts 4 days ahead and, without intoNextYear, stops at the
		// year's end. For example, on day 300 the window is 4 to 66 days ahead, cut wherever the
		// year changes, and null is expected when no holiday falls in it.
		assertEquals(firstHolidayBetween(4, 366 - dayOfYear(Calendar.getInstance()), false),
				next == null ? null : next.getSearchResultItemName());

		// the alarm: the holiday starting within the next 30 days, looked up in this year and the next
		assertNull(holidayManager.getPublicHolidays(year + 1, null, false));
		// The next year is fetched as well, so the alarm can find a holiday early next year.
		assertTrue(app.runUntil(() -> manager.getPublicHolidaysObject(year + 1) != null, 20000));
		Application context = RuntimeEnvironment.getApplication();
		// The alert days are set before the broadcast, since the receiver reads them when it runs.
		MyServices2Controller.getInstance().getSettingsManager().setDaysAlertBefore(context, "30");
		// The receiver is triggered the way an alarm would; FLAG_IMMUTABLE is required for
		// PendingIntents on recent Android levels.
		PendingIntent.getBroadcast(context, 0, new Intent(context, PublicHolidaysReceiver.class), PendingIntent.FLAG_IMMUTABLE).send();
		// One step lets the receiver run and post its notification.
		app.step();
		Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(CustomLinkType.PUBLIC_HOLIDAYS.getValue());
		// Here the window may run into next year, matching the alarm's lookup across both stored
		// years.
		String expected = firstHolidayBetween(0, 30, true);
		if (expected == null) {
			assertNull(posted);
		} else {
			assertEquals(expected, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			// A posted holiday notification must open something when tapped.
			assertNotNull(posted.contentIntent);
		}
	}

	/** The name of the first holiday from today + first to today + last days, or null. */
	private static String firstHolidayBetween(int first, int last, boolean intoNextYear) {
		// The loop stops once a day moves past this year, unless intoNextYear is set.
		Calendar day = Calendar.getInstance();
		int year = day.get(Calendar.YEAR);
		day.add(Calendar.DAY_OF_YEAR, first);
		for (int i = first; i <= last && (intoNextYear || day.get(Calendar.YEAR) == year); i++) {
			for (Object[] holiday : HOLIDAYS) {
				// Calendar months count from 0, hence the +1 before comparing with HOLIDAYS.
				if (day.get(Calendar.MONTH) + 1 == (Integer) holiday[0] && day.get(Calendar.DAY_OF_MONTH) == (Integer) holiday[1]) {
					return (String) holiday[2];
				}
			}
			// The day advances after every check, so each day in the range is tested once, first
			// holiday first.
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
		return null;
	}

	private static int dayOfYear(Calendar day) {
		return day.get(Calendar.DAY_OF_YEAR);
	}
}

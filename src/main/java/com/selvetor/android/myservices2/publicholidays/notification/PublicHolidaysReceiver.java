/*
 * Handles the holiday alarm broadcast by scanning stored holiday data and posting one status bar
 * notification. performReceiverAction builds a window from today to today plus the
 * days-alert-before setting and scans the current year's stored holidays. Only when none match and
 * the window ends in the next year does it scan that year's holidays too. The first match becomes
 * the notification, titled with the holiday's name and showing its date range and description.
 * Nothing is fetched from the server here, so only holidays already stored are considered.
 */
package com.selvetor.android.myservices2.publicholidays.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2CoreBroadcastReceiver;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.view.MainActivity;
import com.selvetor.android.myservices2.publicholidays.model.Holiday;
import com.selvetor.android.myservices2.publicholidays.model.Holidays;
import com.selvetor.android.utils.ui.UIHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Raises the public holiday status bar notification when its alarm broadcast arrives: when holiday
 * alerts are enabled, the first stored holiday starting between today and the "days alert before"
 * setting is shown, and a tap opens the application.
 */
public class PublicHolidaysReceiver extends MyServices2CoreBroadcastReceiver {

	/**
	 * Fixed notification id, so a later holiday alert replaces the previous one.
	 */
	private static final int PUBLIC_HOLIDAY_NOTIFICATION_ID = CustomLinkType.PUBLIC_HOLIDAYS.getValue();

	@Override
	protected void performReceiverAction(Context context, Intent intent) {
		MyServices2Manager manager = mController.getMyServices2Manager();
		// With alerts turned off, handling ends before any stored data is read.
		if (!manager.getAlertEnable(context)) {
			return;
		}

		Date today = new Date();
		Calendar lastAlertDay = Calendar.getInstance();
		lastAlertDay.setTime(today);
		// For example, 28 December plus 5 days gives 2 January of the next year, because
		// Calendar.add rolls the year over, and that triggers the second lookup below.
		lastAlertDay.add(Calendar.DAY_OF_YEAR, manager.getDaysAlertBefore(context));

		// Holidays are stored per year, so a window crossing the new year looks in both years.
		Holiday holiday = getHolidayStartingBetween(
				manager.getPublicHolidaysObject(MyServices2Utils.getYear(today)), today, lastAlertDay.getTime());
		// Tried only when the current year had no match, so a holiday in this year always wins
		// over one in the next.
		if (holiday == null && lastAlertDay.get(Calendar.YEAR) != MyServices2Utils.getYear(today)) {
			holiday = getHolidayStartingBetween(manager.getPublicHolidaysObject(lastAlertDay.get(Calendar.YEAR)),
					today, lastAlertDay.getTime());
		}

		if (holiday != null) {
			Intent mainActivityIntent = new Intent(context, MainActivity.class);
			// The notification id doubles as the request code, and FLAG_UPDATE_CURRENT lets a
			// later alert reuse the same pending intent with its current extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, PUBLIC_HOLIDAY_NOTIFICATION_ID,
					mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Title and text come from Holiday's search methods, so the alert shows the same date
			// range and description as a search result.
			UIHelper.addNotificationToStatusBar(context, holiday.getSearchResultItemName(),
					holiday.getSearchResultItemDescription(), pendingIntent, null, PUBLIC_HOLIDAY_NOTIFICATION_ID,
					R.drawable.icon);
		}
	}

	/**
	 * @return the first holiday, in stored order, whose start day is from the first day to the
	 *         last day included; null when there is none or nothing is stored
	 */
	private Holiday getHolidayStartingBetween(Holidays holidays, Date firstDay, Date lastDay) {
		if (holidays == null || holidays.getHolidayList() == null
				|| holidays.getHolidayList().getEntities() == null) {
			return null;
		}
		for (int i = 0; i < holidays.getHolidayList().getEntities().size(); i++) {
			Holiday holiday = (Holiday) holidays.getHolidayList().getEntities().get(i);
			// Entries without a parsed start value are skipped instead of matched.
			if (holiday.getStartDate() != null && holiday.getStartDate().getValue() != null) {
				Date startDay = holiday.getStartDate().getValue();
				if (MyServices2Utils.compareTwoDate(firstDay, startDay) <= 0
						&& MyServices2Utils.compareTwoDate(startDay, lastDay) <= 0) {
					return holiday;
				}
			}
		}
		return null;
	}

	/**
	 * An alarm needs no login screen: without a logged-in user no alert is shown.
	 */
	@Override
	protected void handleIncompleteAuthentication(Context context) {
		// Only logs a line, so no notification is raised and no login screen is opened.
		Log.i("PublicHolidays", "Incomplete login");
	}
}

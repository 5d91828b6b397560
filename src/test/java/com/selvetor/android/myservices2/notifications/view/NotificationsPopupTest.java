/*
 * Checks the notifications button on the home screen end to end: the badge shows the unread count,
 * the popup lists the fetched messages, and one message opens its details. The test also checks
 * that the delivered statuses and the read marks reach the server. Everything after login is
 * waited for with runUntil, because the requests answer on other threads. The server is stopped
 * after each test, so every test starts from the same messages.
 */
package com.selvetor.android.myservices2.notifications.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The header's notifications button: the badge counts the server's unread messages
 * (get_unread_messages_count), the popup lists the messages (get_messages), a message opens with
 * its details, and the listed messages are marked read on the server when the popup closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPopupTest {

	@After
	public void stopServer() {
		// Stopping here keeps one test's server state out of the next test.
		AppDriver.stop();
	}

	@Test
	public void bellListsMessagesOpensDetailsAndMarksThemRead() {
		AppDriver app = AppDriver.startLoggedIn();
		Activity home = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		// the stand-in has five unread messages for the demo user
		assertTrue(app.runUntil(() -> "5".equals(badgeText(home)), 10000));

		// The click opens the popup, which fetches the messages.
		home.findViewById(R.id.notification_view).performClick();
		NotificationPopupActivity popup = app.runUntilOnTop(NotificationPopupActivity.class, 10000);
		ListView list = (ListView) popup.findViewById(android.R.id.list);
		// The count is polled because the adapter fills only when get_messages answers.
		assertTrue(app.runUntil(() -> list.getAdapter().getCount() == 5, 10000));
		assertTrue(app.visibleTexts().contains("Welcome to eOutreach"));
		// At least one row shows a date in the readable form; the list is the failure message.
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().stream().anyMatch(NotificationsPopupTest::isReadableDate));
		// the fetched messages' delivered statuses went to the server
		assertTrue(app.runUntil(() -> pendingStatuses() == 0, 10000));

		// the event opens with its location and dates
		AppDriver.clickText(popup.getWindow().getDecorView(), "Evening of worship");
		// Opening a message replaces the popup on top with its details screen.
		app.runUntilOnTop(NotificationMessageActivity.class, 10000);
		assertTrue(app.visibleTexts().contains("Join us on Friday evening for songs and prayer."));
		assertTrue(app.visibleTexts().stream().anyMatch(text -> text.contains("Main hall")));
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().stream().anyMatch(NotificationsPopupTest::isReadableDate));

		// closing the popup marked the five messages read, here and on the server
		assertTrue(app.runUntil(() -> unreadOnServer() == 0, 10000));
		// Finishing the screen on top must return to the home screen, whose badge is then read
		// again.
		app.current().finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		// A hidden badge reads as null, so zero unread messages means no badge at all, not "0".
		assertTrue(app.runUntil(() -> badgeText(home) == null, 5000));
	}

	/** A date as the server writes it for people (e.g. "12 Dec 2026 20:40"), not the wire's timestamp. */
	private static boolean isReadableDate(String text) {
		// Two-digit day, a capitalised three-letter month, four-digit year and 24-hour time; a raw
		// numeric timestamp fails this.
		return text.matches("\\d{2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2}");
	}

	private static int pendingStatuses() {
		try {
			// The queued statuses count as a JSON array's length; zero means they have all been
			// sent.
			return MyServices2Controller.getInstance().getNotificationsManager().getNotificaionMessages()
					.getMessageStatusesArray().length();
		} catch (JSONException e) {
			// Wrapping the checked exception lets this be called from a runUntil lambda and still
			// fail the test.
			throw new AssertionError(e);
		}
	}

	/** The text of the notifications badge when it shows, else null. */
	private static String badgeText(Activity activity) {
		// Finds the first BadgeView under the window; it returns null when there is no badge, as
		// it does when visibility is not VISIBLE.
		BadgeView badge = AppDriver.find(activity.getWindow().getDecorView(), BadgeView.class);
		return badge != null && badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private static int unreadOnServer() {
		// Asks the server for its own count, so the check does not rely on the app's cached state.
		return AppDriver.server("get_unread_messages_count").get("count").getAsInt();
	}
}

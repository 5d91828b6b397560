package com.selvetor.android.myservices2.notifications.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The header's notifications button: the badge counts the server's unread messages
 * (get_unread_messages_count), the popup lists the messages (get_messages), a message opens with
 * its details, and the listed messages are marked read on the server when the popup closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPopupTest {

	/**
	 * Stops the server, and drops the static LocalBroadcastManager, which would keep this app's
	 * receivers for the next test's app.
	 */
	@After
	public void stopServerAndForgetReceivers() throws Exception {
		BackendServer.stop();
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void bellListsMessagesOpensDetailsAndMarksThemRead() {
		AppDriver app = AppDriver.startLoggedIn();
		Activity home = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		// the stand-in has five unread messages for the demo user
		assertTrue(app.runUntil(() -> "5".equals(badgeText(home)), 10000));

		home.findViewById(R.id.notification_view).performClick();
		NotificationPopupActivity popup = app.runUntilOnTop(NotificationPopupActivity.class, 10000);
		ListView list = (ListView) popup.findViewById(android.R.id.list);
		assertTrue(app.runUntil(() -> list.getAdapter().getCount() == 5, 10000));
		assertTrue(app.visibleTexts().contains("Welcome to eOutreach"));
		// the fetched messages' delivered statuses went to the server
		assertTrue(app.runUntil(() -> pendingStatuses() == 0, 10000));

		// the event opens with its location and dates
		assertTrue(clickText(popup.getWindow().getDecorView(), "Evening of worship"));
		app.runUntilOnTop(NotificationMessageActivity.class, 10000);
		assertTrue(app.visibleTexts().contains("Join us on Friday evening for songs and prayer."));
		assertTrue(app.visibleTexts().stream().anyMatch(text -> text.contains("Main hall")));

		// closing the popup marked the five messages read, here and on the server
		assertTrue(app.runUntil(() -> unreadOnServer() == 0, 10000));
		app.current().finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		assertTrue(app.runUntil(() -> badgeText(home) == null, 5000));
	}

	private static int pendingStatuses() {
		try {
			return MyServices2Controller.getInstance().getNotificationsManager().getNotificaionMessages()
					.getMessageStatusesArray().length();
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the notifications badge when it shows, else null. */
	private static String badgeText(Activity activity) {
		BadgeView badge = find(activity.getWindow().getDecorView(), BadgeView.class);
		return badge != null && badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private static int unreadOnServer() {
		try {
			String token = RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", 0)
					.getString("token", null);
			HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl()
					+ "/api.axd?method=get_unread_messages_count").openConnection();
			connection.setRequestProperty("token", token);
			try (InputStream in = connection.getInputStream()) {
				JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject();
				return reply.get("count").getAsInt();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the row or view that shows the text. */
	private static boolean clickText(View root, String text) {
		View view = findText(root, text);
		while (view != null) {
			if (view.hasOnClickListeners()) {
				return view.performClick();
			}
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				return list.performItemClick(view, position, list.getItemIdAtPosition(position));
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return false;
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

/*
 * Pushes GCM messages into MyServices2GCMIntentService and follows them through the app with
 * AppDriver. While the home screen is resumed, a message appears as a dialog; while it is paused,
 * as a status bar notification whose tap intent leads through LoadingActivity. serverStatus reads
 * the server's get_messages list to check the statuses the app reports for each message id. alert
 * and localized build the pushed JSON.
 */
package com.selvetor.android.myservices2.core.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.notifications.view.HandleNotificationDialogActivity;
import com.selvetor.android.myservices2.notifications.view.LoadingActivity;
import com.selvetor.android.myservices2.notifications.view.NotificationMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * A message pushed through GCM: stored, its delivered status sent to the server, then shown as a
 * dialog while the app is in front, or as a status bar notification that opens it when it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@After
	public void stopServer() {
		// The driver's server is stopped after every test.
		AppDriver.stop();
	}

	@Test
	public void pushedMessageIsStoredReportedAndShown() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		// The home screen is kept so it can later be paused and resumed directly.
		Activity home = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// in front: a dialog, and "View" opens the message
		push(alert("801", 0, "Welcome to eOutreach", "Start with today's reading."));
		app.runUntilOnTop(HandleNotificationDialogActivity.class, 10000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AppDriver.texts(dialog).contains("Welcome to eOutreach"));
		// While the app is in front, no status bar notification with that title may appear
		// alongside the dialog.
		assertNull(shownNotification(notifications, "Welcome to eOutreach"));
		// The message is stored under its pushed id, "801".
		assertNotNull(MyServices2Controller.getInstance().getNotificationsManager().getNotificaionMessages()
				.getEntityById("801"));
		// its delivered status (3) reached the server
		assertTrue(app.runUntil(() -> serverStatus("801") == 3, 10000));
		// The button is found by its text within the dialog's whole view tree.
		AppDriver.clickText(dialog.getWindow().getDecorView(), "View");
		app.runUntilOnTop(NotificationMessageActivity.class, 10000);
		assertTrue(app.visibleTexts().contains("Start with today's reading."));
		// Robolectric's back skips an overridden finish(), so the screen is left through finish()
		app.current().finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		// in the background: a status bar notification, whose tap opens the message through LoadingActivity
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		push(alert("802", 2, "Evening of worship", "Join us on Friday evening."));
		assertTrue(app.runUntil(() -> shownNotification(notifications, "Evening of worship") != null, 10000));
		// In the background no dialog screen may open; only the notification appears.
		assertFalse(app.current() instanceof HandleNotificationDialogActivity);
		// the user taps once the delivered status is sent: a status update sent while another is in
		// progress is dropped by the server manager (same request key) and waits for the next one
		assertTrue(app.runUntil(() -> serverStatus("802") == 3, 10000));
		Intent tap = shadowOf(shownNotification(notifications, "Evening of worship").contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
		// The home screen is resumed before the tap, so the message opens with the app in front
		// again.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// Opening the notification's saved intent acts as the user's tap.
		app.open(tap);
		app.runUntilOnTop(NotificationMessageActivity.class, 10000);
		assertTrue(app.visibleTexts().contains("Join us on Friday evening."));
		// leaving the message sends its read status (4)
		app.current().finish();
		assertTrue(app.runUntil(() -> serverStatus("802") == 4, 10000));
	}

	/** Delivers a pushed message to the app's GCM service, as the push service does. */
	private static void push(String alert) {
		// The pushed JSON goes in the "alert" extra of a GCM receive intent.
		Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		intent.putExtra("alert", alert);
		// The service is built, created and started directly with flags 0 and start id 1,
		// bypassing any real push delivery.
		Robolectric.buildService(MyServices2GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * The type is sent as a number; the tests use 0 for the dialog case and 2 for the background
	 * case.
	 */
	private static String alert(String id, int type, String title, String body) {
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("type", type);
		json.add("title", localized(title));
		json.add("body", localized(body));
		return json.toString();
	}

	/**
	 * Produces {"default":"en","value":[{"lang":"en","text":text}]}, a single English value that
	 * is also the default.
	 */
	private static JsonObject localized(String text) {
		JsonObject value = new JsonObject();
		value.addProperty("lang", "en");
		value.addProperty("text", text);
		JsonArray values = new JsonArray();
		values.add(value);
		JsonObject localized = new JsonObject();
		localized.addProperty("default", "en");
		localized.add("value", values);
		return localized;
	}

	/**
	 * Returns the first posted notification whose title extra equals the text, or null when none
	 * does.
	 */
	private static Notification shownNotification(NotificationManager manager, String title) {
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return notification;
			}
		}
		return null;
	}

	/** The status the server keeps for the signed-in user's message (get_messages), or -1. */
	private static int serverStatus(String messageId) {
		// Only the first 100 messages are read; an id outside them gives -1, as does one the
		// server does not have.
		for (JsonElement message : AppDriver.server("get_messages&count=100").getAsJsonArray("message_list")) {
			if (messageId.equals(message.getAsJsonObject().get("id").getAsString())) {
				return message.getAsJsonObject().get("status").getAsInt();
			}
		}
		return -1;
	}
}

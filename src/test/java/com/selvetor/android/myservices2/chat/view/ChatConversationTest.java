/*
 * Walks a one-to-one chat between the logged-in app user and a simulated second phone, a
 * ChatTests.Peer named Maria. Each step acts on one side and then polls the other with
 * AppDriver.runUntil until the effect shows or the timeout passes. Her message arrives first, and
 * its notification opens the conversation. The app sends read receipts and typing events back, and
 * the peer records every callback it gets. The peer then sends receipts and typing back itself,
 * and stopping the peer ends her presence on the screen.
 */
package com.selvetor.android.myservices2.chat.view;

import static com.selvetor.android.myservices2.chat.ChatTests.find;
import static com.selvetor.android.myservices2.chat.ChatTests.views;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.ChatTests;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * A conversation with Maria, who writes from another phone: her message comes over the chat hub,
 * its notification opens the conversation, she learns it was read; the answer reaches her, her
 * receipts show on it, and each side sees the other typing; the screen shows her online, then gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConversationTest {

	/**
	 * JUnit runs this after every test, even a failing one, so the next test never finds the
	 * previous driver running.
	 */
	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void messagesReceiptsTypingAndPresenceGoBothWays() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		ChatTests.Peer maria = new ChatTests.Peer("maria", "grace2024", "1002");
		// The reply's crn_id_map holds the server id of the sent message; the first entry's id is
		// kept so the app's receipts for it can be recognised.
		int first = maria.send("1001", "Good morning!").getAsJsonArray("crn_id_map").get(0).getAsJsonObject().get("id").getAsInt();

		// The poll waits for both the notification with id 1234 and the contact 1002, since either
		// can land first.
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// the notification is there at once; she is fetched with get_users (the phone doesn't know her)
		assertTrue(app.runUntil(() -> shadowOf(notifications).getNotification(1234) != null
				&& MyServices2Controller.getInstance().getContactsManager().getContactById("1002") != null, 15000));
		Notification notification = shadowOf(notifications).getNotification(1234);
		// the tap starts the chat home and the conversation on it (opened in order: the driver takes
		// activities started together last one first)
		for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
			app.open(intent);
		}
		// The conversation screen must be the last activity opened, so it is the one on top.
		ChatScreenActivity screen = app.runUntilOnTop(ChatScreenActivity.class, 10000);
		assertTrue(app.describe(), app.runUntil(() -> find(screen, "Good morning!") != null && find(screen, "online") != null, 10000));
		// The status value is appended unquoted, as in the app's receipt text: "receipt + 3" and
		// "receipt + 4" must both reach her, and 4 is the status the test later sends back to make
		// the answer show as read.
		String receipt = "\"message_id\":\"" + first + "\",\"peer_id\":\"1001\",\"status\":";
		assertTrue(app.runUntil(() -> maria.got("update_messages_status", receipt + 3) && maria.got("update_messages_status", receipt + 4), 10000));

		EditText edit = (EditText) screen.findViewById(R.id.chat_message_edit_text);
		// Typing alone, before any send, must already produce peer_started_typing for her.
		edit.setText("Blessed day to you");
		assertTrue(app.runUntil(() -> maria.got("peer_started_typing", "1001"), 10000));
		screen.findViewById(R.id.chat_send_button).performClick();
		// The text is matched with plus signs between the words, the form in which it reaches her
		// callback.
		assertTrue(app.runUntil(() -> maria.got("receive_chat_messages", "Blessed+day+to+you"), 10000));
		// Checked without polling: the stopped-typing callback must already be recorded once the
		// message itself has arrived.
		assertTrue(maria.got("peer_stopped_typing", "1001"));
		assertTrue(app.runUntil(() -> statusImage(screen) == R.drawable.chat_message_sent, 10000));
		// A recorded callback is its name, a space and its JSON, so the answer is the first
		// receive_chat_messages entry that mentions the sent text.
		String answer = maria.mCallbacks.stream().filter(c -> c.startsWith("receive_chat_messages") && c.contains("Blessed")).findFirst().get();
		// The JSON is an array of arrays of messages; the id is that of the first message of the
		// first group.
		String answerId = JsonParser.parseString(answer.substring("receive_chat_messages ".length())).getAsJsonArray().get(0).getAsJsonArray().get(0)
				.getAsJsonObject().get("id").getAsString();
		// The status here is the quoted string "4", sent to the app as Maria's read receipt for
		// the answer.
		JsonArray receipts = JsonParser.parseString("[{\"message_id\":\"" + answerId + "\",\"peer_id\":\"1001\",\"status\":\"4\"}]").getAsJsonArray();
		maria.invoke("update_messages_status", receipts);
		assertTrue(app.runUntil(() -> statusImage(screen) == R.drawable.chat_message_read, 10000));

		maria.invoke("started_typing", "1001");
		assertTrue(app.runUntil(() -> find(screen, "typing") != null, 10000));
		// Stopping the peer ends her connection, and the header must switch from online to a "last
		// seen" text.
		maria.stop();
		assertTrue(app.describe(), app.runUntil(() -> find(screen, "last seen") != null, 10000));
	}

	/** The drawable the status image of the sent message shows (the received ones show none). */
	private static int statusImage(ChatScreenActivity screen) {
		// Walks every ImageView under the window and returns the first shown status_image, so
		// hidden images on received rows are skipped.
		for (ImageView image : views(screen.getWindow().getDecorView(), ImageView.class)) {
			if (image.getId() == R.id.status_image && image.isShown()) {
				return shadowOf(image.getDrawable()).getCreatedFromResId();
			}
		}
		// 0 matches no drawable, so a runUntil comparing against it keeps polling until the image
		// appears.
		return 0;
	}
}

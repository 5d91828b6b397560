/*
 * Opens the chat home through the Chat link with the phone book provider registered and a second
 * user who writes before the app reaches its home screen. It then checks that the recents, the
 * phone contacts and the server calls behind them appear, and blocks a contact through the
 * conversation's options popup. Sending to that blocked contact raises a dialog whose OK unblocks
 * her. The called helper searches the stub backend's record of requests, so every server-side
 * check runs after the UI effect it depends on.
 */
package com.selvetor.android.myservices2.chat.view;

import static com.selvetor.android.myservices2.chat.ChatTests.find;
import static com.selvetor.android.myservices2.chat.ChatTests.tap;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.ChatTests;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The chat home from the "Chat" link: the recents show a message of a user the phone doesn't know
 * (fetched with get_users), the contacts the app users among the phone's numbers
 * (synchronize_contacts); a contact is blocked from the conversation's options and unblocked when
 * the user still writes to them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeTest {

	/**
	 * Runs after each test, even a failing one, so the next test starts its own driver.
	 */
	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void chatLinkShowsRecentsAndPhoneContactsAndBlocksAContact() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		// The phone book is registered before the Chat link is opened, so its numbers are there
		// when the chat home synchronizes contacts.
		Robolectric.setupContentProvider(ChatTests.PhoneBook.class, ContactsContract.AUTHORITY);
		ChatTests.Peer john = new ChatTests.Peer("john", "hope77", "1003");
		// John sends before the app reaches its home screen, so his message is waiting among the
		// recents; he is not a phone contact, so the app has to fetch him.
		john.send("1001", "Peace be with you");
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		ChatTests.openChatLink(app);
		ChatActivity chat = app.runUntilOnTop(ChatActivity.class, 10000);
		assertTrue(app.describe(), app.runUntil(() -> find(chat, "Maria from church") != null && find(chat, "Peace be with you") != null, 20000));
		// The raw number shows in the contact list as it is stored in the phone book.
		assertTrue(app.describe(), app.visibleTexts().contains("201112223334"));
		// The match may come from the reply rather than the query, since called searches both.
		assertTrue(called("synchronize_contacts", "\"1002\""));
		assertTrue(called("get_users", "\"1003\""));

		tap(chat, "Maria from church");
		ChatScreenActivity screen = app.runUntilOnTop(ChatScreenActivity.class, 10000);
		screen.findViewById(R.id.chat_options_button).performClick();
		// Gives the options popup time to appear before getLatestPopupWindow is read.
		app.run(500);
		tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Block");
		assertTrue(app.runUntil(() -> called("change_friend_block_status", "friend_id=1002, block=true")
				&& MyServices2Controller.getInstance().getContactsManager().getContactById("1002").isBlocked(), 10000));

		((EditText) screen.findViewById(R.id.chat_message_edit_text)).setText("Are you there?");
		screen.findViewById(R.id.chat_send_button).performClick();
		Dialog blocked = ShadowDialog.getLatestDialog();
		assertTrue(find(blocked.getWindow().getDecorView(), "Maria") != null);
		// Confirming the dialog must lead to an unblock call with block=false.
		blocked.findViewById(R.id.ok_btn).performClick();
		assertTrue(app.runUntil(() -> called("change_friend_block_status", "friend_id=1002, block=false"), 10000));
	}

	/** Whether the app called the method with the text in its query or reply. */
	private static boolean called(String method, String text) {
		// Params are compared through the map's toString, which prints entries as key=value joined
		// by ", ", so "friend_id=1002, block=true" only matches when those two entries sit next to
		// each other in that order.
		return BackendServer.start().received().stream()
				.anyMatch(r -> method.equals(r.mParams.get("method")) && (r.mParams.toString().contains(text) || r.mReply.contains(text)));
	}
}

/*
 * Covers the actions on messages in a conversation with John, end to end. Each test starts a
 * logged-in app, installs a fixed address book under the contacts authority, signs John in as a
 * Peer and has him send to user 1001. It then walks the side menu to the chat list and opens his
 * conversation. The actions are reached by tapping buttons, the options popup or the long-press
 * dialog. Their effects are read from the started intents, the clipboard, the server's recorded
 * requests and Maria's hub callbacks.
 */
package com.selvetor.android.myservices2.chat.actions;

import static com.selvetor.android.myservices2.chat.ChatTests.find;
import static com.selvetor.android.myservices2.chat.ChatTests.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.ChatTests;
import com.selvetor.android.myservices2.chat.attachments.ChatAttachmentsTest;
import com.selvetor.android.myservices2.chat.view.ChatActivity;
import com.selvetor.android.myservices2.chat.view.ChatScreenActivity;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The actions on the messages of a conversation with John, whom the phone doesn't know: saving
 * the contacts he sent (one without a number), adding him to the contacts (the contacts are
 * synchronized again on return), copying his text and forwarding it to Maria; from a message's
 * long-press menu, downloading and playing his voice note and viewing a contact the user sent him.
 */
@RunWith(NewProcessPerTest.class)
public class ChatMessageActionsTest {

	@After
	public void stopServer() {
		// Stops what AppDriver started, after every test, whether it passed or failed.
		AppDriver.stop();
	}

	@Test
	public void saveAddCopyAndForwardMessages() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		// Registers the two-row PhoneBook as the contacts provider, so the chat can show Maria by
		// her contact name while John has no entry.
		Robolectric.setupContentProvider(ChatTests.PhoneBook.class, ContactsContract.AUTHORITY);
		ChatTests.Peer john = new ChatTests.Peer("john", "hope77", "1003");
		ChatTests.Peer maria = new ChatTests.Peer("maria", "grace2024", "1002");
		JsonObject contact = new JsonObject();
		// These tests write a contact attachment as type 4 with content_type 1 and a JSON content
		// string naming the contact and its phones.
		contact.addProperty("type", 4);
		contact.addProperty("content_type", 1);
		contact.addProperty("content", "{\"title\":\"Church Office\",\"phones\":[{\"title\":\"work\",\"phone\":\"0221234567\"}]}");
		// Gson stores the null text as a JSON null, so this message carries only the attachment.
		john.send("1001", null, contact);
		// and one whose first phone has no number (the app leaves out the number a phone entry lacks)
		JsonObject noNumber = new JsonObject();
		noNumber.addProperty("type", 4);
		noNumber.addProperty("content_type", 1);
		noNumber.addProperty("content", "{\"title\":\"Youth Pastor\",\"phones\":[{\"title\":\"home\"}],\"emails\":[{\"title\":\"work\",\"email\":\"youth@church.org\"}]}");
		john.send("1001", null, noNumber);
		john.send("1001", "Read Psalm 23 tonight");
		// Waits up to 30 seconds for the app's first screen after login before using the side
		// menu.
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		ChatTests.openChatLink(app);
		ChatActivity chat = app.runUntilOnTop(ChatActivity.class, 10000);
		// Both John's text and Maria's entry must be listed before the test goes on;
		// app.describe() supplies the failure message.
		assertTrue(app.describe(), app.runUntil(() -> find(chat, "Read Psalm 23 tonight") != null && find(chat, "Maria from church") != null, 20000));
		// The phone has no entry for John, so his conversation is found by the number it is shown
		// with.
		tap(chat, "201112223334");
		ChatScreenActivity screen = app.runUntilOnTop(ChatScreenActivity.class, 10000);
		assertTrue(app.describe(), app.runUntil(() -> find(screen, "Save") != null && find(screen, "Read Psalm") != null, 10000));

		tap(screen, "Save");
		// getNextStartedActivity takes the intent off the queue, so each later call sees only what
		// the next action started.
		Intent save = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, save.getAction());
		// The first Save opens the show-or-create screen for the contact's first number, with its
		// title as the name.
		assertEquals("tel:0221234567 Church Office", save.getData() + " " + save.getStringExtra(ContactsContract.Intents.Insert.NAME));

		// the contact without a number opens the screen that adds a new contact
		List<Button> saves = ChatTests.views(screen.getWindow().getDecorView(), Button.class);
		// Only buttons labelled exactly Save are kept; the second in view order belongs to the
		// contact without a number.
		saves.removeIf(button -> !"Save".equals(button.getText().toString()));
		assertEquals(2, saves.size());
		saves.get(1).performClick();
		Intent insert = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("Youth Pastor youth@church.org", insert.getStringExtra(ContactsContract.Intents.Insert.NAME) + " " + insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		// The count is taken before adding John, so the wait below shows that a new
		// synchronization came after the result.
		long syncs = syncs();
		screen.findViewById(R.id.chat_options_button).performClick();
		app.run(500);
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Add to contacts");
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals("tel:201112223334", add.getData().toString());
		// The contacts screen is answered with RESULT_OK and no data, the return after which the
		// app must synchronize the contacts again.
		shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
		assertTrue(app.runUntil(() -> syncs() > syncs, 10000));

		pickAction(app, screen, "Read Psalm", "Copy");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy puts the text on the clipboard as shown, not URL-encoded.
		assertEquals("Read Psalm 23 tonight", clipboard.getText().toString());

		pickAction(app, screen, "Read Psalm", "Forward");
		ChatActivity pick = app.runUntilOnTop(ChatActivity.class, 10000);
		assertTrue(app.runUntil(() -> find(pick, "Maria from church") != null, 10000));
		tap(pick, "Maria from church");
		// Confirms the forward in the dialog shown after picking Maria.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// Maria's hub callback holds the URL-encoded text, so the spaces appear as plus signs.
		assertTrue(app.runUntil(() -> maria.got("receive_chat_messages", "Read+Psalm+23+tonight"), 10000));
		ChatScreenActivity toMaria = app.runUntilOnTop(ChatScreenActivity.class, 10000);
		assertTrue(app.describe(), app.runUntil(() -> find(toMaria, "Maria from church") != null && find(toMaria, "Read Psalm 23 tonight") != null, 10000));
	}

	@Test
	public void aReceivedVoiceNoteIsDownloadedAndPlayedAndASentContactViewedFromTheMessageMenu() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		Robolectric.setupContentProvider(ChatAttachmentsTest.AddressBook.class, ContactsContract.AUTHORITY);
		ChatTests.Peer john = new ChatTests.Peer("john", "hope77", "1003");
		// The bytes start with RIFF and have WAVE at offset 8, like a WAV header. The played file
		// must equal them byte for byte.
		byte[] wav = "RIFF\0\0\0\0WAVEfmt a voice note".getBytes(StandardCharsets.US_ASCII);
		// upload answers the stored attachment object, which John then sends with no text.
		john.send("1001", null, upload("john", "hope77", wav));
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		ChatTests.openChatLink(app);
		ChatActivity chat = app.runUntilOnTop(ChatActivity.class, 10000);
		// The conversation is listed under John's number once his voice note has arrived.
		assertTrue(app.describe(), app.runUntil(() -> find(chat, "201112223334") != null, 20000));
		tap(chat, "201112223334");
		ChatScreenActivity screen = app.runUntilOnTop(ChatScreenActivity.class, 10000);
		assertTrue(app.describe(), app.runUntil(() -> find(screen, "Download") != null, 10000));

		// Download is both the message's visible text and the action picked in its long-press
		// dialog.
		pickAction(app, screen, "Download", "Download");
		assertTrue(app.describe(), app.runUntil(() -> find(screen, "Play") != null, 10000));
		pickAction(app, screen, "Play", "Play");
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " audio/*", play.getAction() + " " + play.getType());
		// The data URI points at a local file, which is read back and compared with the bytes
		// uploaded.
		assertArrayEquals(wav, Files.readAllBytes(new File(play.getData().getPath()).toPath()));

		// a contact the user sends is viewed in the address book
		screen.findViewById(R.id.chat_options_button).performClick();
		app.run(300);
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Contact");
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// Picks contact 7, which AddressBook answers as Joseph with the company Nazareth Joinery;
		// John's callback must carry that name.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertTrue(app.describe(), app.runUntil(() -> john.got("receive_chat_messages", "Nazareth Joinery") && find(screen, "View") != null, 10000));
		pickAction(app, screen, "View", "View");
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " content://com.android.contacts/contacts/7", view.getAction() + " " + view.getData());
		// leaving closes the conversation (the chat manager outlives this test's app)
		screen.onBackPressed();
		// Reaching the chat list again confirms the conversation was left.
		app.runUntilOnTop(ChatActivity.class, 5000);
	}

	/** Long-presses the message showing the text and picks the action in the list it offers. */
	private static void pickAction(AppDriver app, ChatScreenActivity screen, String message, String action) {
		// Climbs from the matched text to the enclosing message row, the view that takes the long
		// press.
		View row = find(screen, message);
		while (row.getId() != R.id.message_row_container) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		// Gives the long-press dialog 300 ms to show before its action is tapped.
		app.run(300);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
	}

	/** Signs the user in over HTTP and uploads a voice note the way the app does, answering the attachment. */
	private static JsonObject upload(String user, String password, byte[] bytes) throws Exception {
		HttpURLConnection login = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=login").openConnection();
		login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		// The same Basic login as Peer's; the token goes into the upload's token header.
		String token = JsonParser.parseString(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("token").getAsString();
		// Attachment type 3 is the type the voice note messages carry in these tests.
		HttpURLConnection post = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=upload_attachment&type=3").openConnection();
		post.setRequestProperty("token", token);
		post.setDoOutput(true);
		// The raw bytes are the request body; reading the response sends them and returns the
		// attachment the server stored.
		post.getOutputStream().write(bytes);
		return JsonParser.parseString(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("attachment");
	}

	private static long syncs() {
		// Counts, among the requests the server has recorded, those whose method parameter is
		// synchronize_contacts.
		return BackendServer.start().received().stream().filter(r -> "synchronize_contacts".equals(r.mParams.get("method"))).count();
	}
}

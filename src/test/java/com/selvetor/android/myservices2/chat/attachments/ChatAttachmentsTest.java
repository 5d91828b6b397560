/*
 * Runs one long scenario in which the app's user sends Maria a recorded voice note, a phone
 * contact and a challenge, then receives the voice note back. Maria is a Peer, and her hub
 * callbacks prove that each message arrived. The microphone is replaced by a sine tone source and
 * the contacts provider by AddressBook. Activities the conversation starts are completed by hand:
 * returnResult passes their result back, and the contact pick is answered with contact 7.
 */
package com.selvetor.android.myservices2.chat.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.ChatTests;
import com.selvetor.android.myservices2.chat.attachments.models.view.RecordAudioActivity;
import com.selvetor.android.myservices2.chat.view.ChatActivity;
import com.selvetor.android.myservices2.chat.view.ChatScreenActivity;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.challenges.view.UserChallengesActivity;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * Attachments in a conversation with Maria, from the conversation's options: a recorded voice
 * note (uploaded as WAV, then sent), a contact of the phone and a challenge reach her over the
 * chat hub; the voice note she sends back is downloaded and played.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentsTest {

	@After
	public void stopServer() {
		// Stops what AppDriver started, after the test, whether it passed or failed.
		AppDriver.stop();
	}

	@Test
	public void voiceNoteContactAndChallengeAreSentAndAReceivedVoiceNoteIsDownloadedAndPlayed() throws Exception {
		// The server must run before Maria's Peer, which logs in over HTTP in its constructor.
		BackendServer.start();
		ChatTests.Peer maria = new ChatTests.Peer("maria", "grace2024", "1002");
		// the microphone hears a tone, as fast as it is spoken (8000 samples a second)
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across reads, so the tone continues without a jump from one buffer to
			// the next.
			private int mSample;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, mSample++) {
					// A 440 Hz sine at 8000 samples a second with a peak of 8000. For example,
					// sample 2 is 8000 × sin(2π × 440 × 2 / 8000), about 5099.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample / 8000));
				}
				// size samples last size/8000 seconds, that is size/8 ms, so a 1600-sample read
				// waits 200 ms and recording runs at real speed.
				sleep(size / 8);
				return size;
			}
		});
		AppDriver app = AppDriver.startLoggedIn();
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		ChatTests.openChatLink(app);
		ChatActivity chat = app.runUntilOnTop(ChatActivity.class, 10000);
		// Clicks the tab indicator's child tagged 1 before looking for Maria's conversation.
		chat.findViewById(R.id.chat_tab_indicator).findViewWithTag(1).performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().contains("Maria from church"), 10000));
		ChatTests.tap(chat, "Maria from church");
		ChatScreenActivity screen = app.runUntilOnTop(ChatScreenActivity.class, 5000);

		// a voice note: record, stop, send
		attach(app, screen, "Audio");
		// The first item of the audio dialog opens the recorder.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		RecordAudioActivity recorder = app.runUntilOnTop(RecordAudioActivity.class, 5000);
		recorder.findViewById(R.id.record).performClick();
		// About a second of the tone is recorded before stop is pressed.
		app.run(1000);
		recorder.findViewById(R.id.stop).performClick();
		recorder.findViewById(R.id.send).performClick();
		// The recorder has finished, and its result must reach the conversation by hand.
		returnResult(screen, recorder);
		assertTrue(maria.mCallbacks.toString(), app.runUntil(() -> maria.got("receive_chat_messages", "\"type\":3"), 10000));
		// The sent voice note must show Play and Forward in the conversation.
		assertTrue(app.describe(), app.visibleTexts().containsAll(List.of("Play", "Forward")));
		JsonObject voiceNote = null;
		for (String callback : maria.mCallbacks) {
			if (callback.contains("\"type\":3")) {
				// The callback text from its first [ on is the argument array. Its first argument
				// is a list of messages, and the first message holds the attachment. When several
				// voice note callbacks match, the last one wins.
				voiceNote = JsonParser.parseString(callback.substring(callback.indexOf('['))).getAsJsonArray().get(0)
						.getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("attachment");
			}
		}
		byte[] wav = new URL(voiceNote.get("url").getAsString()).openStream().readAllBytes();
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
		// Bytes 24 and 25 are the low half of the little-endian sample rate in a WAV header, which
		// must read 8000.
		assertEquals(8000, (wav[24] & 0xff) | (wav[25] & 0xff) << 8);
		// The data after the standard 44-byte header must exceed 8000 bytes, so the second of
		// recording was written.
		assertTrue(wav.length > 44 + 8000);

		// a contact of the phone
		attach(app, screen, "Contact");
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with contact 7, which AddressBook resolves to Joseph; his company and
		// e-mail must reach Maria.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertTrue(app.runUntil(() -> maria.got("receive_chat_messages", "Nazareth Joinery") && maria.got("receive_chat_messages", "joseph@example.org"), 10000));

		// one of the user's challenges
		attach(app, screen, "Challenge");
		// Challenge opens the user's challenge list; tapping Quiet time picks it and finishes the
		// list.
		UserChallengesActivity picker = app.runUntilOnTop(UserChallengesActivity.class, 5000);
		ChatTests.tap(picker, "Quiet time");
		returnResult(screen, picker);
		assertTrue(app.runUntil(() -> maria.got("receive_chat_messages", "Did you keep your quiet time today?"), 10000));

		// Maria sends the voice note back: it is downloaded, then played
		JsonObject message = JsonParser.parseString("{\"destination\":{\"type\":2,\"id\":\"1001\"},\"client_reference_number\":\"1002_1001_1\"}").getAsJsonObject();
		message.add("attachment", voiceNote);
		JsonArray messages = new JsonArray();
		messages.add(message);
		maria.invoke("send_chat_messages", messages);
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().contains("Download"), 10000));
		AppDriver.findText(screen.getWindow().getDecorView(), "Download").performClick();
		// Download disappearing from the visible texts marks the end of the download.
		assertTrue(app.describe(), app.runUntil(() -> !app.visibleTexts().contains("Download"), 10000));
		List<TextView> plays = AppDriver.views(screen.getWindow().getDecorView(), TextView.class);
		plays.removeIf(view -> !view.getText().toString().equals("Play"));
		// The last Play in view order is taken to be Maria's message, the newest in the
		// conversation.
		plays.get(plays.size() - 1).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals("audio/*", play.getType());
		File downloaded = new File(play.getData().getPath());
		// The played file must not be the recorder's own output, yet must hold the same bytes,
		// which shows it was downloaded.
		assertNotEquals(recorder.getIntent().getStringExtra(RecordAudioActivity.OUTPUT_FILE_PATH), downloaded.getPath());
		assertArrayEquals(wav, Files.readAllBytes(downloaded.toPath()));
	}

	/** Opens the conversation's options and picks the attachment type. */
	private static void attach(AppDriver app, Activity screen, String type) {
		screen.findViewById(R.id.chat_options_button).performClick();
		app.run(300);
		ChatTests.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), type);
	}

	/** Hands the finished activity's result to the screen that started it, before that screen resumes, as Android does. */
	private static void returnResult(Activity screen, Activity finished) {
		// The activity must have finished; otherwise there is no result to pass back yet.
		assertTrue(finished.isFinishing());
		// Passes the finished activity's own intent with its result code and data, as
		// onActivityResult would receive them.
		shadowOf(screen).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// readInShortArray cannot throw checked exceptions, so an interrupt fails the test
			// instead.
			throw new AssertionError(e);
		}
	}

	/** The phone's contacts: Maria, who uses the app, and Joseph, with his company, names, phone and e-mail. */
	public static class AddressBook extends ChatTests.PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers by URI path: a contacts path gives Joseph's contact row, phones and e-mails
			// get their own rows, and any other path gets a data row chosen by the second
			// selection argument.
			String path = uri.getPath();
			MatrixCursor cursor;
			if (path.startsWith("/contacts")) {
				cursor = new MatrixCursor(new String[] { "_id", "display_name" });
				cursor.addRow(new Object[] { "7", "Joseph Carpenter" });
			} else if (path.equals("/data/phones")) {
				cursor = new MatrixCursor(new String[] { "display_name", "data1", "data3" });
				// With no selection arguments, the phone list includes Maria; a query for one
				// contact's phones gets only Joseph's row, labelled Workshop.
				if (args == null) {
					cursor.addRow(new Object[] { "Maria from church", "+20 100 987-6543", null });
				}
				cursor.addRow(new Object[] { "Joseph Carpenter", "0123456", "Workshop" });
			} else if (path.equals("/data/emails")) {
				cursor = new MatrixCursor(new String[] { "data1", "data3" });
				cursor.addRow(new Object[] { "joseph@example.org", "Home" });
			} else {
				cursor = new MatrixCursor(new String[] { "data1", "data2", "data3", "data5" });
				// The second selection argument is the requested mimetype: organization gives the
				// company, and structured name gives the full, given and family names. Any other
				// type gets an empty cursor.
				if (args[1].equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
					cursor.addRow(new Object[] { "Nazareth Joinery", null, null, null });
				} else if (args[1].equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
					cursor.addRow(new Object[] { "Joseph Carpenter", "Joseph", "Carpenter", null });
				}
			}
			return cursor;
		}
	}
}

/*
 * Two tests over a day's note, run with the NewProcessPerTest runner and AppDriver's
 * managed-dialog shadows. The first test writes a note for john's day 3 from the card and checks
 * that it survives leaving the app and a rotation and is saved trimmed. In the notes list, day 3's
 * note sits above day 2's server note; it is edited in the note dialog and synchronized, then
 * deleted from the list. The deletion leaves an empty string both in the queue and in the days'
 * file. The second test saves spaces over an existing server note and expects no note in the list
 * or on the server.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * A day's note: added from the card (the text typed is kept while the user leaves the app or turns the phone),
 * edited and deleted from the notes list, and an emptied note taken as a deletion. Each change is saved in the
 * days' cache and queued for synchronization, which brings it to the server.
 */
@RunWith(NewProcessPerTest.class)
@Config(shadows = AppDriver.ShadowManagedDialogs.class)
public class MyNotesTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void addANoteThenEditAndDeleteItFromTheNotesList() {
		// john is on day 3 and wrote a note for day 2 on his other phone
		AppDriver.call(AppDriver.signIn("john", "hope77"), "upload_user_data", "user_data={\"last_opened_day_order\":2,"
				+ "\"user_notes\":[{\"my_day_id\":\"502\",\"note\":\"Call mum\"}]}");
		AppDriver app = AppDriver.logInToDayCard("john", "hope77");
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (3)"), 20000));
		card.findViewById(R.id.note_icon).performClick();
		AddNoteActivity add = app.runUntilOnTop(AddNoteActivity.class, 10000);
		((EditText) add.findViewById(R.id.note_content_edit_text)).setText("  Pray for my sister ");
		// the typed text stays when the user leaves the app for a moment and when the phone is turned
		app.leaveAndReturn();
		assertEquals("  Pray for my sister ", ((EditText) add.findViewById(R.id.note_content_edit_text)).getText().toString());
		// rotate returns the activity on top after turning; it is reassigned so that later lookups
		// use it and not the one from before the turn.
		add = (AddNoteActivity) app.rotate();
		assertEquals("  Pray for my sister ", ((EditText) add.findViewById(R.id.note_content_edit_text)).getText().toString());
		add.findViewById(R.id.save_layout).performClick();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		// Leading and trailing spaces are stripped on save: "  Pray for my sister " is stored as
		// "Pray for my sister".
		assertEquals("Pray for my sister", days.getMyDayWithOrder(3).getNote());

		// the notes list, newest note first; each note opens in the dialog named after its day
		MyNotesListActivity notes = (MyNotesListActivity) app.open(new Intent("veltetec.eoutreach.2613"));
		app.run(300);
		// The visible texts do not show order; the row positions below do, with row 0 holding day
		// 3 and row 1 holding day 2.
		assertTrue(app.describe(), app.visibleTexts().containsAll(List.of("Day 3", "Pray for my sister", "Day 2", "Call mum")));
		// The dialog title is the show_note_title string, a space, then the day's title, for
		// example "... Light of the world" for day 2.
		String title = notes.getString(R.string.show_note_title) + " ";
		ListView list = notes.findViewById(R.id.favorit_list);
		// Row 1 opens day 2's note; cancel closes it without changing anything.
		list.performItemClick(AppDriver.row(list, 1), 1, 1);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals(title + "Light of the world", ((TextView) edit.findViewById(R.id.note_dialog_title)).getText().toString());
		assertEquals("Call mum", ((EditText) edit.findViewById(R.id.note_edit_text)).getText().toString());
		edit.findViewById(R.id.cancel_btn).performClick();
		list.performItemClick(AppDriver.row(list, 0), 0, 0);
		edit = ShadowDialog.getLatestDialog();
		assertEquals(title + "Do not be anxious", ((TextView) edit.findViewById(R.id.note_dialog_title)).getText().toString());
		EditText field = edit.findViewById(R.id.note_edit_text);
		assertEquals("Pray for my sister", field.getText().toString());
		field.setText("Pray for my sister and her family");
		edit.findViewById(R.id.ok_btn).performClick();
		app.run(200);
		assertTrue(app.describe(), app.visibleTexts().contains("Pray for my sister and her family"));
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance()
				.getCustomManager("synchronization_manager");
		// The queue maps day id 503, day 3, to the edited text that the next synchronization
		// uploads.
		assertEquals("Pray for my sister and her family", sync.getUserDataObject().getmNoteList().get("503"));
		app.synchronize();
		// noteOnServer is polled because the upload completes asynchronously after synchronize.
		assertTrue(app.runUntil(() -> "Pray for my sister and her family".equals(noteOnServer("503")), 10000));
		app.current().finish();
		app.runUntilOnTop(MyNotesListActivity.class, 10000);
		// The short run lets the list refresh after returning, before its rows are read again.
		app.run(300);

		// Row 0 is still day 3's edited note, so deleting it leaves only day 2's note.
		list.getOnItemLongClickListener().onItemLongClick(list, AppDriver.row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_deletion_btn).performClick();
		app.run(200);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(app.describe(), app.visibleTexts().contains("Call mum"));
		// the empty note is saved in mydays_cache.dat and queued for synchronization
		assertEquals("", sync.getUserDataObject().getmNoteList().get("503"));
		// The file is read back, so the assertion that follows sees the empty string as saved
		// rather than as held in memory.
		days.loadPersistentDataFromFile();
		assertEquals("", days.getMyDayWithOrder(3).getNote());
	}

	@Test
	public void anEmptiedNoteIsDeleted() {
		// the demo user wrote a note for day 1 on another phone
		AppDriver.call(AppDriver.signIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD), "upload_user_data",
				"user_data={\"user_notes\":[{\"my_day_id\":\"501\",\"note\":\"Call mum\"}]}");
		AppDriver app = AppDriver.logInToDayCard(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		app.current().findViewById(R.id.note_icon).performClick();
		AddNoteActivity add = app.runUntilOnTop(AddNoteActivity.class, 10000);
		EditText text = add.findViewById(R.id.note_content_edit_text);
		// The note screen opens with the day's existing note, fetched from the server, already
		// filled in.
		assertEquals("Call mum", text.getText().toString());
		// Spaces only: trimmed on save, the note becomes empty and counts as deleting it.
		text.setText("   ");
		add.findViewById(R.id.save_layout).performClick();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		app.open(new Intent("veltetec.eoutreach.2613"));
		app.run(300);
		// The empty-state text shows that the emptied note is not listed at all.
		assertTrue(app.describe(), app.visibleTexts().contains("No notes yet"));
		app.synchronize();
		// Once the empty note is synchronized, the server's reply has no note field for day 501,
		// which noteOnServer returns as null.
		assertTrue(app.runUntil(() -> noteOnServer("501") == null, 10000));
	}

	/** The note the server keeps for the day of the signed-in user (get_my_day), or null. */
	private static String noteOnServer(String dayId) {
		// get("note") returns null when the field is absent; that is checked before getAsString is
		// called.
		JsonElement note = AppDriver.server("get_my_day&day_id=" + dayId).getAsJsonObject("my_days")
				.getAsJsonArray("my_day_list").get(0).getAsJsonObject().get("note");
		return note == null ? null : note.getAsString();
	}
}

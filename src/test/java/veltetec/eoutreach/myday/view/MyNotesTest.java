package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;
import veltetec.eoutreach.synchronize.view.SynchronizationActivity;

/**
 * A day's note: added from the card, edited and deleted from the notes list, and an emptied note taken as a
 * deletion. Each change is saved in the days' cache and queued for synchronization, which brings it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void addANoteThenEditAndDeleteItFromTheNotesList() throws Exception {
		AppDriver app = logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		card.findViewById(R.id.note_icon).performClick();
		AddNoteActivity add = app.runUntilOnTop(AddNoteActivity.class, 10000);
		((EditText) add.findViewById(R.id.note_content_edit_text)).setText("  Pray for my sister ");
		add.findViewById(R.id.save_layout).performClick();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		assertEquals("Pray for my sister", days.getMyDayWithOrder(1).getNote());

		MyNotesListActivity notes = (MyNotesListActivity) app.open(new Intent("veltetec.eoutreach.2613"));
		app.run(300);
		assertTrue(app.describe(), app.visibleTexts().containsAll(List.of("Day 1", "Pray for my sister")));
		ListView list = notes.findViewById(R.id.favorit_list);
		list.performItemClick(row(list, 0), 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText field = edit.findViewById(R.id.note_edit_text);
		assertEquals("Pray for my sister", field.getText().toString());
		field.setText("Pray for my sister and her family");
		edit.findViewById(R.id.ok_btn).performClick();
		app.run(200);
		assertTrue(app.describe(), app.visibleTexts().contains("Pray for my sister and her family"));
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance()
				.getCustomManager("synchronization_manager");
		assertEquals("Pray for my sister and her family", sync.getUserDataObject().getmNoteList().get("501"));
		synchronize(app);
		assertTrue(app.runUntil(() -> "Pray for my sister and her family".equals(noteOnServer("501")), 10000));
		app.current().finish();
		app.runUntilOnTop(MyNotesListActivity.class, 10000);
		app.run(300);

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_deletion_btn).performClick();
		app.run(200);
		assertTrue(app.describe(), app.visibleTexts().contains("No notes yet"));
		// the empty note is saved in mydays_cache.dat and queued for synchronization
		assertEquals("", sync.getUserDataObject().getmNoteList().get("501"));
		days.loadPersistentDataFromFile();
		assertEquals("", days.getMyDayWithOrder(1).getNote());
	}

	@Test
	public void anEmptiedNoteIsDeleted() throws Exception {
		// the demo user wrote a note for day 1 on another phone
		call(signIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD), "upload_user_data",
				"user_data={\"user_notes\":[{\"my_day_id\":\"501\",\"note\":\"Call mum\"}]}");
		AppDriver app = logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		app.current().findViewById(R.id.note_icon).performClick();
		AddNoteActivity add = app.runUntilOnTop(AddNoteActivity.class, 10000);
		EditText text = add.findViewById(R.id.note_content_edit_text);
		assertEquals("Call mum", text.getText().toString());
		text.setText("   ");
		add.findViewById(R.id.save_layout).performClick();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		app.open(new Intent("veltetec.eoutreach.2613"));
		app.run(300);
		assertTrue(app.describe(), app.visibleTexts().contains("No notes yet"));
		synchronize(app);
		assertTrue(app.runUntil(() -> noteOnServer("501") == null, 10000));
	}

	/** The list's row at the position, as the list shows it. */
	private static View row(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** Runs the app's synchronization screen (the Synchronize link's action). */
	private static void synchronize(AppDriver app) {
		app.open(new Intent("veltetec.eoutreach.2609"));
		app.run(300);
		assertTrue(app.describe(), app.current() instanceof SynchronizationActivity);
	}

	/** The note the server keeps for the day of the signed-in user (get_my_day), or null. */
	private static String noteOnServer(String dayId) {
		try {
			String token = RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", 0)
					.getString("token", null);
			JsonElement note = call(token, "get_my_day&day_id=" + dayId, null).getAsJsonObject("my_days")
					.getAsJsonArray("my_day_list").get(0).getAsJsonObject().get("note");
			return note == null ? null : note.getAsString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Boots the app and logs the user in, until the day card is on top; closes the tips of the day it shows. */
	private static AppDriver logIn(String user, String password) {
		AppDriver app = AppDriver.start();
		app.runUntilOnTop(LoginActivity.class, 60000);
		app.logIn(user, password);
		app.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		while (app.runUntil(() -> app.current() instanceof TipPopupActivity, 3000)) {
			app.current().onBackPressed();
			app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		}
		return app;
	}

	/** Signs the user in on the server stand-in as another phone of the user would; returns the session token. */
	private static String signIn(String user, String password) throws Exception {
		BackendServer.start();
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=login")
				.openConnection();
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		return reply(connection).get("token").getAsString();
	}

	/** Calls a method of the server stand-in with the session's token (and a body, if any); returns its reply. */
	private static JsonObject call(String token, String method, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=" + method)
				.openConnection();
		connection.setRequestProperty("token", token);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		JsonObject reply = reply(connection);
		assertEquals(reply.toString(), "0", reply.get("error_code").getAsString());
		return reply;
	}

	private static JsonObject reply(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}

package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * The day card (the launcher link's screen): the user's day from get_my_days, the days before and after it, the
 * encouragement shown once when the user reaches a listed day, and a day before the cached ones fetched backwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayCardTest {

	/** MyDayDetailsActivity's id of the encouragement dialog. */
	private static final int ENCOURAGEMENT_DIALOG = 14;

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void todaysDayWithPreviousAndNextAndTheEncouragementOnce() throws Exception {
		// john read six days on another device, so day 7 (an encouragement day) is his day now
		upload(signIn("john", "hope77"), "{\"last_opened_day_order\":6}");
		AppDriver app = logIn("john", "hope77");
		MyDayDetailsActivity card = app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (7)"), 20000));
		assertTrue(app.visibleTexts().contains("New every morning"));
		// the card asks for its encouragement dialog (Robolectric's showDialog(int, Bundle) builds dialogs with
		// onCreateDialog(int) only, so the dialog itself, made by onCreateDialog(int, Bundle), does not show here)
		assertEquals(ENCOURAGEMENT_DIALOG, (int) shadowOf(card).getLastShownDialogId());
		assertFalse(card.findViewById(R.id.next_day_icon).isEnabled());
		card.findViewById(R.id.rating_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();

		card.findViewById(R.id.prev_day_icon).performClick();
		app.run(500);
		assertTrue(app.visibleTexts().containsAll(List.of("My Day (6)", "Be still")));
		assertTrue(card.findViewById(R.id.next_day_icon).isEnabled());

		card.findViewById(R.id.next_day_icon).performClick();
		app.run(500);
		assertTrue(app.visibleTexts().containsAll(List.of("My Day (7)", "New every morning")));
		// once per day: back on day 7 the card asks for no encouragement again
		assertEquals(MyDayDetailsActivity.RATING_DIALOG, (int) shadowOf(card).getLastShownDialogId());
	}

	@Test
	public void previousDayBeforeTheCachedOnesIsFetchedBackwards() throws Exception {
		// john is on day 32 and keeps day 3 as a favourite: the app holds days 3 to 32 (30 days)
		upload(signIn("john", "hope77"), "{\"last_opened_day_order\":31,"
				+ "\"days_favorite_status\":[{\"my_day_id\":\"503\",\"favorite\":true}]}");
		AppDriver app = logIn("john", "hope77");
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (32)"), 20000));
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		assertNull(days.getMyDayWithOrder(2));

		// the favourites list opens day 3 on the card
		MyDayListActivity favourites = (MyDayListActivity) app.open(new Intent("veltetec.eoutreach.2612"));
		app.run(500);
		ListView list = favourites.findViewById(R.id.favorit_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		assertTrue(app.runUntil(() -> app.current() != favourites && app.visibleTexts().contains("My Day (3)"), 10000));
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();

		card.findViewById(R.id.prev_day_icon).performClick();
		assertTrue(app.runUntil(() -> app.visibleTexts().containsAll(List.of("My Day (2)", "Light of the world")), 20000));
		assertEquals("Light of the world", days.getMyDayWithOrder(2).getTitle());
		assertTrue(card.findViewById(R.id.prev_day_icon).isEnabled());

		card.findViewById(R.id.next_day_icon).performClick();
		app.run(500);
		assertTrue(app.visibleTexts().containsAll(List.of("My Day (3)", "Do not be anxious")));
	}

	/** The list's row at the position, as the list shows it. */
	private static View row(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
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

	/** Signs the user in on the server stand-in as another device of the user would; returns the session token. */
	private static String signIn(String user, String password) throws Exception {
		BackendServer.start();
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=login")
				.openConnection();
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		return reply(connection).get("token").getAsString();
	}

	/** Uploads what the user did on that other device (upload_user_data). */
	private static void upload(String token, String userData) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=upload_user_data")
				.openConnection();
		connection.setRequestProperty("token", token);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("user_data=" + userData).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("0", reply(connection).get("error_code").getAsString());
	}

	private static JsonObject reply(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}

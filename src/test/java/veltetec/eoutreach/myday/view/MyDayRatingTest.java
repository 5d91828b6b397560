package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;

/**
 * Rating a day from the card (rate_day) and the day's overall rating, which the card asks for
 * (get_day_overall_rate) when it shows a day that came without one.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayRatingTest {

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void rateADayAndShowItsOverallRating() throws Exception {
		// john read two days on another phone, so day 3 is his day now
		call(signIn("john", "hope77"), "upload_user_data", "user_data={\"last_opened_day_order\":2}");
		AppDriver app = logIn("john", "hope77");
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (3)"), 20000));
		RatingBar overall = card.findViewById(R.id.rating);
		assertEquals(0, overall.getRating(), 0);

		// meanwhile the demo user reaches day 2 and gives it two stars
		String demo = signIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		call(demo, "upload_user_data", "user_data={\"last_opened_day_order\":1}");
		call(demo, "rate_day&day_id=502&rate=2", null);

		// day 2 came without a rating, so the card asks for its overall rating
		card.findViewById(R.id.prev_day_icon).performClick();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (2)") && overall.getRating() == 2, 10000));

		card.findViewById(R.id.rating_layout).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertTrue(rating.isShowing());
		((RatingBar) rating.findViewById(R.id.myday_rating)).setRating(4);
		rating.findViewById(R.id.submit_btn).performClick();
		assertTrue(app.runUntil(() -> "Thank you, your rating has been sent.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// the overall rating of the reply: the average of two and four stars
		assertEquals(3, overall.getRating(), 0);

		JsonObject day = call(appToken(), "get_my_day&day_id=502", null).getAsJsonObject("my_days")
				.getAsJsonArray("my_day_list").get(0).getAsJsonObject();
		assertEquals(4, day.get("my_rate").getAsInt());
		assertEquals(3, day.get("rate").getAsInt());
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

	private static String appToken() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", 0).getString("token", null);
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

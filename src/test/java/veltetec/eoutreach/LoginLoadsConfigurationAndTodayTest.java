package veltetec.eoutreach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The app boots against the server stand-in, gets its configuration (get_configuration), logs the demo
 * user in (login) and loads the user's days (get_my_days): the managers then hold what the stand-in
 * answers, and the day card shows today's day.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLoadsConfigurationAndTodayTest {

	@Test
	public void afterLoginTheAppHoldsTheServersConfigurationAndTodaysDay() throws Exception {
		// what the stand-in holds for the demo user before the app runs
		BackendServer.start();
		JSONObject configuration = standIn("get_configuration", null);
		String token = standIn("login", "Basic " + Base64.getEncoder().encodeToString(
				(AppDriver.DEMO_USER + ":" + AppDriver.DEMO_PASSWORD).getBytes(StandardCharsets.UTF_8))).getString("token");
		JSONObject days = standIn("get_my_days", token);

		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 20000);

		ConfigurationManager configurationManager = MyServices2Controller.getInstance().getConfigurationManager();
		assertEquals(configuration.getInt("configuration_revision"), configurationManager.getConfigurationRevision());
		assertEquals(configuration.getJSONObject("launcher_link").getString("id"), configurationManager.getLauncherLink().getId());
		assertEquals(configuration.getJSONObject("slider_link").getJSONObject("link").getString("id"),
				configurationManager.getSliderLink().getId());

		int today = days.getInt("last_opened_day_order") + 1;
		JSONObject todaysDay = null;
		JSONArray list = days.getJSONObject("my_days").getJSONArray("my_day_list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("order") == today) {
				todaysDay = list.getJSONObject(i);
			}
		}
		MyDay selected = ((MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager")).getSelectedDay();
		assertEquals(todaysDay.getString("id"), selected.getId());
		assertTrue(app.describe(), app.visibleTexts().contains(todaysDay.getString("title")));
	}

	/** The stand-in's reply to a method, asked directly (with credentials or a token when given). */
	private static JSONObject standIn(String method, String credentials) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=" + method)
				.openConnection();
		if (credentials != null) {
			connection.setRequestProperty(credentials.startsWith("Basic ") ? "Authorization" : "token", credentials);
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}

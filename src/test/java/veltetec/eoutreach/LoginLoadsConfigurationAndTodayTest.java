package veltetec.eoutreach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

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
	public void afterLoginTheAppHoldsTheServersConfigurationAndTodaysDay() {
		// what the stand-in holds for the demo user before the app runs
		BackendServer.start();
		// The configuration is fetched without a token, and the days with a token from the
		// driver's own sign-in.
		JsonObject configuration = AppDriver.call(null, "get_configuration", null);
		JsonObject days = AppDriver.call(AppDriver.signIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD), "get_my_days", null);

		// The test waits again for the day card, because startLoggedIn stops as soon as the
		// authentication flow is left.
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 20000);

		ConfigurationManager configurationManager = MyServices2Controller.getInstance().getConfigurationManager();
		assertEquals(configuration.get("configuration_revision").getAsInt(), configurationManager.getConfigurationRevision());
		assertEquals(configuration.getAsJsonObject("launcher_link").get("id").getAsString(), configurationManager.getLauncherLink().getId());
		assertEquals(configuration.getAsJsonObject("slider_link").getAsJsonObject("link").get("id").getAsString(),
				configurationManager.getSliderLink().getId());

		// Today is the day after the last one opened. If last_opened_day_order is 3, the day with
		// order 4 is expected. If several days have that order, the loop keeps the last.
		int today = days.get("last_opened_day_order").getAsInt() + 1;
		JsonObject todaysDay = null;
		for (JsonElement day : days.getAsJsonObject("my_days").getAsJsonArray("my_day_list")) {
			if (day.getAsJsonObject().get("order").getAsInt() == today) {
				todaysDay = day.getAsJsonObject();
			}
		}
		// The selected day is read from the manager registered as "mydays_manager" and must have
		// the id of the expected day.
		MyDay selected = ((MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager")).getSelectedDay();
		assertEquals(todaysDay.get("id").getAsString(), selected.getId());
		assertTrue(app.describe(), app.visibleTexts().contains(todaysDay.get("title").getAsString()));
	}
}

package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
 * Favouriting a day on the card, the favourites list, and unfavouriting from the list: each change is saved in the
 * days' cache, queued for synchronization and reaches the server with the next synchronization.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayFavouritesTest {

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void favouriteADayThenUnfavouriteItFromTheFavouritesList() throws Exception {
		AppDriver app = logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		card.findViewById(R.id.fav_icon).performClick();
		synchronize(app);
		assertTrue(app.runUntil(() -> favouriteOnServer("501"), 10000));

		MyDayListActivity favourites = (MyDayListActivity) app.open(new Intent("veltetec.eoutreach.2612"));
		app.run(500);
		assertTrue(app.describe(), app.visibleTexts().containsAll(java.util.List.of("Day 1", "The Lord is my shepherd")));
		ListView list = favourites.findViewById(R.id.favorit_list);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.ok_deletion_btn).performClick();
		app.run(200);
		assertTrue(app.describe(), app.visibleTexts().contains("No favourite days yet"));

		// saved in mydays_cache.dat and in the synchronization queue
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance()
				.getCustomManager("synchronization_manager");
		days.loadPersistentDataFromFile();
		assertFalse(days.getMyDayWithOrder(1).isFavorite());
		assertEquals(Boolean.FALSE, sync.getUserDataObject().getmFavoritStatus().get("501"));
		synchronize(app);
		assertTrue(app.runUntil(() -> !favouriteOnServer("501"), 10000));
	}

	/** Runs the app's synchronization screen (the Synchronize link's action). */
	private static void synchronize(AppDriver app) {
		app.open(new Intent("veltetec.eoutreach.2609"));
		app.run(300);
		assertTrue(app.describe(), app.current() instanceof SynchronizationActivity);
	}

	/** Whether the server keeps the day as a favourite of the signed-in user (get_my_day). */
	private static boolean favouriteOnServer(String dayId) {
		try {
			String token = RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", 0)
					.getString("token", null);
			HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl()
					+ "/api.axd?method=get_my_day&day_id=" + dayId).openConnection();
			connection.setRequestProperty("token", token);
			try (InputStream in = connection.getInputStream()) {
				JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject();
				return reply.getAsJsonObject("my_days").getAsJsonArray("my_day_list").get(0).getAsJsonObject()
						.get("is_favorite").getAsBoolean();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
}

/*
 * Logs the demo user in on day 1 and favourites the day from the card. After a synchronization,
 * favouriteOnServer polls get_my_day for day id 501 until the server reports it as a favourite.
 * The favourites list then lists the day. A long press, the delete entry and a confirmation
 * unfavourite it, which empties the list. The test then checks the days' file, the synchronization
 * queue and finally the server after one more synchronization.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * Favouriting a day on the card, the favourites list, and unfavouriting from the list: each change is saved in the
 * days' cache, queued for synchronization and reaches the server with the next synchronization.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayFavouritesTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void favouriteADayThenUnfavouriteItFromTheFavouritesList() {
		AppDriver app = AppDriver.logInToDayCard(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		card.findViewById(R.id.fav_icon).performClick();
		// The click alone changes only local state and the queue; the server sees the change only
		// after this synchronization.
		app.synchronize();
		assertTrue(app.runUntil(() -> favouriteOnServer("501"), 10000));

		MyDayListActivity favourites = (MyDayListActivity) app.open(new Intent("veltetec.eoutreach.2612"));
		app.run(500);
		// app.describe() is the assertion message, so a failure reports what the screen held.
		assertTrue(app.describe(), app.visibleTexts().containsAll(java.util.List.of("Day 1", "The Lord is my shepherd")));
		ListView list = favourites.findViewById(R.id.favorit_list);
		// The long-click listener is invoked directly with row 0's view and position, not through
		// a touch event.
		list.getOnItemLongClickListener().onItemLongClick(list, AppDriver.row(list, 0), 0, 0);
		// Two dialogs follow one another: the long-press menu, then the confirmation that its
		// delete entry opens. Each is picked up as the latest dialog.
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
		// Reading the file back before the check ties the assertion to what was saved, not only to
		// the in-memory day.
		days.loadPersistentDataFromFile();
		assertFalse(days.getMyDayWithOrder(1).isFavorite());
		// The queue maps day id to favourite status; Boolean.FALSE records the unfavouriting,
		// whereas a day never touched would give null.
		assertEquals(Boolean.FALSE, sync.getUserDataObject().getmFavoritStatus().get("501"));
		app.synchronize();
		assertTrue(app.runUntil(() -> !favouriteOnServer("501"), 10000));
	}

	/** Whether the server keeps the day as a favourite of the signed-in user (get_my_day). */
	private static boolean favouriteOnServer(String dayId) {
		// Reads is_favorite from the first entry of my_day_list in the get_my_day reply. If the
		// field is absent, get returns null and getAsBoolean throws instead of returning false.
		return AppDriver.server("get_my_day&day_id=" + dayId).getAsJsonObject("my_days").getAsJsonArray("my_day_list").get(0)
				.getAsJsonObject().get("is_favorite").getAsBoolean();
	}
}

/*
 * Drives the app end to end through AppDriver against the test server. The user's profile is
 * uploaded before login so the current day is 32 and day 3 is a favourite. The favourites list
 * then opens day 3 on the card. Stepping back to day 2 must fetch that day, and stepping forward
 * to day 3 must show it again. The @After hook stops the server after each test.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * The day card on a day before the thirty days the app fetched first: the day before it is fetched backwards from
 * the server (get_my_days), the day after it comes from the days the app holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayCardEarlierDaysTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void theDayBeforeTheHeldDaysIsFetchedBackwards() {
		// john is on day 32 and keeps day 3 as a favourite: the app holds days 3 to 32 (30 days)
		AppDriver.upload(AppDriver.signIn("john", "hope77"), "{\"last_opened_day_order\":31,"
				+ "\"days_favorite_status\":[{\"my_day_id\":\"503\",\"favorite\":true}]}");
		AppDriver app = AppDriver.logInToDayCard("john", "hope77");
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (32)"), 20000));
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		// Day 2 is outside the held days here, so finding it after the previous-day click shows
		// that the card fetched it.
		assertNull(days.getMyDayWithOrder(2));

		// the favourites list opens day 3 on the card
		MyDayListActivity favourites = (MyDayListActivity) app.open(new Intent("veltetec.eoutreach.2612"));
		app.run(500);
		ListView list = favourites.findViewById(R.id.favorit_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(AppDriver.row(list, 0), 0, 0);
		// The condition also requires a different activity on top, so the list's own "Day 3" row
		// cannot satisfy the wait before the card has replaced the list.
		assertTrue(app.runUntil(() -> app.current() != favourites && app.visibleTexts().contains("My Day (3)"), 10000));
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();

		card.findViewById(R.id.prev_day_icon).performClick();
		assertTrue(app.runUntil(() -> app.visibleTexts().containsAll(List.of("My Day (2)", "Light of the world")), 20000));
		// The fetched day is kept by the manager under order 2 with its server title, not just
		// drawn on screen.
		assertEquals("Light of the world", days.getMyDayWithOrder(2).getTitle());
		assertTrue(card.findViewById(R.id.prev_day_icon).isEnabled());

		// Day 3 was held before the fetch, so a short fixed run is enough here instead of polling.
		card.findViewById(R.id.next_day_icon).performClick();
		app.run(500);
		assertTrue(app.visibleTexts().containsAll(List.of("My Day (3)", "Do not be anxious")));
	}
}

/*
 * Logs john in with his server profile on day 7 and checks that the card shows that day and its
 * title. The test then checks that the first-week encouragement dialog appears exactly once, even
 * after leaving day 7 and coming back. It also checks that the previous and next arrows move
 * between held days. A second profile upload moves the server's day to 8, a synchronization brings
 * that into MyDaysManager, and the next arrow must then fetch day 8, which the app does not hold.
 * Dialogs are read back through Robolectric's ShadowDialog, with AppDriver.ShadowManagedDialogs
 * installed as a shadow.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * The day card (the launcher link's screen): the user's day from get_my_days, the days before and after it (fetched
 * when the app does not hold them), and the encouragement shown once when the user reaches a listed day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowManagedDialogs.class)
public class MyDayCardTest {

	/**
	 * The exact text that marks a dialog as the encouragement; encouragementsShown matches on it,
	 * so it must equal the app's message or the counts stay at 0.
	 */
	private static final String ONE_WEEK = "One week done! Keep going, you are doing great.";

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void todaysDayWithPreviousAndNextDaysAndTheEncouragementOnce() {
		// john read six days on another device, so day 7 (an encouragement day) is his day now
		AppDriver.upload(AppDriver.signIn("john", "hope77"), "{\"last_opened_day_order\":6}");
		AppDriver app = AppDriver.logInToDayCard("john", "hope77");
		MyDayDetailsActivity card = app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (7)"), 20000));
		assertTrue(app.visibleTexts().contains("New every morning"));
		Dialog encouragement = ShadowDialog.getLatestDialog();
		assertTrue(encouragement.isShowing());
		// A count of 1 here, together with the same count after returning to day 7, is what proves
		// the dialog shows once per day.
		assertEquals(1, encouragementsShown());
		AppDriver.clickText(encouragement.getWindow().getDecorView(), "OK");
		assertFalse(encouragement.isShowing());
		// On the user's current day the next arrow is disabled; the same holds on day 8 at the end
		// of the test.
		assertFalse(card.findViewById(R.id.next_day_icon).isEnabled());

		card.findViewById(R.id.prev_day_icon).performClick();
		app.run(500);
		assertTrue(app.visibleTexts().containsAll(List.of("My Day (6)", "Be still")));
		// From day 6 the later day 7 exists, so the next arrow becomes enabled.
		assertTrue(card.findViewById(R.id.next_day_icon).isEnabled());

		card.findViewById(R.id.next_day_icon).performClick();
		app.run(500);
		assertTrue(app.visibleTexts().containsAll(List.of("My Day (7)", "New every morning")));
		// once per day: back on day 7 no encouragement shows again
		assertEquals(1, encouragementsShown());

		// john reads on his other phone up to day 8; synchronizing moves his day on to day 8, which the app does not hold
		AppDriver.upload(AppDriver.signIn("john", "hope77"), "{\"last_opened_day_order\":8}");
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		app.open(new Intent("veltetec.eoutreach.2609"));
		// The wait is on the manager's current day order rather than on screen text, because the
		// synchronizing screen shows no day label.
		assertTrue(app.runUntil(() -> days.getCurrentDayOrder() == 8, 10000));
		// Closing the screen on top returns to the same card instance, so the card reference is
		// still the live activity.
		app.current().finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		// Day 8 is not held yet, so the next click below has to fetch it before "My Day (8)" can
		// appear.
		assertNull(days.getMyDayWithOrder(8));
		card.findViewById(R.id.next_day_icon).performClick();
		assertTrue(app.runUntil(() -> app.visibleTexts().containsAll(List.of("My Day (8)", "The good shepherd")), 10000));
		assertFalse(card.findViewById(R.id.next_day_icon).isEnabled());
	}

	/** How many dialogs shown so far carried the first week's encouragement. */
	private static long encouragementsShown() {
		// Counts every dialog shown since the test began, including dismissed ones. A second
		// showing of the encouragement would therefore raise the count to 2.
		return ShadowDialog.getShownDialogs().stream().filter(d -> AppDriver.texts(d).contains(ONE_WEEK))
				.count();
	}
}

/*
 * Logs in to the day card and opens that day's media twice: once from the card's play tile, and
 * once from the single row of the media tab in the day pager. Both times it expects
 * OpenMediaActivity with the same title and text. The test drives the app through AppDriver and
 * waits on it with timeouts, and stopServer calls AppDriver.stop after each run.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * A day's media opened from the card's video tile and from the media tab: OpenMediaActivity shows the media it is
 * handed (an image, downloaded from the server).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void openTheDaysMediaFromTheCardAndFromTheMediaTab() {
		AppDriver app = AppDriver.logInToDayCard(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		// The card header must read "My Day (1)" within 20 seconds before the play tile is
		// checked.
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		View play = card.findViewById(R.id.play_imageview);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		OpenMediaActivity media = app.runUntilOnTop(OpenMediaActivity.class, 10000);
		assertTrue(app.visibleTexts().containsAll(List.of("Green pastures", "A quiet field")));
		ImageView image = media.findViewById(R.id.media_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The image arrives after the screen opens, so its drawable is polled rather than checked
		// at once.
		assertTrue(app.runUntil(() -> image.getDrawable() != null, 10000));
		media.finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		card.findViewById(R.id.media_layout).performClick();
		MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		// The media tab's view is taken from the pager's fragment list at MyDaysManager.MEDIA, and
		// its list must hold exactly one row.
		View page = AppDriver.pager(day).mAllFragements.get(MyDaysManager.MEDIA).getView();
		ListView list = page.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		AppDriver.row(list, 0).performClick();
		app.runUntilOnTop(OpenMediaActivity.class, 10000);
		assertTrue(app.visibleTexts().containsAll(List.of("Green pastures", "A quiet field")));
	}
}

/*
 * Sets john's profile so day 3 is his current day, then checks that the card's overall rating
 * starts at 0. The demo user then rates day 2 on the server with two stars. Going back to day 2
 * must show an overall rating of 2. After a refused empty submission, a four-star rating from john
 * produces a thanks toast. The card then shows the overall value from the reply, and get_my_day
 * returns both john's rating and the overall rating.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		AppDriver.stop();
	}

	@Test
	public void rateADayAndShowItsOverallRating() {
		// john read two days on another phone, so day 3 is his day now
		AppDriver.call(AppDriver.signIn("john", "hope77"), "upload_user_data", "user_data={\"last_opened_day_order\":2}");
		AppDriver app = AppDriver.logInToDayCard("john", "hope77");
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (3)"), 20000));
		RatingBar overall = card.findViewById(R.id.rating);
		// The third argument is the float tolerance; 0 requires an exact match.
		assertEquals(0, overall.getRating(), 0);

		// meanwhile the demo user reaches day 2 and gives it two stars
		String demo = AppDriver.signIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		AppDriver.call(demo, "upload_user_data", "user_data={\"last_opened_day_order\":1}");
		// Day id and rate travel in the query string here, so no form value is passed.
		AppDriver.call(demo, "rate_day&day_id=502&rate=2", null);

		// day 2 came without a rating, so the card asks for its overall rating
		card.findViewById(R.id.prev_day_icon).performClick();
		// Both conditions are polled together, because the overall rating is asked for separately
		// after the day itself appears.
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (2)") && overall.getRating() == 2, 10000));

		// sent without stars, the rating is refused by the server, and the card says so
		card.findViewById(R.id.rating_layout).performClick();
		// The dialog's rating bar is left untouched, so this submission carries no stars.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("Failed to send your rating."), 10000));

		card.findViewById(R.id.rating_layout).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertTrue(rating.isShowing());
		((RatingBar) rating.findViewById(R.id.myday_rating)).setRating(4);
		rating.findViewById(R.id.submit_btn).performClick();
		// Success is confirmed through the toast text rather than through the visible texts.
		assertTrue(app.runUntil(() -> "Thank you, your rating has been sent.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// the overall rating of the reply: the average of two and four stars
		assertEquals(3, overall.getRating(), 0);

		JsonObject day = AppDriver.server("get_my_day&day_id=502").getAsJsonObject("my_days")
				.getAsJsonArray("my_day_list").get(0).getAsJsonObject();
		// my_rate is the signed-in user's own rating, 4. rate is the overall rating: (2 + 4) / 2 =
		// 3, which matches the card.
		assertEquals(4, day.get("my_rate").getAsInt());
		assertEquals(3, day.get("rate").getAsInt());
	}
}

/*
 * Runs with the NewProcessPerTest runner. The first test sets john's day to 3 and opens each of
 * the card's five tiles in turn. For each tile it checks the pager page and the header built from
 * the day label, the number 3 and the tab name. On the first tile it also waits for the server's
 * last opened day to become 3, checks the zoom steps and follows the Bible's details link to its
 * web page. The second test opens the demo user's Bible tab and switches from KJV to WEB through
 * the translation dialog, then checks that the passage text changes.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;

/**
 * The day's tabs (Bible, verse, prayer and saying, meditation, media) opened from the card's tiles: the current day
 * is marked read on its first opening, which uploads the user's data; the text zooms; the Bible's "more details"
 * link opens the passage's page; the Bible translation can be switched.
 */
@RunWith(NewProcessPerTest.class)
public class MyDayTabsTest {

	/**
	 * Order matters: tile i must open pager page i and carry the tab name found at index i of
	 * myday_list.
	 */
	private static final int[] TILES = { R.id.bible_layout, R.id.verse_layout, R.id.quotes_layout, R.id.meditation_layout,
			R.id.media_layout };

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void tilesOpenTheTabsAndTheFirstOpeningMarksTheDayRead() {
		// john read two days on another phone, so day 3 is his day now
		AppDriver.upload(AppDriver.signIn("john", "hope77"), "{\"last_opened_day_order\":2}");
		AppDriver app = AppDriver.logInToDayCard("john", "hope77");
		Activity card = app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (3)"), 20000));
		// Before any tab is opened the server still holds 2, so the later change to 3 can only
		// come from opening the day.
		assertEquals(2, lastOpenedDayOnServer());
		String[] tabs = card.getResources().getStringArray(R.array.myday_list);

		for (int i = 0; i < TILES.length; i++) {
			card.findViewById(TILES[i]).performClick();
			MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
			assertEquals(i, AppDriver.pager(day).getPager().getCurrentItem());
			// For i = 0 the header is the day string, then " (3) - ", then tabs[0]; %s formats the
			// int 3 as "3".
			String header = String.format("%s (%s) - %s", card.getString(R.string.day), 3, tabs[i]);
			// The visible texts are passed as the failure message, so a mismatch shows the actual
			// header.
			assertTrue(app.visibleTexts() + "", app.visibleTexts().contains(header));
			if (i == 0) {
				// the first opening of the user's day marks it read, and the upload reaches the server
				assertTrue(app.runUntil(() -> lastOpenedDayOnServer() == 3, 10000));
				// Entry 0 of the pager's fragment map is the Bible page, read directly from the
				// field.
				View bible = AppDriver.pager(day).mAllFragements.get(0).getView();
				TextView text = bible.findViewById(R.id.content_text_view);
				assertTrue(text.getText().toString().startsWith("Be careful for nothing"));
				float size = text.getTextSize();
				bible.findViewById(R.id.zoomin_image_view).performClick();
				// One zoom-in multiplies the size by 1.2, and each zoom-out divides it by 1.2, so
				// two zoom-outs end at size / 1.2. For example, 20 becomes 24, then 20, then about
				// 16.67; the 0.01 tolerance absorbs float rounding.
				assertEquals(size * 1.2f, text.getTextSize(), 0.01f);
				bible.findViewById(R.id.zoomout_image_view).performClick();
				bible.findViewById(R.id.zoomout_image_view).performClick();
				assertEquals(size / 1.2f, text.getTextSize(), 0.01f);

				bible.findViewById(R.id.more_details_image_view).performClick();
				WebLinkAcivity page = app.runUntilOnTop(WebLinkAcivity.class, 10000);
				LinkEntity link = (LinkEntity) page.getIntent().getSerializableExtra("link");
				// The passage page URL is the server's base URL plus the page for day id 503, the
				// day shown as day 3.
				assertEquals(BackendServer.baseUrl() + "/web/passage.html?day=503",
						((WebContent) link.getLinkContent()).getFullURLString());
				assertTrue(app.visibleTexts().contains("Philippians 4:6-7"));
				// Returning to the pager first means that day.finish() below closes the pager and
				// not the web page.
				page.finish();
				app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
			}
			// Each round ends back on the card, so the next tile is clicked on the card activity
			// held as card.
			day.finish();
			app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		}
	}

	@Test
	public void switchTheBibleTranslation() {
		AppDriver app = AppDriver.logInToDayCard(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		app.current().findViewById(R.id.bible_layout).performClick();
		MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		View bible = AppDriver.pager(day).mAllFragements.get(0).getView();
		// The Bible page shows the name of its translation; KJV is shown before the switch.
		assertTrue(AppDriver.texts(bible).contains("KJV"));

		View translate = day.findViewById(R.id.translate_layout);
		assertEquals(View.VISIBLE, translate.getVisibility());
		translate.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AppDriver.texts(dialog).containsAll(List.of("KJV", "WEB")));
		// Picking WEB only selects it; the apply button is what changes the translation.
		AppDriver.clickText(dialog.getWindow().getDecorView(), "WEB");
		dialog.findViewById(R.id.apply_button).performClick();
		app.run(200);

		// The Bible view taken before the switch now shows WEB and the new text, so the page is
		// updated in place.
		assertTrue(AppDriver.texts(bible).contains("WEB"));
		assertTrue(((TextView) bible.findViewById(R.id.content_text_view)).getText().toString()
				.startsWith("Yahweh is my shepherd"));
	}

	/** The last day the signed-in user opened, as the server keeps it (get_my_days). */
	private static int lastOpenedDayOnServer() {
		// Only last_opened_day_order is read from the get_my_days reply.
		return AppDriver.server("get_my_days&days_count=1").get("last_opened_day_order").getAsInt();
	}
}

/*
 * Bookmarks are tested at two levels. Localized day data is built straight from JSON and merged.
 * The running app is also driven against the test backend: text selected in a day's Bible tab is
 * saved through the bookmark dialog, synchronized, and checked with the server's get_my_day
 * answer. The bookmark is then opened from the bookmarks list, which is reached by its intent
 * action, and deleted with a long press. The server is checked again after each synchronization.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.myday.model.MyDaysLocalized;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * Bookmarking text selected in a day's tab, the bookmarks list, opening a bookmark (its tab with the text
 * highlighted) and deleting it; the bookmark and its deletion reach the server with the synchronization.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayBookmarksTest {

	/**
	 * Must occur in day 1's Bible text, because its index there sets the selection; the same
	 * string is then expected in the saved bookmark, on the server, in the list row and in the
	 * highlighted span.
	 */
	private static final String SELECTED = "He restoreth my soul";

	/**
	 * JUnit runs this after each test, even a failing one, so the driven app never carries over
	 * into the next test.
	 */
	@After
	public void stopServer() {
		AppDriver.stop();
	}

	/** Days received without their list ("my_days") merge into the held days, and take a bookmark. */
	@Test
	public void daysReceivedWithoutTheirListMergeAndTakeABookmark() throws Exception {
		// The held data has an empty day list, while the incoming data has no "my_days" key at
		// all, so update has to cope with the missing list.
		MyDaysLocalized held = MyDaysLocalized.allocMyDaysLocalized(new JSONObject("{\"my_days\": {}}"));
		MyDaysLocalized withoutList = MyDaysLocalized.allocMyDaysLocalized(new JSONObject("{\"last_opened_day_order\": 1}"));
		held.update(withoutList);
		MyDayBookmark bookmark = new MyDayBookmark();
		bookmark.setMyDayID("501");
		// The bookmark is added after the merge to the object whose JSON had no list, so getMyDays
		// must still hand back days that accept it.
		withoutList.getMyDays().addBookmark(bookmark);
		assertEquals(1, withoutList.getMyDays().getBookmarkEntityList().getEntities().size());
	}

	@Test
	public void bookmarkSelectedTextThenOpenAndDeleteItFromTheBookmarksList() throws Exception {
		AppDriver app = AppDriver.logInToDayCard(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		// Opens the day's pager; its first fragment is the Bible tab, which matches the BIBLE type
		// checked on the saved bookmark.
		app.current().findViewById(R.id.bible_layout).performClick();
		MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		// opening the user's day sends it as read first
		assertTrue(app.runUntil(() -> AppDriver.server("get_my_days&days_count=1").get("last_opened_day_order").getAsInt() == 1, 10000));
		TextView bible = AppDriver.pager(day).mAllFragements.get(0).getView().findViewById(R.id.content_text_view);
		int start = bible.getText().toString().indexOf(SELECTED);
		// The cast needs the shown text to be Spannable; the selection spans exactly SELECTED.
		Selection.setSelection((Spannable) bible.getText(), start, start + SELECTED.length());
		View bookmark = day.findViewById(R.id.bookmark_layout_footer);
		assertEquals(View.VISIBLE, bookmark.getVisibility());
		bookmark.performClick();
		// Confirms the add dialog that the footer button opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_add_btn).performClick();
		assertEquals("The bookmark has been saved.", ShadowToast.getTextOfLatestToast());

		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance()
				.getCustomManager("synchronization_manager");
		// Index 0 is used because this is the only bookmark the user has.
		MyDayBookmark saved = (MyDayBookmark) days.getBookmarksList().getEntities().get(0);
		assertEquals(SELECTED, saved.getContent());
		assertEquals(MyDayBookmark.MyDayBookmarkType.BIBLE, saved.getType());
		// The synchronization's user data holds this same object, which is how the next
		// synchronize sends it to the server.
		assertTrue(sync.getUserDataObject().getmBookmarksList().contains(saved));
		app.synchronize();
		assertTrue(app.runUntil(() -> bookmarksOnServer().size() == 1, 10000));
		assertEquals(SELECTED, bookmarksOnServer().get(0).getAsJsonObject().get("content").getAsString());
		app.current().finish();
		day.finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		// The bookmarks list is opened by its action string, and the started screen is cast to its
		// class.
		BookmarksListActivity bookmarks = (BookmarksListActivity) app.open(new Intent("veltetec.eoutreach.2611"));
		// Gives the list time to fill before its rows are read.
		app.run(300);
		assertTrue(app.describe(), app.visibleTexts().contains(SELECTED));
		ListView list = bookmarks.findViewById(R.id.myday_bookmarks_list);
		list.performItemClick(AppDriver.row(list, 0), 0, 0);
		MyDayViewPagerActivity opened = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		// The bookmark's day opens on tab 0, the Bible tab it was taken from.
		assertEquals(0, AppDriver.pager(opened).getPager().getCurrentItem());
		Spanned shown = (Spanned) ((TextView) AppDriver.pager(opened).mAllFragements.get(0).getView()
				.findViewById(R.id.content_text_view)).getText();
		BackgroundColorSpan[] highlight = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
		// Exactly one background span is expected, and it must cover the bookmarked words and
		// nothing else.
		assertEquals(1, highlight.length);
		assertEquals(SELECTED, shown.subSequence(shown.getSpanStart(highlight[0]), shown.getSpanEnd(highlight[0])).toString());
		opened.finish();
		app.runUntilOnTop(BookmarksListActivity.class, 10000);
		app.run(300);

		// The long-press listener is called directly; it opens an actions dialog, then
		// delete_layout leads to a confirmation dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, AppDriver.row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_deletion_btn).performClick();
		app.run(200);
		assertTrue(app.describe(), app.visibleTexts().contains("No bookmarks yet"));
		assertEquals(0, days.getBookmarksList().getEntities().size());
		// The deletion only reaches the server with this synchronization, which is why the
		// server's list is polled afterwards.
		app.synchronize();
		assertTrue(app.runUntil(() -> bookmarksOnServer().size() == 0, 10000));
	}

	/** The bookmarks the server keeps for the signed-in user's day 1 (get_my_day). */
	private static JsonArray bookmarksOnServer() {
		// Day id 501 is the day the bookmark was taken from.
		return AppDriver.server("get_my_day&day_id=501").getAsJsonObject("my_days").getAsJsonArray("bookmark_list");
	}
}

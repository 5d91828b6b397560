package com.selvetor.android.myservices2.core.search.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.myday.view.AddNoteActivity;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.myday.view.MyDayViewPagerActivity;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;
import veltetec.eoutreach.verse.model.Verse;

/**
 * Search from the day card's search button: local search over the days, favourites, notes, bookmarks,
 * challenges and the verse of the day through the managers the application class registers, a search with no match, and the
 * search on the server (search, then get_my_day to open a hit).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Each test starts with the server stand-in's own data and leaves it so: what the app sends stays with it. */
	@Before
	@After
	public void freshServer() {
		AppDriver.stop();
	}

	@Test
	public void searchLocallyThenOnTheServerAndOpenAHit() {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity home = app.runUntilOnTop(MyDayDetailsActivity.class, 20000);
		// the user's marks on day 1: a favourite, a note (the note screen), a bookmark (as its dialog adds it)
		home.findViewById(R.id.fav_icon).performClick();
		home.findViewById(R.id.note_icon).performClick();
		AddNoteActivity note = app.runUntilOnTop(AddNoteActivity.class, 5000);
		((EditText) note.findViewById(R.id.note_content_edit_text)).setText("Call my sister tonight");
		note.findViewById(R.id.save_layout).performClick();
		app.runUntilOnTop(MyDayDetailsActivity.class, 5000);
		MyDayBookmark bookmark = new MyDayBookmark();
		bookmark.setMyDayID("501");
		bookmark.setContent("He restoreth my soul");
		bookmark.setSourceContentID("b501");
		bookmark.setType(MyDayBookmark.MyDayBookmarkType.BIBLE);
		((MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager")).addBookmark(bookmark);

		home.findViewById(R.id.search_layout).performClick();
		SearchResultActivity search = app.runUntilOnTop(SearchResultActivity.class, 5000);
		ListView list = search.findViewById(android.R.id.list);

		// the day by its title, among the days, the favourites and the notes (then the server row)
		assertEquals(Collections.nCopies(3, "Day 1 The Lord is my shepherd"), search(app, search, "shepherd"));
		search(app, search, "sister");
		assertEquals("Call my sister tonight", description(list, 0));
		search(app, search, "restoreth");
		assertEquals("He restoreth my soul", description(list, 1));
		assertTrue(search(app, search, "quiet").contains("Quiet time"));
		Verse verse = ((VerseOfDayManager) MyServices2Controller.getInstance().getCustomManager("verse_of_day_manager")).getTodayVerse();
		assertTrue(search(app, search, verse.getPassage().getScriptures().get(0).getContent().substring(0, 20))
				.contains(verse.getSearchResultItemName()));

		// no match here nor on the server: the empty result
		assertTrue(search(app, search, "zzzz").isEmpty());
		click(list, 0);
		assertTrue(app.runUntil(() -> list.getAdapter().getCount() == 0, 10000));
		assertTrue(app.visibleTexts().contains("No results found"));

		// on the server, then open a hit
		search(app, search, "still waters");
		click(list, list.getAdapter().getCount() - 1);
		assertTrue(app.runUntil(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof SearchOnServerResultItem, 10000));
		assertTrue(((SearchResultItem) list.getAdapter().getItem(0)).getSearchResultItemDescription().contains("still waters"));
		click(list, 0);
		app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		assertTrue(app.describe(), app.visibleTexts().stream().anyMatch(text -> text.contains("beside the still waters")));

		// a hit in the day's question opens the day too
		app.current().finish();
		app.runUntilOnTop(SearchResultActivity.class, 10000);
		search(app, search, "shepherd give");
		click(list, list.getAdapter().getCount() - 1);
		assertTrue(app.runUntil(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof SearchOnServerResultItem, 10000));
		click(list, 0);
		app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
	}

	/** Types the query, presses the keyboard's search key and returns the names of the local results. */
	private static List<String> search(AppDriver app, SearchResultActivity search, String query) {
		EditText field = search.findViewById(R.id.search_edit_text);
		ListView list = search.findViewById(android.R.id.list);
		ListAdapter before = list.getAdapter();
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue("search done", app.runUntil(() -> list.getAdapter() != before, 5000));
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			rows.add(((SearchResultItem) adapter.getItem(i)).getSearchResultItemName());
		}
		return rows;
	}

	private static String description(ListView list, int position) {
		return ((SearchResultItem) list.getAdapter().getItem(position)).getSearchResultItemDescription();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}

/*
 * Opens the lazy "More" menu from the side menu and checks that it fetches its links from the
 * server and lists them in order. It then opens a grid sub-menu and a metro sub-menu, each in a
 * new MenuLinkActivity, and follows one link from each to its screen. Links are read from the
 * fragment in the activity's menu_fragment_container rather than from the views on screen. Only
 * the metro tile is reached by touch, at the centre of the rectangle its link holds once laid out.
 */
package com.selvetor.android.myservices2.core.link.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.fragments.BaseMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.GridMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.ListMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.MetroGridMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.MetroStyleGrid;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.myday.view.MyNotesListActivity;
import veltetec.eoutreach.verse.view.VerseOfTheDayActivity;

/**
 * Menu links: the lazy "More" menu of the side menu fetches its links with get_sub_links and lists
 * them; its grid and metro sub-menus show their links, and a tapped link opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuLinkTest {

	@Test
	public void lazyMenuFetchesSubLinksAndGridAndMetroMenusOpenTheirLinks() {
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		app.pickInSideMenu("More");

		MenuLinkActivity more = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		assertTrue(fragment(more) instanceof ListMenuFragment);
		// The links come asynchronously; until then names is empty and the poll keeps waiting.
		assertTrue("the lazy menu's links did not come", app.runUntil(() -> names(more).contains("Daily Readings"), 15000));
		assertTrue("no get_sub_links for the lazy menu",
				AppDriver.calls("get_sub_links").stream().anyMatch(call -> "211".equals(call.mParams.get("parent_id"))));
		// The first five names fix the order in which the menu lists its links.
		assertEquals("[Tips Archive, Transportation Guide, Medical Network, Directory, About eOutreach]", names(more).subList(0, 5).toString());
		ListView list = AppDriver.find(fragment(more).getView(), ListView.class);

		// The click position is the link's index in the fragment's list, which assumes the
		// ListView shows those links in the same order.
		list.performItemClick(null, names(more).indexOf("Daily Readings"), 0);
		MenuLinkActivity readings = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		assertNotSame(more, readings);
		assertTrue(fragment(readings) instanceof GridMenuFragment);
		assertEquals("[Today's Reading, Today's Verse]", names(readings).toString());
		// The row is read from the window, so the test waits until the grid has laid it out.
		assertTrue(app.describe(), app.runUntil(() -> AppDriver.row(readings.getWindow().getDecorView(), "Today's Verse") != null, 5000));
		AppDriver.row(readings.getWindow().getDecorView(), "Today's Verse").performClick();
		app.runUntilOnTop(VerseOfTheDayActivity.class, 10000).finish();
		app.runUntil(() -> app.current() == readings, 5000);
		readings.finish();
		app.runUntil(() -> app.current() == more, 5000);

		list.performItemClick(null, names(more).indexOf("My Journal"), 0);
		MenuLinkActivity journal = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		assertNotSame(more, journal);
		assertTrue(fragment(journal) instanceof MetroGridMenuFragment);
		assertEquals("[Favorite Days, My Notes]", names(journal).toString());
		MetroStyleGrid grid = AppDriver.find(fragment(journal).getView(), MetroStyleGrid.class);
		// Index 1 is "My Notes", following the order checked just above.
		LinkEntity notes = ((BaseMenuFragment) fragment(journal)).getFragmentLinks().get(1);
		// A link's item rect stays null until the metro grid has laid its tile out.
		assertTrue("no tile laid out", app.runUntil(() -> notes.getItemRect() != null, 5000));
		tap(grid, notes.getItemRect());
		app.runUntilOnTop(MyNotesListActivity.class, 10000);
	}

	private static Fragment fragment(MenuLinkActivity menu) {
		// Every menu type is hosted in the same container, so the assertions tell them apart by
		// the fragment's class.
		return menu.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
	}

	/** The names of the links the menu's fragment shows, in order. */
	private static List<String> names(MenuLinkActivity menu) {
		List<String> names = new ArrayList<>();
		List<LinkEntity> links = ((BaseMenuFragment) fragment(menu)).getFragmentLinks();
		// Links can still be null before the fragment has loaded them; an empty list is returned
		// then.
		if (links != null) {
			for (LinkEntity link : links) {
				names.add(link.getDisplayName(true));
			}
		}
		return names;
	}

	private static void tap(View view, Rect where) {
		// Sends down and up at the same instant and the same point, the centre of the rect, so the
		// grid takes it as a tap on that tile.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, where.centerX(), where.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, where.centerX(), where.centerY(), 0));
	}
}

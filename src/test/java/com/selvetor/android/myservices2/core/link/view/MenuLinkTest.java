package com.selvetor.android.myservices2.core.link.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import stubs.server.BackendServer;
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
		pickInSideMenu(app, "More");

		MenuLinkActivity more = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		assertTrue(fragment(more) instanceof ListMenuFragment);
		assertTrue("the lazy menu's links did not come", app.runUntil(() -> names(more).contains("Daily Readings"), 15000));
		boolean asked = false;
		for (BackendServer.Received call : BackendServer.start().received()) {
			asked |= "get_sub_links".equals(call.mParams.get("method")) && "211".equals(call.mParams.get("parent_id"));
		}
		assertTrue("no get_sub_links for the lazy menu", asked);
		assertEquals("[Tips Archive, Holidays, Transportation Guide, Medical Network, Directory, About eOutreach]", names(more).subList(0, 6).toString());
		ListView list = views(fragment(more).getView(), ListView.class).get(0);

		list.performItemClick(null, names(more).indexOf("Daily Readings"), 0);
		MenuLinkActivity readings = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		assertNotSame(more, readings);
		assertTrue(fragment(readings) instanceof GridMenuFragment);
		assertEquals("[Today's Reading, Today's Verse]", names(readings).toString());
		assertTrue(app.describe(), app.runUntil(() -> row(readings, "Today's Verse") != null, 5000));
		row(readings, "Today's Verse").performClick();
		app.runUntilOnTop(VerseOfTheDayActivity.class, 10000).finish();
		app.runUntil(() -> app.current() == readings, 5000);
		readings.finish();
		app.runUntil(() -> app.current() == more, 5000);

		list.performItemClick(null, names(more).indexOf("My Journal"), 0);
		MenuLinkActivity journal = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		assertNotSame(more, journal);
		assertTrue(fragment(journal) instanceof MetroGridMenuFragment);
		assertEquals("[Favorite Days, My Notes]", names(journal).toString());
		MetroStyleGrid grid = views(fragment(journal).getView(), MetroStyleGrid.class).get(0);
		LinkEntity notes = ((BaseMenuFragment) fragment(journal)).getFragmentLinks().get(1);
		assertTrue("no tile laid out", app.runUntil(() -> notes.getItemRect() != null, 5000));
		tap(grid, notes.getItemRect());
		app.runUntilOnTop(MyNotesListActivity.class, 10000);
	}

	private static Fragment fragment(MenuLinkActivity menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
	}

	/** The names of the links the menu's fragment shows, in order. */
	private static List<String> names(MenuLinkActivity menu) {
		List<String> names = new ArrayList<>();
		List<LinkEntity> links = ((BaseMenuFragment) fragment(menu)).getFragmentLinks();
		if (links != null) {
			for (LinkEntity link : links) {
				names.add(link.getDisplayName(true));
			}
		}
		return names;
	}

	private static void tap(View view, Rect where) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, where.centerX(), where.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, where.centerX(), where.centerY(), 0));
	}

	/** Opens the side menu with the header button and taps the row showing the text, scrolling the menu's list to it. */
	private static void pickInSideMenu(AppDriver app, String text) {
		MyServices2BaseActivity screen = (MyServices2BaseActivity) app.current();
		screen.findViewById(R.id.sidemenu_button).performClick();
		app.runUntil(screen.getSlidingMenu()::isMenuShowing, 5000);
		ExpandableListView list = views(screen.getSlidingMenu(), ExpandableListView.class).get(0);
		for (int i = 0; row(list, text) == null && i < list.getCount(); i++) {
			list.setSelection(i);
			app.run(100);
		}
		row(list, text).performClick();
	}

	private static View row(MenuLinkActivity menu, String text) {
		return row(menu.getWindow().getDecorView(), text);
	}

	/** The clickable row that shows the text, or null. */
	private static View row(View root, String text) {
		for (TextView view : views(root, TextView.class)) {
			if (text.equals(view.getText().toString())) {
				View row = view;
				while (row != null && !row.hasOnClickListeners()) {
					row = row.getParent() instanceof View ? (View) row.getParent() : null;
				}
				return row;
			}
		}
		return null;
	}

	private static <T> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}

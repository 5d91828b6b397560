/*
 * Drives the logged-in app to the day card, opens its side menu with the header button, checks
 * that the menu's list is filled, narrows it with the menu's search and opens the one remaining
 * link. Every asynchronous step is awaited through the driver's run loops with a time limit, so
 * each assertion only reads the screen after the step has settled.
 */
package com.selvetor.android.myservices2.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.controller.YBappSideMenuView;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.verse.view.VerseOfTheDayActivity;

/**
 * The side menu of the day card: the header button opens it with the slider link's children, and
 * picking a link opens that link's screen and closes the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Test
	public void headerButtonOpensMenuWhoseSearchFindsTheLinkThatOpensItsScreen() {
		AppDriver app = AppDriver.startLoggedIn();
		// The day card can take up to 30 seconds to reach the top after login; the activity
		// returned here holds the menu used for the rest of the test.
		MyServices2BaseActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		SlidingMenu menu = day.getSlidingMenu();
		assertNotNull("the day card has no side menu", menu);
		assertFalse(menu.isMenuShowing());

		day.findViewById(R.id.sidemenu_button).performClick();
		// The menu slides open asynchronously, so isMenuShowing is polled for up to 5 seconds
		// instead of being asserted right after the click.
		assertTrue("the menu did not open", app.runUntil(menu::isMenuShowing, 5000));
		assertNotNull("not the app's side menu", AppDriver.find(menu, YBappSideMenuView.class));
		ExpandableListView list = AppDriver.find(menu, ExpandableListView.class);
		// scrollTo gives the row once it is found in the list, so a non-null result shows the row
		// exists after the list is filled.
		assertNotNull(app.scrollTo(list, "About"));
		assertNotNull(app.scrollTo(list, "Logout"));

		// the search keeps the link whose name matches
		((TextView) menu.findViewById(R.id.search_edit_text)).setText("verse");
		// One driver step lets the typed text filter the adapter before the group count is read.
		app.step();
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		app.scrollTo(list, "Verse of the Day").performClick();
		app.runUntilOnTop(VerseOfTheDayActivity.class, 10000);
		assertFalse("the menu stayed open", menu.isMenuShowing());
	}
}

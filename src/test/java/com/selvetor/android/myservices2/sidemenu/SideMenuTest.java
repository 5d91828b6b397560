package com.selvetor.android.myservices2.sidemenu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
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
	public void headerButtonOpensMenuAndPickedLinkOpensItsScreen() {
		AppDriver app = AppDriver.startLoggedIn();
		MyServices2BaseActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		SlidingMenu menu = day.getSlidingMenu();
		assertNotNull("the day card has no side menu", menu);
		assertFalse(menu.isMenuShowing());

		day.findViewById(R.id.sidemenu_button).performClick();
		assertTrue("the menu did not open", app.runUntil(menu::isMenuShowing, 5000));
		assertNotNull("not the app's side menu", findView(menu, YBappSideMenuView.class));
		ExpandableListView list = findView(menu, ExpandableListView.class);
		assertNotNull(scrollTo(app, list, "About"));
		assertNotNull(scrollTo(app, list, "Logout"));

		scrollTo(app, list, "Verse of the Day").performClick();
		app.runUntilOnTop(VerseOfTheDayActivity.class, 10000);
		assertFalse("the menu stayed open", menu.isMenuShowing());
	}

	/** Scrolls the list until the row showing the text is laid out; returns that row or null. */
	private static View scrollTo(AppDriver app, ExpandableListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View found = row(list, text);
			if (found != null) {
				return found;
			}
			list.setSelection(i);
			app.run(100);
		}
		return row(list, text);
	}

	/** The clickable row that shows the text, or null. */
	private static View row(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View view = root;
			while (view != null && !view.hasOnClickListeners()) {
				view = view.getParent() instanceof View ? (View) view.getParent() : null;
			}
			return view;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> T findView(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = findView(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

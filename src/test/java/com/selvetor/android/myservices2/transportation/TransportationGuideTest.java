/*
 * Walks the transportation guide one screen at a time: filter, route list, route details, round
 * details, then back to the filter for the favourites footer and the search. Each step waits for
 * its screen with runUntilOnTop and for its data with waitFor before reading views, because every
 * screen loads asynchronously. Going back is done by finishing the top activity and waiting for
 * the screen below. findStarting walks the visible views depth-first for rows known only by the
 * start of their text.
 */
package com.selvetor.android.myservices2.transportation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.search.view.SearchResultActivity;
import com.selvetor.android.myservices2.transportation.view.RoundDetailsActivity;
import com.selvetor.android.myservices2.transportation.view.RouteDetailsActivity;
import com.selvetor.android.myservices2.transportation.view.TransportationGuideFilterActivity;
import com.selvetor.android.myservices2.transportation.view.TransportationRouteActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The transportation guide from the side menu's "More" link: the filter, the matching routes, a
 * route's driver and rounds, a round's pickup points, the favourite routes and the guide's search
 * by a round's code.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportationGuideTest {

	/**
	 * Driver shared by the test and the instance findStarting, which reads its top screen.
	 */
	private AppDriver mApp;

	@Test
	public void filterRoutesRoundsAndFavourites() {
		mApp = AppDriver.startLoggedIn();
		mApp.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		mApp.openMoreLink("Transportation Guide");
		mApp.runUntilOnTop(TransportationGuideFilterActivity.class, 5000);
		// Head Office appearing means the guide data arrived, so exactly one
		// get_transportation_guide call is expected by now.
		mApp.waitFor("Head Office");
		List<BackendServer.Received> calls = AppDriver.calls("get_transportation_guide");
		assertEquals(1, calls.size());
		assertEquals("/trapi.axd", calls.get(0).mPath);
		// No revision parameter is expected on this first request of a freshly started app.
		assertNull(calls.get(0).mParams.get("transportation_guide_revision"));

		// the head office's buses that pass Korba
		((EditText) mApp.current().findViewById(R.id.trans_pickup_drop_off)).setText("Korba");
		mApp.click(mApp.findText("Next"));
		mApp.runUntilOnTop(TransportationRouteActivity.class, 5000);
		mApp.waitFor("RT1 - Heliopolis");
		// The Korba filter must leave out the route that does not pass it.
		assertFalse(mApp.visibleTexts().contains("RT2 - Maadi"));

		mApp.click(mApp.findText("RT1 - Heliopolis"));
		mApp.runUntilOnTop(RouteDetailsActivity.class, 5000);
		mApp.waitFor("201005550001");
		mApp.current().findViewById(R.id.contact_dial_image).performClick();
		// getNextStartedActivity removes the recorded intent it returns, so each tap is checked
		// against exactly the intent it started.
		Intent dial = shadowOf(mApp.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:201005550001", dial.getDataString());
		mApp.current().findViewById(R.id.contact_message_image).performClick();
		Intent sms = shadowOf(mApp.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:201005550001", sms.getDataString());

		// rounds in time order: the morning arrival, then the evening departure
		View arrival = findStarting("Arrival  Head Office");
		// On failure the message is the driver's description of the screen, showing which rows
		// were there.
		assertNotNull(mApp.describe(), arrival);
		assertNotNull(findStarting("Departure  Head Office"));
		mApp.click(arrival);
		mApp.runUntilOnTop(RoundDetailsActivity.class, 5000);
		mApp.waitFor("Korba");
		List<String> points = mApp.visibleTexts();
		// Korba was awaited, so its index is found; comparing the two indexes gives the order of
		// the stops, Roxy Square first.
		assertTrue(points.toString(), points.indexOf("Roxy Square") < points.indexOf("Korba"));
		// Finishing the top activity returns to the route details, which is awaited before its
		// views are touched.
		mApp.current().finish();
		mApp.runUntilOnTop(RouteDetailsActivity.class, 5000);

		// a favourite is kept when the route's screen is left
		((CheckBox) mApp.current().findViewById(R.id.favorite_check_box)).setChecked(true);
		mApp.current().finish();
		mApp.runUntilOnTop(TransportationRouteActivity.class, 5000);
		mApp.current().finish();
		mApp.runUntilOnTop(TransportationGuideFilterActivity.class, 5000);
		// The footer opens the route list with favourites only, so RT2 must be absent and the
		// Favourite buses heading present.
		mApp.click(mApp.current().findViewById(R.id.fav_layout_footer));
		mApp.runUntilOnTop(TransportationRouteActivity.class, 5000);
		mApp.waitFor("RT1 - Heliopolis");
		assertTrue(mApp.visibleTexts().contains("Favourite buses"));
		assertFalse(mApp.visibleTexts().contains("RT2 - Maadi"));

		// the guide's search finds a round by its code
		mApp.current().finish();
		mApp.runUntilOnTop(TransportationGuideFilterActivity.class, 5000);
		mApp.click(mApp.current().findViewById(R.id.search_layout));
		SearchResultActivity search = mApp.runUntilOnTop(SearchResultActivity.class, 5000);
		EditText query = search.findViewById(R.id.search_edit_text);
		query.setText("RD1");
		// Triggers the search as the keyboard's search key would.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The result shows the route with no spaces around the dash, unlike the route list's row.
		mApp.waitFor("RT1-Heliopolis");
	}

	// ------------------------------------------------------------------ driving helpers

	/** The first visible text view on the top screen whose text starts with the text, or null. */
	private View findStarting(String text) {
		// Starts from the decor view so the whole window of the top activity is searched.
		return findStarting(mApp.current().getWindow().getDecorView(), text);
	}

	/**
	 * Returns the first match in depth-first order with children in index order; a view that is
	 * not VISIBLE (INVISIBLE or GONE) cuts off its whole subtree.
	 */
	private static View findStarting(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findStarting(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

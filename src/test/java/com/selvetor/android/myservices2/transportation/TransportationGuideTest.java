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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.transportation.view.RoundDetailsActivity;
import com.selvetor.android.myservices2.transportation.view.RouteDetailsActivity;
import com.selvetor.android.myservices2.transportation.view.TransportationGuideFilterActivity;
import com.selvetor.android.myservices2.transportation.view.TransportationRouteActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The transportation guide from the side menu's "More" link: the filter, the matching routes, a
 * route's driver and rounds, a round's pickup points and the favourite routes.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportationGuideTest {

	private AppDriver mApp;

	@Test
	public void filterRoutesRoundsAndFavourites() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		mApp = AppDriver.startLoggedIn();
		mApp.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		openMoreLink("Transportation Guide");
		mApp.runUntilOnTop(TransportationGuideFilterActivity.class, 5000);
		waitFor("Head Office");
		List<BackendServer.Received> calls = calls("get_transportation_guide");
		assertEquals(1, calls.size());
		assertEquals("/trapi.axd", calls.get(0).mPath);
		assertNull(calls.get(0).mParams.get("transportation_guide_revision"));

		// the head office's buses that pass Korba
		((EditText) mApp.current().findViewById(R.id.trans_pickup_drop_off)).setText("Korba");
		click(find("Next"));
		mApp.runUntilOnTop(TransportationRouteActivity.class, 5000);
		waitFor("RT1 - Heliopolis");
		assertFalse(texts().contains("RT2 - Maadi"));

		click(find("RT1 - Heliopolis"));
		mApp.runUntilOnTop(RouteDetailsActivity.class, 5000);
		waitFor("201005550001");
		mApp.current().findViewById(R.id.contact_dial_image).performClick();
		Intent dial = shadowOf(mApp.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:201005550001", dial.getDataString());
		mApp.current().findViewById(R.id.contact_message_image).performClick();
		Intent sms = shadowOf(mApp.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:201005550001", sms.getDataString());

		// rounds in time order: the morning arrival, then the evening departure
		View arrival = findStarting("Arrival  Head Office");
		assertNotNull(mApp.describe(), arrival);
		assertNotNull(findStarting("Departure  Head Office"));
		click(arrival);
		mApp.runUntilOnTop(RoundDetailsActivity.class, 5000);
		waitFor("Korba");
		List<String> points = texts();
		assertTrue(points.toString(), points.indexOf("Roxy Square") < points.indexOf("Korba"));
		mApp.current().finish();
		mApp.runUntilOnTop(RouteDetailsActivity.class, 5000);

		// a favourite is kept when the route's screen is left
		((CheckBox) mApp.current().findViewById(R.id.favorite_check_box)).setChecked(true);
		mApp.current().finish();
		mApp.runUntilOnTop(TransportationRouteActivity.class, 5000);
		mApp.current().finish();
		mApp.runUntilOnTop(TransportationGuideFilterActivity.class, 5000);
		click(mApp.current().findViewById(R.id.fav_layout_footer));
		mApp.runUntilOnTop(TransportationRouteActivity.class, 5000);
		waitFor("RT1 - Heliopolis");
		assertTrue(texts().contains("Favourite buses"));
		assertFalse(texts().contains("RT2 - Maadi"));
	}

	// ------------------------------------------------------------------ driving helpers

	private List<BackendServer.Received> calls(String method) {
		List<BackendServer.Received> list = new ArrayList<>();
		for (BackendServer.Received r : BackendServer.start().received()) {
			if (method.equals(r.mParams.get("method"))) {
				list.add(r);
			}
		}
		return list;
	}

	/** Opens the side menu, its "More" menu, and there the link with the given name. */
	private void openMoreLink(String name) {
		mApp.current().findViewById(R.id.sidemenu_button).performClick();
		mApp.run(300);
		ExpandableListView list = (ExpandableListView) mApp.current().findViewById(R.id.expandable_side_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View row = adapter.getGroupView(i, false, null, list);
			if (find(row, "More", false) != null) {
				row.performClick();
			}
		}
		waitFor(name);
		click(find(name));
	}

	private List<String> texts() {
		return mApp.visibleTexts();
	}

	private void waitFor(String text) {
		assertTrue("no " + text + " in " + mApp.describe(), mApp.runUntil(() -> find(text) != null, 30000));
	}

	private View find(String text) {
		return find(mApp.current().getWindow().getDecorView(), text, false);
	}

	private View findStarting(String text) {
		return find(mApp.current().getWindow().getDecorView(), text, true);
	}

	private static View find(View view, String text, boolean prefix) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString();
			if (prefix ? shown.startsWith(text) : shown.equals(text)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text, prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap: the view's own click, or the item click of the list holding it. */
	private void click(View view) {
		assertNotNull(view);
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		if (!view.isClickable() && view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		mApp.run(200);
	}
}

package com.selvetor.android.myservices2.medicalnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalEntitiesActivity;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalEntityDetailsActivity;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalNetworkFilterActivity;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalNetworkGroupActivity;
import com.selvetor.android.myservices2.share.view.SharingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The medical network from the side menu's "More" link: groups, the filter screen, the entity list
 * with its text filter and an entity's details with dial and share, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalNetworkTest {

	private AppDriver mApp;

	@Test
	public void groupsFilterListAndDetails() {
		mApp = AppDriver.startLoggedIn();
		mApp.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		openMoreLink("Medical Network");
		waitFor("Pharmacies");
		mApp.runUntilOnTop(MedicalNetworkGroupActivity.class, 1000);
		assertTrue(texts().containsAll(List.of("Hospitals", "Clinics", "Pharmacies")));
		List<BackendServer.Received> calls = calls("get_medical_network");
		assertEquals(1, calls.size());
		assertEquals("/miapi.axd", calls.get(0).mPath);
		assertEquals("0", calls.get(0).mParams.get("revision"));
		assertEquals("true", calls.get(0).mParams.get("include_specialties"));

		// refresh asks only for what changed after the stored revision
		click(mApp.current().findViewById(R.id.refresh_layout));
		mApp.runUntil(() -> calls("get_medical_network").size() == 2 && texts().contains("Pharmacies"), 10000);
		assertEquals("4", calls("get_medical_network").get(1).mParams.get("revision"));

		// a deleted entity stays out of its group
		click(find("Clinics"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		waitFor("Grace Clinic");
		assertFalse(texts().contains("Closed Clinic"));
		mApp.current().finish();
		mApp.runUntilOnTop(MedicalNetworkGroupActivity.class, 5000);

		// filter: Cairo, two specialties
		click(mApp.current().findViewById(R.id.filter_layout));
		mApp.runUntilOnTop(MedicalNetworkFilterActivity.class, 5000);
		waitFor("Filter");
		touch(R.id.governorateET);
		pick("Cairo");
		touch(R.id.cityET);
		pick("All");
		touch(R.id.specialityET);
		pick("Cardiology");
		pick("Dermatology");
		click(find("Select"));
		click(find("Filter"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		waitFor("Grace Clinic");
		assertTrue(texts().contains("Hope Hospital"));
		assertFalse(texts().contains("Sea Pharmacy"));

		// the list's text filter
		((EditText) mApp.current().findViewById(R.id.search_edit_text)).setText("grace");
		mApp.runUntil(() -> !texts().contains("Hope Hospital"), 5000);
		assertTrue(texts().contains("Grace Clinic"));
		mApp.current().finish();
		mApp.runUntilOnTop(MedicalNetworkFilterActivity.class, 5000);

		// the service type narrows it further, to one out-patient clinic in Maadi
		touch(R.id.serviceTypeET);
		pick("In-patient");
		click(find("Filter"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		waitFor("Hope Hospital");
		assertFalse(texts().contains("Grace Clinic"));

		click(find("Hope Hospital"));
		mApp.runUntilOnTop(MedicalEntityDetailsActivity.class, 5000);
		waitFor("0222222223");
		assertTrue(texts().toString(), texts().containsAll(List.of("Cardiology, Paediatrics", "In-patient", "12 Nile Street", "Heliopolis, Cairo")));
		mApp.current().findViewById(R.id.contact_dial_image2).performClick();
		Intent dial = shadowOf(mApp.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0222222223", dial.getDataString());

		click(mApp.current().findViewById(R.id.share_layout));
		mApp.runUntilOnTop(SharingActivity.class, 5000);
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
			if (find(row, "More") != null) {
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
		return found != null ? found : find(mApp.current().getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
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

	/** Taps a list item of the dialog on top. */
	private void pick(String text) {
		waitFor(text);
		click(find(text));
	}

	private void touch(int id) {
		View view = mApp.current().findViewById(id);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		mApp.run(200);
	}
}

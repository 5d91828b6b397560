/*
 * Drives the app under Robolectric through the medical network, from login to an entity's details.
 * Each step clicks or touches a view on the activity left on top by the step before, then waits
 * with runUntilOnTop or waitFor before reading the next screen, so the order of steps matters. The
 * filter screen keeps its choices between visits, so later filters build on earlier picks. Its
 * fields are opened with raw touch events (touch) and answered by tapping dialog rows (pick), and
 * every pick must follow the touch that opens its dialog.
 */
package com.selvetor.android.myservices2.medicalnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalEntitiesActivity;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalEntityDetailsActivity;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalNetworkFilterActivity;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalNetworkGroupActivity;
import com.selvetor.android.myservices2.share.view.SharingActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The medical network from the side menu's "More" link: groups, the filter screen (a city follows
 * its governorate), the entity list with its text filter and an entity's details with dial and
 * share, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalNetworkTest {

	/**
	 * Set at the start of the test; the helpers reach the activity on top through it.
	 */
	private AppDriver mApp;

	@Test
	public void groupsFilterListAndDetails() {
		mApp = AppDriver.startLoggedIn();
		// The long limit covers the first start, login and loading the home screen.
		mApp.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		mApp.openMoreLink("Medical Network");
		mApp.waitFor("Pharmacies");
		mApp.runUntilOnTop(MedicalNetworkGroupActivity.class, 1000);
		assertTrue(mApp.visibleTexts().containsAll(List.of("Hospitals", "Clinics", "Pharmacies")));
		// The groups screen made exactly one request, and its parameters show a first load from
		// revision "0".
		List<BackendServer.Received> calls = AppDriver.calls("get_medical_network");
		assertEquals(1, calls.size());
		assertEquals("/miapi.axd", calls.get(0).mPath);
		assertEquals("0", calls.get(0).mParams.get("revision"));
		assertEquals("true", calls.get(0).mParams.get("include_specialties"));

		// refresh asks only for what changed after the stored revision
		Object groups = groupsFragment();
		// The fragment was captured before the pull, so the wait can tell a fresh answer, which
		// comes with a new fragment instance, from the old screen.
		mApp.click(mApp.current().findViewById(R.id.refresh_layout));
		assertTrue(mApp.runUntil(() -> groupsFragment() != groups && mApp.visibleTexts().contains("Pharmacies"), 30000));
		// The second request carries the revision the first answer left stored, not "0" again.
		assertEquals("4", AppDriver.calls("get_medical_network").get(1).mParams.get("revision"));

		// a deleted entity stays out of its group
		mApp.click(mApp.findText("Clinics"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		mApp.waitFor("Grace Clinic");
		// The deleted entity is checked only after a live entity of the same group has shown, so
		// the list has surely loaded.
		assertFalse(mApp.visibleTexts().contains("Closed Clinic"));
		// Finishing the list returns to the groups screen, whose filter entry opens the filter
		// screen.
		mApp.current().finish();
		mApp.runUntilOnTop(MedicalNetworkGroupActivity.class, 5000);

		// the filter screen
		mApp.click(mApp.current().findViewById(R.id.filter_layout));
		mApp.runUntilOnTop(MedicalNetworkFilterActivity.class, 5000);
		mApp.waitFor("Filter");

		// a city picked goes with its governorate: another governorate drops it
		touch(R.id.governorateET);
		pick("Cairo");
		touch(R.id.cityET);
		pick("Heliopolis");
		// Picking another governorate after a city clears the city, so the Alexandria search is
		// not held to Heliopolis.
		touch(R.id.governorateET);
		pick("Alexandria");
		mApp.click(mApp.findText("Filter"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		mApp.waitFor("Sea Pharmacy");
		mApp.current().finish();
		mApp.runUntilOnTop(MedicalNetworkFilterActivity.class, 5000);

		// and so does going back to all governorates
		touch(R.id.cityET);
		pick("Smouha");
		touch(R.id.governorateET);
		pick("All");
		mApp.click(mApp.findText("Filter"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		mApp.waitFor("Hope Hospital");
		assertTrue(mApp.visibleTexts().containsAll(List.of("Grace Clinic", "Sea Pharmacy")));
		mApp.current().finish();
		mApp.runUntilOnTop(MedicalNetworkFilterActivity.class, 5000);

		// filter: Cairo, two specialties
		touch(R.id.governorateET);
		pick("Cairo");
		touch(R.id.cityET);
		pick("All");
		// The specialty dialog takes several picks and closes only with its "Select" button.
		touch(R.id.specialityET);
		pick("Cardiology");
		pick("Dermatology");
		mApp.click(mApp.findText("Select"));
		mApp.click(mApp.findText("Filter"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		mApp.waitFor("Grace Clinic");
		assertTrue(mApp.visibleTexts().contains("Hope Hospital"));
		assertFalse(mApp.visibleTexts().contains("Sea Pharmacy"));

		// the list's text filter
		((EditText) mApp.current().findViewById(R.id.search_edit_text)).setText("grace");
		// The wait's result is not asserted; the next line checks the match that remains.
		mApp.runUntil(() -> !mApp.visibleTexts().contains("Hope Hospital"), 5000);
		assertTrue(mApp.visibleTexts().contains("Grace Clinic"));
		mApp.current().finish();
		mApp.runUntilOnTop(MedicalNetworkFilterActivity.class, 5000);

		// the service type narrows it further, to one out-patient clinic in Maadi
		touch(R.id.serviceTypeET);
		pick("In-patient");
		mApp.click(mApp.findText("Filter"));
		mApp.runUntilOnTop(MedicalEntitiesActivity.class, 5000);
		mApp.waitFor("Hope Hospital");
		assertFalse(mApp.visibleTexts().contains("Grace Clinic"));

		mApp.click(mApp.findText("Hope Hospital"));
		mApp.runUntilOnTop(MedicalEntityDetailsActivity.class, 5000);
		// The phone number is waited for because it shows only once the details have loaded.
		mApp.waitFor("0222222223");
		assertTrue(mApp.visibleTexts().toString(), mApp.visibleTexts().containsAll(List.of("Cardiology, Paediatrics", "In-patient", "12 Nile Street", "Heliopolis, Cairo")));
		mApp.current().findViewById(R.id.contact_dial_image2).performClick();
		// The dial intent is taken from the shadow's queue of started activities, so no dialer has
		// to run.
		Intent dial = shadowOf(mApp.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0222222223", dial.getDataString());

		mApp.click(mApp.current().findViewById(R.id.share_layout));
		mApp.runUntilOnTop(SharingActivity.class, 5000);
	}

	// ------------------------------------------------------------------ driving helpers

	/** The list of groups the screen shows; a new one comes with each answer. */
	private Object groupsFragment() {
		// The tag string must match the app's spelling exactly, or the lookup returns null.
		return ((FragmentActivity) mApp.current()).getSupportFragmentManager().findFragmentByTag("main_fragement_tag");
	}

	/** Taps a list item of the dialog on top. */
	private void pick(String text) {
		// The dialog's rows may not be drawn yet, so the text is awaited before it is clicked.
		mApp.waitFor(text);
		mApp.click(mApp.findText(text));
	}

	private void touch(int id) {
		// The view must be on the current activity; findViewById returns null otherwise and the
		// dispatch fails.
		View view = mApp.current().findViewById(id);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same instant and position (1,1) make one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Running 200 ms lets the dialog the tap opens show before pick looks for it.
		mApp.run(200);
	}
}

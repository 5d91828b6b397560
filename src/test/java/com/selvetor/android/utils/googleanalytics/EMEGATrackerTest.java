/*
 * Sends two events through the app controller's tracker after setting a user id and opening a
 * session, then reads the hits recorded by the GoogleAnalytics instance for the tracker's tracking
 * id. The last two hits are the two events, and their parameters show which fields each hit
 * carries and which are cleared between hits.
 */
package com.selvetor.android.utils.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EMEGATrackerTest {

	/** An event hit carries the app's ids, the first after openSession starts the session; label, value and session start are not kept from the hit before. */
	@Test
	public void eventHitsCarryTheirOwnValuesAndTheSession() {
		EMEGATracker tracker = MyServices2Controller.getInstance().getEMEGATracker();
		tracker.setUserId("demo");
		tracker.openSession();
		tracker.trackEvent("Tips", "Open", "Tip 3", 5);
		tracker.trackEvent("Chat", "Send");

		List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication())
				.getTracker(tracker.getTrackingId()).getSentHits();
		// Only the last two hits are read, because the shared tracker may already hold hits from
		// earlier work.
		Map<String, String> first = hits.get(hits.size() - 2), last = hits.get(hits.size() - 1);
		assertEquals("Tip 3", first.get("&el"));
		assertEquals("5", first.get("&ev"));
		assertEquals("event", last.get("&t"));
		assertEquals("Chat", last.get("&ec"));
		assertEquals("Send", last.get("&ea"));
		assertFalse(last.containsKey("&el") || last.containsKey("&ev"));
		// Only the first hit after openSession carries the session start; the next one has no &sc
		// at all.
		assertEquals("start", first.get("&sc"));
		assertFalse(last.containsKey("&sc"));
		// The client id parameter carries the user id set above.
		assertEquals("demo", last.get("&cid"));
		assertEquals(tracker.getVersionId(), last.get("&av"));
	}
}

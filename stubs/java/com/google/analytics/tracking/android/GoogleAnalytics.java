/*
 * Stand-in for the Google Analytics v3 library (com.google.analytics.tracking.android.GoogleAnalytics):
 * hands out one Tracker per tracking id. Nothing is sent anywhere; the trackers keep their hits in
 * memory.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

/**
 * The analytics instance of the app.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final HashMap<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	/**
	 * The context is ignored here, unlike the library, which keeps it to send hits.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * @return the tracker of the tracking id, made at its first use
	 */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}

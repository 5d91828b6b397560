/*
 * Stand-in for the Google Analytics v3 library (com.google.analytics.tracking.android.Tracker): keeps
 * every hit it is sent in memory (getSentHits) and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracker of one tracking id. Values given to set go into every later hit; a hit's own values win.
 */
public class Tracker {

	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		mValues.put("&tid", trackingId);
	}

	/**
	 * Sets a value (a Measurement Protocol key such as "&sc") for every later hit.
	 */
	public synchronized void set(String key, String value) {
		mValues.put(key, value);
	}

	/**
	 * Records a hit: the tracker's values with the given ones over them.
	 */
	public synchronized void send(Map<String, String> params) {
		HashMap<String, String> hit = new HashMap<String, String>(mValues);
		hit.putAll(params);
		// Hits only pile up in this list and are never sent, unlike the library, which dispatches
		// them to Google Analytics.
		mSentHits.add(hit);
	}

	/**
	 * @return copies of the hits sent so far, oldest first
	 */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(mSentHits);
	}
}

/*
 * Reads the server's rules for the tip of the day popup into four values that callers read through
 * getters. parse never throws, because every key is read with optBoolean or optInt, which fall
 * back to false or 0.
 */
package com.selvetor.android.myservices2.tip.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * How the tip of the day popup is shown: whether it hides by itself and after how many seconds,
 * and how often it shows (display frequency mode 0 at first start-up, 1 once a day, 2 every given
 * number of minutes).
 */
public class TipDisplayStrategy implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean mAutoHide;
	private int mAutoHideAfterInSeconds;
	private int mDisplayFrequencyMode;
	/**
	 * This value is meaningful only with display frequency mode 2, and it is 0 when the key is
	 * missing.
	 */
	private int mDisplayEveryDurationInMinutes;

	/**
	 * Parses the "tip_display_strategy" object. Missing keys, or a null object, leave the defaults:
	 * no auto hide and mode 0.
	 * 
	 * @param json
	 *            the strategy object, may be null
	 * @return the strategy, never null
	 */
	public static TipDisplayStrategy parse(JSONObject json) {
		TipDisplayStrategy strategy = new TipDisplayStrategy();
		if (json != null) {
			strategy.mAutoHide = json.optBoolean("auto_hide");
			// A missing key leaves 0 even when "auto_hide" is true, so callers would see auto hide
			// with a zero delay.
			strategy.mAutoHideAfterInSeconds = json.optInt("auto_hide_after_in_seconds");
			strategy.mDisplayFrequencyMode = json.optInt("display_frequency_mode");
			// The server spells this key with a capital 'D'.
			strategy.mDisplayEveryDurationInMinutes = json.optInt("Display_every_duration_in_minutes");
		}
		return strategy;
	}

	public boolean isAutoHide() {
		return mAutoHide;
	}

	public int getAutoHideAfterInSeconds() {
		return mAutoHideAfterInSeconds;
	}

	public int getDisplayFrequencyMode() {
		return mDisplayFrequencyMode;
	}

	public int getDisplayEveryDurationInMinutes() {
		return mDisplayEveryDurationInMinutes;
	}
}

/*
 * Turns a stop object of a round into a localized name and a time of day. Both values are
 * optional, so getmName and getmTime can return null, and only parse sets them.
 */
package com.selvetor.android.myservices2.transportation.model;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stop of a round: the place where the bus picks up and the time it passes there.
 */
public class TransportationPickupPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private LocalizedString mName;
	private DateLocalized mTime;

	/**
	 * Parses a pickup point; "name" and "time" stay null when absent. Like the round time, only the
	 * hour and minute of the time are kept, on the default date, so points and rounds compare by
	 * time of day.
	 * 
	 * @param json
	 *            the pickup point object
	 * @return the pickup point, or null for a null object
	 * @throws JSONException
	 *             when a value is malformed
	 */
	public static TransportationPickupPoint parse(JSONObject json) throws JSONException {
		TransportationPickupPoint point = null;
		if (json != null) {
			point = new TransportationPickupPoint();
			if (!json.isNull("name")) {
				point.mName = LocalizedString.loadLocalizedStringObject(json.getJSONObject("name"));
			}
			if (!json.isNull("time")) {
				// The time object carries a full timestamp in the yyyyMMddHHmmss pattern; its date
				// part is dropped on the next line.
				point.mTime = DateLocalized.parseDateLocalized(json.getJSONObject("time"), "yyyyMMddHHmmss");
				// The parsed value is overwritten in place. As a result, two points passing at the
				// same hour and minute on different days hold equal times.
				point.mTime.setValue(MyServices2Utils.setToDefaultDateKeepHourMinute(point.mTime.getValue()));
			}
		}
		return point;
	}

	public LocalizedString getmName() {
		return mName;
	}

	public DateLocalized getmTime() {
		return mTime;
	}
}

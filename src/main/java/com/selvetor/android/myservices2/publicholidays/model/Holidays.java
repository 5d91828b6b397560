/*
 * Wraps the holiday list parsed from one server response. initHolidays builds a BaseEntityList
 * from the "holiday_list" array and throws on the first malformed holiday. allocHolidays is the
 * non-throwing form that turns a JSONException into null, so callers must handle both null and an
 * empty list.
 */
package com.selvetor.android.myservices2.publicholidays.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public holidays of one year, in the order the server sends them (by date). Stored per year.
 */
public class Holidays implements Serializable {

	private static final long serialVersionUID = 1L;

	private BaseEntityList mHolidayList;

	/**
	 * Allocate Holidays.
	 * 
	 * @param jsonObject
	 *            the get_year_holidays response
	 * @return the holidays, or null if parsing fails
	 */
	public static Holidays allocHolidays(JSONObject jsonObject) {
		Holidays retObject = null;
		try {
			retObject = initHolidays(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Holidays : allocHolidays");
			e.printStackTrace();
			// One malformed entry discards the whole year, including the holidays parsed before
			// it.
			retObject = null;
		}
		return retObject;
	}

	/**
	 * Initialize Holidays from the "holiday_list" array; a missing list gives an empty one.
	 * 
	 * @param jsonObject
	 *            the get_year_holidays response
	 * @return the holidays
	 * @throws JSONException
	 *             when a holiday is malformed
	 */
	public static Holidays initHolidays(JSONObject jsonObject) throws JSONException {
		Holidays retObject = new Holidays();
		retObject.mHolidayList = new BaseEntityList();
		// isNull is true both for a missing key and for a JSON null, and either case gives an
		// empty list.
		if (!jsonObject.isNull("holiday_list")) {
			JSONArray holidayList = jsonObject.getJSONArray("holiday_list");
			for (int i = 0; i < holidayList.length(); i++) {
				retObject.mHolidayList.addEntity(new Holiday(holidayList.getJSONObject(i)));
			}
		}
		return retObject;
	}

	public BaseEntityList getHolidayList() {
		return mHolidayList;
	}
}

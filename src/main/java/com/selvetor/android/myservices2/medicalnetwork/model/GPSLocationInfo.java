package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GPSLocationInfo</code> is represent GPS location info such as latitude, longitude, and altitude.
 *
 *
 */

public class GPSLocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private double mLatitude;
	private double mLongitude;
	private double mAltitude;
	/**
	 * Factory method used to create <code>GPSLocationInfo</code>.
	 * 
	 * @param jsonObject	: the <code>JSONObject<code> that contains all gps info data.
	 * @return : return <code>GPSLocationInfo</code> object.
	 */

	public GPSLocationInfo allocGPSLocationInfo(JSONObject jsonObject) {
		// Returns null when any coordinate is missing or is not numeric, so a partial GPS object
		// is never produced.
		GPSLocationInfo retObject = null;
		try {
			retObject = GPSLocationInfo.initGPSLocationInfo(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "GPSLocationInfo : allocGPSLocationInfo");
			e.printStackTrace();
			System.gc();
		}
		return retObject;
	}

	/**
	 * Factory method used to init <code>GPSLocationInfo</code>.
	 * 
	 * @param jsonObject	: the <code>JSONObject<code> that contains all gps info data.
	 * @return : return <code>GPSLocationInfo</code> object.
	 * @throws JSONException	: throw exception if <code>json</code> format is wrong.
	 */

	public static GPSLocationInfo initGPSLocationInfo(JSONObject jsonObject)
			throws JSONException {

		// All three keys are required. getDouble also accepts numeric strings, for example "30.5",
		// and throws when a key is missing or null.
		GPSLocationInfo retObject = new GPSLocationInfo();
		retObject.mLatitude = jsonObject.getDouble("latitude");
		retObject.mLongitude = jsonObject.getDouble("longitude");
		retObject.mAltitude = jsonObject.getDouble("altitude");
		return retObject;

	}
	/** 
	 * get the latitude point
	 * @return latitude
	 */
	public double getLatitude() {
		return mLatitude;
	}
	/** 
	 * set the latitude point
	 */
	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	/** 
	 * get the longitude point
	 * @return longitude
	 */
	public double getLongitude() {
		return mLongitude;
	}
	/** 
	 * set the longitude point
	 */
	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}
	/** 
	 * get the altitude point
	 * @return altitude
	 */
	public double getAltitude() {
		return mAltitude;
	}
	/** 
	 * set the altitude point
	 */
	public void setAltitude(double altitude) {
		this.mAltitude = altitude;
	}

}

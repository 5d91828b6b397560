package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>AddressInfo</code> is represent Address info such as governorate, city,
 * description, and gps.
 *
 *
 */

public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private LocalizedString mDescription;
	private String mCityCode;
	private String mGovernorateCode;
	private String mTelephone1;
	private String mTelephone2;
	private String mFax;
	private GPSLocationInfo mGpsLocationInfo;

	/**
	 * Factory method to create <code>AddressInfo</code>.
	 * 
	 * @param jsonObject
	 *            : the <code>JSONObject</code> that contains all address info
	 *            data.
	 * @return : return <code>AddressInfo</code> object.
	 */

	public AddressInfo allocAddressInfo(JSONObject jsonObject) {
		// Returns null instead of throwing when the JSON is malformed, so every caller has to
		// handle a null address.
		AddressInfo retObject = null;
		try {
			retObject = AddressInfo.initAddressInfo(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "AddressInfo : allocAddressInfo");
			e.printStackTrace();
			System.gc();
		}
		return retObject;
	}

	/**
	 * 
	 * Factory method used to init <code>AddressInfo</code>.
	 * 
	 * @param jsonObject
	 *            : the <code>JSONObject</code> that contains all address info
	 *            data.
	 * @return : return <code>AddressInfo</code> object.
	 * @throws JSONException
	 *             : throw exception if <code>json</code> format is wrong.
	 */

	public static AddressInfo initAddressInfo(JSONObject jsonObject)
			throws JSONException {

		// Every key is optional: a key that is missing or JSON null leaves its field null rather
		// than raising an error.
		AddressInfo retObject = new AddressInfo();
		if (jsonObject.isNull("description")==false){
			retObject.mDescription = LocalizedString.loadLocalizedStringObject(jsonObject.getJSONObject("description"));
		}
		if (jsonObject.isNull("city_code")==false){
			retObject.mCityCode = jsonObject.getString("city_code");
		}
		if (jsonObject.isNull("governorate_code")==false){
			retObject.mGovernorateCode = jsonObject.getString("governorate_code");
		}
		if (jsonObject.isNull("telephone1")==false){
			retObject.mTelephone1 = jsonObject.getString("telephone1");
		}
		if (jsonObject.isNull("telephone2")==false){
			retObject.mTelephone2 = jsonObject.getString("telephone2");
		}
		if (jsonObject.isNull("fax")==false){
			retObject.mFax = jsonObject.getString("fax");
		}
		// Because of the isNull check, a missing or null "gps_location" leaves mGpsLocationInfo
		// null, and a bad GPS object also ends up null through allocGPSLocationInfo.
		if (jsonObject.isNull("gps_location")==false){
			JSONObject gpsLocation = jsonObject.getJSONObject("gps_location");
			if (gpsLocation != null) {
				retObject.mGpsLocationInfo = new GPSLocationInfo()
						.allocGPSLocationInfo(gpsLocation);
			}
		}
		return retObject;

	}
	/**
	 * get the description of this address.
	 * 
	 * @return description
	 */
	public LocalizedString getDescription() {
		return mDescription;
	}
	/**
	 * set the description of this address.
	 * 
	 * @param description
	 */
	public void setDescription(LocalizedString description) {
		this.mDescription = description;
	}
	/**
	 * get the gpsLocationInfo of this address.
	 * 
	 * @return GPSLocationInfo
	 */

	public GPSLocationInfo getGpsLocationInfo() {
		return mGpsLocationInfo;
	}
	/**
	 * set the gpsLocationInfo of this address.
	 * 
	 * @param gpsLocationInfo
	 */

	public void setGpsLocationInfo(GPSLocationInfo gpsLocationInfo) {
		this.mGpsLocationInfo = gpsLocationInfo;
	}
	/**
	 * get the city code of this address.
	 * 
	 * @return cityCode
	 */
	public String getCityCode() {
		return mCityCode;
	}
	/**
	 * set the city code of this address.
	 * 
	 * @param cityCode
	 */
	public void setCityCode(String cityCode) {
		this.mCityCode = cityCode;
	}
	/**
	 * get the Governorate code of this address.
	 * 
	 * @return governorateCode
	 */
	public String getGovernorateCode() {
		return mGovernorateCode;
	}
	/**
	 * set the Governorate code of this address.
	 * 
	 * @param governorateCode
	 */
	public void setGovernorateCode(String governorateCode) {
		this.mGovernorateCode = governorateCode;
	}
	/**
	 * get the telephone1 of this address.
	 * 
	 * @return telephone1
	 */
	public String getTelephone1() {
		return mTelephone1;
	}
	/**
	 * set the telephone1 of this address.
	 * 
	 * @param telephone1
	 */
	public void setTelephone1(String telephone1) {
		this.mTelephone1 = telephone1;
	}
	/**
	 * get the telephone2 of this address.
	 * 
	 * @return telephone2
	 */
	public String getTelephone2() {
		return mTelephone2;
	}
	/**
	 * set the telephone2 of this address.
	 * 
	 * @param telephone2
	 */
	public void setTelephone2(String telephone2) {
		this.mTelephone2 = telephone2;
	}
	/**
	 * get the fax of this address.
	 * 
	 * @return fax
	 */
	public String getFax() {
		return mFax;
	}
	/**
	 * set the fax of this address.
	 * 
	 * @param fax
	 */
	public void setFax(String fax) {
		this.mFax = fax;
	}

	/**
	 * "*" is a wildcard that matches any address, including one with no governorate code.
	 */
	public boolean hasGovernorateCode(String code) {
		boolean retValue = false;

		if (code.equals("*")) {
			retValue = true;
		} else {
			// Without a governorate code this returns false for every code except "*". The
			// comparison is exact and case-sensitive, and a null code argument throws.
			if (getGovernorateCode() != null) {
				Log.i("Info", "--> --> " + getGovernorateCode() + " and  "
						+ code + " = "
						+ getGovernorateCode().equals(code));
				retValue = getGovernorateCode().equals(code);

			}
		}
		return retValue;
	}

	/**
	 * Same rules as hasGovernorateCode: "*" matches everything, a missing city code matches
	 * nothing else, and the comparison is exact and case-sensitive.
	 */
	public boolean hasCityCode(String code) {

		boolean retValue = false;

		if (code.equals("*")) {
			retValue = true;
		} else {
			if (getCityCode() != null) {
				Log.i("Info", "--> --> " + getCityCode() + " and  " + code
						+ " = " + getCityCode().equals(code));

				retValue = getCityCode().equals(code);
			}
		}
		return retValue;
	}
}

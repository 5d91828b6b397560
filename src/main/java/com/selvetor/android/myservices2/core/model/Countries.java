package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country list plus the id of the default country, parsed from the server's JSON.
 */
public class Countries implements Serializable {
	private static final long serialVersionUID = 1L;
	private Vector<Country> mCountryList;
	private String mDefaultCountryId;
		
	public Countries() {
		mCountryList = new Vector<Country>();
	};
	
	
	/**
	 * Allocate Countries.
	 * 		-Create new Countries object and add its data.
	 * @param jsonObject this JSONObject is use to add data
	 * to Countries attributes and return it.
	 * @return Countries it is an instance of Countries
	 * with data exist in JSONObject, or null if parsing fails.
	 */
	public Countries allocCountries(JSONObject jsonObject) {
		Countries retObject = null;
		try {
			retObject = initCountries(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Countries : allocCountries");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		
		return retObject;
	}
	
	/**
	 * initialize Countries.
	 * 		-Create new Countries and add its data.
	 * @param jsonObject this JSONObject is use to add data
	 * to Countries attributes and return it.
	 * @return Countries it is an instance of Countries
	 * with data exist in JSONObject.
	 * @throws JSONException
	 */
	public static Countries initCountries(JSONObject jsonObject) throws JSONException {
	
		Countries retObject = new Countries();
			
		JSONArray list = jsonObject.getJSONArray( "country_list" );
		
		for(int i=0; i<list.length(); i++){
		JSONObject countryJSON = list.getJSONObject(i);
		// allocCountry returns null on a parse failure, so the list can hold null entries.
		Country country = new Country().allocCountry(countryJSON);
		retObject.addCountry(country);
		}
		
		// default_country_id is required; its absence fails the whole parse even after all
		// countries were read.
		retObject.setDefaultCountryId(jsonObject.getString( "default_country_id" ) );
		
		return retObject;
	}
	
	public void addCountry(Country country) {
		this.mCountryList.add(country);
	}
		
	public Vector<Country> getCountryList() {
		return mCountryList;
	}
	public void setCountryList(Vector<Country> countryList) {
		this.mCountryList = countryList;
	}
	
	public void setDefaultCountryId(String defaultCountryId) {
		this.mDefaultCountryId = defaultCountryId;
	}
	
	public String getDefaultCountryId() {
		return mDefaultCountryId;
	}
	
	/**
	 * Returns the first country whose id equals the default id, or null if none matches. A null
	 * entry or a country without an id throws here.
	 */
	public Country getDefaultCountry() {
		Country defaultCountry = null;
		Iterator<Country> iterator = mCountryList.iterator();
		while (iterator.hasNext()) {
			Country country = iterator.next();
			if (country.getId().equals(mDefaultCountryId)) {
				defaultCountry = country;
				break;
			}
		}
		
		return defaultCountry;
	}
}

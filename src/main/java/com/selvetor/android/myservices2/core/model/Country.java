package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Country implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String mId; 
	private String mName;
	private String mDialingCode;
	
	public Country() {};
	
	/**
	 * Allocate Country.
	 * 		-Create new Country and add its data.
	 * @param jsonObject this JSONObject is use to add data
	 * to Country attributes and return it.
	 * @return Country it is an instance of Country
	 * with data exist in JSONObject, or null if parsing fails.
	 */
	public Country allocCountry(JSONObject jsonObject) {
		Country retObject = null;
		try {
			retObject = initCountry(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Country : allocCountry");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		
		return retObject;
	}
	
	/**
	 * initialize Country.
	 * 		-Create new Country and add its data.
	 * @param jsonObject this JSONObject is use to add data
	 * to Country attributes and return it.
	 * @return Country it is an instance of Country
	 * with data exist in JSONObject.
	 * @throws JSONException
	 */
	public static Country initCountry( JSONObject jsonObject ) throws JSONException {
		
		Country retObject = new Country();
		
		if( !jsonObject.isNull( "id" ) )
			retObject.mId = jsonObject.getString( "id" );
  		
		if( !jsonObject.isNull( "name" ) )
			retObject.mName = jsonObject.getString( "name" );
		
		if( !jsonObject.isNull( "dialing_code" ) )
			retObject.mDialingCode = jsonObject.getString( "dialing_code" );
		
		return retObject;
	}
	
	public String getId() {
		return mId;
	}



	public void setId(String id) {
		this.mId = id;
	}



	public String getName() {
		return mName;
	}



	public void setName(String name) {
		this.mName = name;
	}



	public String getDialingCode() {
		return mDialingCode;
	}


	public void setDialingCode(String dialingCode) {
		this.mDialingCode = dialingCode;
	}
	
}

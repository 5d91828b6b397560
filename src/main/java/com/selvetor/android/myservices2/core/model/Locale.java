/*
 * Holds a locale's id, name, description and right-to-left flag read from a JSON object;
 * initLocale builds a new instance, and allocLocale returns null in place of a JSONException.
 * Identity rests on the id alone, which toString returns and equals compares.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Locale implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String mId;
	private String mName;
	private String mDescription;
	/**
	 * Stays false when rtl is absent or JSON null.
	 */
	private boolean mRTL;	
	
	/**
	 * Leaves the receiver unchanged.
	 */
	public Locale allocLocale(JSONObject jsonLocaleObject)
	{
		Locale retObject = null;	
		try{			
			retObject = this.initLocale(jsonLocaleObject);
			
		} catch (JSONException e) {
			Log.i("Info", "Locale : allocLocale");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;		
	}


	public static Locale initLocale(JSONObject jsonLocaleObject) throws JSONException 
	{
		Locale retObject = new Locale();
			
		if(!jsonLocaleObject.isNull("id"))
			retObject.mId = jsonLocaleObject.getString("id");	
		
		if(!jsonLocaleObject.isNull("name"))
			retObject.mName = jsonLocaleObject.getString("name");
		
		if(!jsonLocaleObject.isNull("description"))
			retObject.mDescription = jsonLocaleObject.getString("description");
		
		if(!jsonLocaleObject.isNull("rtl"))
			retObject.mRTL = jsonLocaleObject.getBoolean("rtl");
		
		return retObject;		
	}
	
	public String getId() {
		return mId;
	}
	public void setId(String mId) {
		this.mId = mId;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public boolean isRTL() {
		return mRTL;
	}
	public void setRTL(boolean mRTL) {
		this.mRTL = mRTL;
	}
	
	@Override
	public String toString() {
		return getId();
	}
	
	/**
	 * Name, description and RTL flag are ignored, so two entries with the same id are equal; this
	 * also decides the results of Vector.contains and indexOf for locales.
	 */
	@Override
	public boolean equals(Object o) {
		Locale loc;
		loc = (Locale) o;
		return mId.equals(loc.mId);
	}
}

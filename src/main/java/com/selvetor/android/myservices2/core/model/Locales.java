/*
 * Builds a list of Locale entries from the locale_list array of a JSON object, parsing each
 * through Locale.allocLocale and appending it with addLocale; allocLocales returns null instead of
 * throwing JSONException.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Locales implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until the first addLocale, so an absent, JSON null or empty locale_list leaves
	 * getLocaleList returning null.
	 */
	private Vector<Locale> mLocaleList;	
		
	
	public Locales allocLocales(JSONObject jsonLocalesObject)
	{
		Locales retObject = null;	
		try{			
			retObject = this.initLocales(jsonLocalesObject);
		
		} catch (JSONException e) {
			Log.i("Info", "Locales : allocLocales");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;		
	}

	
	public static Locales initLocales(JSONObject jsonLocalesObject) throws JSONException 
	{
		Locales retObject = new Locales();
		JSONArray jsonLocalesList;
					
		if(!jsonLocalesObject.isNull("locale_list"))
		{
			jsonLocalesList = jsonLocalesObject.getJSONArray("locale_list");	
			if(jsonLocalesList != null)
			{
				for(int i=0;i<jsonLocalesList.length();i++){
					JSONObject jsonLocaleObject = jsonLocalesList.getJSONObject(i);				
					// A failed element is appended as null. A non-object element throws from
					// getJSONObject, and allocLocales turns that into null.
					Locale locale = new Locale().allocLocale(jsonLocaleObject);
					
					retObject.addLocale(locale);
					
				}	
			}
		}			
		
		return retObject;		
	}
		
	public void addLocale(Locale locale)
	{
		if(mLocaleList == null)
			mLocaleList = new Vector<Locale>();
		mLocaleList.add(locale);
	}
	public Vector<Locale> getLocaleList() {
		return mLocaleList;
	}
	public void setLocaleList(Vector<Locale> mLocaleList) {
		this.mLocaleList = mLocaleList;
	}	
}

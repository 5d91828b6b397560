/*
 * Reads the same locale_list array as Locales, plus an active_locale_id that names the chosen
 * entry, and getActiveLocale resolves that id against the list. allocMyLocales wraps the static
 * builder and returns null in place of a JSONException.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocales implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private Vector<Locale> mLocaleList;	
	/**
	 * Read only when active_locale_id is present and not JSON null; it is matched against Locale
	 * ids, not list positions.
	 */
	private String mActiveLocaleId;
		
	
	public MyLocales allocMyLocales(JSONObject jsonMyLocalesObject)
	{
		MyLocales retObject = null;	
		try{			
			retObject = this.initMyLocales(jsonMyLocalesObject);
		
		} catch (JSONException e) {
			Log.i("Info", "MyLocales : allocMyLocales");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;		
	}

	
	public static MyLocales initMyLocales(JSONObject jsonMyLocalesObject) throws JSONException 
	{
		MyLocales retObject = new MyLocales();
		JSONArray jsonMyLocalesList;
					
		if(!jsonMyLocalesObject.isNull("locale_list"))
		{
			jsonMyLocalesList = jsonMyLocalesObject.getJSONArray("locale_list");	
			if(jsonMyLocalesList != null)
			{
				for(int i=0;i<jsonMyLocalesList.length();i++){
					JSONObject jsonMyLocaleObject = jsonMyLocalesList.getJSONObject(i);				
					// A failed element is appended as null. A non-object element throws from
					// getJSONObject out to allocMyLocales, which returns null.
					Locale locale = new Locale().allocLocale(jsonMyLocaleObject);
					
					retObject.addLocale(locale);
					
				}	
			}
		}			
		
		if(!jsonMyLocalesObject.isNull("active_locale_id"))
			retObject.mActiveLocaleId = jsonMyLocalesObject.getString("active_locale_id");
			
		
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
	public String getActiveLocaleId() {
		return mActiveLocaleId;
	}
	public void setActiveLocaleId(String mActiveLocaleId) {
		this.mActiveLocaleId = mActiveLocaleId;
	}
	
	/**
	 * A linear scan that returns the first locale whose id equals the stored active id, or null
	 * when none matches.
	 */
	public Locale getActiveLocale()
	{
		Locale item;
		for (int i=0;i<mLocaleList.size();i++)
		{
			item = mLocaleList.get(i);
			if (item.getId().equals(mActiveLocaleId)) 
			{
				return item;
			}			
		}
		return null;		
	}
}

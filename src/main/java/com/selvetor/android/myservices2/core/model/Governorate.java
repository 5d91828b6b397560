/*
 * Holds a governorate id and name read from a JSON object; initGovernorate builds a new instance,
 * and allocGovernorate wraps it so that a JSONException becomes a null result.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Governorate implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mName;
	
	/**
	 * The receiver is not changed; the result is always a separate object or null.
	 */
	public Governorate allocGovernorate(JSONObject jsonGovernorateObject)
	{
		Governorate retObject = null;	
		try{			
			retObject = this.initGovernorate(jsonGovernorateObject);
			
		} catch (JSONException e) {
			Log.i("Info", "Governorate : allocGovernorate");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;		
	}


	/**
	 * Keys that are absent or JSON null leave the matching field null.
	 */
	public static Governorate initGovernorate(JSONObject jsonGovernorateObject) throws JSONException 
	{
		Governorate retObject = new Governorate();
			
		if(!jsonGovernorateObject.isNull("id"))
			retObject.mId = jsonGovernorateObject.getString("id");	
		
		if(!jsonGovernorateObject.isNull("name"))
			retObject.mName = jsonGovernorateObject.getString("name");
		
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
		
}

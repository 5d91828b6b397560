/*
 * Holds a language code and name read from a JSON object; initLanguage builds a new instance, and
 * allocLanguage wraps it, returning null in place of a JSONException.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Language implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String mCode;
	private String mName;
	
	/**
	 * Leaves the receiver untouched and returns a separate object or null.
	 */
	public Language allocLanguage(JSONObject jsonLanguageObject)
	{
		Language retObject = null;	
		try{			
			retObject = this.initLanguage(jsonLanguageObject);
			
		} catch (JSONException e) {
			Log.i("Info", "Language : allocLanguage");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;		
	}


	/**
	 * An absent or JSON null code or name leaves that field null.
	 */
	public static Language initLanguage(JSONObject jsonLanguageObject) throws JSONException 
	{
		Language retObject = new Language();
			
		if(!jsonLanguageObject.isNull("code"))
			retObject.mCode = jsonLanguageObject.getString("code");	
		
		if(!jsonLanguageObject.isNull("name"))
			retObject.mName = jsonLanguageObject.getString("name");
		
		return retObject;		
	}
	
	public String getCode() {
		return mCode;
	}
	public void setCode(String mCode) {
		this.mCode = mCode;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
}

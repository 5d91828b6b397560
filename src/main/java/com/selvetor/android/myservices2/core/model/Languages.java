/*
 * Gathers Language entries from the language_list array of a JSON object, parsing each with
 * Language.allocLanguage and appending it through addLanguage; allocLanguages returns null rather
 * than throwing JSONException.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Languages implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first addLanguage call, so it stays null when language_list is absent, JSON
	 * null or empty.
	 */
	private Vector<Language> mLanguageList;	
		
	
	public Languages allocLanguages(JSONObject jsonLanguageObject)
	{
		Languages retObject = null;	
		try{			
			retObject = this.initLanguages(jsonLanguageObject);
		
		} catch (JSONException e) {
			Log.i("Info", "Languages : allocLanguages");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;		
	}

	
	public static Languages initLanguages(JSONObject jsonLanguageObject) throws JSONException 
	{
		Languages retObject = new Languages();
		JSONArray jsonLanguagesList;
					
		if(!jsonLanguageObject.isNull("language_list"))
		{
			jsonLanguagesList = jsonLanguageObject.getJSONArray("language_list");	
			if(jsonLanguagesList != null)
			{
				for(int i=0;i<jsonLanguagesList.length();i++){
					JSONObject jsonLanguageObject1 = jsonLanguagesList.getJSONObject(i);				
					// A null result from a failed element is appended as is. A non-object element
					// makes getJSONObject throw, and allocLanguages turns that into null.
					Language language = new Language().allocLanguage(jsonLanguageObject1);
					
					retObject.addLanguage(language);
					
				}	
			}
		}			
		
		return retObject;		
	}
		
	public void addLanguage(Language language)
	{
		if(mLanguageList == null)
			mLanguageList = new Vector<Language>();
		mLanguageList.add(language);
	}
	public Vector<Language> getLanguageList() {
		return mLanguageList;
	}
	public void setLanguageList(Vector<Language> mLanguageList) {
		this.mLanguageList = mLanguageList;
	}	
}

/*
 * Collects governorates from the governorate_list array of a JSON object, parsing each element
 * with Governorate.allocGovernorate and appending it through addGovernorate. allocGovernorates
 * wraps the static builder and returns null instead of throwing JSONException.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Governorates implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily by addGovernorate, so it stays null when the key is absent or the array is
	 * empty.
	 */
	private Vector<Governorate> mGovernorateList;	
		
	
	public Governorates allocGovernorates(JSONObject jsonGovernoratesObject)
	{
		Governorates retObject = null;	
		try{			
			retObject = this.initGovernorates(jsonGovernoratesObject);
		
		} catch (JSONException e) {
			Log.i("Info", "Governorates : allocGovernorates");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;		
	}

	
	public static Governorates initGovernorates(JSONObject jsonGovernoratesObject) throws JSONException 
	{
		Governorates retObject = new Governorates();
		JSONArray jsonGovernoratesList;
					
		if(!jsonGovernoratesObject.isNull("governorate_list"))
		{
			jsonGovernoratesList = jsonGovernoratesObject.getJSONArray("governorate_list");	
			if(jsonGovernoratesList != null)
			{
				for(int i=0;i<jsonGovernoratesList.length();i++){
					JSONObject jsonGovernorateObject = jsonGovernoratesList.getJSONObject(i);				
					// A failed element comes back as null and is still added, so the list can hold
					// null entries. An element that is not an object makes getJSONObject throw,
					// and allocGovernorates turns that into a null result.
					Governorate governorate = new Governorate().allocGovernorate(jsonGovernorateObject);
					
					retObject.addGovernorate(governorate);
					
				}	
			}
		}			
		
		return retObject;		
	}
		
	public void addGovernorate(Governorate governorate)
	{
		if(mGovernorateList == null)
			mGovernorateList = new Vector<Governorate>();
		mGovernorateList.add(governorate);
	}
	public Vector<Governorate> getGovernorateList() {
		return mGovernorateList;
	}
	public void setGovernorateList(Vector<Governorate> mGovernorateList) {
		this.mGovernorateList = mGovernorateList;
	}	
}

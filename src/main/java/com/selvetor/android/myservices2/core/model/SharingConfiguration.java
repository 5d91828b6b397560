/*
 * Holds the list of sharing methods parsed from a "sharing_method_list" array and looks one up by
 * type. parse returns null when the object is null or has no list. Otherwise it returns a
 * configuration whose list keeps the array order, with each entry parsed by SharingMethod.parse.
 */
package com.selvetor.android.myservices2.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<SharingMethod> mSharingMethods;

	public ArrayList<SharingMethod> getSharingMethods()
	{
		return mSharingMethods;
	}

	public void setSharingMethods(ArrayList<SharingMethod> mSharingMethods)
	{
		this.mSharingMethods = mSharingMethods;
	}

	public static SharingConfiguration parse(JSONObject jsonObject) throws JSONException
	{
		SharingConfiguration configuration = null;
		if (jsonObject != null && !jsonObject.isNull("sharing_method_list"))
		{
			configuration = new SharingConfiguration();
			JSONArray jsonArray = jsonObject.getJSONArray("sharing_method_list");

			int size = jsonArray.length();
			ArrayList<SharingMethod> sharingMethodes = new ArrayList<SharingMethod>(size);
			for (int i = 0; i < size; i++)
			{
				JSONObject methodJsonObject = jsonArray.getJSONObject(i);
				SharingMethod sharingMethod = SharingMethod.parse(methodJsonObject);
				sharingMethodes.add(sharingMethod);
			}
			configuration.setSharingMethods(sharingMethodes);

		}
		return configuration;
	}

	/**
	 * Builds a probe that carries only the wanted type and relies on SharingMethod.equals, which
	 * compares only the method. indexOf therefore returns the first entry of that type, so
	 * FACEBOOK matches the first FACEBOOK entry whatever its parameters. The result is null when
	 * no entry matches.
	 */
	public SharingMethod getSharingMethodByType(SharingMethod.SharingMethodEnum type)
	{
		SharingMethod sharingMethod = new SharingMethod();
		sharingMethod.setMethod(type);
		int index = mSharingMethods.indexOf(sharingMethod);
		return index == -1 ? null : mSharingMethods.get(index);
	}

}

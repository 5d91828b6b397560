/*
 * Pairs a resource code with a localized value decoded from JSON. initResource reads the optional
 * "code" and "value" keys and leaves either one null when it is absent or JSON null. allocResource
 * returns a new instance, or null if decoding throws JSONException.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Resource implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mCode;
	private LocalizedString mValue;

	public Resource allocResource(JSONObject jsonObject)
	{
		Resource retObject = null;
		try
		{
			retObject = initResource(jsonObject);
		}
		catch (JSONException e)
		{
			Log.i("Info", "Resource : allocResource");
			e.printStackTrace();
			retObject = null;

			System.gc();
		}
		return retObject;
	}

	public static Resource initResource(JSONObject jsonObject) throws JSONException
	{
		Resource retObject = new Resource();
		if (!jsonObject.isNull("code"))
		{
			retObject.mCode = jsonObject.getString("code");
		}
		if (!jsonObject.isNull("value"))
		{
			// The value must be a JSON object and is handed to LocalizedString's loader; any other
			// type throws JSONException.
			retObject.mValue = LocalizedString.loadLocalizedStringObject(jsonObject.getJSONObject("value"));
		}
		return retObject;
	}

	public String getCode()
	{
		return mCode;
	}

	public void setCode(String mCode)
	{
		this.mCode = mCode;
	}

	public LocalizedString getValue()
	{
		return mValue;
	}

	public void setValue(LocalizedString mValue)
	{
		this.mValue = mValue;
	}
}

/*
 * Root of the theme types: it reads the required "code" key, which BaseThemeList uses as the
 * theme's identity. The key is required, so a missing code throws JSONException.
 */
package com.selvetor.android.myservices2.core.theme;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mCode;
	
	public BaseTheme(JSONObject jsonObject) throws JSONException
	{
		mCode = jsonObject.getString("code");
	}
	
	public String getCode() {
		return mCode;
	}
}

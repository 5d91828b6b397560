/*
 * Background theme read from JSON, holding the codes of the border, image, gradient and shadow
 * themes that make it up. Each code is optional and stays null when its key is absent.
 */
package com.selvetor.android.myservices2.core.theme;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mBorderCode;
	private String mImageCode;
	private String mGradientCode;
	private String mShadowCode;
	
	/**
	 * The base constructor reads the required "code" key first, so a missing code throws before
	 * any optional key is looked at.
	 */
	public BackgroundTheme(JSONObject backgroundThemeJSONObject) throws JSONException
	{
		super(backgroundThemeJSONObject);
		
		// isNull is true both for a missing key and for an explicit JSON null, so getString runs
		// only when a value is present.
		if(!backgroundThemeJSONObject.isNull("border_code"))
			mBorderCode = backgroundThemeJSONObject.getString("border_code");
		
		if(!backgroundThemeJSONObject.isNull("image_code"))
			mImageCode = backgroundThemeJSONObject.getString("image_code");
		
		if(!backgroundThemeJSONObject.isNull("gradient_code"))
			mGradientCode = backgroundThemeJSONObject.getString("gradient_code");
		
		if(!backgroundThemeJSONObject.isNull("shadow_code"))
			mShadowCode = backgroundThemeJSONObject.getString("shadow_code");
	}
	
	public String getBorderCode() {
		return mBorderCode;
	}
	
	public String getImageCode() {
		return mImageCode;
	}
	
	public String getGradientCode() {
		return mGradientCode;
	}
	
	public String getShadowCode() {
		return mShadowCode;
	}
}

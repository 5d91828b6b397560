/*
 * Reads a style of five independent codes on top of BaseTheme. Each key goes through its own
 * isNull check, so a missing key leaves only its own field null and never stops the others from
 * being read. The getters return the stored codes as they are, null included, so callers must
 * handle each missing code on its own.
 */
package com.selvetor.android.myservices2.core.theme;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A style groups the codes of a background and of two fonts and two colours (primary and
 * secondary). Each code stays null when its key is missing or JSON null.
 */
public class StyleTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mBackgroundCode;
	private String mPrimaryFontCode;
	private String mSecondaryFontCode;
	private String mPrimaryColorCode;
	private String mSecondaryColorCode;

	public StyleTheme(JSONObject styleThemeJSONObject) throws JSONException
	{
		super(styleThemeJSONObject);

		// Without this check, getString would throw JSONException for a missing key and the whole
		// style would fail to load.
		if(!styleThemeJSONObject.isNull("background_code"))
			mBackgroundCode = styleThemeJSONObject.getString("background_code");

		if(!styleThemeJSONObject.isNull("primary_font_code"))
			mPrimaryFontCode = styleThemeJSONObject.getString("primary_font_code");

		if(!styleThemeJSONObject.isNull("secondary_font_code"))
			mSecondaryFontCode = styleThemeJSONObject.getString("secondary_font_code");

		if(!styleThemeJSONObject.isNull("primary_color_code"))
			mPrimaryColorCode = styleThemeJSONObject.getString("primary_color_code");

		if(!styleThemeJSONObject.isNull("secondary_color_code"))
			mSecondaryColorCode = styleThemeJSONObject.getString("secondary_color_code");
	}

	public String getBackgroundCode() {
		return mBackgroundCode;
	}

	public String getPrimaryFontCode() {
		return mPrimaryFontCode;
	}

	public String getSecondaryFontCode() {
		return mSecondaryFontCode;
	}

	public String getPrimaryColorCode() {
		return mPrimaryColorCode;
	}

	public String getSecondaryColorCode() {
		return mSecondaryColorCode;
	}
}

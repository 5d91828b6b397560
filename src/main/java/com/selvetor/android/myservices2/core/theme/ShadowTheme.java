/*
 * Holds a shadow read from JSON: two signed offsets, a colour code and a spread count. The getters
 * give the offsets both with their sign and as plain distances. A shadow at h_position -4 and one
 * at 4 therefore both have a deltaX of 4, and only getHPostion tells the two sides apart.
 */
package com.selvetor.android.myservices2.core.theme;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drop shadow. "h_position" and "v_position" are the offsets of the shadow from the drawable:
 * the sign tells the side (positive is right or down) and the size tells how far. "color_code"
 * names the colour, whose alpha is spread over "spread" layers. All four keys are required.
 */
public class ShadowTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int mHPosition;
	private int mVPosition;
	private String mColorCode;
	private int mSpread;

	public ShadowTheme(JSONObject shadowThemeJSONObject) throws JSONException
	{
		super(shadowThemeJSONObject);

		mHPosition = shadowThemeJSONObject.getInt("h_position");
		mVPosition = shadowThemeJSONObject.getInt("v_position");
		mColorCode = shadowThemeJSONObject.getString("color_code");
		// Every key is read with a get method, so any one of the four missing throws
		// JSONException.
		mSpread = shadowThemeJSONObject.getInt("spread");
	}

	public int getHPostion() {
		return mHPosition;
	}

	public int getVPostion() {
		return mVPosition;
	}

	/**
	 * The horizontal distance of the shadow, whatever its side.
	 */
	public int getDeltaX() {
		// For example, h_position -3 (to the left) gives 3, the same as 3 (to the right).
		return Math.abs(mHPosition);
	}

	/**
	 * The vertical distance of the shadow, whatever its side.
	 */
	public int getDeltaY() {
		return Math.abs(mVPosition);
	}

	public String getColorCode() {
		return mColorCode;
	}

	public int getSpread() {
		return mSpread;
	}
}

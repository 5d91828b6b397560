/*
 * Reads the four channels of a colour from JSON on top of BaseTheme, keeps each as a plain int,
 * and packs them into one ARGB int only when getColor is called.
 */
package com.selvetor.android.myservices2.core.theme;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A colour given by its four channels, each 0 to 255. "red", "green" and "blue" are required;
 * a missing "alpha" means opaque (255).
 */
public class ColorTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int mAlpha;
	private int mRed;
	private int mGreen;
	private int mBlue;

	public ColorTheme(JSONObject colorThemeJSONObject) throws JSONException
	{
		super(colorThemeJSONObject);

		mRed = colorThemeJSONObject.getInt("red");
		mGreen = colorThemeJSONObject.getInt("green");
		mBlue = colorThemeJSONObject.getInt("blue");
		// optInt also returns the fallback of 255 when "alpha" is present but cannot be read as a
		// number.
		mAlpha = colorThemeJSONObject.optInt("alpha", 255);
	}

	/**
	 * The colour as an ARGB int, as the views take it.
	 */
	public int getColor() {
		// Color.argb shifts each channel into its own byte. For example, alpha 255, red 255, green
		// 0 and blue 0 gives 0xFFFF0000.
		return Color.argb(mAlpha, mRed, mGreen, mBlue);
	}

	public int getAlpha() {
		return mAlpha;
	}

	public int getRed() {
		return mRed;
	}

	public int getGreen() {
		return mGreen;
	}

	public int getBlue() {
		return mBlue;
	}
}

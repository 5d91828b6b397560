/*
 * Parses a border from JSON on top of what BaseTheme reads. It keeps the colour as a code string,
 * not as a colour value, and turns the numeric style into a BorderStyle through the nested enum's
 * mapping.
 */
package com.selvetor.android.myservices2.core.theme;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A border: the code of its colour and its style. Both keys are required.
 */
public class BorderTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mColorCode;
	private BorderStyle mStyle;

	public BorderTheme(JSONObject borderThemeJSONObject) throws JSONException
	{
		super(borderThemeJSONObject);

		mColorCode = borderThemeJSONObject.getString("color_code");
		// getInt throws when "style" is missing or not a number, but any integer is accepted; for
		// example, 2 or -1 becomes SQUARE_EDGE.
		mStyle = BorderStyle.getBorderStyle(borderThemeJSONObject.getInt("style"));
	}

	public String getColorCode() {
		return mColorCode;
	}

	public BorderStyle getStyle() {
		return mStyle;
	}

	public enum BorderStyle
	{
		SQUARE_EDGE, ROUNDED_EDGE;

		/**
		 * The JSON index 0 is square and 1 is rounded. Any other value falls back to SQUARE_EDGE,
		 * so the result is never null.
		 */
		public static BorderStyle getBorderStyle(int styleIndex)
		{
			BorderStyle style;

			switch (styleIndex)
			{
				case 1:
					style = ROUNDED_EDGE;
				// Without this break, case 1 would fall through into default and end up as
				// SQUARE_EDGE.
				break;
				default:
					style = SQUARE_EDGE;
			}

			return style;
		}
	}
}

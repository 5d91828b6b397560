/*
 * Two-color gradient theme read from JSON: first and second color codes plus a direction index.
 * The nested enum turns the index into VERTICAL or HORIZONTAL, and turns that into the
 * GradientDrawable.Orientation that BackgroundDrawable's gradient constructors take.
 */
package com.selvetor.android.myservices2.core.theme;

import android.graphics.drawable.GradientDrawable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GradientTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mFirstColorCode;
	private String mSecondColorCode;
	private GradientDirection mGradientDirection;
	
	public GradientTheme(JSONObject gradientThemeJSONObject) throws JSONException
	{
		super(gradientThemeJSONObject);
		
		mFirstColorCode = gradientThemeJSONObject.getString("first_color_code");
		mSecondColorCode = gradientThemeJSONObject.getString("second_color_code");
		// An unknown direction index gives VERTICAL, so only a missing key or a non-integer value
		// fails here.
		mGradientDirection = GradientDirection.getDirection(gradientThemeJSONObject.getInt("direction"));
	}

	public String getFirstColorCode() {
		return mFirstColorCode;
	}
	
	public String getSecondColorCode() {
		return mSecondColorCode;
	}

	public GradientDirection getGradientDirection() {
		return mGradientDirection;
	}
	
	public enum GradientDirection
	{
		VERTICAL, HORIZONTAL;

		/**
		 * 0 gives VERTICAL and 1 gives HORIZONTAL; any other value, such as 2 or -1, gives
		 * VERTICAL.
		 */
		public static GradientDirection getDirection(int directionIndex)
		{
			GradientDirection direction = null;
			
			switch (directionIndex)
			{
				case 0:
					direction = VERTICAL;
				break;
				case 1:
					direction = HORIZONTAL;
				break;
				default:
					direction = VERTICAL;
			}
			
			return direction;
		}
		
		/**
		 * VERTICAL gives TOP_BOTTOM and HORIZONTAL gives LEFT_RIGHT, so the first color in a
		 * gradient sits at the top or at the left. A null argument throws NullPointerException.
		 */
		public static GradientDrawable.Orientation getDirection(GradientDirection gradDirection)
		{
			GradientDrawable.Orientation orientation = null;
			
			switch (gradDirection)
			{
				case VERTICAL:
					orientation = GradientDrawable.Orientation.TOP_BOTTOM;
				break;
				case HORIZONTAL:
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				break;
				default:
					orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			}
			
			return orientation;
		}
	} 
}

/*
 * Text style read from JSON: a size index, bold, italic and underline flags, and a color code. The
 * setFontStyle overloads apply the flags to a TextView, EditText or Button through the typeface
 * style and the underline paint flag. The size is applied separately through the nested FontSize
 * enum. That enum turns the stored index into a size and maps each size either to a pixel
 * dimension or to a text appearance style. No method here applies the color code.
 */
package com.selvetor.android.myservices2.core.theme;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FontTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;

	private FontSize mFontSize;
	private boolean mBold;
	private boolean mItalic;
	private boolean mUnderline;
	private String mColorCode;

	public FontTheme(JSONObject fontThemeJSONObject) throws JSONException
	{
		super(fontThemeJSONObject);

		// An index outside 0 to 2 falls back to SMALL instead of failing; an index of 5, for
		// example, gives SMALL.
		mFontSize = FontSize.getFontSize(fontThemeJSONObject.getInt("size"));
		// All four remaining keys are required, and any one missing throws JSONException out of
		// the constructor.
		mBold = fontThemeJSONObject.getBoolean("bold");
		mItalic = fontThemeJSONObject.getBoolean("italic");
		mUnderline = fontThemeJSONObject.getBoolean("underline");
		mColorCode = fontThemeJSONObject.getString("color_code");
	}

	public FontSize getFontSize()
	{
		return mFontSize;
	}

	public void setFontSize(FontSize fontSize)
	{
		mFontSize = fontSize;
	}

	public boolean isBold()
	{
		return mBold;
	}

	public boolean isItalic()
	{
		return mItalic;
	}

	public boolean isUnderline()
	{
		return mUnderline;
	}

	public String getColorCode()
	{
		return mColorCode;
	}

	/**
	 * Flags are only ever added. A false flag leaves the view's current style and underline as
	 * they are, so applying a non-bold theme does not remove bold already on the view. When both
	 * bold and italic are set, the italic step passes BOLD_ITALIC so the bold applied just before
	 * is kept.
	 */
	public void setFontStyle(TextView txtView)
	{
		if (mBold)
			txtView.setTypeface(txtView.getTypeface(), Typeface.BOLD);
		
		if (mItalic)
			txtView.setTypeface(txtView.getTypeface(), mBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
		
		if (mUnderline)
			txtView.setPaintFlags(txtView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/**
	 * Same steps as the TextView overload, applied to an EditText.
	 */
	public void setFontStyle(Context context, EditText txtView)
	{
		if (mBold)
			txtView.setTypeface(txtView.getTypeface(), Typeface.BOLD);
		
		if (mItalic)
			txtView.setTypeface(txtView.getTypeface(), mBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
		
		if (mUnderline)
			txtView.setPaintFlags(txtView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	public void setFontStyle(Context context, Button btnView)
	{
		if (mBold)
			btnView.setTypeface(btnView.getTypeface(), Typeface.BOLD);
		
		if (mItalic)
			btnView.setTypeface(btnView.getTypeface(), mBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
		
		if (mUnderline)
			btnView.setPaintFlags(btnView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	public static enum FontSize
	{
		SMALL, MEDIUM, LARGE;

		/**
		 * Maps 0, 1 and 2 to SMALL, MEDIUM and LARGE. Any other value, including negatives, gives
		 * SMALL.
		 */
		public static FontSize getFontSize(int fontSizeIndex)
		{
			FontSize fontSize = null;
			
			switch (fontSizeIndex)
			{
				case 0:
					fontSize = SMALL;
				break;
				case 1:
					fontSize = MEDIUM;
				break;
				case 2:
					fontSize = LARGE;
				break;
				default:
					fontSize = SMALL;
				break;
			}
			
			return fontSize;
		}
		
		/**
		 * Returns whole pixels from the dimension resource for the size. Switching on a null
		 * fontSize throws NullPointerException.
		 */
		public static int getFontSize(FontSize fontSize, Context context)
		{
			int fontSizeValue = 0;
			switch(fontSize)
			{
				case SMALL:
					fontSizeValue = context.getResources().getDimensionPixelSize(R.dimen.text_size_small);
				break;
				case MEDIUM:
					fontSizeValue = context.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
				break;
				case LARGE:
					fontSizeValue = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
				break;
				default:
					fontSizeValue = context.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
			}

			return fontSizeValue;
		}
		
		/**
		 * setTextAppearance applies a whole style resource, so it can change more than the text
		 * size.
		 */
		public static void setFontSize(FontSize fontSize, Context context, TextView txtView)
		{
			switch(fontSize)
			{
				case SMALL:
					txtView.setTextAppearance(context, R.style.TextAppearance_Small);
				break;
				case MEDIUM:
					txtView.setTextAppearance(context, R.style.TextAppearance_Medium);
				break;
				case LARGE:
					txtView.setTextAppearance(context, R.style.TextAppearance_Large);
				break;
				default:
					txtView.setTextAppearance(context, R.style.TextAppearance_Medium);
			}
		}
		
		public static void setFontSize(FontSize fontSize, Context context, Button btnView)
		{
			switch(fontSize)
			{
				case SMALL:
					btnView.setTextAppearance(context, R.style.TextAppearance_Small);
				break;
				case MEDIUM:
					btnView.setTextAppearance(context, R.style.TextAppearance_Medium);
				break;
				case LARGE:
					btnView.setTextAppearance(context, R.style.TextAppearance_Large);
				break;
				default:
					btnView.setTextAppearance(context, R.style.TextAppearance_Medium);
			}
		}
		
		public static void setFontSize(FontSize fontSize, Context context, EditText txtView)
		{
			switch(fontSize)
			{
				case SMALL:
					txtView.setTextAppearance(context, R.style.TextAppearance_Small);
				break;
				case MEDIUM:
					txtView.setTextAppearance(context, R.style.TextAppearance_Medium);
				break;
				case LARGE:
					txtView.setTextAppearance(context, R.style.TextAppearance_Large);
				break;
				default:
					txtView.setTextAppearance(context, R.style.TextAppearance_Large);
			}
		}
	}
}

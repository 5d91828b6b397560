/*
 * Pairs a display text sent by the server with a machine-readable date string, and turns that
 * string back into a Date. Values come from the JSONObject constructor, from Gson, or are
 * formatted from a Date with a chosen pattern. Only the last of these records the pattern, so the
 * other two parse with the time zone pattern.
 */
package com.selvetor.android.utils.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A date as the servers send it: a display text ("localized") and the value as text ("value") in
 * the {@link EMEDateFormat#TIME_ZONE_DATE_FORMAT} pattern. Gson reads and writes the two keys
 * through the field names below.
 */
public class LocalizedDate implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName(EMEUtilitiesConstants.LOCALIZED_DATA_LOCALIZED)
	private String mLocalized;

	@SerializedName(EMEUtilitiesConstants.LOCALIZED_DATA_VALUE)
	private String mValue;

	/**
	 * Pattern of mValue; not sent, and a date read by Gson uses the time zone pattern.
	 */
	private transient String mFormat;

	/**
	 * Creates a date whose value is written with the given pattern, for example
	 * "20240101120000+0200" for TIME_ZONE_DATE_FORMAT.
	 */
	public LocalizedDate(Date date, String localized, String format)
	{
		mLocalized = localized;
		mFormat = format;
		// Locale.ENGLISH keeps digits and names in the pattern's fixed form, whatever the device
		// locale is.
		mValue = new SimpleDateFormat(format, Locale.ENGLISH).format(date);
	}

	/**
	 * Reads the "localized" and "value" keys; both are required.
	 */
	public LocalizedDate(JSONObject jsonObject) throws JSONException
	{
		// getString throws JSONException when a key is missing, so a partial object is rejected
		// rather than half filled.
		mLocalized = jsonObject.getString(EMEUtilitiesConstants.LOCALIZED_DATA_LOCALIZED);
		mValue = jsonObject.getString(EMEUtilitiesConstants.LOCALIZED_DATA_VALUE);
	}

	/**
	 * Parses the value. A zone offset written with a colon ("+02:00", as DateUtils writes it) is
	 * read as well as "+0200". Null when the value is missing or does not parse.
	 */
	public Date getDateValue()
	{
		if (mValue == null)
			return null;

		// mFormat is also null after Java deserialization, because it is transient.
		String format = (mFormat != null) ? mFormat : EMEDateFormat.TIME_ZONE_DATE_FORMAT;
		String value = mValue;
		// Only a pattern ending in Z takes this path. For a value ending in "+02:00" the third
		// character from the end is ':', so the value becomes "...+02" followed by "00", which is
		// "...+0200".
		if (format.endsWith("Z") && value.length() > 3 && value.charAt(value.length() - 3) == ':')
			value = value.substring(0, value.length() - 3) + value.substring(value.length() - 2);

		try
		{
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(value);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}

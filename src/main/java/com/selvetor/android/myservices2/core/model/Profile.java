/*
 * Holds a subscriber profile decoded from a JSON object and compares two profiles field by field.
 * Decoding goes through the static initProfile, which starts from a default-constructed profile
 * and fills only the keys that are present and non-null, handing nested objects to the
 * DateLocalized, Country, Governorate and ImageDetails decoders. allocProfile wraps initProfile
 * and turns a JSONException into null. The copy constructor and setters let callers build edited
 * copies, and equals uses the is...Matched helpers to decide whether two profiles differ, each
 * helper treating two nulls as equal and exactly one null as a mismatch.
 */
package com.selvetor.android.myservices2.core.model;

import android.graphics.Color;
import android.util.Log;

import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.ImageDetails;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mSubscriptionId;
	private String mDisplayName;
	private Gender mGender;
	private DateLocalized mDateOfBirth;
	private String mMSISDN;

	private String mEmail;
	private Country mCountry;
	private Governorate mGovernorate;

	private String mStatus;
	private ImageDetails mImage;

	private String mPrimaryLangCode;
	private String mSecondaryLangCode;
	/**
	 * Packed ARGB colour as returned by Color.parseColor; it stays 0 when the JSON has no color
	 * key.
	 */
	private int mColor;

	public enum Gender
	{
		MALE, FEMALE;

		/**
		 * Maps the numeric gender id: 0 gives MALE, 1 gives FEMALE, and any other value, for
		 * example 2 or -1, falls back to MALE.
		 */
		public static Gender getGender(int genderId)
		{
			Gender gender;
			switch (genderId)
			{
				case 0:
					gender = MALE;
					break;
				case 1:
					gender = FEMALE;
					break;
				default:
					gender = MALE;
					break;
			}
			return gender;
		}
	}

	public Profile()
	{
		// Gender defaults to MALE, so a profile decoded without a gender key still has a non-null
		// gender; every other field starts as null or 0.
		mGender = Gender.MALE;
	}

	/**
	 * Copies field by field. Object fields such as the date, country, governorate and image end up
	 * as shared references, so a change made in place to one of those objects shows through both
	 * profiles.
	 */
	public Profile(Profile copyProfile)
	{
		this.mSubscriptionId = copyProfile.mSubscriptionId;
		this.mDisplayName = copyProfile.mDisplayName;
		this.mGender = copyProfile.mGender;
		this.mDateOfBirth = copyProfile.mDateOfBirth;
		this.mMSISDN = copyProfile.mMSISDN;

		this.mEmail = copyProfile.mEmail;
		this.mCountry = copyProfile.mCountry;
		this.mGovernorate = copyProfile.mGovernorate;

		this.mStatus = copyProfile.mStatus;
		this.mImage = copyProfile.mImage;

		this.mPrimaryLangCode = copyProfile.mPrimaryLangCode;
		this.mSecondaryLangCode = copyProfile.mSecondaryLangCode;
		this.mColor = copyProfile.mColor;
	}

	/**
	 * Builds a new profile from the JSON and leaves the receiver untouched. A JSONException from
	 * any key is logged and yields null, while other runtime exceptions raised during parsing pass
	 * through to the caller.
	 */
	public Profile allocProfile(JSONObject jsonObject)
	{
		Profile retObject = null;
		try
		{
			retObject = initProfile(jsonObject);
		}
		catch (JSONException e)
		{
			Log.i("Info", "Profile : allocProfile");
			e.printStackTrace();
			retObject = null;

			System.gc();
		}
		return retObject;
	}

	/**
	 * Every key is optional: a missing or JSON-null key keeps the default from the no-arg
	 * constructor. A key that is present with the wrong type throws JSONException, for example a
	 * gender of "abc" fails in getInt.
	 */
	public static Profile initProfile(JSONObject jsonObject) throws JSONException
	{
		Profile retObject = new Profile();
		if (!jsonObject.isNull("subscription_id"))
		{
			retObject.mSubscriptionId = jsonObject.getString("subscription_id");
		}
		if (!jsonObject.isNull("display_name"))
		{
			retObject.mDisplayName = jsonObject.getString("display_name");
		}
		if (!jsonObject.isNull("gender"))
		{
			int gender = jsonObject.getInt("gender");
			retObject.mGender = Profile.Gender.getGender(gender);
		}
		if (!jsonObject.isNull("date_of_birth"))
		{
			// The date text is parsed with the yyyyMMddHHmmss pattern. Hours, minutes and seconds
			// are then zeroed on the parsed value, so a time such as 14:30:00 ends up as 00:00:00
			// and only the day part is kept.
			retObject.mDateOfBirth = DateLocalized.parseDateLocalized(jsonObject.getJSONObject("date_of_birth"), "yyyyMMddHHmmss");
			retObject.mDateOfBirth.getValue().setHours(0);
			retObject.mDateOfBirth.getValue().setMinutes(0);
			retObject.mDateOfBirth.getValue().setSeconds(0);
		}
		if (!jsonObject.isNull("msisdn"))
		{
			retObject.mMSISDN = jsonObject.getString("msisdn");
		}
		if (!jsonObject.isNull("email"))
		{
			retObject.mEmail = jsonObject.getString("email");
		}
		if (!jsonObject.isNull("country"))
		{
			JSONObject country = jsonObject.getJSONObject("country");
			// The nested object goes to Country's own decoder; a value under this key that is not
			// an object throws JSONException here.
			retObject.mCountry = new Country().allocCountry(country);
		}
		if (!jsonObject.isNull("governorate"))
		{
			JSONObject governorate = jsonObject.getJSONObject("governorate");
			retObject.mGovernorate = new Governorate().allocGovernorate(governorate);
		}
		if (!jsonObject.isNull("status"))
		{
			retObject.mStatus = jsonObject.getString("status");
		}
		if (!jsonObject.isNull("image"))
		{
			JSONObject image = jsonObject.getJSONObject("image");
			retObject.mImage = new ImageDetails(image);
		}
		if (!jsonObject.isNull("primary_language_code"))
		{
			retObject.mPrimaryLangCode = jsonObject.getString("primary_language_code");
		}
		if (!jsonObject.isNull("secondary_language_code"))
		{
			retObject.mSecondaryLangCode = jsonObject.getString("secondary_language_code");
		}
		if (!jsonObject.isNull("color"))
		{
			String color = jsonObject.getString("color");
			// The stored text gets a leading hash before parsing, so "FF8800" becomes "#FF8800"
			// and parses to 0xFFFF8800. A value that Color.parseColor cannot read throws
			// IllegalArgumentException, which allocProfile does not catch.
			retObject.mColor = Color.parseColor(String.format("#%s", color));
		}
		return retObject;
	}

	public String getSubscriptionId()
	{
		return mSubscriptionId;
	}

	public void setSubscriptionId(String mId)
	{
		this.mSubscriptionId = mId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName)
	{
		this.mDisplayName = mDisplayName;
	}

	public Gender getGender()
	{
		return mGender;
	}

	public void setGender(Gender mGender)
	{
		this.mGender = mGender;
	}

	public DateLocalized getDateOfBirth()
	{
		return mDateOfBirth;
	}

	public void setDateOfBirth(DateLocalized mDateOfBirth)
	{
		this.mDateOfBirth = mDateOfBirth;
	}

	public String getMSISDN()
	{
		return mMSISDN;
	}

	public void setMSISDN(String mMSISDN)
	{
		this.mMSISDN = mMSISDN;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String mEmail)
	{
		this.mEmail = mEmail;
	}

	public Country getCountry()
	{
		return mCountry;
	}

	public void setCountry(Country mCountry)
	{
		this.mCountry = mCountry;
	}

	public Governorate getGovernorate()
	{
		return mGovernorate;
	}

	public void setGovernorate(Governorate mGovernorate)
	{
		this.mGovernorate = mGovernorate;
	}

	public String getStatus()
	{
		return mStatus;
	}

	public void setStatus(String mStatus)
	{
		this.mStatus = mStatus;
	}

	public ImageDetails getImage()
	{
		return mImage;
	}

	public void setImage(ImageDetails mImage)
	{
		this.mImage = mImage;
	}

	public String getPrimaryLangCode()
	{
		return mPrimaryLangCode;
	}

	public void setPrimaryLangCode(String mPrimaryLangCode)
	{
		this.mPrimaryLangCode = mPrimaryLangCode;
	}

	public String getSecondaryLangCode()
	{
		return mSecondaryLangCode;
	}

	public void setSecondaryLangCode(String mSecondaryLangCode)
	{
		this.mSecondaryLangCode = mSecondaryLangCode;
	}

	public int getColor()
	{
		return mColor;
	}

	public void setColor(int color)
	{
		mColor = color;
	}

	@Override
	public boolean equals(Object o)
	{
		// Profiles are equal only when every compared field matches: strings by content, gender
		// and colour by value, and the date, country, governorate and image through the helpers
		// below.
		Profile other = (Profile) o;
		boolean isSubscriptionIdMatched = isStringMatched(mSubscriptionId, other.mSubscriptionId);
		boolean isDisplayNameMatched = isStringMatched(mDisplayName, other.mDisplayName);
		boolean isDateMatched = isDateObjectMatched(mDateOfBirth, other.mDateOfBirth);
		boolean isMSISNMatched = isStringMatched(mMSISDN, other.mMSISDN);
		boolean isEmailMatched = isStringMatched(mEmail, other.mEmail);
		boolean isCountryMatched = isCountryObjectMatched(mCountry, other.mCountry);
		boolean isGovernorateMatched = isGovernorateObjectMatched(mGovernorate, other.mGovernorate);
		boolean isImageMatched = isImageObjectMatched(mImage, other.mImage);
		boolean isStatusMatched = isStringMatched(mStatus, other.mStatus);
		boolean isPriLangMatched = isStringMatched(mPrimaryLangCode, other.mPrimaryLangCode);
		boolean isSecLangMatched = isStringMatched(mSecondaryLangCode, other.mSecondaryLangCode);
		return (isSubscriptionIdMatched && isDisplayNameMatched && mGender == other.mGender && isDateMatched && isMSISNMatched
				&& isEmailMatched && isCountryMatched && isGovernorateMatched && isImageMatched && isStatusMatched && isPriLangMatched
				&& isSecLangMatched && mColor == other.mColor);
	}

	/**
	 * Null-safe string equality: two nulls match, exactly one null does not, and otherwise
	 * String.equals decides, so "a" against "a" is true and null against "a" is false.
	 */
	public boolean isStringMatched(String str1, String str2)
	{
		boolean retValue = true;
		if (str1 == null && str2 == null)
		{
			retValue = true;
		}
		else if ((str1 == null && str2 != null) || (str2 == null && str1 != null))
		{
			retValue = false;
		}
		else if (str1 != null && str2 != null)
		{
			retValue = str1.equals(str2);
		}
		return retValue;
	}

	public boolean isDateObjectMatched(DateLocalized object1, DateLocalized object2)
	{
		boolean retValue = true;
		if (object1 == null && object2 == null)
		{
			retValue = true;
		}
		else if ((object1 == null && object2 != null) || (object2 == null && object1 != null))
		{
			retValue = false;
		}
		else if (object1 != null && object2 != null)
		{
			// Two non-null dates must pass both DateLocalized.equals and an equals check on their
			// getDateLocalized() results.
			retValue = (object1.equals(object2) && object1.getDateLocalized().equals(object2.getDateLocalized()));
		}
		return retValue;
	}

	public boolean isCountryObjectMatched(Country object1, Country object2)
	{
		boolean retValue = true;
		if (object1 == null && object2 == null)
		{
			retValue = true;
		}
		else if ((object1 == null && object2 != null) || (object2 == null && object1 != null))
		{
			retValue = false;
		}
		else if (object1 != null && object2 != null)
		{
			// Countries are compared only by id, so two countries with the same id but different
			// other data count as equal.
			retValue = (isStringMatched(object1.getId(), object2.getId()));
		}
		return retValue;
	}

	public boolean isGovernorateObjectMatched(Governorate object1, Governorate object2)
	{
		boolean retValue = true;
		if (object1 == null && object2 == null)
		{
			retValue = true;
		}
		else if ((object1 == null && object2 != null) || (object2 == null && object1 != null))
		{
			retValue = false;
		}
		else if (object1 != null && object2 != null)
		{
			// Governorates must pass both their own equals and a null-safe id match.
			retValue = (object1.equals(object2) && isStringMatched(object1.getId(), object2.getId()));
		}
		return retValue;
	}

	public boolean isImageObjectMatched(ImageDetails object1, ImageDetails object2)
	{
		boolean retValue = true;
		if (object1 == null && object2 == null)
		{
			retValue = true;
		}
		else if ((object1 == null && object2 != null) || (object2 == null && object1 != null))
		{
			retValue = false;
		}
		else if (object1 != null && object2 != null)
		{
			// Images match when both the URL and the name match, each compared null-safely.
			retValue = (isStringMatched(object1.getUrl(), object2.getUrl()) && isStringMatched(object1.getName(), object2.getName()));
		}
		return retValue;
	}
}

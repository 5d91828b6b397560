/*
 * Describes one sharing channel and its key-value parameters as parsed from JSON, and reads the
 * app id, app secret, share link, consumer key and consumer secret out of those parameters by
 * their codes. parse sets the channel from the required numeric "method" key and, when it is
 * present, builds one Parameter for each element of "parameter_list". The getters then find a
 * parameter by key through getParameterWithCode.
 */
package com.selvetor.android.myservices2.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingMethod implements Serializable
{
	/**
	 * These are the parameter codes as they appear in the parameter list; the getters look
	 * parameters up by these keys.
	 */
	private static final String FACEBOOK_APP_ID = "application_id";
	private static final String FACEBOOK_APP_SECRET = "application_secret";
	private static final String FACEBOOK_SHARING_LINK = "fb_share_link";
	private static final String TWITTER_CONSUMER_KEY = "consumer_key";
	private static final String TWITTER_CONSUMER_SECRET = "consumer_secret";

	private SharingMethodEnum mMethod;
	private ArrayList<Parameter> mParameterList;

	public void setMethod(SharingMethodEnum mMethod)
	{
		this.mMethod = mMethod;
	}

	public SharingMethodEnum getMethod()
	{
		return mMethod;
	}

	public void setParameterList(ArrayList<Parameter> mParameterList)
	{
		this.mParameterList = mParameterList;
	}

	public ArrayList<Parameter> getParameterList()
	{
		return mParameterList;
	}

	public static SharingMethod parse(JSONObject jsonObject) throws JSONException
	{
		SharingMethod method = null;
		if (jsonObject != null)
		{
			method = new SharingMethod();
			// The method key is required, and getInt throws JSONException when it is missing. A
			// missing parameter_list leaves the list null.
			int shrMethod = jsonObject.getInt("method");
			method.setMethod(SharingMethodEnum.getSharingMethode(shrMethod));
			if (!jsonObject.isNull("parameter_list"))
			{
				JSONArray parameterJsonArray = jsonObject.getJSONArray("parameter_list");
				int size = parameterJsonArray.length();
				ArrayList<Parameter> parameters = new ArrayList<Parameter>(size);
				for (int i = 0; i < size; i++)
				{
					JSONObject parameterJsonObject = parameterJsonArray.getJSONObject(i);
					Parameter parameter = new Parameter(parameterJsonObject);
					parameters.add(parameter);
				}
				method.setParameterList(parameters);
			}
		}

		return method;
	}

	public String getFacebookAppId()
	{
		// Expects the parameter to be present, because the lookup result is used directly; the
		// text is read through two getValue calls.
		return getParameterWithCode(SharingMethod.FACEBOOK_APP_ID).getValue().getValue();
	}

	public String getFacebookSharingLink()
	{
		// Unlike the other getters, this one returns null when the link parameter is absent; when
		// it is present, the lookup runs twice.
		return getParameterWithCode(SharingMethod.FACEBOOK_SHARING_LINK) == null ? null : getParameterWithCode(SharingMethod.FACEBOOK_SHARING_LINK).getValue()
				.getValue();
	}

	public String getFacebookAppSecret()
	{
		return getParameterWithCode(SharingMethod.FACEBOOK_APP_SECRET).getValue().getValue();
	}

	public String getTwitterConsumerKey()
	{
		return getParameterWithCode(SharingMethod.TWITTER_CONSUMER_KEY).getValue().getValue();
	}

	public String getTwitterConsumerSecret()
	{
		return getParameterWithCode(SharingMethod.TWITTER_CONSUMER_SECRET).getValue().getValue();
	}

	/**
	 * Finds the parameter with a probe Parameter that holds only the key, so the match depends on
	 * Parameter.equals; the result is null when no entry matches.
	 */
	private Parameter getParameterWithCode(String code)
	{
		Parameter param = new Parameter();
		param.setKey(code);
		int index = mParameterList.indexOf(param);
		return index == -1 ? null : mParameterList.get(index);
	}

	@Override
	public boolean equals(Object o)
	{
		// Two sharing methods are equal when their method enums are the same, and the parameter
		// list is ignored; getSharingMethodByType relies on this.
		SharingMethod other = (SharingMethod) o;
		return mMethod == other.mMethod ? true : false;

	}

	public enum SharingMethodEnum
	{
		SMS, EMAIL, FACEBOOK, TWITTER, DEVICE;

		/**
		 * 0 to 3 map to SMS, EMAIL, FACEBOOK and TWITTER; any other id, for example 4 or 9, gives
		 * DEVICE.
		 */
		public static SharingMethodEnum getSharingMethode(int sharingMethod)
		{
			SharingMethodEnum sme;
			switch (sharingMethod)
			{
				case 0:
					sme = SMS;
					break;
				case 1:
					sme = EMAIL;
					break;
				case 2:
					sme = FACEBOOK;
					break;
				case 3:
					sme = TWITTER;
					break;
				default:
					sme = DEVICE;
					break;
			}
			return sme;
		}
	}
}

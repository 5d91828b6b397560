/*
 * Decodes a reply naming the channel a password was sent through, mapping the numeric "method"
 * field to SMS or EMAIL. allocSendPasswordResponse wraps initSendPasswordResponse and turns a
 * JSONException into null.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPasswordResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
	private SendPasswordMethod mSendPasswordMethod;

	public enum SendPasswordMethod
	{
		SMS, EMAIL;

		/**
		 * 0 gives SMS, 1 gives EMAIL, and any other id, for example 5, falls back to SMS.
		 */
		public static SendPasswordMethod getSendPasswordMethod(int sendPasswordMethodId)
		{
			SendPasswordMethod method;
			switch (sendPasswordMethodId)
			{
				case 0:
					method = SMS;
					break;
				case 1:
					method = EMAIL;
					break;
				default:
					method = SMS;
					break;
			}
			return method;
		}
	}

	public SendPasswordResponse allocSendPasswordResponse(JSONObject jsonObject)
	{
		SendPasswordResponse retObject = null;
		try
		{
			retObject = initSendPasswordResponse(jsonObject);
		}
		catch (JSONException e)
		{
			Log.i("Info", "SendPasswordResponse : allocSendPasswordResponse");
			e.printStackTrace();
			retObject = null;

			System.gc();
		}
		return retObject;
	}

	public static SendPasswordResponse initSendPasswordResponse(JSONObject jsonObject) throws JSONException
	{
		SendPasswordResponse retObject = new SendPasswordResponse();
		// Unlike the enum fallback, a missing or null method key leaves the field null rather than
		// SMS, so callers must handle null.
		if (!jsonObject.isNull("method"))
		{
			int sendPasswordMethod = jsonObject.getInt("method");
			retObject.mSendPasswordMethod = SendPasswordMethod.getSendPasswordMethod(sendPasswordMethod);
		}
		return retObject;
	}

	public SendPasswordMethod getSendPasswordMethod()
	{
		return mSendPasswordMethod;
	}

	public void setSendPasswordMethod(SendPasswordMethod mSendPasswordMethod)
	{
		this.mSendPasswordMethod = mSendPasswordMethod;
	}
}

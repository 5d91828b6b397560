/*
 * Reads the server's answer to a version check from JSON, and keeps whether the user must still be
 * prompted about it. The class is Serializable, so mPromptUser travels with the object through
 * Java serialization.
 */
package com.selvetor.android.utils.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version information of the application as the server reports it: where to get the latest
 * version, whether the running version is the latest or discontinued, and a message for the
 * user.
 */
public class VersionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mVersionUrl;
	private boolean mLatest;
	private boolean mDiscontinued;
	private String mUserMessage;
	/** A newly received version information is shown to the user until he answers it. */
	private boolean mPromptUser = true;

	/**
	 * "is_latest" is required; the other keys are optional and stay null or false when they are
	 * missing or JSON null.
	 */
	public VersionInfo(JSONObject versionJSONObject) throws JSONException
	{
		// getBoolean throws when is_latest is missing or is not a boolean, so the whole object
		// fails to build.
		mLatest = versionJSONObject.getBoolean(EMEUtilitiesConstants.IS_LATEST);
		// optBoolean yields false when the key is missing.
		mDiscontinued = versionJSONObject.optBoolean(EMEUtilitiesConstants.IS_DISCONTINUED);

		// isNull is true both for a missing key and for JSON null, so getString sees neither of
		// them and never turns a null into text.
		if (!versionJSONObject.isNull(EMEUtilitiesConstants.LATEST_VERSION_URL))
			mVersionUrl = versionJSONObject.getString(EMEUtilitiesConstants.LATEST_VERSION_URL);

		if (!versionJSONObject.isNull(EMEUtilitiesConstants.USER_MESSAGE))
			mUserMessage = versionJSONObject.getString(EMEUtilitiesConstants.USER_MESSAGE);
	}

	public String getVersionUrl()
	{
		return mVersionUrl;
	}

	public boolean isLatest()
	{
		return mLatest;
	}

	public boolean isDiscontinued()
	{
		return mDiscontinued;
	}

	public String getUserMessage()
	{
		return mUserMessage;
	}

	public boolean promptUser()
	{
		return mPromptUser;
	}

	public void setPromptUser(boolean promptUser)
	{
		mPromptUser = promptUser;
	}
}

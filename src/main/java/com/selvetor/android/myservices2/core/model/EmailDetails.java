/*
 * Parses the recipient, subject and body of an e-mail from one JSON object into localized strings
 * and exposes them through getters; nothing changes them after construction. Each key is read with
 * getJSONObject, so a missing key or a value that is not an object throws JSONException and no
 * object is built.
 */
package com.selvetor.android.myservices2.core.model;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-mail that an e-mail service expression sends: address, subject and body, each a localized
 * string. All three keys ("to", "subject", "body") are required.
 */
public class EmailDetails implements Serializable
{
	private static final long serialVersionUID = 1L;

	private LocalizedString mMailTo;
	private LocalizedString mMailSubject;
	private LocalizedString mMailBody;

	public EmailDetails(JSONObject emailDetailsJSONObject) throws JSONException
	{
		// Each of the three values must itself be a JSON object, the form that
		// loadLocalizedStringObject is given here.
		mMailTo = LocalizedString.loadLocalizedStringObject(emailDetailsJSONObject.getJSONObject("to"));
		mMailSubject = LocalizedString.loadLocalizedStringObject(emailDetailsJSONObject.getJSONObject("subject"));
		mMailBody = LocalizedString.loadLocalizedStringObject(emailDetailsJSONObject.getJSONObject("body"));
	}

	public LocalizedString getMailTo()
	{
		return mMailTo;
	}

	public LocalizedString getMailSubject()
	{
		return mMailSubject;
	}

	public LocalizedString getMailBody()
	{
		return mMailBody;
	}
}

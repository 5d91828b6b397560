/*
 * Builds a premises from its JSON object: it reads the code and hands the "name" object to
 * LocalizedString.loadLocalizedStringObject.
 */
package com.selvetor.android.myservices2.transportation.model;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A building of the "premises_list" that the buses go to or leave from, identified by its code.
 */
public class Premises implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mCode;
	private LocalizedString mName;

	/**
	 * Parses a premises; "code" and "name" are required.
	 * 
	 * @param json
	 *            the premises object
	 * @return the premises, or null for a null object
	 * @throws JSONException
	 *             when a required key is missing
	 */
	public static Premises parse(JSONObject json) throws JSONException {
		Premises premises = null;
		// A null object gives a null premises instead of an exception, so callers must check the
		// result.
		if (json != null) {
			premises = new Premises();
			// getString throws when "code" is missing, and getJSONObject throws when "name" is
			// missing or is not an object, so a premises is never built half-filled.
			premises.mCode = json.getString("code");
			premises.mName = LocalizedString.loadLocalizedStringObject(json.getJSONObject("name"));
		}
		return premises;
	}

	public String getmCode() {
		return mCode;
	}

	public LocalizedString getmName() {
		return mName;
	}
}

/*
 * Holds the id and display name of a linked contact, read from a JSON object. A missing "id" makes
 * getString throw, which makes the enclosing Contact parse fail.
 */
package com.selvetor.android.myservices2.searchcontacts.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reference to another contact of the directory (a manager or a direct reporter): its id, to
 * load it, and its name, to show it.
 */
public class ContactLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mId;
	private String mName;

	/**
	 * Parses a contact link; "id" is required and "name" stays null when absent.
	 */
	public static ContactLink parse(JSONObject json) throws JSONException {
		ContactLink link = new ContactLink();
		link.mId = json.getString("id");
		// A missing key and a JSON null both leave mName null.
		if (!json.isNull("name")) {
			link.mName = json.getString("name");
		}
		return link;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}

/*
 * Builds a person of the directory from a server JSON object and turns it into text to share.
 * allocContact wraps initContact and turns any JSONException into null. initContact first hands
 * the object to the inherited parse, then reads each string key into a field, and reads the
 * manager and reporter links through ContactLink.parse. getSharableContent picks the email form or
 * the plain text form, and both forms start from getFullName.
 */
package com.selvetor.android.myservices2.searchcontacts.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person of the company directory, with links to the manager and the direct reporters.
 */
public class Contact extends BaseEntityImpl implements Serializable, SharableItem {

	private static final long serialVersionUID = 1L;

	private String mUserName;
	private String mFirstName;
	private String mSecondName;
	private String mLastName;
	private String mPosition;
	private String mCompany;
	private String mDepartment;
	private String mLocation;
	private String mMobile;
	private String mWorkPhone;
	private String mHomePhone;
	private String mEmail;
	private String mAddress;
	private ContactLink mManager;
	private Vector<ContactLink> mDirectReporters;

	/**
	 * Allocate Contact.
	 * 
	 * @param jsonObject
	 *            the contact object
	 * @return the contact, or null if parsing fails
	 */
	public static Contact allocContact(JSONObject jsonObject) {
		Contact retObject = null;
		try {
			// Any JSONException makes the whole contact null rather than partly filled. For
			// example, a single reporter link without an "id" is enough.
			retObject = initContact(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Contact : allocContact");
			e.printStackTrace();
			retObject = null;
		}
		return retObject;
	}

	/**
	 * Initialize Contact. Every value is optional and stays null when absent or JSON null.
	 * 
	 * @param jsonObject
	 *            the contact object
	 * @return the contact
	 * @throws JSONException
	 *             when a manager or reporter link is malformed
	 */
	public static Contact initContact(JSONObject jsonObject) throws JSONException {
		Contact retObject = new Contact();
		retObject.parse(jsonObject);
		retObject.mUserName = optString(jsonObject, "user_name");
		retObject.mFirstName = optString(jsonObject, "first_name");
		retObject.mSecondName = optString(jsonObject, "second_name");
		retObject.mLastName = optString(jsonObject, "last_name");
		retObject.mPosition = optString(jsonObject, "position");
		retObject.mCompany = optString(jsonObject, "company");
		retObject.mDepartment = optString(jsonObject, "department");
		retObject.mLocation = optString(jsonObject, "location");
		retObject.mMobile = optString(jsonObject, "mobile");
		retObject.mWorkPhone = optString(jsonObject, "work_telephone");
		retObject.mHomePhone = optString(jsonObject, "home_telephone");
		retObject.mEmail = optString(jsonObject, "email");
		retObject.mAddress = optString(jsonObject, "address");
		// isNull is true both for a missing key and for a JSON null, so either case leaves
		// mManager null. A "manager" value that is not an object makes getJSONObject throw.
		if (!jsonObject.isNull("manager")) {
			retObject.mManager = ContactLink.parse(jsonObject.getJSONObject("manager"));
		}
		// A missing or null "direct_reporters" leaves the vector null, not empty, so callers of
		// getDirectReporters must check for null. An empty array gives an empty vector.
		if (!jsonObject.isNull("direct_reporters")) {
			JSONArray reporters = jsonObject.getJSONArray("direct_reporters");
			retObject.mDirectReporters = new Vector<ContactLink>(reporters.length());
			for (int i = 0; i < reporters.length(); i++) {
				retObject.mDirectReporters.add(ContactLink.parse(reporters.getJSONObject(i)));
			}
		}
		return retObject;
	}

	/**
	 * Checking isNull first turns a JSON null into a Java null before getString reads the value.
	 */
	private static String optString(JSONObject jsonObject, String key) throws JSONException {
		return jsonObject.isNull(key) ? null : jsonObject.getString(key);
	}

	/**
	 * The first, second and last names joined by single spaces, leaving out the empty ones; "" when
	 * there is no name.
	 */
	public String getFullName() {
		// Parts are trimmed and blank ones are skipped, so no double spaces appear. For example,
		// first name " Ann ", no second name and last name "Lee" give "Ann Lee".
		StringBuilder fullName = new StringBuilder();
		for (String part : new String[] { mFirstName, mSecondName, mLastName }) {
			if (part != null && part.trim().length() > 0) {
				if (fullName.length() > 0) {
					fullName.append(" ");
				}
				fullName.append(part.trim());
			}
		}
		return fullName.toString();
	}

	public String getUserName() {
		return mUserName;
	}

	public String getPosition() {
		return mPosition;
	}

	public String getCompany() {
		return mCompany;
	}

	public String getDepartment() {
		return mDepartment;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getMobile() {
		return mMobile;
	}

	public String getWorkPhone() {
		return mWorkPhone;
	}

	public String getHomePhone() {
		return mHomePhone;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getAddress() {
		return mAddress;
	}

	public ContactLink getManager() {
		return mManager;
	}

	public Vector<ContactLink> getDirectReporters() {
		return mDirectReporters;
	}

	@Override
	public boolean update(BaseEntity updatedObject) {
		return false;
	}

	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {
		// Any method other than EMAIL, DEVICE or SMS gets null, which SharableItem defines as "not
		// shared that way".
		SharingContent sharingContent = null;
		switch (shareOption) {
		case EMAIL:
			sharingContent = getShareByEmailString();
			break;
		// DEVICE falls through to SMS, so both share the same plain text.
		case DEVICE:
		case SMS:
			sharingContent = getShareBySmsString();
			break;
		default:
			break;
		}
		return sharingContent;
	}

	/**
	 * Plain text: the full name, position, company, department, mobile, work and home telephones,
	 * email and address, each on its own line; empty ones are left out.
	 */
	public SharingContent getShareBySmsString() {
		SharingContent sharingContent = new SharingContent();
		StringBuilder body = new StringBuilder();
		// The full name leads the list because an SMS has no title. Every kept part ends with
		// "\n", so the body ends with a newline, and a contact with nothing set gives "".
		for (String part : new String[] { getFullName(), mPosition, mCompany, mDepartment, mMobile, mWorkPhone,
				mHomePhone, mEmail, mAddress }) {
			// Unlike getFullName, these parts are not trimmed, so a value made only of spaces is
			// still kept.
			if (part != null && part.length() > 0) {
				body.append(part).append("\n");
			}
		}
		sharingContent.setBody(body.toString());
		return sharingContent;
	}

	/**
	 * The full name becomes the title; the body holds the other details separated by "&lt;br/&gt;".
	 */
	public SharingContent getShareByEmailString() {
		SharingContent sharingContent = new SharingContent();
		// The title is "" when the contact has no name, because getFullName never returns null.
		sharingContent.setTitle(getFullName());
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { mPosition, mCompany, mDepartment, mMobile, mWorkPhone, mHomePhone, mEmail,
				mAddress }) {
			if (part != null && part.length() > 0) {
				// The separator goes only between parts. For example, position "Engineer" and
				// department "Sales" give "Engineer<br/>Sales", with no break before or after.
				if (body.length() > 0) {
					body.append("<br/>");
				}
				body.append(part);
			}
		}
		sharingContent.setBody(body.toString());
		return sharingContent;
	}
}

/*
 * A plain holder filled field by field through setters. Only the id has a getter, so the other
 * values travel only inside the serialized object. A setter that is never called leaves its field
 * null.
 */
package com.selvetor.android.myservices2.share.model;

import java.io.Serializable;

/**
 * The user's Facebook profile as read from the Graph "me" request; it travels as the "profile"
 * extra of the "graph_user_loaded" local broadcast. Fields the profile does not share stay null.
 */
public class FacebookProfile implements Serializable {

	/**
	 * The serial version is fixed, so a profile written into the broadcast extra reads back after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String mId;
	private String mName;
	private String mEmail;
	private String mBirthday;
	private String mGender;
	private String mFirstName;
	private String mLastName;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setBirthday(String birthday) {
		mBirthday = birthday;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}
}

/*
 * Lets the sender match each message it sent, by its client reference number, to the id the server
 * gave it; mId stays 0 when "id" is missing.
 */
package com.selvetor.android.myservices2.chat.model.sr.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server id given to a sent message, with the client reference number the message was sent
 * with, filled by Gson from the "crn" and "id" keys.
 */
public class ClientReferenceNumberIdPair {

	@Expose
	@SerializedName("crn")
	private String mCRN;

	@Expose
	@SerializedName("id")
	private int mId;

	public String getCRN() {
		return mCRN;
	}

	public int getId() {
		return mId;
	}
}

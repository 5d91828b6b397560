/*
 * Holds the error code and message that Gson fills from the result of a hub method.
 */
package com.selvetor.android.serverproxy.signalr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the responses returned by the SignalR hub methods, filled by Gson. An error code of 0
 * means success.
 */
public class EMEServerResponse {

	/**
	 * A missing error_code leaves the int at 0, which reads as success.
	 */
	@Expose
	@SerializedName("error_code")
	private int mErrorCode;

	@Expose
	@SerializedName("error_msg")
	private String mErrorMessage;

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}

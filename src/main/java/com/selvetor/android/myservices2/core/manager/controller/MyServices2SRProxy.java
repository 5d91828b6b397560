/*
 * Supplies the app-specific parts of a SignalR server proxy: it turns request IDs into method
 * names, adds session headers to every outgoing request, and logs only in debuggable builds.
 * Session values live in volatile fields that the setters write and prepareRequest reads, so each
 * request carries whatever was set last. Version, terminal and service IDs go to the superclass
 * constructor and come back as the inherited fields used in the headers.
 */
package com.selvetor.android.myservices2.core.manager.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.signalr.EMESRServerProxy;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.http.Request;

public abstract class MyServices2SRProxy extends EMESRServerProxy implements
		MyServices2Proxy {

	/**
	 * Volatile so a value set on one thread is seen by the thread that builds the next request.
	 * Each field starts null, which keeps its header off requests until it is set. Username and
	 * password are only stored and returned here and are never sent as headers.
	 */
	protected volatile String mToken;
	protected volatile String mDeviceId;
	protected volatile String mCountryId;
	protected volatile String mUsername;
	protected volatile String mPassword;
	protected volatile String mUserID;

	public MyServices2SRProxy(String version, String terminalID,
			String serviceID, Context context) {
		super(version, terminalID, serviceID, context);
	}

	@Override
	public String methodNameForMethodID(EMERequestMethodID requestMethodID) {
		return requestMethodID.getMethodName();
	}

	/**
	 * The version, ter, service, format and auto_update_channel headers go on every request.
	 * Format and channel are read from the settings manager on each call, so a change applies to
	 * the next request. The other five headers are added only when their field is non-null, so
	 * setting a field to null drops that header from later requests.
	 */
	@Override
	public void prepareRequest(Request request) {
		request.addHeader("version", mVersion);
		request.addHeader("ter", mTerminalID);
		request.addHeader("service", mServiceID);

		request.addHeader("format", MyServices2Controller.getInstance().getSettingsManager().getFormat());
		request.addHeader("auto_update_channel", MyServices2Controller.getInstance().getSettingsManager().getAutoUpdateChannel())	;

		if (mDeviceId != null) {
			request.addHeader("device_id", mDeviceId);
		}

		if (mToken != null) {
			request.addHeader("token", mToken);
		}

		if (mLanguage != null) {
			request.addHeader("lang", mLanguage);
		}

		if (mCountryId != null) {
			request.addHeader("ctry_id", mCountryId);
		}

		if (mUserID != null) {
			request.addHeader("uid", mUserID);
		}
	}

	/**
	 * The FLAG_DEBUGGABLE check runs on every call, so release builds log nothing. Critical goes
	 * to Log.e, Information to Log.i and Verbose to Log.v, and any other level is dropped.
	 */
	@Override
	public void log(String message, LogLevel logLevel) {

		boolean debug;
		if ((mApplicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
			debug = true;
		}
		else {
			debug = false;
		}

		if (debug) {
			switch (logLevel) {
			case Critical:
				Log.e(getLogTag(), message);
				break;
			case Information:
				Log.i(getLogTag(), message);
				break;
			case Verbose:
				Log.v(getLogTag(), message);
				break;
			}
		}
	}

	/**
	 * The device model is the tag, and subclasses may override this method.
	 */
	protected String getLogTag() {
		return Build.MODEL;
	}

	@Override
	public String getToken() {
		return mToken;
	}

	@Override
	public String getDeviceId() {
		return mDeviceId;
	}

	@Override
	public String getCountryId() {
		return mCountryId;
	}

	@Override
	public String getUsername() {
		return mUsername;
	}

	@Override
	public String getPassword() {
		return mPassword;
	}

	@Override
	public String getUserId() {
		return mUserID;
	}

	@Override
	public void setToken(String token) {
		mToken = token;
	}

	@Override
	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	@Override
	public void setCountryId(String countryId) {
		mCountryId = countryId;
	}

	@Override
	public void setUsername(String username) {
		mUsername = username;
	}

	@Override
	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	public void setUserId(String userId) {
		mUserID = userId;
	}

}

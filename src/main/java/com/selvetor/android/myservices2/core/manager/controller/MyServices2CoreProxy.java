/*
 * Turns the app's server calls into HTTP traffic and turns the replies back into objects. A
 * request's method id and parameters become a GET-style URL through createRequestURL.
 * prepareServerConnection adds fixed headers plus whichever session values (token, device,
 * country, user id) are currently set. Replies are checked for an error_code, first in headers and
 * then in the JSON body, and parsePayload maps only search results to a typed list. The session
 * fields are volatile with synchronized setters, so a value set on one thread is seen by requests
 * built on another. downloadServerFile and downloadServerImage fetch files outside the
 * method/query scheme.
 */
package com.selvetor.android.myservices2.core.manager.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Constants;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.serverproxy.EMEHTTPServerProxy;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerConnection;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.EMEServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the hooks of EMEHTTPServerProxy: URL building, header preparation, error checks and
 * payload parsing.
 */
public class MyServices2CoreProxy extends EMEHTTPServerProxy implements MyServices2Proxy {

	/**
	 * Used to hold the value of the server response token.
	 */
	protected volatile String mToken;
	protected volatile String mDeviceId;
	protected volatile String mCountryId;
	protected volatile String mUsername;
	protected volatile String mPassword;
	protected volatile String mUserID;

	/**
	 * The protocol for the following methods <i>(getToken(), setToken())</i> is
	 * more specified in {@link MyServices2Proxy} interface.
	 */
	public String getToken() {
		return mToken;
	}

	/**
	 * @see #getToken()
	 */
	public synchronized void setToken(String token) {
		// Only whether a token is present is logged, never its value.
		Log.i("Token Value", token != null ? "<set>" : "null");
		this.mToken = token;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public synchronized void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public String getCountryId() {
		return mCountryId;
	}

	public synchronized void setCountryId(String countryId) {
		this.mCountryId = countryId;
	}

	@Override
	public synchronized void setUsername(String userName) {
		mUsername = userName;
	}

	@Override
	public String getUsername() {
		return mUsername;
	}

	@Override
	public synchronized void setPassword(String password) {
		mPassword = password;
	}

	@Override
	public String getPassword() {
		return mPassword;
	}

	@Override
	public synchronized void setUserId(String uid) {
		mUserID = uid;
	}

	@Override
	public String getUserId() {
		return mUserID;
	}

	public MyServices2CoreProxy(String version, String terminalID,
			String serviceID, Context _context) {
		super(version, terminalID, serviceID, _context);
	}

	public String methodNameForMethodID(EMERequestMethodID methodID) {
		return methodID.getMethodName();
	}

	@Override
	public String createRequestURL(EMEServerRequest request) {
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("method");
		requestParams.append("=");
		// The query always starts with the method name, for example "method=search".
		requestParams.append(methodNameForMethodID(request.getMethodID()));
		// Parameters follow in the map's key order; keys are appended unencoded, and a parameter
		// whose value is null is left out.
		for (String tag : request.getParamsMap().keySet()) {
			requestParams.append("&");
			String tagValue = request.getParameter(tag);
			if (tagValue != null) {
				try {
					// Spaces go as %20, which the server decodes; URLEncoder's '+' would stay a '+'.
					tagValue = URLEncoder.encode(tagValue, "UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, the raw value is appended.
					e.printStackTrace();
				}
				requestParams.append(tag).append("=").append(tagValue);
			}

		}
		String paramsString = requestParams.toString();
		URL requestURL = null;
		String requestUrlString = null;
		String httpString = null;
		// HTTPS is used when either the whole proxy or this single request asks for it.
		boolean secureConnection = isSecuredConnection()
				|| request.isSecureConnection();
		try {
			String serverAddress;
			httpString = secureConnection ? "https" : "http";
			serverAddress = secureConnection ? getSecureServerAddress()
					: getServerAddress();
			// The multi-argument URI constructor quotes illegal characters in the path; the query
			// values are already encoded above and are appended as is.
			URI requestUri = new URI(httpString, serverAddress,
					getServerExtention(request.getMethodID()), null,
					null);
			requestURL = new URL(requestUri.toString() + "?" + paramsString);
			Log.d("MyServices2", "Request: " + requestURL.toString());
			requestUrlString = requestURL.toString();
		} catch (Exception e) {
			Log.i("Info", "MyService2CoreProxyImpl : createRequestURL");
			e.printStackTrace();
		}
		// Null when the URI or URL could not be built.
		return requestUrlString;
	}

	@Override
	public EMEServerErrorInfo checkRequestHeadersForErrors(HttpResponse response) {
		EMEServerErrorInfo errorInfo = null;
		// Returns null both when there is no error_code header and when its value is the success
		// code; otherwise returns the first error_code and error_msg header values.
		if (response.containsHeader("error_code")) {
			errorInfo = new EMEServerErrorInfo();
			String errorCode = response
					.getHeaders("error_code")[0]
					.getValue();
			if (errorCode.equals(MyServices2Constants.ERROR_CODE_SUCCESS)) {
				errorInfo = null;
			} else {
				errorInfo.setErrorCode(errorCode);
				String errorMesssage = response
						.getHeaders("error_msg")[0]
						.getValue();
				errorInfo.setUserMessage(errorMesssage);
			}
		}
		return errorInfo;
	}

	public InputStream downloadServerFile(String url) {
		String httpString = null;
		// Relative paths are resolved against the configured server address
		if (!url.startsWith("http")) {

			httpString = isSecuredConnection() ? "https" : "http";
			String serverAddress;
			serverAddress = isSecuredConnection() ? getSecureServerAddress()
					: getServerAddress();

			URI requestUri;
			try {
				requestUri = new URI(httpString, serverAddress, null, null,
						null);
				URL requestURL = requestUri.toURL();
				url = requestURL.toString() + url;
			} catch (Exception e) {

				e.printStackTrace();
				// A null return means the address could not be built.
				return null;
			}

		}
		Log.d("MyServices2", "Request: " + url);
		EMEServerConnection downloadConnection = new EMEServerConnection();
		EMEServerRequest request = new EMEServerRequest();
		HttpResponse response;
		InputStream content = null;
		// Session headers such as the token are added only when the URL points at one of the
		// configured server hosts, so other hosts never receive them.
		if (isServerUrl(url)) {
			prepareServerConnection(downloadConnection, null);
		}
		request.setRequestURL(url);

		try {
			response = downloadConnection.sendRequest(request, null);
			content = response.getEntity().getContent();

			// The caller owns the returned stream and must close it; null is returned if sending
			// or reading the reply fails.
			return content;

		} catch (Exception e) {

			e.printStackTrace();
		}
		return content;

	}

	/**
	 * Compares the URL authority (host and any port) without regard to case against both server
	 * addresses; a malformed URL counts as not ours.
	 */
	private boolean isServerUrl(String url) {
		try {
			String authority = new URL(url).getAuthority();
			return authority != null
					&& (authority.equalsIgnoreCase(getServerAddress()) || authority
							.equalsIgnoreCase(getSecureServerAddress()));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns null if the download or the decode fails; the stream is closed in every case where
	 * one was obtained.
	 */
	public Bitmap downloadServerImage(String urlImage) {
		Bitmap image = null;
		InputStream instream = null;
		try {
			instream = downloadServerFile(urlImage);
			image = BitmapFactory.decodeStream(instream);

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;

	}

	@Override
	public void prepareServerConnection(EMEServerConnection connection,
			EMEServerRequest request) {
		// These five headers are sent on every connection, with format and update channel read
		// afresh from the settings manager each time.
		connection.addHeaderField("version", mVersion);
		connection.addHeaderField("ter", mTerminalID);
		connection.addHeaderField("service", mServiceID);
		connection.addHeaderField("format",
				MyServices2Controller.getInstance().getSettingsManager()
						.getFormat());
		connection.addHeaderField(
				"auto_update_channel",
				MyServices2Controller.getInstance().getSettingsManager()
						.getAutoUpdateChannel());
		// The remaining headers are sent only when set; the request argument is not used, so null
		// is accepted.
		if (mDeviceId != null) {
			connection.addHeaderField("device_id",
					mDeviceId);
		}
		if (mToken != null) {
			connection.addHeaderField("token", mToken);
		}

		if (mLanguage != null) {
			connection.addHeaderField("lang", mLanguage);
		}
		if (mCountryId != null) {
			connection.addHeaderField("ctry_id",
					mCountryId);
		}

		if (mUserID != null) {
			connection.addHeaderField("uid", mUserID);
		}

	}

	@Override
	public Object parseHTTPBody(String responseRowData,
			EMEServerErrorInfo retErrorInfo) throws Exception {
		Log.i("Response", responseRowData);
		JSONObject jsonObject = new JSONObject(responseRowData);
		// Any server error is written into retErrorInfo, but the parsed object is still returned;
		// a body that is not JSON throws.
		checkJsonObjectForError(jsonObject, retErrorInfo);
		return jsonObject;
	}

	@Override
	public Object parsePayload(Object payload, EMEServerRequest request)
			throws Exception {
		// Only SEARCH_ON_SERVER gets a typed result; every other id, including ids from other
		// enums, yields null.
		if (request.getMethodID() instanceof MyServices2MethodIds) {
			MyServices2MethodIds methodId = (MyServices2MethodIds) request
					.getMethodID();
			switch (methodId) {
			case SEARCH_ON_SERVER:
				return parseSearchOnServerResultsResponse((JSONObject) payload);
			default:
				break;
			}
		}
		return null;
	}

	protected String getServerExtention(EMERequestMethodID methodID) {
		// Profile image uploads go to "/imageupload.axd"; every other method goes to "/api.axd".
		return (methodID == MyServices2MethodIds.UPLOAD_PROFILE_IMAGE) ? "/imageupload.axd"
				: "/api.axd";
	}

	private void checkJsonObjectForError(JSONObject jsonObject,
			EMEServerErrorInfo retErrorInfo) throws JSONException {

		// A missing error_code or the success code leaves retErrorInfo untouched; otherwise
		// error_msg and error_details must both be present, or getString throws JSONException.
		if (jsonObject.has("error_code")) {
			if (!jsonObject.getString("error_code")
					.equals(MyServices2Constants.ERROR_CODE_SUCCESS)) {
				retErrorInfo.setErrorCode(jsonObject
						.getString("error_code"));
				retErrorInfo.setUserMessage(jsonObject
						.getString("error_msg"));
				retErrorInfo.setDetailedMessage(jsonObject
						.getString("error_details"));
			}
		}
	}

	// Search Request
	public EMEServerRequest createSearchOnServerRequest(String localeID,
			String searchQuery, String searchContentType) {
		// Null arguments are kept in the map but left out of the URL by createRequestURL.
		EMEServerRequest request = new EMEServerRequest(
				MyServices2MethodIds.SEARCH_ON_SERVER);
		request.addParameter("locale_id", localeID);
		request.addParameter("search_keyword", searchQuery);
		request.addParameter("content_type",
				searchContentType);
		return request;
	}

	// Search Response
	public Object parseSearchOnServerResultsResponse(JSONObject payload)
			throws Exception {
		Log.i("MyServices2", "parse search on server");
		// Throws if "search_result_list" is missing or is not an array; each element is handed to
		// BaseEntityList along with SearchOnServerResultItem as the item type.
		return new BaseEntityList(payload
				.getJSONArray("search_result_list"),
				SearchOnServerResultItem.class);
	}

}

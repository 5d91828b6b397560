/*
 * Stand-in for the Facebook Android SDK (com.facebook.GraphRequest): a request to the Graph service.
 * There is no Graph service here: the request ends, on the main thread, with no data.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A Graph request for the logged-in user.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		public void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		mAccessToken = accessToken;
		mCallback = callback;
	}

	/**
	 * A request for the profile ("me") of the token's user.
	 */
	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * Runs the request; its callback gets no data (null) on the main thread.
	 */
	public void executeAsync() {
		// Unlike the SDK, no task is returned and the callback always gets null, with the reason
		// only in the response's text.
		final String error = mAccessToken == null ? "not logged in" : "no Graph service";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(null, new GraphResponse(error));
			}
		});
	}
}

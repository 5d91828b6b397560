/*
 * Stand-in for the Facebook Android SDK (com.facebook.login.LoginManager): a login with no Facebook to
 * log in to. It ends cancelled, unless a test has set a current AccessToken that is not expired and
 * holds the asked permissions: then it ends in success with that token. The end comes on the main
 * thread, after the login call returned.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Logs the user in.
 */
public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> mCallback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/**
	 * Sets the callback told how the next logins end; it replaces the one set before.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The callback manager is ignored, whereas the SDK hooks the callback into it so results
		// arrive through onActivityResult.
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// The activity is ignored, so no login screen opens.
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	private void logIn(Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = mCallback;
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		final boolean loggedIn = accessToken != null && !accessToken.isExpired()
				&& accessToken.getPermissions().containsAll(permissions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null)
					return;
				if (loggedIn)
					callback.onSuccess(new LoginResult(accessToken));
				else
					callback.onCancel();
			}
		});
	}
}

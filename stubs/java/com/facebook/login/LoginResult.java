/*
 * Stand-in for the Facebook Android SDK (com.facebook.login.LoginResult): a login that went through.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The result of a login: the user's token.
 */
public class LoginResult {

	private final AccessToken mAccessToken;

	/**
	 * Lacks the SDK's granted and denied permission sets.
	 */
	public LoginResult(AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}
}

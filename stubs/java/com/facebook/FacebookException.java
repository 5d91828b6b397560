/*
 * Stand-in for the Facebook Android SDK (com.facebook.FacebookException): a failed login, share or
 * request.
 */
package com.facebook;

/**
 * A Facebook error with its message.
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The only constructor, unlike the SDK's several.
	 */
	public FacebookException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Facebook Android SDK (com.facebook.GraphResponse): the answer to a Graph request.
 * There is no Graph service here, so an answer never holds data.
 */
package com.facebook;

/**
 * The answer to a Graph request, with the reason it is empty.
 */
public class GraphResponse {

	/**
	 * Holds no data or FacebookRequestError, unlike the SDK's response.
	 */
	private final String mError;

	GraphResponse(String error) {
		mError = error;
	}

	@Override
	public String toString() {
		return "GraphResponse: " + mError;
	}
}

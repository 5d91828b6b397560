/*
 * Stand-in for the Facebook Android SDK (com.facebook.AccessToken): the token of the logged-in user.
 * There is none unless a test sets one with setCurrentAccessToken.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A login with its granted permissions and its expiry.
 */
public final class AccessToken {

	private static AccessToken sCurrentAccessToken;

	private final Set<String> mPermissions;
	private final Date mExpires;

	public AccessToken(Collection<String> permissions, Date expires) {
		mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		mExpires = expires;
	}

	/**
	 * @return the token of the logged-in user, or null when nobody is logged in
	 */
	public static synchronized AccessToken getCurrentAccessToken() {
		return sCurrentAccessToken;
	}

	/**
	 * Logs a user in (a token) or out (null).
	 */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		// Only sets this field; the SDK also caches the token and broadcasts the change.
		sCurrentAccessToken = accessToken;
	}

	public boolean isExpired() {
		return new Date().after(mExpires);
	}

	public Set<String> getPermissions() {
		return mPermissions;
	}
}

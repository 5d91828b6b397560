/*
 * Stand-in for the Facebook Android SDK (com.facebook.CallbackManager): the SDK's share of the
 * activity results. The stand-in starts no Facebook activity, so no result is its own.
 */
package com.facebook;

import android.content.Intent;

/**
 * Gets the activity results of the host activity.
 */
public interface CallbackManager {

	/**
	 * @return true when the result belonged to a Facebook login or share
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Never claims a result, whereas the SDK's manager forwards its own request
					// codes to callbacks.
					return false;
				}
			};
		}
	}
}

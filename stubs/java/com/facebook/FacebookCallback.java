/*
 * Stand-in for the Facebook Android SDK (com.facebook.FacebookCallback): how a login or a share ends.
 */
package com.facebook;

/**
 * Told once how a login or share ended.
 */
public interface FacebookCallback<RESULT> {

	public void onSuccess(RESULT result);

	public void onCancel();

	public void onError(FacebookException error);
}

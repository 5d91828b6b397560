/*
 * Stand-in for the Facebook Android SDK (com.facebook.share.widget.ShareDialog): a share with no
 * Facebook to share to. It ends cancelled, unless a test has set a current AccessToken that is not
 * expired: then the logged-in user's share ends in success with a post id made here. The end comes on
 * the main thread, after show returned.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

/**
 * Shares a link for the user.
 */
public class ShareDialog {

	private final Activity mActivity;
	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @return whether content of this class can be shared; links can
	 */
	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	/**
	 * Sets the callback told how the shares of this dialog end.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		// The callback manager is ignored, whereas the SDK routes results through it.
		mCallback = callback;
	}

	public void show(ShareLinkContent content) {
		// The content is never read; the outcome rests only on the current token.
		final FacebookCallback<Sharer.Result> callback = mCallback;
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		final boolean loggedIn = accessToken != null && !accessToken.isExpired();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null || mActivity.isFinishing())
					return;
				if (loggedIn)
					callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
				else
					callback.onCancel();
			}
		});
	}
}

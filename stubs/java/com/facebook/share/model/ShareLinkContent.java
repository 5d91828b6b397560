/*
 * Stand-in for the Facebook Android SDK (com.facebook.share.model.ShareLinkContent): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link with its description, made by a Builder.
 */
public final class ShareLinkContent {

	/**
	 * There are no getters, so unlike the SDK's class, nothing reads these back.
	 */
	private final String mContentDescription;
	private final Uri mContentUrl;

	private ShareLinkContent(Builder builder) {
		mContentDescription = builder.mContentDescription;
		mContentUrl = builder.mContentUrl;
	}

	public static final class Builder {

		private String mContentDescription;
		private Uri mContentUrl;

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}

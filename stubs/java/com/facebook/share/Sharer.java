/*
 * Stand-in for the Facebook Android SDK (com.facebook.share.Sharer): what a share gives back.
 */
package com.facebook.share;

/**
 * Something that shares content.
 */
public interface Sharer {

	/**
	 * A share that went through, with the id of the post it made.
	 */
	public static class Result {

		private final String mPostId;

		public Result(String postId) {
			mPostId = postId;
		}

		public String getPostId() {
			return mPostId;
		}
	}
}

/*
 * A mutable holder that a SharableItem fills and the sharing code reads back. Any field left unset
 * stays null; for example, Contact sets no link, and its SMS form sets no title.
 */
package com.selvetor.android.myservices2.share.model;

/**
 * The content of one share: a title (the email subject), a body (plain text, or HTML with
 * "&lt;br/&gt;" for email) and an optional link (Facebook shares the link when there is one).
 */
public class SharingContent {

	private String mTitle;
	private String mBody;
	private String mLink;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}
}

/*
 * Supplies the request method names of the two attachment requests; getMethodValue returns 0 for
 * both, so only the name or the constant itself tells them apart.
 */
package com.selvetor.android.myservices2.chat.manager;

import com.selvetor.android.serverproxy.EMERequestMethodID;

/**
 * The chat attachment requests: the upload is an HTTP method of the chat server; the download
 * fetches the attachment's URL, and its id only tells the screens about it.
 */
public enum ChatAttachmentMethodIds implements EMERequestMethodID {
	UPLOAD_ATTACHMENT("upload_attachment"), DOWNLOAD_ATTACHMENT("download_attachment");

	private String mMethodName;

	private ChatAttachmentMethodIds(String methodName) {
		mMethodName = methodName;
	}

	@Override
	public String getMethodName() {
		return mMethodName;
	}

	@Override
	public int getMethodValue() {
		return 0;
	}
}

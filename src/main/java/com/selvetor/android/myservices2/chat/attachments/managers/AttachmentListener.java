package com.selvetor.android.myservices2.chat.attachments.managers;

import com.selvetor.android.myservices2.chat.attachments.models.Attachment;

/**
 * Told by an {@link AttachmentManager} how the grabbing of an attachment ended.
 */
public interface AttachmentListener {

	/**
	 * The attachment was grabbed and is ready to be sent.
	 * 
	 * @param attachment the grabbed attachment
	 */
	void attachmentReady(Attachment attachment);

	/**
	 * The user cancelled, or the grabbed attachment could not be used.
	 */
	void attachmentCancelled();
}

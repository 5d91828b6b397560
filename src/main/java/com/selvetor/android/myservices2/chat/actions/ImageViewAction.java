/*
 * Chat action that opens a downloaded image attachment with any app that can view images. When
 * there is no local path or the file no longer exists, it shows a file-not-found toast. It is the
 * only action here that returns a non-null theme key for its image.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import java.io.File;

public class ImageViewAction extends ActionImpl {

	/**
	 * Returned as this action's image theme key, paired with a default image ID of 0.
	 */
	private static final String IMAGE_THEME_KEY = "view-image";

	@Override
	public String actionName(Context context) {
		return context.getString(R.string.view);
	}

	@Override
	protected String getActionImageThemeKey() {
		return IMAGE_THEME_KEY;
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
		Attachment attachment = messageWithAttachment.getAttachment();
		// A null local reference and a missing file both lead to the same file-not-found toast.
		if (attachment.getLocalReference() != null) {
			File file = new File(attachment.getLocalReference());
			if (file.exists()) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, R.string.file_not_found,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, R.string.file_not_found,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected int getActionImageDefaultImageId() {
		return 0;
	}
}

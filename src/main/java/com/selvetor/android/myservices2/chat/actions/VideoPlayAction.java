/*
 * Chat action that opens a downloaded video attachment with any app that can view video. When the
 * attachment has no local path, or its file is gone, it shows a file-not-found toast instead.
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

/**
 * Action to play video attachment
 * 
 */
public class VideoPlayAction extends ActionImpl {

	@Override
	public String actionName(Context context) {
		return context.getString(R.string.play);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
		Attachment attachment = messageWithAttachment.getAttachment();
		// A null local reference means no local copy is recorded. This case and a missing file
		// both end in the same toast.
		if (attachment.getLocalReference() != null) {
			File file = new File(attachment.getLocalReference());
			if (file.exists()) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				// If no installed app accepts the intent, startActivity throws
				// ActivityNotFoundException, and nothing here catches it.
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
	protected String getActionImageThemeKey() {
		return null;
	}

	@Override
	protected int getActionImageDefaultImageId() {
		return 0;
	}
}

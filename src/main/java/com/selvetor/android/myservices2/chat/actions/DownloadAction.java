/*
 * Chat action that starts an attachment download through the chat manager, after logging an
 * analytics event. While a download is already running, or when the attachment has no URL, it
 * refuses and tells the user with a toast.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

public class DownloadAction extends ActionImpl {
	@Override
	public String actionName(Context context) {
		return context.getString(R.string.download);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
        // Analytics is recorded on every tap, before any check runs. Refused attempts are
        // therefore counted too, and only when a tracker exists.
        EMEGATracker mTracker = MyServices2Controller
                .getInstance().getEMEGATracker();
        if (mTracker != null) {
            mTracker.trackEvent(
                    activity.getResources().getString(R.string.ga_attachement),
                    activity.getResources().getString(R.string.ga_download_attachement));
        }
		Attachment attachment = messageWithAttachment.getAttachment();
		// Checked first, so a tap during a running download only shows a toast and does not call
		// the manager again.
		if (attachment.isDownloading()) {
			Toast.makeText(activity, R.string.downloading_attachment,
					Toast.LENGTH_LONG).show();
		} else if (attachment.getURL() != null) {
			// The whole message and the activity go to the chat manager, which performs the
			// download.
			cm.downloadAttachment(messageWithAttachment, activity);

		} else {
			// A null URL leaves nothing to fetch, so the attachment is reported as invalid.
			Toast.makeText(activity, R.string.invalid_attachment,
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

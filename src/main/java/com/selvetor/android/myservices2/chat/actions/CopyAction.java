/*
 * Chat action that places the message's display text on the system clipboard, replacing whatever
 * was there.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;
import android.text.ClipboardManager;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

/**
 * Action to copy the message content to a clipboard.
 * 
 */
public class CopyAction extends ActionImpl {

	@Override
	public String actionName(Context context) {
		return context.getString(R.string.copy);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
		// The service returned for CLIPBOARD_SERVICE is android.content.ClipboardManager. That
		// class extends the android.text version named here, so the cast holds.
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The activity is passed as the context used to build the text.
		clipboard.setText(messageWithAttachment.getText(activity));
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

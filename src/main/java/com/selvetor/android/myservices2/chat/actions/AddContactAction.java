/*
 * Chat action that adds the other party of a message to the user's contacts. It takes a group path
 * or a one-to-one path depending on the message's peer type. It supplies no theme key and no
 * default image.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.view.ChatScreenActivity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

public class AddContactAction extends ActionImpl {
	@Override
	public String actionName(Context context) {
		return context.getString(R.string.add_to_contacts);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
		// For group messages the sender's source ID is added together with the group shown on
		// screen. The cast means a group message must be invoked from a ChatScreenActivity, or a
		// ClassCastException is thrown. Other messages add the peer ID resolved against the user's
		// own subscription ID.
		if (messageWithAttachment.getPeerType() == ChatMessageDestEntity.DestType.GROUP) {
			cm.addGroupContact(messageWithAttachment.getSource().getSourceID(),
					((ChatScreenActivity) activity).getCurrentGroup(), activity);
		} else
			cm.addContact(messageWithAttachment.getPeerID(cm
					.getMySubscriptionID()), activity);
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

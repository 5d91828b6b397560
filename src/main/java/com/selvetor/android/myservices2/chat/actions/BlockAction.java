/*
 * Chat action that marks the peer of a message as blocked. It goes through the contacts manager
 * held by the app controller singleton.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;

public class BlockAction extends ActionImpl {
	@Override
	public String actionName(Context context) {
		return context.getString(R.string.block);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
		ContactsManager contactsManager = MyServices2Controller.getInstance()
				.getContactsManager();
		// The peer ID is resolved relative to the current user's subscription ID, taken from the
		// chat manager.
		String subscriptionID = messageWithAttachment.getPeerID(cm
				.getMySubscriptionID());
		// Passing true requests blocking. UnblockAction makes the same call with false, so the two
		// actions differ only in this flag.
		contactsManager.changeBlockStatus(activity, subscriptionID, true);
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

package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.selvetor.android.myservices2.chat.attachments.models.view.OnActivityResultObserver;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

/**
 * A chat message action that can also receive activity results, so it can react when a started
 * screen returns.
 */
public interface Action extends OnActivityResultObserver {

	/**
	 * Returns the icon shown for this action, resolved through the given theme manager.
	 */
	BitmapDrawable actionImage(Context context, ThemeManager mThemeManager);
	
	/**
	 * Returns the localized label shown for this action.
	 */
	String actionName(Context context);
	
	/**
	 * Whether this action is primary or secondary.
	 */
	boolean isPrimaryAction();

	/**
	 * The action activated method. Define here what the action has to do.
	 * 
	 * @param activity
	 *            a reference to the activity that invoked this action
	 * @param cm
	 *            ChatManager instance
	 * @param messageWithAttachment
	 *            the object of the message containing the attachment and its source
	 */
	void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment);

}

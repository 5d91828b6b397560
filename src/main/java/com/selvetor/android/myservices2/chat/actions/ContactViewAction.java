/*
 * Chat action that opens a device contact referenced by a JSON contact attachment. It appends the
 * attachment's contact_id to the contacts content URI and launches a view intent for it.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactViewAction extends ActionImpl {

	@Override
	public String actionName(Context context) {
		return context.getString(R.string.view);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
		Attachment attachment = messageWithAttachment.getAttachment();
		try {
			JSONObject jsonObject = new JSONObject(attachment.getContent());
			// A missing contact_id throws JSONException, so no intent is started. A numeric value
			// is returned in its string form.
			String contactIDString = jsonObject.getString("contact_id");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Example: contact_id 42 gives the contacts content URI with /42 appended.
			// String.valueOf leaves the string unchanged.
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
					String.valueOf(contactIDString));
			intent.setData(uri);
			activity.startActivity(intent);
		} catch (JSONException e) {
			// Bad or incomplete JSON is only printed, and the user sees nothing.
			e.printStackTrace();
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

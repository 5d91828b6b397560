/*
 * Chat action that forwards a message. It opens ChatActivity in pick mode, carrying the message
 * and the chat custom link so a recipient can be chosen there. It records an analytics event just
 * before launching. The launch uses plain startActivity, and the activity, message and manager are
 * kept in fields on this action instance.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.view.ChatActivity;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

public class ForwardAction extends ActionImpl {
	/**
	 * Request code compared against in onActivityResult.
	 */
	private static final int PICK_CHAT_RECIPIENT = 8;
	private Button confirmForwardCancelButton;
	private Button confirmForwardOkButton;
	private TextView confirmForwardMsgTextView;
	private TextView confirmForwardTitleTextView;
	private ChatMessageEntity mChatMessage;
	private Activity mActivity;
	private ChatManager mChatManager;

	@Override
	public String actionName(Context context) {
		return context.getString(R.string.forward);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
			ChatMessageEntity messageWithAttachment) {
		// These fields outlive the call, so later callbacks on this same instance can reach them.
		// Each new invocation overwrites them.
		mActivity = activity;
		mChatMessage = messageWithAttachment;
		mChatManager = cm;
		// The chat custom link is fetched from the shared links manager and sent as the link
		// extra.
		LinkEntity link = MyServices2Controller
				.getInstance()
				.getLinksManager()
				.getCustomLink(CustomLinkType.CHAT);
		Intent intent = new Intent(activity, ChatActivity.class);
		// pick asks the chat screen to act as a recipient chooser. Putting the message entity into
		// an extra requires it to be Parcelable or Serializable.
		intent.putExtra("pick", true);
		intent.putExtra("forwarded_message", messageWithAttachment);
		intent.putExtra("link", link);
        EMEGATracker mTracker = MyServices2Controller
                .getInstance().getEMEGATracker();
        if (mTracker != null) {
            mTracker.trackEvent(
                    activity.getResources().getString(R.string.ga_chat),
                    activity.getResources().getString(R.string.ga_forward_attachement));
        }
		activity.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ActionImpl's handling runs first, before this class's own check of the result.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == PICK_CHAT_RECIPIENT && mChatManager != null) {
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

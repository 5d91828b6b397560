package com.selvetor.android.myservices2.chat.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatClientMethodId;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageSourceEntity;
import com.selvetor.android.myservices2.chat.model.ChatRecent;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.ArabicSupportClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRListener;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.utils.DateUtils;

import java.util.Date;
import java.util.Vector;

public class ChatRecentsFragment extends ChatBaseFragment implements
		ChatFragmentUpdater, View.OnClickListener ,EMESRListener{
	private Vector<ChatRecent> mRecentChatsList;
	private ListView mRecentsListView;
	private RecentsListAdaptor mListAdaptor;
	private TextView mEmptyView;
	private ChatGroupsManager mGroupsManager;
	private ContactsManager mContactsManager;
	private ThemeManager mThemeManager;
	private boolean mPickChatRecipient;
	private BroadcastReceiver mChatRecentUpdatedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mAttachedActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyDataChanged();
				}
			});
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(activity);
		broadcastManager.registerReceiver(mChatRecentUpdatedReceiver,
				new IntentFilter(
						"unknown-contacts-retrieved"));
		broadcastManager.registerReceiver(mChatRecentUpdatedReceiver,
				new IntentFilter(
						"unknown-group-retrieved"));
		broadcastManager.registerReceiver(mChatRecentUpdatedReceiver,
				new IntentFilter(
						"com.selvetor.android.myservices2.HANDLE_NEW_CHAT_MESSAGES"));
	}

	@Override
	public void onDetach() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		broadcastManager.unregisterReceiver(mChatRecentUpdatedReceiver);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.chat_recents_frag_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAttachedActivity.mRefreshEnabled = false;
		Bundle bundle = getArguments();
		mPickChatRecipient = bundle.getBoolean("pick");
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mGroupsManager = MyServices2Controller.getInstance()
				.getChatGroupsManager();
		mContactsManager = MyServices2Controller.getInstance()
				.getContactsManager();
		mRecentChatsList = mChatManager.getRecentChats();
		mRecentsListView = (ListView) view.findViewById(android.R.id.list);

		mListAdaptor = new RecentsListAdaptor();
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mRecentsListView.setAdapter(mListAdaptor);
		mThemeManager.setTextViewStyle(mEmptyView);
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyDataChanged();
	}

	@Override
	public void notifyDataChanged() {
		mRecentChatsList = mChatManager.getRecentChats();
		if (mListAdaptor != null) {
			mListAdaptor.notifyDataSetChanged();
		}
		if (isAdded()) {
			if (mRecentChatsList != null && mRecentChatsList.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mRecentsListView.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mRecentsListView.setVisibility(View.GONE);
			}
		}
	}

	private class RecentsListAdaptor extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecentChatsList != null ? mRecentChatsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mRecentChatsList != null ? mRecentChatsList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (mPickChatRecipient
					&& ((ChatRecent) getItem(position)).getPeerType() == ChatMessageDestEntity.DestType.GROUP) {
				return true;
			} else if (mPickChatRecipient
					&& mContactsManager.getContactById(
							((ChatRecent) getItem(position)).getPeerID())
							.isBlocked()) {
				return false;
			}
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(ChatRecentsFragment.this.getActivity());
				convertView = inflater.inflate(R.layout.chat_recent_row_item,
						parent, false);
			}
			ImageView recentImage = (ImageView) convertView
					.findViewById(R.id.recent_image_view);
			TextView nameTV = (TextView) convertView
					.findViewById(R.id.name_text_view);
			TextView descriptionTV = (TextView) convertView
					.findViewById(R.id.description_text_view);
			TextView lastSeenTV = (TextView) convertView
					.findViewById(R.id.last_seen_text_view);
			TextView unreadMessagesTV = (TextView) convertView
					.findViewById(R.id.unread_messages_count_text_view);
			ChatRecent recent = (ChatRecent) getItem(position);
			convertView.setTag(recent);
			ChatGroup group = null;
			MyServicesContact contact = null;
			if (recent.getPeerType() == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
				contact = mContactsManager.getContactById(recent.getPeerID());
			} else {
				group = mGroupsManager.getChatGroupById(recent.getPeerID());
			}
			if (recent.getUnreadMessagesCount() > 0) {
				unreadMessagesTV.setText(String.valueOf(recent
						.getUnreadMessagesCount()));
				unreadMessagesTV.setVisibility(View.VISIBLE);
			} else {
				unreadMessagesTV.setVisibility(View.INVISIBLE);
			}
			if (recent.getPeerType() == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
				setChatRecentImage(contact.getImage(), recentImage,
						R.drawable.contact_default);
			} else {
				setChatRecentImage(group.getImage(), recentImage,
						R.drawable.group_default);
			}
			if (recent.getPeerType() == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
				if (!contact.isUnKnown()) {
					nameTV.setText(ArabicSupportClass.Convert(contact
							.getDisplayName()));
				} else {
					nameTV.setText(contact.getMsisdn());
				}
			} else {
				nameTV.setText(ArabicSupportClass.Convert(group.getName()));
			}
			if (recent.getPeerType() == ChatMessageDestEntity.DestType.SUBSCRIPTION
					&& mChatManager.getCurrentTypers().contains(
							recent.getPeerID())) {
				descriptionTV.setText(R.string.typing);
				descriptionTV.setTextColor(getResources().getColor(R.color.green));
				Typeface typeface = descriptionTV.getTypeface();
				descriptionTV.setTypeface(typeface, Typeface.BOLD_ITALIC);
			} else if (recent.getLastMessage() != null) {
				ChatMessageEntity message = recent.getLastMessage();
				String messageText = getLastChatMessageText(group, message);
				if (messageText != null) {
					descriptionTV
							.setText(ArabicSupportClass.Convert(messageText));
				} else {
					descriptionTV.setText("");
				}
				descriptionTV.setTextColor(getResources().getColor(
						R.color.chat_list_subtitle_color));
				setLastMessageDate(recent, lastSeenTV);
			} else {
				descriptionTV.setText("");
				lastSeenTV.setText("");
			}
			convertView.setOnClickListener(ChatRecentsFragment.this);
			return convertView;
		}

		private void setChatRecentImage(ImageDetails imageDetails,
				ImageView imageView, int defaultResourceId) {
			if (imageDetails != null && imageDetails.getName() != null) {
				MyServices2Utils.setLinkIconImage(imageView, imageDetails,
						mAttachedActivity);
			} else {
				imageView.setImageDrawable(getResources().getDrawable(
						defaultResourceId));
			}
		}

		private void setLastMessageDate(ChatRecent recent, TextView textView) {
			Date sentDate = recent.getLastMessage().getClientSentDate();
			String text;
			if (sentDate != null) {
				if (DateUtils.isTodayDate(sentDate)) {
					text = DateUtils.getTimeString(sentDate, true);
				} else if (DateUtils.isYesterdayDate(sentDate)) {
					text = getString(R.string.yesterday);
				} else {
					text = (String) DateFormat.format("dd/MM/yyyy", sentDate);
				}
			} else {
				text = "";
			}
			if (text != null) {
				textView.setText(text);
			} else {
				textView.setText("");
			}
		}

		private String getLastChatMessageText(ChatGroup group,
				ChatMessageEntity message) {
			String text;
			if (message.isFromMe(mChatManager.getMySubscriptionID())) {
				text = String.format("%s: %s", getString(R.string.me),
						message.getText(mAttachedActivity));
			} else if (message.getDestination().getDestType() == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
				text = message.getText(mAttachedActivity);
			} else if (message.getSource().getSourceType() == ChatMessageSourceEntity.SourceType.SYSTEM) {
				text = message.getGroupUpdateText(mAttachedActivity, group,
						mChatManager.getMySubscriptionID());
			} else {
				MyServicesContact contact = group.findUserWithId(message
						.getSource().getSourceID(), true);
				if (contact == null) {
					contact = mContactsManager.getContactById(message
							.getSource().getSourceID());
				}
				if (contact != null) {
					text = String.format("%s: %s", contact.getDisplayName(),
							message.getText(mAttachedActivity));
				} else {
					text = String.format("%s: %s",
							getString(R.string.unknown_chat_user),
							message.getText(mAttachedActivity));
				}
			}
			return text;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_recent_item) {
			ChatRecent recent = (ChatRecent) v.getTag();
			if (!mPickChatRecipient) {
				Intent intent = new Intent(getActivity(),
						ChatScreenActivity.class);
				intent.putExtra("peer_id",
						recent.getPeerID());
				intent.putExtra("peer_type",
						recent.getPeerType());
				startActivity(intent);
			} else {
				((ChatActivity) mAttachedActivity).handlePickRecipient(
						recent.getPeerID(), recent.getPeerType());
			}
		}
	}
	
	@Override
	protected void registerForSRMethods() {
		super.registerForSRMethods();
		mChatManager.registerListener(
				ChatClientMethodId.PEER_STARTED_TYPING, this);
		mChatManager.registerListener(
				ChatClientMethodId.PEER_STOPPED_TYPING, this);
		mChatManager.registerListener(
				ChatClientMethodId.RECEIVE_CHAT_MESSAGES, this);
	}

	@Override
	public void handleReceivedCallback(EMESRCallbackMethodId methodID,
			Object[] data) {
		super.handleReceivedCallback(methodID, data);
		if ((methodID == ChatClientMethodId.PEER_STARTED_TYPING
				|| methodID == ChatClientMethodId.PEER_STOPPED_TYPING || methodID == ChatClientMethodId.RECEIVE_CHAT_MESSAGES) && mListAdaptor != null) {
			mListAdaptor.notifyDataSetChanged();
		} 
	}
}

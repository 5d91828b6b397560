/*
 * Builds one notification message either from server or push JSON or from a received chat message,
 * choosing how to read its content by the message type code. Each message carries a MessageStatus,
 * which NotificationList raises and reports; update merges a newer copy while never moving the
 * status backwards. The class also serves as a search result: the title and body give the name,
 * the description and the match, and searching always stays local.
 */
package com.selvetor.android.myservices2.notifications.model;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatSerializerDeserializer;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification message, from the "message_list" of get_messages, from a push ("alert" payload,
 * same keys) or made from a received chat message. Its content depends on its type: an Event, a
 * MessageMoreDetails for announcements and news, a ChatMessageEntity for chat messages.
 */
public class NotificationMessage extends BaseEntityImpl implements Serializable, SearchResultItem {

	private static final long serialVersionUID = 1L;

	/**
	 * The message types, with the codes the server uses; ALL only asks for every type.
	 */
	public enum MessageType {
		ANNOUNCEMENT,
		NEWS,
		EVENT,
		SYSTEM,
		OFFER,
		CHAT_MESSAGE,
		ALL;

		/**
		 * Maps a server code to its type; an unknown code reads as ANNOUNCEMENT.
		 */
		public static MessageType getMessageType(int messageType) {
			// Code 0 and any unknown code, such as 9, both go through the default branch.
			switch (messageType) {
			case 1:
				return NEWS;
			case 2:
				return EVENT;
			case 3:
				return SYSTEM;
			case 4:
				return OFFER;
			case 5:
				return CHAT_MESSAGE;
			default:
				return ANNOUNCEMENT;
			}
		}

		/**
		 * Maps a type to its server code: ANNOUNCEMENT 0, NEWS 1, EVENT 2, SYSTEM 3, OFFER 4,
		 * CHAT_MESSAGE 5; ALL has no code and gives -1.
		 */
		public static int getMessageType(MessageType messageType) {
			switch (messageType) {
			case ANNOUNCEMENT:
				return 0;
			case NEWS:
				return 1;
			case EVENT:
				return 2;
			case SYSTEM:
				return 3;
			case OFFER:
				return 4;
			case CHAT_MESSAGE:
				return 5;
			default:
				return -1;
			}
		}
	}

	private MessageType mType;
	private LocalizedString mTitle;
	private LocalizedString mBody;
	private DateLocalized mDate;
	private boolean mSilent;
	private Object mContent;
	/**
	 * setMessageStatus replaces this outright, while update only takes a later status.
	 */
	private MessageStatus mMessageStatus;

	/**
	 * Transient, so it is rebuilt empty after deserialization.
	 */
	private transient Hashtable<String, Object> mMetaData;

	/**
	 * Parses a message. "type" is required; "title", "body", "date", "silent" and "content" are
	 * optional. The status is read from the message's own "status" and "date" when it has them;
	 * otherwise the message counts as sent, received now.
	 */
	public NotificationMessage(JSONObject json) throws JSONException {
		// The default status below is keyed by mId, so it relies on super(json) having set it.
		super(json);
		// A missing "type" makes getInt throw JSONException, which stops the whole message from
		// being parsed.
		mType = MessageType.getMessageType(json.getInt("type"));
		if (!json.isNull("title")) {
			mTitle = LocalizedString.loadLocalizedStringObject(json.getJSONObject("title"));
		}
		if (!json.isNull("body")) {
			mBody = LocalizedString.loadLocalizedStringObject(json.getJSONObject("body"));
		}
		if (!json.isNull("date")) {
			mDate = DateLocalized.parseDateLocalized(json.getJSONObject("date"), "yyyyMMddHHmmss");
		} else {
			// A message without a date is dated now, so it sorts among the newest in
			// NotificationList.
			mDate = new DateLocalized(null, new Date());
		}
		// optBoolean gives false when "silent" is absent.
		mSilent = json.optBoolean("silent");

		if (!json.isNull("content")) {
			JSONObject content = json.getJSONObject("content");
			switch (mType) {
			case EVENT:
				mContent = new Event(content);
				break;
			case ANNOUNCEMENT:
			case NEWS:
				mContent = new MessageMoreDetails(content, mType);
				break;
			case CHAT_MESSAGE:
				// Chat messages are read the way the chat connection reads them.
				GsonBuilder gsonBuilder = new GsonBuilder();
				ChatSerializerDeserializer.regiserSerializersDeserializers(gsonBuilder);
				mContent = gsonBuilder.create().fromJson(content.toString(), ChatMessageEntity.class);
				break;
			// SYSTEM and OFFER content is not read, so their content stays null.
			default:
				break;
			}
		}

		// Both keys are needed. For example, a push with "status" but no "date" gets the SENT
		// default, and NotificationList then raises it to DELIVERED.
		if (!json.isNull("status") && !json.isNull("date")) {
			mMessageStatus = new MessageStatus(json);
		} else {
			mMessageStatus = new MessageStatus(mId, MessageStatus.MessageStatusEnum.SENT, new Date());
		}
	}

	/**
	 * Makes a chat message notification: the chat message text (if any) is the body. It is received as
	 * delivered and has no status to report, since chat statuses go through the chat connection.
	 */
	public NotificationMessage(Context context, ChatMessageEntity chatMessage) {
		mId = chatMessage.getId();
		mType = MessageType.CHAT_MESSAGE;
		// A null text leaves the body null, so the search description and the popup body are null
		// too.
		String text = chatMessage.getText(context);
		if (text != null) {
			mBody = new LocalizedString(LocalizedString.ENGLISH_LOCAL, text);
		}
		// Without a client sent date the message is dated now.
		Date date = chatMessage.getClientSentDate() != null ? chatMessage.getClientSentDate() : new Date();
		mDate = new DateLocalized(null, date);
		mContent = chatMessage;
		mMessageStatus = new MessageStatus(mId, MessageStatus.MessageStatusEnum.DELIVERED, new Date());
		// Clearing the flag keeps this status out of NotificationList.getMessageStatusesArray.
		mMessageStatus.resetStatusChanged();
	}

	public MessageType getType() {
		return mType;
	}

	public LocalizedString getTitle() {
		return mTitle;
	}

	public LocalizedString getBody() {
		return mBody;
	}

	/**
	 * Gets when the message was sent (when it was received for a push without a date).
	 */
	public DateLocalized getDate() {
		return mDate;
	}

	/**
	 * A silent message is stored but shown in no status bar notification.
	 */
	public boolean isSilent() {
		return mSilent;
	}

	/**
	 * Gets the content: an Event, a MessageMoreDetails, a ChatMessageEntity, or null.
	 */
	public Object getContent() {
		return mContent;
	}

	public MessageStatus getMessageStatus() {
		return mMessageStatus;
	}

	public void setMessageStatus(MessageStatus messageStatus) {
		mMessageStatus = messageStatus;
	}

	/**
	 * Takes the texts and content of the updated message. The status only moves forward (sent,
	 * delivered, read), so a status changed here and not yet reported is kept.
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		NotificationMessage updatedMessage = (NotificationMessage) updatedEntity;
		// Every field is copied as given, so an updated message without a title or content clears
		// those here.
		mType = updatedMessage.getType();
		mTitle = updatedMessage.getTitle();
		mBody = updatedMessage.getBody();
		mDate = updatedMessage.getDate();
		mSilent = updatedMessage.isSilent();
		mContent = updatedMessage.getContent();
		MessageStatus updatedStatus = updatedMessage.getMessageStatus();
		// For example, if the current status is READ and a fresh server copy says SENT, READ is
		// kept. If the current status is SENT and the copy says DELIVERED, the copy's status is
		// taken.
		if (updatedStatus != null && (mMessageStatus == null
				|| MessageStatus.MessageStatusEnum.getMessageStatus(updatedStatus.getStatus())
				> MessageStatus.MessageStatusEnum.getMessageStatus(mMessageStatus.getStatus()))) {
			mMessageStatus = updatedStatus;
		}
		return true;
	}

	@Override
	public String getSearchResultItemName() {
		// A missing title gives an empty name, while a missing body gives a null description.
		return (mTitle != null) ? mTitle.getValue() : "";
	}

	@Override
	public String getSearchResultItemDescription() {
		return (mBody != null) ? mBody.getValue() : null;
	}

	@Override
	public Hashtable getSearchResultItemMetaData() {
		// Created on first use, since the transient field is null after deserialization.
		if (mMetaData == null) {
			mMetaData = new Hashtable<String, Object>();
		}
		return mMetaData;
	}

	/**
	 * Matches the title or the body, ignoring case.
	 */
	@Override
	public boolean isMatchingSearchQuery(SearchableContentManager searchableContentManager, String searchQuery) {
		// searchQuery must not be null. Only the query is lowercased here; how the text is matched
		// is left to LocalizedString.contains.
		String query = searchQuery.toLowerCase();
		return (mTitle != null && mTitle.contains(query)) || (mBody != null && mBody.contains(query));
	}

	@Override
	public boolean isSearchOnServer() {
		return false;
	}
}

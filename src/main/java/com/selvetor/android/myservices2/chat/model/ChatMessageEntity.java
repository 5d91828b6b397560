/*
 * Represents one chat message: sender, destination, text, client send time, delivery status, an
 * optional attachment and an optional group-change payload, converted to and from Gson JSON by
 * hand. The JSON constructor reads the server fields, URL-decodes the text and supplies a default
 * status when none is sent. toJson does the reverse, URL-encoding the text and writing the ID as a
 * number only when it parses as one. update merges a newer copy of the same message into this one,
 * while the peer and display helpers work out which conversation a message belongs to and what
 * text to show for group events.
 */
package com.selvetor.android.myservices2.chat.model;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroupUpdate;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.ArabicSupportClass;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.utils.model.EMEDateFormat;
import com.selvetor.android.utils.model.LocalizedDate;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

public class ChatMessageEntity extends BaseEntityImpl {
	// Constants
	public static final String All_PEER_ID = "all-peer-id";

	private static final long serialVersionUID = 1992921602361390529L;

	public static enum ChatMessageType {
		@Expose
		@SerializedName("0")
		TEXT,
		@Expose
		@SerializedName("1")
		ATTACHMENT,
		@Expose
		@SerializedName("2")
		GROUP_JOIN,
		@Expose
		@SerializedName("3")
		GROUP_LEAVE,
		@Expose
		@SerializedName("4")
		GROUP_NAME_CHANGE,
		@Expose
		@SerializedName("5")
		GROUP_IMAGE_CHANGE,
		@Expose
		@SerializedName("6")
		GROUP_DELETE;

		/**
		 * Unknown type numbers fall back to TEXT rather than null, unlike the lookups in the other
		 * chat enums.
		 */
		public static ChatMessageType getChatMessageType(int typeId) {
			switch (typeId) {
			case 0:
				return TEXT;
			case 1:
				return ATTACHMENT;
			case 2:
				return GROUP_JOIN;
			case 3:
				return GROUP_LEAVE;
			case 4:
				return GROUP_NAME_CHANGE;
			case 5:
				return GROUP_IMAGE_CHANGE;
			case 6:
				return GROUP_DELETE;
			}

			return TEXT;
		}
	}

	// Json Variables

	private String mClientRefNumber;

	private ChatMessageSourceEntity mSource;

	private ChatMessageDestEntity mDestination;

	private String mText;

	private LocalizedDate mClientSentDate;

	private ChatMessageStatus mStatus;

	private Attachment mAttachment;

	private ChatMessageType mChatMessageType;

	private ChatGroupUpdate mChatGroupUpdate;

	/**
	 * Transient, so it is never serialized; flags a message whose sync is in progress and starts
	 * as false on each new instance.
	 */
	private transient boolean mSyncing;

	// Constructor
	public ChatMessageEntity() {
		mSyncing = false;
	}

	public ChatMessageEntity(JsonObject jsonObject, JsonDeserializationContext context) {
		super(jsonObject, context);

		// The server ID is read as an integer and kept as its decimal string; a missing or
		// non-numeric "id" makes this constructor throw.
		int messageID = jsonObject.get("id").getAsInt();
		mId = String.valueOf(messageID);

		JsonElement clientRefObj = jsonObject.get("client_reference_number");
		if ((clientRefObj != null) && (!clientRefObj.isJsonNull()))
			this.mClientRefNumber = clientRefObj.getAsString();

		mSource = context.deserialize(jsonObject.get("source"), ChatMessageSourceEntity.class);
		mDestination = context.deserialize(jsonObject.get("destination"), ChatMessageDestEntity.class);

		JsonElement statusObj = jsonObject.get("message_status");

		// When the server sends no status, a fresh status carrying only this message's ID is
		// created, so getStatus is not null after this constructor.
		if ((statusObj != null) && (!statusObj.isJsonNull()))
			mStatus = context.deserialize(jsonObject.get("message_status"), ChatMessageStatus.class);
		else {
			mStatus = new ChatMessageStatus();
			mStatus.setMessageID(mId);
		}
		try {
			// Text arrives URL-encoded in UTF-8; for example "Hi%2C+there" decodes to "Hi, there".
			// A missing or null "text" leaves mText null.
			JsonElement textObj = jsonObject.get("text");
			if ((textObj != null) && (!textObj.isJsonNull()))
				mText = URLDecoder.decode(textObj.getAsString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClientSentDate = context.deserialize(jsonObject.get("client_sent_date"), LocalizedDate.class);

		JsonElement attachmentObj = jsonObject.get("attachment");
		if ((attachmentObj != null) && (!attachmentObj.isJsonNull()))
			mAttachment = context.deserialize(attachmentObj, Attachment.class);

		// The type is left null when the JSON has no "type"; getChatMessageType then returns null
		// rather than TEXT.
		JsonElement chatMessageTypeObj = jsonObject.get("type");
		if ((chatMessageTypeObj != null) && (!chatMessageTypeObj.isJsonNull()))
			mChatMessageType = context.deserialize(chatMessageTypeObj, ChatMessageType.class);

		JsonElement groupUpdateObj = jsonObject.get("group_update");
		if ((groupUpdateObj != null) && (!groupUpdateObj.isJsonNull()))
			mChatGroupUpdate = context.deserialize(groupUpdateObj, ChatGroupUpdate.class);
	}

	/**
	 * Before the server assigns an ID, the client reference number stands in as the ID, so lookups
	 * by ID can still find a message that is still pending.
	 */
	@Override
	public String getId() {
		if (mId == null)
			return mClientRefNumber;
		else
			return super.getId();
	}

	public void setMessageId(String id) {
		mId = id;
	}

	// Methods
	@Override
	public boolean update(BaseEntity updatedEntity) {

		ChatMessageEntity entity = (ChatMessageEntity) updatedEntity;
		try {
			// Adopts the incoming ID only if it parses as an integer; any non-integer value,
			// including null, throws inside the try and leaves mId unchanged.
			Integer.parseInt(entity.getId());
			this.mId = entity.getId();
		} catch (Exception e) {
			// In Case if this entity is not ready
		}

		// An existing attachment is merged with the incoming one; otherwise the incoming
		// attachment, which may be null, is taken as is.
		if (mAttachment != null)
			mAttachment.update(entity.getAttachment());
		else
			mAttachment = entity.getAttachment();

		// Goes through setStatus, so the merged status can only move forward, never back.
		setStatus(entity.getStatus());

		return true;
	}

	// Getters and Setters
	public void setClientRefNumber(String clientRefNumber) {
		this.mClientRefNumber = clientRefNumber;
	}

	public String getClientRefNumber() {
		return mClientRefNumber;
	}

	public ChatMessageSourceEntity getSource() {
		return mSource;
	}

	public void setSource(ChatMessageSourceEntity source) {
		this.mSource = source;
	}

	public ChatMessageDestEntity getDestination() {
		return mDestination;
	}

	public void setDestination(ChatMessageDestEntity destination) {
		this.mDestination = destination;
	}

	public String getText(Context context) {
		// With a Context, any message that has an attachment shows the localized attachment label
		// instead of its text; with a null Context the raw text is returned.
		if (mAttachment != null && context != null) {
			return context.getString(R.string.attachment);
		} else
			return mText;
	}

	/**
	 * Builds the display line for a group event, using the group from the update payload when no
	 * group is passed in. Deletions and image changes name the chosen group, while name changes
	 * always take the name from the payload's group. Joins and leaves use the "you" wording only
	 * when isMine matches the given subscription ID; every other case falls through to a sentence
	 * that names the member.
	 */
	public String getGroupUpdateText(Context context, ChatGroup chatGroup, String mySubscriptionId) {
		ChatGroupUpdate groupUpdate = getChatGroupUpdate();
		if (chatGroup == null) {
			chatGroup = groupUpdate.getGroup();
		}

		if (getChatMessageType() == ChatMessageType.GROUP_DELETE)
			return context.getString(R.string.group_has_been_removed, chatGroup.getName());
		else if (getChatMessageType() == ChatMessageType.GROUP_JOIN && groupUpdate.isMine(mySubscriptionId))
			return context.getString(R.string.you_were_joined_the_group, chatGroup.getName());
		else if (getChatMessageType() == ChatMessageType.GROUP_LEAVE && groupUpdate.isMine(mySubscriptionId))
			return context.getString(R.string.you_were_removed_from_the_group, chatGroup.getName());
		else if (getChatMessageType() == ChatMessageType.GROUP_NAME_CHANGE)
			return context.getString(R.string.group_name_changed, groupUpdate.getGroup().getName());
		else if (getChatMessageType() == ChatMessageType.GROUP_IMAGE_CHANGE)
			return context.getString(R.string.group_image_changed, chatGroup.getName());
		else
			return ArabicSupportClass.Convert(replaceServerNameWithStoredName(context));
	}

	private String replaceServerNameWithStoredName(Context context) {
		// Prefers the member's stored contact, looked up by ID through the shared ContactsManager,
		// so the locally saved name is shown; the member object from the payload is used when no
		// contact is found.
		ContactsManager contactsManager = MyServices2Controller.getInstance().getContactsManager();
		String retValue = "";

		ChatGroup group = getChatGroupUpdate().getGroup();

		String userId = getChatGroupUpdate().getMember().getId();
		MyServicesContact member = contactsManager.getContactById(userId);
		if (member == null) {
			member = getChatGroupUpdate().getMember();
		}

		// Returns an empty string when the member or the group is missing.
		if ((member != null) && (group != null)) {
			String currentUser = member.getDisplayName();

			String joinString = "";
			// joinString stays empty for any type other than join and leave.
			if (this.getChatMessageType() == ChatMessageType.GROUP_LEAVE)
				joinString = context.getString(R.string.leave_the_group);
			else if (this.getChatMessageType() == ChatMessageType.GROUP_JOIN)
				joinString = context.getString(R.string.join_the_group);

			String currentGroup = this.getChatGroupUpdate().getGroup().getName();

			retValue = getFormatedArabicEnglishMessage(currentUser, joinString, currentGroup);

		}

		return retValue;
	}

	private String getFormatedArabicEnglishMessage(String currentUser, String joinString, String currentGroup) {
		String outputString = "";
		Character directionMark;
		// A left-to-right mark is put in front for English locales and a right-to-left mark
		// otherwise, so the line's direction follows the UI language; for example member "A", join
		// text "joined" and group "G" give the mark followed by "A joined G".
		if (Locale.getDefault().getLanguage().contains("en"))
			directionMark = '\u200E';
		else
			directionMark = '\u200F';
		outputString = String.format("%c%s %s %s", directionMark, currentUser, joinString, currentGroup);
		return outputString;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public ChatMessageStatus getStatus() {
		return mStatus;
	}

	public void setStatus(ChatMessageStatus status) {
		// A new status replaces the current one only if its numeric value is higher. READ (4)
		// replaces DELIVERED (3), but a late SENT (1) after DELIVERED (3) is ignored, and FAILED
		// (2) outranks SENT but not DELIVERED. A clone is stored, so later setter calls on the
		// argument do not change this message.
		if ((mStatus == null) || (mStatus.getStatus().getValue() < status.getStatus().getValue()))
			mStatus = status.clone();
	}

	public Date getClientSentDate() {
		// Returns null when no send date was set or deserialized.
		return mClientSentDate != null ? mClientSentDate.getDateValue() : null;
	}

	public void setClientSentDate(Date clientSentDate) {
		mClientSentDate = new LocalizedDate(clientSentDate, "", EMEDateFormat.TIME_ZONE_DATE_FORMAT);
	}

	public void setSyncing(boolean syncing) {
		mSyncing = syncing;
	}

	public boolean isSyncing() {
		return mSyncing;
	}

	public boolean isFromMe(String myID) {
		// True only when the source is a SUBSCRIPTION whose ID equals myID; system messages and
		// any null part give false.
		return mSource.getSourceType() != null && mSource.getSourceID() != null && myID != null && mSource.getSourceType() == ChatMessageSourceEntity.SourceType.SUBSCRIPTION && mSource.getSourceID().equals(myID);
	}

	public ChatMessageDestEntity.DestType getPeerType() {
		return this.mDestination.getDestType();
	}

	/**
	 * Works out the conversation key. Every ALL message maps to All_PEER_ID and a group message
	 * maps to the group ID. A one-to-one message maps to the other party: the destination when
	 * this user sent it, the source otherwise. For example, with myID "7", a message from 7 to 9
	 * and one from 9 to 7 both give "9".
	 */
	public String getPeerID(String myID) {
		String peerID = null;

		switch (mDestination.getDestType()) {
		case ALL:
			peerID = All_PEER_ID;
			break;
		case GROUP:
			peerID = mDestination.getDestID();
			break;
		case SUBSCRIPTION:

			if (isFromMe(myID)) {
				peerID = mDestination.getDestID();
			} else {
				peerID = mSource.getSourceID();
			}
			break;
		}

		return peerID;
	}

	public Attachment getAttachment() {
		return mAttachment;
	}

	public void setAttachment(Attachment attachment) {
		this.mAttachment = attachment;
	}

	public boolean hasAttachment() {
		return mAttachment != null;
	}

	public ChatMessageType getChatMessageType() {
		return mChatMessageType;
	}

	public void setChatMessageType(ChatMessageType mChatMessageType) {
		this.mChatMessageType = mChatMessageType;
	}

	public ChatGroupUpdate getChatGroupUpdate() {
		return mChatGroupUpdate;
	}

	public void setChatGroupUpdate(ChatGroupUpdate mChatGroupUpdate) {
		this.mChatGroupUpdate = mChatGroupUpdate;
	}

	@Override
	public JsonObject toJson(JsonSerializationContext context) {
		JsonObject jsonObject = super.toJson(context);

		try {
			// The ID is written as a JSON number only when it parses; otherwise the try swallows
			// the error and no "id" is written, leaving client_reference_number as the only key.
			jsonObject.addProperty("id", Integer.parseInt(mId));
		} catch (Exception e) {
		}
		jsonObject.addProperty("client_reference_number", mClientRefNumber);
		jsonObject.add("source", context.serialize(mSource));
		jsonObject.add("destination", context.serialize(mDestination));
		jsonObject.add("message_status", context.serialize(mStatus));

		try {
			// Text is URL-encoded in UTF-8 to mirror the decoding in the JSON constructor; for
			// example "Hi, there" becomes "Hi%2C+there".
			if (mText != null)
				jsonObject.addProperty("text", URLEncoder.encode(mText, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		jsonObject.add("client_sent_date", context.serialize(mClientSentDate));
		// The attachment, type and group update are written only when set, so an unset one
		// produces no key at all.
		if (mAttachment != null)
			jsonObject.add("attachment", context.serialize(mAttachment));

		if (mChatMessageType != null)
			jsonObject.add("type", context.serialize(mChatMessageType));

		if (mChatGroupUpdate != null)
			jsonObject.add("group_update", context.serialize(mChatGroupUpdate));

		return jsonObject;
	}
}

/*
 * Keeps the device's notification messages as one list sorted by date and trimmed to a maximum,
 * fed by three paths: the JSON constructor for a first fetch, update for later get_messages
 * replies and addPushedEntity for single messages. Every path ends in markDelivered and
 * sortAndTrim, so the order and size rules hold after each call. Reporting statuses takes two
 * steps: getMessageStatusesArray collects the changed ones, then acknowladgeMessageStatusesSent
 * clears only those still equal to what was sent. The unread count joins the list's own unread
 * messages with a server count kept net of them.
 */
package com.selvetor.android.myservices2.notifications.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification messages kept on the device, newest first and at most a given count. Every
 * message received (fetched or pushed) is marked delivered; the status changes not yet reported
 * to the server are collected by getMessageStatusesArray and cleared once the server got them.
 */
public class NotificationList extends BaseEntityList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The most messages kept; the oldest beyond it are dropped. 0 or less keeps all.
	 */
	private int mMaxCount;

	private Date mLastUpdateDate;

	/**
	 * The unread messages the server counts that are not in this list yet.
	 */
	private int mUnreadNotificationCount;

	/**
	 * Orders messages newest first; a message without a date goes last.
	 */
	private static final Comparator<BaseEntity> NEWEST_FIRST = new Comparator<BaseEntity>() {
		@Override
		public int compare(BaseEntity first, BaseEntity second) {
			Date firstDate = getDateValue((NotificationMessage) first);
			Date secondDate = getDateValue((NotificationMessage) second);
			// With one date missing this gives 1 - 0 = 1 when only the first is dateless, so it
			// sorts after, and 0 - 1 = -1 when only the second is. Two dateless messages compare
			// equal.
			if (firstDate == null || secondDate == null) {
				return (firstDate == null ? 1 : 0) - (secondDate == null ? 1 : 0);
			}
			// Reversed arguments give descending order, so index 0 is the newest.
			return secondDate.compareTo(firstDate);
		}
	};

	public NotificationList(int maxCount, Date lastUpdateDate) {
		mMaxCount = maxCount;
		mLastUpdateDate = lastUpdateDate;
	}

	public NotificationList(int count) {
		this(count, new Date());
	}

	/**
	 * Parses the "message_list" of get_messages, keeping at most count messages.
	 */
	public NotificationList(JSONArray messages, int count) throws JSONException {
		this(count);
		for (int i = 0; i < messages.length(); i++) {
			NotificationMessage message = new NotificationMessage(messages.getJSONObject(i));
			// The contains check keeps a repeated id from the same array only once.
			if (!contains(message.getId())) {
				markDelivered(message);
				mEntityList.add(message);
			}
		}
		// The server order is not relied on; sorting and trimming here give the same invariant as
		// the other entry points.
		sortAndTrim();
	}

	/**
	 * Adds a message received outside get_messages (a push, a chat message) as the newest one; a
	 * message already in the list is updated instead.
	 */
	public void addPushedEntity(NotificationMessage message) {
		NotificationMessage currentMessage = (NotificationMessage) getEntityById(message.getId());
		if (currentMessage != null) {
			currentMessage.update(message);
		} else {
			// The message is put at index 0, but sortAndTrim reorders it by date. If the list is
			// full and the pushed message is older than all the others, the trim drops it at once.
			mEntityList.add(0, message);
			currentMessage = message;
		}
		// Runs for both branches, so an updated message whose status is still SENT is also raised
		// to DELIVERED.
		markDelivered(currentMessage);
		sortAndTrim();
	}

	/**
	 * Merges the messages of a get_messages reply: known ones are updated, new ones added.
	 */
	@Override
	public boolean update(BaseEntityList entityList) {
		for (BaseEntity entity : entityList.getEntities()) {
			NotificationMessage message = (NotificationMessage) entity;
			NotificationMessage currentMessage = (NotificationMessage) getEntityById(message.getId());
			if (currentMessage != null) {
				currentMessage.update(message);
			} else {
				mEntityList.add(message);
				currentMessage = message;
			}
			// update on the message only moves its status forward, so markDelivered can then only
			// raise SENT to DELIVERED and never lower a READ.
			markDelivered(currentMessage);
		}
		sortAndTrim();
		// Only a merged reply sets this date; the constructors take it from the caller or use now.
		mLastUpdateDate = new Date();
		return true;
	}

	/**
	 * Gets the status changes not yet reported to the server, as the "message_status_list" entries
	 * of update_messages_status.
	 */
	public JSONArray getMessageStatusesArray() throws JSONException {
		JSONArray statuses = new JSONArray();
		for (BaseEntity entity : mEntityList) {
			MessageStatus status = ((NotificationMessage) entity).getMessageStatus();
			if (status != null && status.isStatusChanged()) {
				statuses.put(status.getMessageStatusJSON(false));
			}
		}
		return statuses;
	}

	/**
	 * Marks the statuses the server received as reported. A status changed again since it was sent
	 * stays to be reported.
	 * 
	 * @param sentStatuses
	 *            the "message_status_list" sent
	 */
	public void acknowladgeMessageStatusesSent(JSONArray sentStatuses) throws JSONException {
		for (int i = 0; i < sentStatuses.length(); i++) {
			JSONObject sentStatus = sentStatuses.getJSONObject(i);
			// A message trimmed from the list since the send gives null and is skipped.
			NotificationMessage message = (NotificationMessage) getEntityById(sentStatus.getString("message_id"));
			// The current status code is compared with the code that was sent. For example, if
			// DELIVERED was sent and the user read the message meanwhile, the codes differ, the
			// flag stays set and READ goes out in the next report.
			if (message != null && message.getMessageStatus() != null
					&& MessageStatus.MessageStatusEnum.getMessageStatus(message.getMessageStatus().getStatus())
					== sentStatus.getInt("status")) {
				message.getMessageStatus().resetStatusChanged();
			}
		}
	}

	/**
	 * Marks the given messages as read.
	 * 
	 * @param messagesIds
	 *            the ids of the messages read
	 * @return true if at least one message was not read before
	 */
	public boolean updateMessageStatusToRead(ArrayList<String> messagesIds) {
		boolean updated = false;
		// A null list or ids that are all unknown or already read leave the list as it is and
		// return false.
		if (messagesIds != null) {
			for (String messageId : messagesIds) {
				NotificationMessage message = (NotificationMessage) getEntityById(messageId);
				if (message != null && (message.getMessageStatus() == null
						|| message.getMessageStatus().getStatus() != MessageStatus.MessageStatusEnum.READ)) {
					// The status is replaced by a new READ one dated now, not edited in place.
					message.setMessageStatus(new MessageStatus(messageId, MessageStatus.MessageStatusEnum.READ, new Date()));
					updated = true;
				}
			}
		}
		return updated;
	}

	/**
	 * Gets the id of the newest message from the server, the one the next get_messages continues
	 * from; chat messages are left out. Null for an empty list.
	 */
	public String getLastMessageId() {
		// The list is sorted newest first, so the first message that is not a chat message is the
		// newest one from the server. A list holding only chat messages also gives null.
		for (BaseEntity entity : mEntityList) {
			if (((NotificationMessage) entity).getType() != NotificationMessage.MessageType.CHAT_MESSAGE) {
				return entity.getId();
			}
		}
		return null;
	}

	/**
	 * Sets the count of unread messages the server reported. The unread messages already in the
	 * list are counted by the list itself, so only those beyond them are kept: 0 once the messages
	 * are fetched.
	 */
	public void setUnreadNotificationCount(int unreadNotificationCount) {
		// For example, the server reports 7 and the list holds 3 unread, so 4 are kept. If the
		// server reports 2 while the list holds 3, max gives 0 rather than -1.
		mUnreadNotificationCount = Math.max(0, unreadNotificationCount - getUnreadMessagesInList());
	}

	/**
	 * Gets the count of unread messages: those in the list not read yet, and those the server
	 * reported beyond them.
	 */
	public int getUnreadCount() {
		return mUnreadNotificationCount + getUnreadMessagesInList();
	}

	private int getUnreadMessagesInList() {
		int unreadCount = 0;
		for (BaseEntity entity : mEntityList) {
			MessageStatus status = ((NotificationMessage) entity).getMessageStatus();
			// A message with no status at all counts as unread.
			if (status == null || status.getStatus() != MessageStatus.MessageStatusEnum.READ) {
				unreadCount++;
			}
		}
		return unreadCount;
	}

	/**
	 * A message sent but not yet delivered becomes delivered now, a status to report.
	 */
	private static void markDelivered(NotificationMessage message) {
		MessageStatus status = message.getMessageStatus();
		// Compares server codes, so it relies on the codes rising from sent to delivered to read.
		// SENT is raised, while DELIVERED and READ are left as they are.
		if (status == null || MessageStatus.MessageStatusEnum.getMessageStatus(status.getStatus())
				< MessageStatus.MessageStatusEnum.getMessageStatus(MessageStatus.MessageStatusEnum.DELIVERED)) {
			message.setMessageStatus(new MessageStatus(message.getId(), MessageStatus.MessageStatusEnum.DELIVERED, new Date()));
		}
	}

	private void sortAndTrim() {
		Collections.sort(mEntityList, NEWEST_FIRST);
		// For example, with mMaxCount 50 and 53 messages after sorting, the last three (the oldest
		// or the dateless) are removed.
		while (mMaxCount > 0 && mEntityList.size() > mMaxCount) {
			mEntityList.remove(mEntityList.size() - 1);
		}
	}

	private static Date getDateValue(NotificationMessage message) {
		// Null when the message has no DateLocalized; NEWEST_FIRST sorts such messages last.
		return message.getDate() != null ? message.getDate().getValue() : null;
	}
}

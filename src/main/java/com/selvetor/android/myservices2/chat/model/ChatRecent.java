/*
 * Keeps a per-peer summary of a conversation: the unread count and the latest message.
 * setRecentsData scans a message list from mLastMessageIndex onward, so calls with a list that
 * only grows at its end count each message once. The unread count can also be changed directly
 * through addUnreadMessagesCount and resetUnreadMessagesCount.
 */
package com.selvetor.android.myservices2.chat.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRecent implements Serializable {
    private static final long serialVersionUID = 2137803616787054466L;

    private String mPeerID;

    private ChatMessageDestEntity.DestType mPeerType;

    private ChatMessageEntity mLastMessage;

    private int mUnreadMessagesCount;

    private int mLastMessageIndex;

    public ChatRecent(String peerID, ChatMessageDestEntity.DestType peerType) {
        this.mPeerID = peerID;
        this.mPeerType = peerType;
        // Starting at 0 makes the first setRecentsData call scan the whole list.
        mLastMessageIndex = 0;
    }

    public void setRecentsData(ArrayList<BaseEntityImpl> dataSet) {
        // Every entry is cast to ChatMessageEntity, so any other BaseEntityImpl in the list throws
        // ClassCastException.
        while (mLastMessageIndex < dataSet.size()) {
            ChatMessageEntity message = (ChatMessageEntity) dataSet.get(mLastMessageIndex);
            // A subscription peer is matched on the message source, a group peer on the message
            // destination; a message counts as unread only when its status is DELIVERED.
            if ((mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION && message.getSource().getSourceID().equals(mPeerID)) ||
                    (mPeerType == ChatMessageDestEntity.DestType.GROUP && message.getDestination().getDestID().equals(mPeerID))) {
                if (message.getStatus().getStatus() == ChatMessageStatus.MessageStatus.DELIVERED) {
                    mUnreadMessagesCount++;
                }
            }
            mLastMessageIndex++;
        }
        // The last list entry becomes the last message whatever its peer; an empty list throws
        // IndexOutOfBoundsException here.
        mLastMessage = (ChatMessageEntity) dataSet.get(dataSet.size() - 1);
    }

    public String getPeerID() {
        return mPeerID;
    }

    public ChatMessageDestEntity.DestType getPeerType() {
        return mPeerType;
    }

    public int getUnreadMessagesCount() {
        return mUnreadMessagesCount;
    }

    public void addUnreadMessagesCount(int currentCount) {
        mUnreadMessagesCount += currentCount;
    }

    public void resetUnreadMessagesCount() {
        this.mUnreadMessagesCount = 0;
    }

    public ChatMessageEntity getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(ChatMessageEntity lastMessage) {
        this.mLastMessage = lastMessage;
    }
}

/*
 * Holds the messages exchanged with one peer, identified by a peer ID and a destination type, and
 * merges incoming messages into that list instead of duplicating them. Each message passes through
 * addEntity, which looks for a stored copy first by client reference number and then by ID, and
 * updates that copy when one is found. Statuses arrive separately and are applied to stored
 * messages by message ID.
 */
package com.selvetor.android.myservices2.chat.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.util.List;

public class ChatConversation extends BaseEntityList {

    private ChatMessageDestEntity.DestType mPeerType;

    private static final long serialVersionUID = -1799600970030409212L;

    private String peerID;

    public ChatConversation(String peerID, ChatMessageDestEntity.DestType peerType) {
        super();
        this.peerID = peerID;
        mPeerType = peerType;
    }

    public String getPeerID() {
        return peerID;
    }

    @Override
    public void addEntity(BaseEntity entity) {
        // Every entity added here must be a ChatMessageEntity; any other type makes the cast throw
        // ClassCastException.
        ChatMessageEntity chatMessage = (ChatMessageEntity) entity;
        // Looking up the client reference number first lets a message stored before it had a
        // server ID be matched with a later copy that shares the same reference number.
        ChatMessageEntity oldMessage = (ChatMessageEntity) getEntityById(chatMessage.getClientRefNumber());
        if (oldMessage == null) {
            oldMessage = (ChatMessageEntity) getEntityById(chatMessage.getId());
        }

        if (oldMessage == null) {
            super.addEntity(entity);
        } else {
            oldMessage.update(entity);
        }
    }

    public void addMessagesSet(List<ChatMessageEntity> messages) {
        for (ChatMessageEntity chatMessageEntity : messages) {
            addEntity(chatMessageEntity);
        }
    }

    /**
     * Returns false and leaves the list untouched; messages are merged one at a time through
     * addEntity or addMessagesSet instead.
     */
    @Override
    public boolean update(BaseEntityList updatedList) {
        // Method no needed here
        return false;
    }

    public void updateMessagesStatuses(List<ChatMessageStatus> statuses) {
        for (ChatMessageStatus messageStatus : statuses) {
            // Statuses whose message ID matches no stored message are skipped.
            ChatMessageEntity message = (ChatMessageEntity) getEntityById(messageStatus.getMessageID());
            if (message != null) {
                message.setStatus(messageStatus);
            }
        }
    }

    public void setPeerType(ChatMessageDestEntity.DestType messageType) {
        mPeerType = messageType;
    }

    public ChatMessageDestEntity.DestType getPeerType() {
        return mPeerType;
    }

}

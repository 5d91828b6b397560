package com.selvetor.android.myservices2.chat.manager;

import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;

/**
 * This class is used in application relatd to chat if chat peer is changed.
 * It will build ordering for chat peers in the locally stored peers map
 * and identification for a certain instent of a peer.
 */
public class ChatPeerKey implements Comparable<ChatPeerKey> {

    private Integer mOrder;

    private String mPeerId;

    private ChatMessageDestEntity.DestType mPeerType;


    /**
     * Peer id and type stay null here, so all keys built this way are equal to each other whatever
     * their order.
     */
    public ChatPeerKey(int order) {
        mOrder = order;
    }

    public ChatPeerKey(String peerId, ChatMessageDestEntity.DestType peerType) {
        mPeerId = peerId;
        mPeerType = peerType;
        mOrder = 0;
    }

    /**
     * Ordering uses only mOrder, while equals and hashCode use only peer type and id. Keys with
     * the same order therefore compare as equal in a sorted collection even when their peers
     * differ. mOrder is never null because every constructor and setOrder assign an int.
     */
    @Override
    public int compareTo(ChatPeerKey another) {
        return this.mOrder.compareTo(another.mOrder);
    }

    /**
     * @return the peerId
     */
    public String getPeerId() {
        return mPeerId;
    }

    /**
     * @param peerId the peerId to set
     */
    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    /**
     * @return the peerType
     */
    public ChatMessageDestEntity.DestType getPeerType() {
        return mPeerType;
    }

    /**
     * @param peerType the peerType to set
     */
    public void setPeerType(ChatMessageDestEntity.DestType peerType) {
        mPeerType = peerType;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        mOrder = order;
    }

    /**
     * With both fields null this gives 31 * 23 = 713, then 31 * 713 = 22103. The setters change
     * the hash, so change peer id or type only while the key is outside any hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 23;
        result = prime * result + ((mPeerType == null) ? 0 : mPeerType.hashCode());
        result = prime * result + ((mPeerId == null) ? 0 : mPeerId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        }
        else if (!(o instanceof ChatPeerKey)) {
            equals = false;
        }
        else {
            ChatPeerKey peerKey = (ChatPeerKey) o;
            // Peer type is compared by reference and peer id by value. Two keys with null ids and
            // the same type are equal.
            equals = mPeerType == peerKey.getPeerType();
            equals = equals
                    && (mPeerId == null ? peerKey.getPeerId() == null : mPeerId
                    .equals(peerKey.getPeerId()));
        }

        return equals;
    }

}

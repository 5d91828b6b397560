/*
 * Records the delivery state of one message: message ID, peer ID, status level and date. It also
 * holds local flags for blocking, syncing and peer type, which the @Expose settings exclude from
 * Gson reading and writing. Status levels are ordered by their numeric values, which
 * ChatMessageEntity.setStatus uses to accept only forward moves. Copies come from the copy
 * constructor or from clone.
 */
package com.selvetor.android.myservices2.chat.model;

import com.selvetor.android.utils.model.EMEDateFormat;
import com.selvetor.android.utils.model.LocalizedDate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ChatMessageStatus implements Serializable, Cloneable {
    // ENUM
    public enum MessageStatus {
        /**
         * The numbers set an order as well as the wire form: PENDING (0) < SENT (1) < FAILED (2) <
         * DELIVERED (3) < READ (4), and a higher value supersedes a lower one.
         */
        @Expose
        @SerializedName("0")
        PENDING(0), @Expose
        @SerializedName("1")
        SENT(1), @Expose
        @SerializedName("2")
        FAILED(2), @Expose
        @SerializedName("3")
        DELIVERED(3), @Expose
        @SerializedName("4")
        READ(4);

        private int value;

        private MessageStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value outside 0 to 4 yields null.
         */
        public static MessageStatus statusForValue(int value) {
            switch (value) {
            case 0:
                return PENDING;
            case 1:
                return SENT;
            case 2:
                return FAILED;
            case 3:
                return DELIVERED;
            case 4:
                return READ;
            }
            return null;
        }
    }

    private static final long serialVersionUID = 7133293779721921284L;

    // Json Variables
    @Expose
    @SerializedName("message_id")
    private String mMessageID;

    @Expose
    @SerializedName("peer_id")
    private String mPeerID;

    @Expose
    @SerializedName("status")
    private MessageStatus mStatus;

    @Expose
    @SerializedName("date")
    private LocalizedDate mDate;

    // Utility Variables
    @Expose(serialize = false, deserialize = false)
    private boolean mBlocked;

    /**
     * Also transient, so Java serialization drops it too; clone still copies its current value.
     */
    @Expose(serialize = false, deserialize = false)
    private transient boolean mSyncing = false;
    @Expose(serialize = false, deserialize = false)
    private ChatMessageDestEntity.DestType mPeerType;

    // Constructor
    public ChatMessageStatus() {
        // nothing to assign here
    }

    /**
     * Copies the message ID, peer ID, status, blocked flag and date. The peer type and the syncing
     * flag keep their defaults. setDate builds a new LocalizedDate, so the copy does not share the
     * source's date object.
     */
    public ChatMessageStatus(ChatMessageStatus messageStatus) {
        super();

        this.mMessageID = messageStatus.getMessageID();
        this.mPeerID = messageStatus.getPeerID();
        this.mStatus = messageStatus.getStatus();
        this.mBlocked = messageStatus.isBlocked();
        this.setDate(messageStatus.getDate());
    }

    // Getters and Setters
    @Override
    public ChatMessageStatus clone() {
        // A shallow copy through Object.clone: every field value, including the LocalizedDate
        // object, the peer type and the syncing flag, is shared with the original. The catch
        // cannot trigger because the class implements Cloneable.
        ChatMessageStatus status = null;
        try {
            status = (ChatMessageStatus) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return status;
    }

    public void setMessageID(String messageID) {
        this.mMessageID = messageID;
    }

    public String getMessageID() {
        return mMessageID;
    }

    public void setPeerID(String mPeerID) {
        this.mPeerID = mPeerID;
    }

    public String getPeerID() {
        return mPeerID;
    }

    public void setStatus(MessageStatus status) {
        this.mStatus = status;
    }

    public MessageStatus getStatus() {
        return mStatus;
    }

    public void setDate(Date date) {
        // Each call wraps the date in a new LocalizedDate with the time-zone format, using an
        // empty string as the second argument.
        this.mDate = new LocalizedDate(date, "", EMEDateFormat.TIME_ZONE_DATE_FORMAT);
    }

    public Date getDate() {
        // Reads through mDate, which stays null until setDate runs or Gson fills the "date" field.
        return mDate.getDateValue();
    }

    public void setSyncing(boolean syncing) {
        mSyncing = syncing;
    }

    public boolean isSyncing() {
        return mSyncing;
    }

    public boolean isBlocked() {
        return mBlocked;
    }

    public void setBlocked(boolean mBlocked) {
        this.mBlocked = mBlocked;
    }

    public void setPeerType(ChatMessageDestEntity.DestType peerType) {
        mPeerType = peerType;
    }

    public ChatMessageDestEntity.DestType getPeerType() {
        return mPeerType;
    }
}

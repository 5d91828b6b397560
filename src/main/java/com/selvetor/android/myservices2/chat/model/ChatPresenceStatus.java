/*
 * Holds one subscription's online or offline presence and how many minutes ago it was last seen,
 * and turns that into a display string. Fields are filled either by Gson through the annotated
 * names or by parse from a JSONObject, which maps the raw status integer through
 * StatusType.statusForValue. getLastSeenString reads only mLastSeenInMin and picks one of five
 * phrasings by age and calendar day.
 */
package com.selvetor.android.myservices2.chat.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.utils.utils.DateUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * <b>Description :</b> Model represents the chat presence status of a
 * subscription, which can be Online or Offline, with the last seen time.
 * </p>
 */
public class ChatPresenceStatus extends BaseEntityImpl implements Serializable {
    private static final long serialVersionUID = 4039736066386788842L;
    /**
     * Subscription id
     */
    @Expose
    @SerializedName("subscription_id")
    private String mSubscriptionID;

    /**
     * Presence status:
     * <ul>
     * <li>0- Offline</li>
     * <li>1- Online</li>
     * </ul>
     */
    @Expose
    @SerializedName("status")
    private StatusType mStatus;

    /**
     * Last seen in minutes
     */
    @Expose
    @SerializedName("last_seen_in_minutes")
    private double mLastSeenInMin;

    public ChatPresenceStatus() {
        super();
    }

    public ChatPresenceStatus(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public boolean update(BaseEntity updatedEntity) {
        // Returns false and copies no field from updatedEntity, so this entity stays unchanged.
        return false;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        // getString and getInt throw JSONException when subscription_id or status is missing, so
        // both keys are required.
        mSubscriptionID = json.getString("subscription_id");
        int presenceStatus = json.getInt("status");
        // A status other than 0 or 1 leaves mStatus null, because statusForValue has no default
        // case.
        mStatus = StatusType.statusForValue(presenceStatus);
        // last_seen_in_minutes is optional; when it is absent the field keeps its current value,
        // which is 0 on a fresh instance and then reads as "few seconds".
        if (json.has("last_seen_in_minutes")) {
            mLastSeenInMin = json.getDouble("last_seen_in_minutes");
        }
    }

    public String getSubscriptionID() {
        return mSubscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.mSubscriptionID = subscriptionID;
    }

    public StatusType getStatus() {
        return mStatus;
    }

    public void setStatus(StatusType status) {
        this.mStatus = status;
    }

    public double getLastSeenInMin() {
        return mLastSeenInMin;
    }

    public void setLastSeenInMin(double lastSeenInMin) {
        this.mLastSeenInMin = lastSeenInMin;
    }

    public String getLastSeenString(Context context) {
        String lastSeenString = "";

        Calendar lastSeenCalendar = Calendar.getInstance();
        // The cast drops the fractional part before going back in time, so 90.7 minutes puts the
        // calendar exactly 90 minutes before now.
        lastSeenCalendar.add(Calendar.MINUTE, -1 * (int) mLastSeenInMin);
        // Threshold order: up to 1 minute gives the seconds text; under 60 gives whole minutes, so
        // 1.5 shows 1 and 45.9 shows 45; from 60 up the shifted calendar decides between today,
        // yesterday and a full date.
        if (mLastSeenInMin <= 1) {
            lastSeenString = context.getString(R.string.last_seen_few_seconds);
        } else if (mLastSeenInMin < 60) {
            lastSeenString = context.getString(R.string.last_seen_mins_ago, (int) mLastSeenInMin);
        } else if (DateUtils.isTodayDate(lastSeenCalendar.getTime())) {
            String lastSeenTimeString = DateUtils.getTimeString(lastSeenCalendar.getTime(), true);
            lastSeenString = context.getString(R.string.last_seen_today_format, lastSeenTimeString);
        } else if (DateUtils.isYesterdayDate(lastSeenCalendar.getTime())) {
            String lastSeenTimeString = DateUtils.getTimeString(lastSeenCalendar.getTime(), true);
            lastSeenString = context.getString(R.string.last_seen_yesterday_format, lastSeenTimeString);
        } else {
            // Older dates use a 12-hour clock plus day, month and year, for example 03:15 PM
            // 07/02/2023, after the last_seen label.
            lastSeenString = String.format("%s %s", context.getString(R.string.last_seen), DateFormat.format("hh:mm a dd/MM/yyyy", lastSeenCalendar.getTime()));
        }

        return lastSeenString;
    }


    /**
     * <P>
     * <b>Description :</b> Enumeration for presence status types
     * </p>
     */
    public enum StatusType {
        /**
         * Offline represented by 0
         */
        @Expose
        @SerializedName("0")
        OFFLINE(0),

        /**
         * ONLINE represented by 1
         */
        @Expose
        @SerializedName("1")
        ONLINE(1);

        private int value;

        private StatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps the wire integer back to its constant and returns null for any other value.
         */
        public static StatusType statusForValue(int value) {
            StatusType retStatus = null;
            switch (value) {
                case 0:
                    retStatus = OFFLINE;
                    break;
                case 1:
                    retStatus = ONLINE;
                    break;
            }

            return retStatus;
        }
    }


}

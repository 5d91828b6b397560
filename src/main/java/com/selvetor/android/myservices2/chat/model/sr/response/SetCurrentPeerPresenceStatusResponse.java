/*
 * Reply class of the SET_CURRENT_PEER hub call. It is filled only through the Gson annotations and
 * has getters and no setters.
 */
package com.selvetor.android.myservices2.chat.model.sr.response;

import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.serverproxy.signalr.EMEServerResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The hub's answer to setting the current peer, filled by Gson: the peer's presence status and
 * whether (and after how many seconds) its online status expires, after which the client asks
 * for it again. The subscription id is null when no peer was set.
 */
public class SetCurrentPeerPresenceStatusResponse extends EMEServerResponse {

	@Expose
	@SerializedName("subscription_id")
	private String mSubscriptionId;

	@Expose
	@SerializedName("status")
	private ChatPresenceStatus.StatusType mStatus;

	/**
	 * In minutes and possibly fractional, while the expiry below is in whole seconds.
	 */
	@Expose
	@SerializedName("last_seen_in_minutes")
	private double mLastSeenInMins;

	/**
	 * Missing keys leave the defaults: false here, 0 for the seconds and null for the status and
	 * subscription id.
	 */
	@Expose
	@SerializedName("online_status_expires")
	private boolean mOnlineStatusExpires;

	@Expose
	@SerializedName("online_status_expires_in")
	private int mOnlineStatusExpiresIn;

	public String getSubscriptionId() {
		return mSubscriptionId;
	}

	public ChatPresenceStatus.StatusType getStatus() {
		return mStatus;
	}

	public double getLastSeenInMins() {
		return mLastSeenInMins;
	}

	public boolean isOnlineStatusExpires() {
		return mOnlineStatusExpires;
	}

	/**
	 * @return the seconds after which the online status expires
	 */
	public int getOnlineStatusExpiresIn() {
		return mOnlineStatusExpiresIn;
	}
}

/*
 * Reply class of the GET_PRESENCE_STATUS hub call. PresenceStatusList parses a
 * "presence_status_list" array into the same ChatPresenceStatus entities, with org.json instead of
 * Gson.
 */
package com.selvetor.android.myservices2.chat.model.sr.response;

import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.serverproxy.signalr.EMEServerResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Server response carrying the presence statuses of the asked users, filled by Gson from the
 * "presence_status_list" key.
 */
public class GetPresenceStatusesResponse extends EMEServerResponse {

	@Expose
	@SerializedName("presence_status_list")
	private List<ChatPresenceStatus> mPresenceStatusList;

	/**
	 * Returns null when the response had no "presence_status_list" key.
	 */
	public List<ChatPresenceStatus> getPresenceStatusList() {
		return mPresenceStatusList;
	}
}

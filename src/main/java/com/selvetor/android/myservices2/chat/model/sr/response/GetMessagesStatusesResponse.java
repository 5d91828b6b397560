/*
 * Reply class of the GET_MESSAGES_STATUS hub call. Gson fills the list through the field's
 * annotations, while the error code and message come from EMEServerResponse.
 */
package com.selvetor.android.myservices2.chat.model.sr.response;

import com.selvetor.android.myservices2.chat.model.ChatMessageStatus;
import com.selvetor.android.serverproxy.signalr.EMEServerResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Server response carrying the current statuses of sent messages, filled by Gson from the
 * "messages_statuses" key.
 */
public class GetMessagesStatusesResponse extends EMEServerResponse {

	/**
	 * Each element is parsed into a ChatMessageStatus.
	 */
	@Expose
	@SerializedName("messages_statuses")
	private List<ChatMessageStatus> mMessagesStatuses;

	/**
	 * Returns null when the response had no "messages_statuses" key.
	 */
	public List<ChatMessageStatus> getMessagesStatuses() {
		return mMessagesStatuses;
	}
}

/*
 * Reply class of the SEND_CHAT_MESSAGES hub call; both lists are keyed by the client reference
 * numbers the messages were sent with.
 */
package com.selvetor.android.myservices2.chat.model.sr.response;

import com.selvetor.android.serverproxy.signalr.EMEServerResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Server response to sent chat messages, filled by Gson: the server ids of the accepted messages
 * ("crn_id_map") and the client reference numbers of the messages that were not delivered because
 * the recipient blocked the sender ("blocked_message_crn_list").
 */
public class SendChatMessagesResponse extends EMEServerResponse {

	/**
	 * Despite its key name, "crn_id_map" must hold a JSON array of {crn, id} objects, since Gson
	 * parses it into a List.
	 */
	@Expose
	@SerializedName("crn_id_map")
	private List<ClientReferenceNumberIdPair> mCRNIdMap;

	/**
	 * Holds bare reference numbers, with no server ids.
	 */
	@Expose
	@SerializedName("blocked_message_crn_list")
	private List<String> mBlockedMessagesCRNList;

	/**
	 * Returns null when the response had no "crn_id_map" key.
	 */
	public List<ClientReferenceNumberIdPair> getCRNIdMap() {
		return mCRNIdMap;
	}

	/**
	 * Returns null when the response had no "blocked_message_crn_list" key.
	 */
	public List<String> getBlockedMessagesCRNList() {
		return mBlockedMessagesCRNList;
	}
}

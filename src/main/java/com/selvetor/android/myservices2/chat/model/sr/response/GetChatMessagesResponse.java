/*
 * Response body for a chat-messages request: Gson fills the list from the chat_message_list key,
 * and callers read it through the getter on top of the base response fields.
 */
package com.selvetor.android.myservices2.chat.model.sr.response;

import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.serverproxy.signalr.EMEServerResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetChatMessagesResponse extends EMEServerResponse {

	/**
	 * Stays null when the JSON carries no chat_message_list key.
	 */
	@Expose
	@SerializedName("chat_message_list")
	private List<ChatMessageEntity> mChatMessagesList;

	public List<ChatMessageEntity> getChatMessagesList() {
		return mChatMessagesList;
	}

	public void setChatMessagesList(List<ChatMessageEntity> chatMessagesList) {
		this.mChatMessagesList = chatMessagesList;
	}
	
}

/*
 * Binds each chat hub call to its hub method name, hub name and reply type, which the SignalR
 * layer reads through the EMESRRequestMethodID getters. Every constant names the same hub, and
 * getMethodValue returns 0 for all of them. A call is therefore identified by its method name and
 * hub alone.
 */
package com.selvetor.android.myservices2.chat.manager;

import com.selvetor.android.myservices2.chat.model.sr.response.GetChatMessagesResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.GetMessagesStatusesResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.GetPresenceStatusesResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.SendChatMessagesResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.SetCurrentPeerPresenceStatusResponse;
import com.selvetor.android.serverproxy.signalr.EMESRRequestMethodID;
import com.selvetor.android.serverproxy.signalr.EMEServerResponse;

/**
 * The methods the chat invokes on the SignalR hub.
 *
 * Each enumeration has three values:
 * <ul>
 * <li> The method name on the hub.</li>
 * <li> The Signal R Hub name.</li>
 * <li> The class the hub's reply is parsed to; methods that reply with no data use
 * {@link EMEServerResponse} itself, which carries the error code and message.</li>
 * </ul>
 */
public enum ChatServerMethodId implements EMESRRequestMethodID {

    GET_CHAT_MESSAGES(ChatConstants.GET_CHAT_MESSAGES_NAME, ChatConstants.CHAT_HUB_NAME,
            GetChatMessagesResponse.class),

    /**
     * Its reply holds the server id for each sent client reference number and the reference
     * numbers of blocked messages.
     */
    SEND_CHAT_MESSAGES(ChatConstants.SEND_CHAT_MESSAGES_NAME, ChatConstants.CHAT_HUB_NAME,
            SendChatMessagesResponse.class),

    UPDATE_MESSAGES_STATUS(ChatConstants.UPDATE_MESSAGES_STATUS_NAME, ChatConstants.CHAT_HUB_NAME,
            EMEServerResponse.class),

    GET_MESSAGES_STATUS(ChatConstants.GET_MESSAGES_STATUS_NAME, ChatConstants.CHAT_HUB_NAME,
            GetMessagesStatusesResponse.class),

    GET_PRESENCE_STATUS(ChatConstants.GET_PRESENCE_STATUS_NAME, ChatConstants.CHAT_HUB_NAME,
            GetPresenceStatusesResponse.class),

    SET_CURRENT_PEER(ChatConstants.SET_CURRENT_PEER_NAME, ChatConstants.CHAT_HUB_NAME,
            SetCurrentPeerPresenceStatusResponse.class),

    STARTED_TYPING(ChatConstants.STARTED_TYPING_NAME, ChatConstants.CHAT_HUB_NAME,
            EMEServerResponse.class),

    STOPPED_TYPING(ChatConstants.STOPPED_TYPING_NAME, ChatConstants.CHAT_HUB_NAME,
            EMEServerResponse.class);

    private String mMethodName;
    private String mHubName;
    /**
     * Bounded to EMEServerResponse subclasses, so whatever class a constant names can be parsed as
     * a server response.
     */
    private Class<? extends EMEServerResponse> mResponseClass;

    /**
     * Enum constructors are implicitly private, so the eight constants above are the only
     * instances.
     */
    ChatServerMethodId(String name, String hubName, Class<? extends EMEServerResponse> responseClass) {
        mMethodName = name;
        mHubName = hubName;
        mResponseClass = responseClass;
    }

    @Override
    public String getMethodName() {
        return mMethodName;
    }

    @Override
    public int getMethodValue() {
        return 0;
    }

    @Override
    public String getHubName() {
        return mHubName;
    }

    @Override
    public Class<? extends EMEServerResponse> getResponseClass() {
        // Never null for the constants above; callers get a Class object they can hand to the
        // parser.
        return mResponseClass;
    }
}

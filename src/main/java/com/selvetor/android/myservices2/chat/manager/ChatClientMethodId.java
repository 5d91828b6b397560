package com.selvetor.android.myservices2.chat.manager;

import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageStatus;
import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.myservices2.chat.model.sr.response.ReceiveConnectionResponse;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Represents all the call back methods for Chat Manager.
 *
 * Each enumeration has three values:
 * <ul>
 * <li> The first argument represents the method name.</li>
 * <li> The second argument represents the Signal R Hub name.</li>
 * <li> List of the argument Java classes as parsed in {@link #getArgsClasses()} </li>
 * </ul>.
 */
public enum ChatClientMethodId implements EMESRCallbackMethodId {

    /**
     * {@link ChatManager#RECEIVE_CONNECT_RESPONSE}
     */
    RECEIVE_CONNECT_RESPONSE(ChatConstants.RECEIVE_CONNECT_RESPONSE_NAME,
            ChatConstants.CHAT_HUB_NAME, new Type[] {ReceiveConnectionResponse.class,}),

    /**
     * {@link ChatManager#RECEIVE_CHAT_MESSAGES}
     */
    RECEIVE_CHAT_MESSAGES(ChatConstants.RECEIVE_CHAT_MESSAGES_NAME, ChatConstants.CHAT_HUB_NAME,
            new Type[] {new TypeToken<List<ChatMessageEntity>>() {
            }.getType(),}),


    /**
     * {@link ChatManager#UPDATE_MESSAGES_STATUS}
     */
    UPDATE_MESSAGES_STATUS(ChatConstants.UPDATE_MESSAGES_STATUS_NAME, ChatConstants.CHAT_HUB_NAME,
            new Type[] {new TypeToken<List<ChatMessageStatus>>() {
            }.getType(),}),

    /**
     * {@link ChatManager#UPDATE_PRESENCE_STATUS}
     */
    UPDATE_PRESENCE_STATUS(ChatConstants.UPDATE_PRESENCE_STATUS_NAME, ChatConstants.CHAT_HUB_NAME,
            new Type[] {ChatPresenceStatus.class,}),

    /**
     * Called when the server notify the client that a peer Started Typing a new message.
     *
     */
    PEER_STARTED_TYPING(ChatConstants.PEER_STARTED_TYPING_NAME, ChatConstants.CHAT_HUB_NAME,
            new Type[] {String.class,}),

    /**
     * Called when the server notify the client that a peer stopped typing.
     *
     */
    PEER_STOPPED_TYPING(ChatConstants.PEER_STOPPED_TYPING_NAME, ChatConstants.CHAT_HUB_NAME,
            new Type[] {String.class,});

    /**
     * This must match, letter for letter, the callback name the server invokes on the hub. If it
     * differs, the callback is never matched.
     */
    private String mMethodName;
    private String mHubName;
    /**
     * Holds one Type per callback argument, in the server's argument order. Generic lists use
     * TypeToken because List.class would lose the element type, and Gson would then build maps
     * instead of ChatMessageEntity or ChatMessageStatus objects.
     */
    private Type[] mArgumentClasses;

    ChatClientMethodId(String name, String hudName, Type[] argsClasses) {
        mMethodName = name;
        mHubName = hudName;
        mArgumentClasses = argsClasses;
    }

    @Override
    public String getMethodName() {
        return mMethodName;
    }

    @Override
    public int getMethodValue() {
        return 0;
    }

    /**
     * The method can be used to retrieve the hub name for the proxy.
     *
     * @return The hub name that the proxy will be registered to the Sever with.
     */
    @Override
    public String getHubName() {
        return mHubName;
    }

    /**
     * get the call back arguments classes.
     *
     * @return the types of the call back arguments
     */
    @Override
    public Type[] getArgsClasses() {
        // Returns the enum's own array, not a copy, so writing into it changes the types for every
        // later caller.
        return mArgumentClasses;
    }

}

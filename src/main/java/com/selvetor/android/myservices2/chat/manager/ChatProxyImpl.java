/*
 * Builds the concrete chat requests: each factory method wraps one ChatServerMethodId in a new
 * EMEServerRequest and attaches its arguments under ChatConstants keys, either as a string or as
 * the list object itself. It also reports to the SignalR base proxy the full set of server methods
 * and of callbacks (ChatClientMethodId), and supplies a Gson with the chat serializers and
 * deserializers registered for the connection.
 */
package com.selvetor.android.myservices2.chat.manager;

import android.content.Context;

import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageStatus;
import com.selvetor.android.myservices2.chat.model.ChatSerializerDeserializer;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRRequestMethodID;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChatProxyImpl extends ChatProxyAbstract {

    public ChatProxyImpl(String version, String terminalID,
            String serviceID, Context context) {
        super(version, terminalID, serviceID, context);
    }

    /*
     * Requests the chat messages after the last received message id.
     */
    @Override
    public EMEServerRequest createGetMessagesRequest (int lastReceivedMessage) {

        // The int id is sent as its decimal string, so 42 is added as "42" under
        // last_received_message_id.
        EMEServerRequest serverRequest = new EMEServerRequest(ChatServerMethodId.GET_CHAT_MESSAGES);
        // set parameters
        serverRequest.addParameter(ChatConstants.LAST_RECEIVED_MESSAGE_ID,
                String.valueOf(lastReceivedMessage));

        return serverRequest;
    }

    @Override
    public EMEServerRequest createSendMessagesRequest (ArrayList<ChatMessageEntity> message) {

        // Unlike the id-list builders, this one adds the list object itself as the parameter value
        // instead of joining it into a string.
        EMEServerRequest serverRequest = new EMEServerRequest(ChatServerMethodId.SEND_CHAT_MESSAGES);
        // set parameters
        serverRequest.addParameter(ChatConstants.CHAT_MESSAGES, message);
        return serverRequest;

    }

    @Override
    public EMEServerRequest createUpdateMessagesStatusRequest (
            ArrayList<ChatMessageStatus> messageStatuses) {

        // Statuses go under the messages_acknowledges key, not under any of the status keys.
        EMEServerRequest serverRequest = new EMEServerRequest(
                ChatServerMethodId.UPDATE_MESSAGES_STATUS);
        // set parameters
        serverRequest.addParameter(ChatConstants.MESSAGES_ACKNOWLEDGES, messageStatuses);
        return serverRequest;

    }

    @Override
    public EMEServerRequest createGetMessagesStatusRequest (
            ArrayList<Integer> incompleteMessageStatuses) {

        // Guava's Joiner throws NullPointerException for a null list or a null element, and an
        // empty list gives an empty string; for example [3, 8, 15] becomes "3,8,15".
        String crnCommaSeperated = Joiner.on(",").join(incompleteMessageStatuses);

        EMEServerRequest serverRequest = new EMEServerRequest(
                ChatServerMethodId.GET_MESSAGES_STATUS);
        // set parameters
        serverRequest.addParameter(ChatConstants.INCOMPLETE_STATUS_MESSAGES_IDS, crnCommaSeperated);
        return serverRequest;

    }

    @Override
    public EMEServerRequest createGetPresenceStatusRequest (List<Integer> ids) {

        // Same join as above: [7, 9] becomes "7,9" under the "ids" key.
        String idsCommaSeperated = Joiner.on(",").join(ids);

        EMEServerRequest serverRequest = new EMEServerRequest(
                ChatServerMethodId.GET_PRESENCE_STATUS);
        // set parameters
        serverRequest.addParameter(ChatConstants.IDS, idsCommaSeperated);
        return serverRequest;

    }

    @Override
    public EMEServerRequest createSetCurrentPeerRequest (String destinationPeerId) {

        // This and the two typing builders all use the peer_id key; only the server method id
        // differs.
        EMEServerRequest serverRequest = new EMEServerRequest(ChatServerMethodId.SET_CURRENT_PEER);
        // set parameters
        serverRequest.addParameter(ChatConstants.PEER_ID, destinationPeerId);

        return serverRequest;
    }

    @Override
    public EMEServerRequest createStartedTypingRequest (String destinationPeerId) {

        EMEServerRequest serverRequest = new EMEServerRequest(ChatServerMethodId.STARTED_TYPING);
        // set parameters
        serverRequest.addParameter(ChatConstants.PEER_ID, destinationPeerId);

        return serverRequest;
    }

    @Override
    public EMEServerRequest createStopedTypingRequest (String destinationPeerId) {

        EMEServerRequest serverRequest = new EMEServerRequest(ChatServerMethodId.STOPPED_TYPING);
        // set parameters
        serverRequest.addParameter(ChatConstants.PEER_ID, destinationPeerId);

        return serverRequest;
    }

    /**
     * @see com.selvetor.android.myservices2.core.manager.controller.MyServices2SRProxy#getServerMethods()
     */
    @Override
    protected EMESRRequestMethodID[] getServerMethods() {
        // Returns every ChatServerMethodId constant, so one added to that enum is included without
        // changes here.
        return ChatServerMethodId.values();
    }

    /**
     * @see com.selvetor.android.myservices2.core.manager.controller.MyServices2SRProxy#getCallbackMethods()
     */
    @Override
    protected EMESRCallbackMethodId[] getCallbackMethods() {
        // Each constant carries its method name, hub name and argument Types, including generic
        // List types built with TypeToken.
        return ChatClientMethodId.values();
    }

    @Override
    protected Gson createConnectionGson() {
        // A new Gson is built on each call; the chat adapters must be registered before create(),
        // since the created Gson does not see later changes to the builder.
        GsonBuilder gsonBuilder = new GsonBuilder();
        ChatSerializerDeserializer.regiserSerializersDeserializers(gsonBuilder);
        return gsonBuilder.create();
    }

}

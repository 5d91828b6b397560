/*
 * Declares the request builders a chat SignalR proxy must supply, one per client-to-server chat
 * action, each returning an EMEServerRequest built from its arguments; ChatProxyImpl provides the
 * concrete versions.
 */
package com.selvetor.android.myservices2.chat.manager;

import android.content.Context;

import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageStatus;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2SRProxy;
import com.selvetor.android.serverproxy.EMEServerRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatProxyAbstract extends MyServices2SRProxy {

    public ChatProxyAbstract(String version, String terminalID,
            String serviceID, Context context) {
        super(version, terminalID, serviceID, context);
    }

    @Override
    public void setupSRConnection() {

        super.setupSRConnection();
    }

    /**
     * The argument is the id of the last message already received; the request asks for messages
     * after it.
     */
    public abstract EMEServerRequest createGetMessagesRequest (int lastReceivedMessage);

    public abstract EMEServerRequest createSendMessagesRequest (ArrayList<ChatMessageEntity> message);

    public abstract EMEServerRequest createUpdateMessagesStatusRequest (
            ArrayList<ChatMessageStatus> messageStatuses);

    /**
     * Takes ids of messages whose status is still incomplete; ChatProxyImpl sends them as one
     * comma-separated string.
     */
    public abstract EMEServerRequest createGetMessagesStatusRequest (

            ArrayList<Integer> incompleteMessageStatuses);

    public abstract EMEServerRequest createGetPresenceStatusRequest (List<Integer> ids);

    /**
     * The peer-based builders take the destination peer id as a string, not an int like the id
     * lists.
     */
    public abstract EMEServerRequest createSetCurrentPeerRequest (String destinationPeerId);

    public abstract EMEServerRequest createStartedTypingRequest (String destinationPeerId);

    public abstract EMEServerRequest createStopedTypingRequest (String destinationPeerId);
}

/*
 * Receives a broadcast naming a stored notification message and posts a status-bar notification
 * for it. The message is looked up by the "notification_id" extra and dropped if it is missing or
 * silent. Title and body fall back to a resource string and an empty string. Chat messages target
 * the chat peer and are dropped when that group or contact no longer exists. Other messages carry
 * the message id for LoadingActivity to open. The same id is used as the PendingIntent request
 * code and is passed to UIHelper.
 */
package com.selvetor.android.myservices2.core.pushnotifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatPeerKey;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.notifications.view.LoadingActivity;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.utils.ui.UIHelper;

public class BackgroundNotificationHandleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // look up the message by the id given in the intent
        String notificationId = intent.getStringExtra("notification_id");
        NotificationsManager notificationManager = MyServices2Controller.getInstance().getNotificationsManager();
        NotificationMessage message = (NotificationMessage) notificationManager.getNotificaionMessages().getEntityById(notificationId);
        
        // return if no message is matching the given Id
        if (message == null) {
            return;
        }
        
        // return if the message is silent
        if(message.isSilent())
        	return;
        
        // extract the message title and text
        String title;
        if (message.getTitle() != null && message.getTitle().getValue() != null) {
            title = message.getTitle().getValue();
        } else {
            // Used when the message has no title or its value is null.
            title = context.getResources().getString(R.string.notification_message);
        }
        
        String desc;
        if(message.getBody() != null && message.getBody().getValue() != null) {
            desc = message.getBody().getValue();
        } else {
            desc = "";
        }
        
        Intent notificationIntent = new Intent(context, LoadingActivity.class);
        // Parsed before the chat branch, so even chat notifications need a numeric id; a
        // non-numeric or null id makes parseInt throw NumberFormatException.
        int notifyId = Integer.parseInt(notificationId);
        if (message.getType() == NotificationMessage.MessageType.CHAT_MESSAGE) {
            
            notificationIntent.putExtra("Type", 3);
            ChatMessageEntity chatMessageEntity = (ChatMessageEntity) message.getContent();
            ChatMessageDestEntity.DestType destType = chatMessageEntity.getPeerType();
            String destId;
            // For group messages the peer is the group (the destination); otherwise it is the
            // sender (the source), so a direct chat notification leads to whoever wrote it.
            if (chatMessageEntity.getDestination().getDestType() == ChatMessageDestEntity.DestType.GROUP) {
                destId = chatMessageEntity.getDestination().getDestID();
            }
            else {
                destId = chatMessageEntity.getSource().getSourceID();
            }
            
            ChatPeerKey newChatPeer = new ChatPeerKey(0);
            newChatPeer.setPeerId(destId);
            newChatPeer.setPeerType(destType);
            // Replaces the message-based id with the peer key's hash, so every chat message for
            // the same peer shares one request code and notification id.
            notifyId = newChatPeer.hashCode();
            // skip the notification if the chat peer no longer exists
            if (destType == ChatMessageDestEntity.DestType.GROUP) {
                ChatGroupsManager chatGroupsManager = MyServices2Controller.getInstance().getChatGroupsManager();
                // check if the group is deleted
                if(chatGroupsManager.getChatGroupById(destId) == null) {
                    return;
                }
            }
            else {
                ContactsManager contactsManager = MyServices2Controller.getInstance().getContactsManager();
                // check if contact is still present in the contacts list
                if(contactsManager.getContactById(destId) == null) {
                    return;
                }
            }
            notificationIntent.putExtra("peer_id", destId);
            notificationIntent.putExtra("peer_type", destType);
        }
        else {
            // open the notification message
            notificationIntent.putExtra("Type", 0);
            notificationIntent.putExtra("save-on-exit", true);
            notificationIntent.putExtra("notification-message-id",notificationId);
        }
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code and
        // matching intent take the new extras, so a repeated chat peer gets the latest peer data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // add the notification to the notification bar
        UIHelper.addNotificationToStatusBar(context, title, desc, pendingIntent, null, notifyId, R.drawable.icon);
    }
}

/*
 * Hosts one chat conversation, either with a single contact (SUBSCRIPTION) or a group, and keeps
 * its header in sync with the peer's name, typing state and presence. The peer id and type come
 * from the launching intent; loadPeerInfo resolves them to a contact or group, and
 * updateChatFragment passes them to the ChatScreenFragment that shows the messages. Presence
 * arrives three ways: the setCurrentPeer response in onResume, pushed SignalR callbacks, and a
 * delayed presence poll. Each path ends in setHeaderNames. Server request callbacks refresh the
 * fragment, show or dismiss the loading dialog, or report sync failures. Two managed dialogs,
 * keyed by the int constants, offer adding an unknown contact and unblocking a blocked one.
 */
package com.selvetor.android.myservices2.chat.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatAttachmentMethodIds;
import com.selvetor.android.myservices2.chat.manager.ChatClientMethodId;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.manager.ChatServerMethodId;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus.StatusType;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.chat.model.sr.response.GetPresenceStatusesResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.SetCurrentPeerPresenceStatusResponse;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.MessageStatus;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage.MessageType;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONException;

/**
 * Listens for SignalR callbacks (typing, presence, connection state) through EMESRListener, and
 * for server request progress through the base activity's requestWillStart and requestCompleted
 * hooks.
 */
public class ChatScreenActivity extends MyServices2BaseActivity implements EMESRListener {
    
    /**
     * The same key is used for the launching intent's extra and for the fragment's argument
     * bundle, so both sides read the peer id under one name.
     */
    public static final String CHAT_PEER_ID = "peer_id";
    /**
     * Holds a serialized ChatMessageDestEntity.DestType; SUBSCRIPTION selects a one-to-one chat
     * and any other value is treated as a group.
     */
    public static final String CHAT_PEER_TYPE = "peer_type";
    public static final String REQUEST_CODE = "requestCode";
    public static final int ADD_CONTACT = 0;
    /**
     * Managed dialog id handled in onCreateDialog and onPrepareDialog; it offers adding the
     * contact returned by the fragment's getAddedContactId.
     */
    public static final int CONTACT_OPTIONS_DIALOG = 1;
    /**
     * Managed dialog id for the unblock prompt; mCurrentBlockedContact must be set before
     * showDialog is called with it, because both onPrepareDialog and the OK handler read that
     * field.
     */
    public static final int CANNOT_SEND_TO_BLOCKED_USER = 5;
    public static final int CONFIRM_FORWARD_MSG = 6;
    
    /**
     * Both fields are reloaded from the current intent in loadPeerInfo, so they change when
     * onNewIntent switches the conversation.
     */
    private String mPeerId;
    private ChatMessageDestEntity.DestType mPeerType;
    /**
     * Set only for SUBSCRIPTION peers; setHeaderNames reads its display name or msisdn without a
     * null check.
     */
    private MyServicesContact mCurrentContact;
    /**
     * Set only for group peers, or through setCurrentGroup; onResume reads its removed flags to
     * choose the status tip.
     */
    private ChatGroup mCurrentGroup;
    
    /* contact options dialog */
    private TextView dialogTitleTextView;
    private TextView addToContactTextView;
    
    /* message contact blocked dialog */
    private TextView blockDialogTitleTextView;
    private TextView blockDialogMsgTextView;
    private Button blockDialogOkButton;
    private Button blockDialogCancelButton;
    /**
     * Read by onPrepareDialog for the dialog title and flipped to unblocked by the OK button. Only
     * code outside this class can assign it.
     */
    public MyServicesContact mCurrentBlockedContact;
    private ChatManager mChatManager;
    /**
     * Together with mOnlineStatusExpiresIn, written only in handleSetCurrentPeerResponse, so no
     * expiry poll is ever scheduled before that response arrives.
     */
    private boolean mOnlineStatusExpires;
    /**
     * Delay in seconds before the presence poll; setupPeerPresenceStatusExpiry multiplies it by
     * 1000, so 30 becomes a 30000 ms timer delay.
     */
    private int mOnlineStatusExpiresIn;
    /**
     * Takes priority over presence in the subtitle; cleared on stop-typing, offline presence,
     * disconnection and peer switch.
     */
    private boolean mIsPeerTyping;
    private ChatPresenceStatus mPeerPresenceStatus;
    /**
     * Replaced on each call to setupPeerPresenceStatusExpiry because a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    private Timer mPeerStatusTimer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are cleared before super.onCreate, because MyServices2BaseActivity.onCreate
        // reads them while it sets up the header and footer buttons.
        mIsShownRefresh = false;
        mIsShownSearch = false;
        // The chat manager is fetched after super.onCreate and before any listener registration or
        // presence request uses it.
        super.onCreate(savedInstanceState);
        mChatManager = MyServices2Controller.getInstance().getChatManager();
        
        this.mFragmentView = new ChatScreenFragment();
        // Peer info must be loaded before updateChatFragment, which copies mPeerId and mPeerType
        // into the fragment arguments before the fragment is attached.
        loadPeerInfo();
        updateChatFragment();
        addFragmentToView();
        
        // The subtitle is set up as an endlessly scrolling single-line marquee (repeat limit -1).
        // TextView only animates a marquee while it is selected, hence setSelected(true).
        mSubtitle.setEnabled(true);
        mSubtitle.setHorizontallyScrolling(true);
        mSubtitle.setFreezesText(true);
        mSubtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mSubtitle.setSelected(true);
        mSubtitle.setSingleLine(true);
        mSubtitle.setMarqueeRepeatLimit(-1);
        mSubtitle.setHorizontalFadingEdgeEnabled(true);
        mSubtitle.setFocusable(true);
        mSubtitle.setFocusableInTouchMode(true);
        
        // All three registrations are undone by the single unregisterListener call in onDestroy.
        // Only SUBSCRIPTION chats act on these callbacks, in handleReceivedCallback.
        mChatManager.registerListener(ChatClientMethodId.PEER_STARTED_TYPING, this);
        mChatManager.registerListener(ChatClientMethodId.PEER_STOPPED_TYPING, this);
        mChatManager.registerListener(ChatClientMethodId.UPDATE_PRESENCE_STATUS, this);
     
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from every callback id it registered in onCreate, so the chat
        // manager stops calling back into a destroyed screen.
        mChatManager.unregisterListener(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Closes any dialog tied to the previous conversation before switching. removeDialog
        // discards the cached unblock dialog so it is rebuilt next time. Any exception here is
        // ignored so that the switch still happens.
        try {
            if (((ChatScreenFragment) mFragmentView).getDialog().isShowing()) {
                ((ChatScreenFragment) mFragmentView).getDialog().dismiss();
            }
            removeDialog(CANNOT_SEND_TO_BLOCKED_USER);
        } catch (Exception e) {
        }
        // setIntent must come before loadPeerInfo, which reads getIntent() for the new peer id and
        // type.
        setIntent(intent);
        loadPeerInfo();
        // Typing and presence belong to the previous peer, so both are reset and the header shows
        // no stale subtitle until new presence data arrives.
        mIsPeerTyping = false;
        mPeerPresenceStatus = null;
        updateChatFragment();
    }
    
    /**
     * Creates the argument bundle once and then overwrites the same two keys on each call. The
     * fragment reloads its conversation from these arguments when notified.
     */
    private void updateChatFragment() {
        
        if (mFragmentView.getArguments() == null) {
            Bundle bundle = new Bundle();
            mFragmentView.setArguments(bundle);
        }
        mFragmentView.getArguments().putString(CHAT_PEER_ID, mPeerId);
        mFragmentView.getArguments().putSerializable(CHAT_PEER_TYPE, mPeerType);
        ((ChatScreenFragment) mFragmentView).notifiyConversationChanged();
    }
    
    @Override
    public void showLoadingTip() {
        // Uses the base activity's managed loading dialog; dismissLoadingTip must pair with it
        // because dismissDialog expects the dialog to have been shown.
        showDialog(LOADING_DIALOIG);
    }
    
    @Override
    public void dismissLoadingTip() {
        dismissDialog(LOADING_DIALOIG);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed on every resume, since names or group membership may have
        // changed while the screen was in the background.
        setHeaderNames();
        // Removed group outranks removed membership; when neither applies, the error text is
        // cleared and the tip hidden.
        if (mCurrentGroup != null && mCurrentGroup.isRemoved()) {
            mErrorMessage = getString(R.string.this_group_has_been_removed);
            mMessageTipView.setStatus(mErrorMessage, "");
        } else if (mCurrentGroup != null && mCurrentGroup.isRemovedMember()) {
            mErrorMessage = getString(R.string.not_member_message);
            mMessageTipView.setStatus(mErrorMessage, "");
        } else {
            mErrorMessage = "";
            mMessageTipView.dismiss();
        }
        
        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            // For one-to-one chats the server is told which peer is open. Its SET_CURRENT_PEER
            // reply reaches requestCompleted and then handleSetCurrentPeerResponse, which seeds
            // presence and the expiry timer.
            this.mChatManager.setCurrentPeer(mPeerId, this);
        }
    }
    
    @Override
    public void requestWillStart(EMERequestMethodID methodID) {
        
        // A download start refreshes the fragment's view; the same method id refreshes it again on
        // completion with a toast.
        if (methodID == ChatAttachmentMethodIds.DOWNLOAD_ATTACHMENT) {
            if (mFragmentView != null) {
                ((ChatScreenFragment) mFragmentView).updateView();
            }
        }
        // Contact sync and block-status changes show the loading dialog here; requestCompleted
        // dismisses it for both ids, on success or failure.
        if (methodID == MyServices2MethodIds.SYNCHRONIZE_CONTACTS) {
            showDialog(LOADING_DIALOIG);
        }
        if (methodID == MyServices2MethodIds.CHANGE_FRIEND_BLOCK_STATUS) {
            showDialog(LOADING_DIALOIG);
        }
    }
    
    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
        
        // Successful responses are dispatched by method id; on failure only a failed download is
        // reported here, and the sync/block failure is handled below.
        if (errorInfo == null) {
            if (methodID == ChatServerMethodId.SEND_CHAT_MESSAGES) {
                ((ChatScreenFragment) ChatScreenActivity.this.mFragmentView).updateView();
            }
            else if (methodID == ChatServerMethodId.SET_CURRENT_PEER) {
                // The response is cast according to the method id, so each id must always deliver
                // the matching response type.
                handleSetCurrentPeerResponse((SetCurrentPeerPresenceStatusResponse) response);
            }
            else if (methodID == ChatServerMethodId.GET_PRESENCE_STATUS) {
                handleGetPresenceStatusResponse((GetPresenceStatusesResponse) response);
            }
            else if (methodID == MyServices2MethodIds.GET_USERS) {
                ((ChatScreenFragment) mFragmentView).updateUnknownUsersList();
            } else if (methodID == ChatAttachmentMethodIds.DOWNLOAD_ATTACHMENT) {
                
                ((ChatScreenFragment) mFragmentView).updateView();
                Toast.makeText(this, R.string.attachment_downloaded_message, Toast.LENGTH_LONG).show();
            }
        } else {
            if (methodID == ChatAttachmentMethodIds.DOWNLOAD_ATTACHMENT) {
                
                Toast.makeText(this, R.string.attachment_fail_to_download, Toast.LENGTH_LONG).show();
            }
        }
        
        // The loading dialog shown in requestWillStart is dismissed here whether or not the
        // request succeeded. On failure, tapping the tip opens the loading error dialog.
        if (methodID == MyServices2MethodIds.SYNCHRONIZE_CONTACTS
                 || methodID == MyServices2MethodIds.CHANGE_FRIEND_BLOCK_STATUS) {
            // This dismissal pairs with the showDialog calls in requestWillStart for the same two
            // method ids.
            dismissDialog(LOADING_DIALOIG);
            if (errorInfo != null) {
                // Stored on the base activity so the loading error dialog opened from the tip can
                // show the error details.
                mErrorInfo = errorInfo;
                if (mMessageTipView != null) {
                    mMessageTipView.setStatus(getString(R.string.failed_to_sync_your_contacts), "");
                    mMessageTipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(LOADING_ERROR_DIALG);
                        }
                    });
                }
            }
            
        }
        
    }
    
    /**
     * Takes the first entry whose subscription id equals the open peer and ignores the rest; a
     * response without the peer leaves presence, timer and header unchanged.
     */
    private void handleGetPresenceStatusResponse(GetPresenceStatusesResponse presenceStatuses) {
        for (ChatPresenceStatus presenceStatus : presenceStatuses.getPresenceStatusList()) {
            if (presenceStatus.getSubscriptionID().equals(mPeerId)) {
                mPeerPresenceStatus = presenceStatus;
                // Reschedules the expiry poll from the new status, which forms a loop: ONLINE plus
                // expiry causes a delayed poll, whose response arrives back here.
                setupPeerPresenceStatusExpiry();
                setHeaderNames();
                break;
            }
        }
    }
    
    /**
     * A null subscription id means the reply carries no peer presence, and nothing changes.
     * Otherwise the existing status object is reused, or created the first time.
     */
    private void handleSetCurrentPeerResponse(SetCurrentPeerPresenceStatusResponse currentPeerPresenceStatusResponse) {
        if (currentPeerPresenceStatusResponse.getSubscriptionId() != null) {
            if (mPeerPresenceStatus == null) {
                mPeerPresenceStatus = new ChatPresenceStatus();
            }
            
            mPeerPresenceStatus.setSubscriptionID(currentPeerPresenceStatusResponse.getSubscriptionId());
            mPeerPresenceStatus.setLastSeenInMin(currentPeerPresenceStatusResponse.getLastSeenInMins());
            mPeerPresenceStatus.setStatus(currentPeerPresenceStatusResponse.getStatus());
            // The only place the expiry flag and delay are written; every later call to
            // setupPeerPresenceStatusExpiry uses these values.
            mOnlineStatusExpires = currentPeerPresenceStatusResponse.isOnlineStatusExpires();
            mOnlineStatusExpiresIn = currentPeerPresenceStatusResponse.getOnlineStatusExpiresIn();
            
            setupPeerPresenceStatusExpiry();
            
            setHeaderNames();
        }
    }
    
    @Override
    protected void setHeaderNames() {
        // Both views are made visible first; the SUBSCRIPTION branch hides the subtitle again only
        // when there is neither typing nor presence to show.
        mTitle.setVisibility(View.VISIBLE);
        mSubtitle.setVisibility(View.VISIBLE);
        
        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            
            // Text is replaced only when it differs, so repeated refreshes from callbacks leave an
            // unchanged header untouched. Unknown contacts show their msisdn instead of a display
            // name.
            if (!mTitle.getText().equals(mCurrentContact.getDisplayName())) {
                
                if (!mCurrentContact.isUnKnown()) {
                    mTitle.setText(mCurrentContact.getDisplayName());
                } else {
                    mTitle.setText(mCurrentContact.getMsisdn());
                }
            }
            
            // Subtitle priority: typing text first, then presence, otherwise hidden. Presence
            // reads "online" for any status except OFFLINE, which shows the last-seen string.
            if (mIsPeerTyping) {
                mSubtitle.setText(R.string.typing);
            } else if (mPeerPresenceStatus != null) {
                String lastSeenString = getString(R.string.online);
                if (mPeerPresenceStatus.getStatus() == StatusType.OFFLINE) {
                    lastSeenString = mPeerPresenceStatus.getLastSeenString(this);
                }
                if (!mSubtitle.getText().equals(lastSeenString)) {
                    mSubtitle.setText(lastSeenString);
                }
            } else {
                mSubtitle.setVisibility(View.GONE);
            }
            
        } else if (mPeerType == ChatMessageDestEntity.DestType.GROUP) {
            // Group title is the group name and the subtitle lists member display names;
            // getGroupMembersNames is built once for the check and again for setText.
            if (!mTitle.getText().equals(mCurrentGroup.getName())) {
                mTitle.setText(mCurrentGroup.getName());
            }
            if (!mSubtitle.getText().equals(getGroupMembersNames())) {
                mSubtitle.setText(getGroupMembersNames());
            }
        }
    }
    
    /**
     * Joins member display names with ", ". For members Ann and Bob the builder holds "Ann, Bob, "
     * and the trailing two characters are cut, giving "Ann, Bob"; with no members the result is
     * "".
     */
    private String getGroupMembersNames() {
        StringBuilder builder = new StringBuilder();
        for (BaseEntity baseEntity : mCurrentGroup.getMembers().getEntities()) {
            MyServicesContact contact = (MyServicesContact) baseEntity;
            builder.append(contact.getDisplayName());
            builder.append(", ");
        }
        if (builder.length() > 0) {
            // drop the trailing ", " separator
            builder.delete(builder.length() - 2, builder.length());
        }
        return builder.toString();
    }
    
    @Override
    protected void handleNotificationReceived(Intent intent) {
        // The intent carries only the notification id; the message itself is looked up in the
        // notifications manager's stored messages, and an unknown id is ignored.
        String notificationId = intent.getStringExtra("notification_id");
        NotificationsManager notificationManager = 
                MyServices2Controller.getInstance().getNotificationsManager();
        NotificationMessage message =
                (NotificationMessage) notificationManager.getNotificaionMessages().
                        getEntityById(notificationId);
        
        if (message != null) {
            if (message.getType() == MessageType.CHAT_MESSAGE) {
                /*
                 * Chat message received
                 * If peer is open now -> update Chat window
                 * if not display notification
                 */
                ChatMessageEntity chatMessage = (ChatMessageEntity) message.getContent();
                if (chatMessage != null) {
                    // The conversation key for a group message is the group id in its destination;
                    // for a direct message it is the sender's source id, since the destination is
                    // the current user.
                    String messagePeerId;
                    if (chatMessage.getDestination().getDestType()
                            == ChatMessageDestEntity.DestType.GROUP) {
                        messagePeerId = chatMessage.getDestination().getDestID();
                    } else {
                        messagePeerId = chatMessage.getSource().getSourceID();
                    }
                    ChatMessageDestEntity destination =  chatMessage.getDestination();
                    // The destination type is compared as well as the id, so a contact and a group
                    // sharing an id string are not confused.
                    if (mFragmentView != null
                            && messagePeerId.equals(mPeerId)
                            && mPeerType == destination.getDestType()) {
                        
                        // Mark the message as read and report the statuses
                        message.setMessageStatus(new MessageStatus(notificationId,
                                MessageStatus.MessageStatusEnum.READ, new Date()));
                        
                        try {
                            // Sends the status array of all stored notification messages,
                            // including the READ status just set; a JSON error is only logged and
                            // the counter still updates.
                            notificationManager.updateMessagesStatuses(
                                    notificationManager.getNotificaionMessages()
                                    .getMessageStatusesArray(), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        updateNotificationCounter();
                        
                    } else {
                        // A message for another conversation goes to the chat manager and then to
                        // the base activity's default notification handling.
                        mChatManager.handlePushedMessage(chatMessage);
                        super.handleNotificationReceived(intent);
                    }
                }
            } else {
                // Non-chat notifications are always left to the base activity.
                super.handleNotificationReceived(intent);
            }
        }
        
    }
    
    private void loadPeerInfo() {
        // Both values come from the current intent. A missing or non-SUBSCRIPTION type falls into
        // the group branch and loads a group by mPeerId.
        mPeerId = getIntent().getStringExtra(CHAT_PEER_ID);
        mPeerType = (ChatMessageDestEntity.DestType) getIntent().getSerializableExtra(CHAT_PEER_TYPE);
        
        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            ContactsManager contactsManager = MyServices2Controller.getInstance().getContactsManager();
            
            mCurrentContact = contactsManager.getContactById(mPeerId);
            // Records an analytics event for a user chat or a group chat when a tracker exists.
            if (mTracker != null) {
                mTracker.trackEvent(getResources().getString(R.string.ga_chat),
                        getResources().getString(R.string.ga_user_chat));
            }
        } else {
            ChatGroupsManager chatGroupsManager = MyServices2Controller.getInstance()
                    .getChatGroupsManager();
            
            mCurrentGroup = chatGroupsManager.getChatGroupById(mPeerId);
            if (mTracker != null) {
                mTracker.trackEvent(getResources().getString(R.string.ga_chat),
                        getResources().getString(R.string.ga_group_chat));
            }
        }
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // While the fragment is attached, requests are started through it so that it can receive
        // the result; otherwise the activity starts them itself.
        if (mFragmentView != null && mFragmentView.isAdded()) {
            mFragmentView.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once per id and reused, so titles that depend on the current
        // contact are refreshed here each time before showing.
        switch (id) {
            case CONTACT_OPTIONS_DIALOG:
                dialogTitleTextView.setText(((ChatScreenFragment) mFragmentView)
                        .getAddedContactName());
                break;
            case CANNOT_SEND_TO_BLOCKED_USER:
                blockDialogTitleTextView.setText(
                        mCurrentBlockedContact.getDisplayName());
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null only if the base class returns null for an id not handled here.
        Dialog dialog = null;
        
        switch (id) {
            case CONTACT_OPTIONS_DIALOG:
                // Unknown-contact dialog: cancellable, titled with the fragment's added contact
                // name, with one action that adds that contact.
                final Dialog contactOptions = new Dialog(this);
                contactOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
                contactOptions.setContentView(R.layout.contact_options_dialog);
                contactOptions.setCancelable(true);
                contactOptions.setCanceledOnTouchOutside(true);
                
                dialogTitleTextView = (TextView) contactOptions.findViewById(R.id.contact_title);
                dialogTitleTextView.setText(((ChatScreenFragment) mFragmentView)
                        .getAddedContactName());
                
                addToContactTextView = (TextView) contactOptions
                        .findViewById(R.id.add_contact_text_view);
                
                addToContactTextView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        contactOptions.dismiss();
                        // In a group chat the contact is added in the context of mCurrentGroup; in
                        // a direct chat it is added on its own. Both report back to this activity.
                        if (mPeerType == ChatMessageDestEntity.DestType.GROUP) {
                            mChatManager.addGroupContact(((ChatScreenFragment) mFragmentView)
                                    .getAddedContactId(), mCurrentGroup, ChatScreenActivity.this);
                        } else {
                            mChatManager.addContact(((ChatScreenFragment) mFragmentView)
                                    .getAddedContactId(), ChatScreenActivity.this);
                        }
                    }
                });
                
                // Both dialogs take their window background and text styling from the default
                // alert dialog theme.
                StyleTheme dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
                
                Drawable drawable = mThemeManager
                        .getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
                contactOptions.getWindow().setBackgroundDrawable(drawable);
                mThemeManager.setAlertViewHeaderTheme(addToContactTextView, addToContactTextView);
                mThemeManager.setAlertViewHeaderTheme(dialogTitleTextView, dialogTitleTextView);
                dialog = contactOptions;
                break;
            
            case CANNOT_SEND_TO_BLOCKED_USER:
                // Unblock prompt: OK unblocks the peer, Cancel only closes it.
                final Dialog blockedContact = new Dialog(this);
                blockedContact.requestWindowFeature(Window.FEATURE_NO_TITLE);
                blockedContact.setContentView(R.layout.send_to_blocked_contact_dialog);
                blockedContact.setCancelable(true);
                blockedContact.setCanceledOnTouchOutside(true);
                
                blockDialogTitleTextView = (TextView) blockedContact
                        .findViewById(R.id.chat_dialog_title);
                
                blockDialogMsgTextView = (TextView) blockedContact.findViewById(R.id.msg_text_view);
                blockDialogMsgTextView.setText(
                        getResources().getString(R.string.cannot_send_to_blocked_contact));
                
                blockDialogCancelButton = (Button) blockedContact.findViewById(R.id.cancel_btn);
                blockDialogOkButton = (Button) blockedContact.findViewById(R.id.ok_btn);
                
                blockDialogOkButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        blockedContact.dismiss();
                        // The contact is marked unblocked locally before the server call, and the
                        // change is sent for mPeerId. The request shows the loading dialog through
                        // requestWillStart.
                        mCurrentBlockedContact.setBlocked(false);
                        
                        ContactsManager contactsManager = MyServices2Controller.getInstance()
                                .getContactsManager();
                        contactsManager.changeBlockStatus(
                                ChatScreenActivity.this, mPeerId, false);
                    }
                });
                
                blockDialogCancelButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        blockedContact.dismiss();
                    }
                });
                
                // Reuses the theme and drawable variables declared in the first case, since switch
                // cases share one scope.
                dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
                
                drawable = mThemeManager
                        .getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
                blockedContact.getWindow().setBackgroundDrawable(drawable);
                mThemeManager.setAlertViewHeaderTheme(blockDialogMsgTextView,
                        blockDialogMsgTextView);
                
                mThemeManager.setAlertViewHeaderTheme(blockDialogTitleTextView,
                        blockDialogTitleTextView);
                mThemeManager.setAlertViewButtonStyle(blockDialogOkButton);
                mThemeManager.setAlertViewButtonStyle(blockDialogCancelButton);
                dialog = blockedContact;
                break;
            
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Worked values for the check below: a request code of 0 or 65536 leaves remainder 0 and
        // triggers a resync; 65537 leaves 1 and does not. The resync reads the phone contacts and
        // reports through requestCompleted as SYNCHRONIZE_CONTACTS.
        super.onActivityResult(requestCode, resultCode, data);
        // Resynchronize contacts when the lower 16 bits of the request code are zero
        if (requestCode % (int) Math.pow(2, 16) == 0) {
            ContactsManager contactsManager = MyServices2Controller.getInstance()
                    .getContactsManager();
            contactsManager.synchronizeContacts(contactsManager.readPhoneContacts(this), this);
        }
    }
    
    public ChatGroup getCurrentGroup() {
        return mCurrentGroup;
    }
    
    /**
     * Replaces the group used by the header, by onResume's removed checks and by the add-contact
     * action; mPeerId is not changed with it.
     */
    public void setCurrentGroup(ChatGroup mCurrentGroup) {
        this.mCurrentGroup = mCurrentGroup;
    }
    
    @Override
    public void handleReceivedCallback(EMESRCallbackMethodId methodID, Object[] data) {
        // Callbacks are ignored entirely in group chats. Typing events count only when data[0]
        // equals the open peer's id.
        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            if (methodID == ChatClientMethodId.PEER_STARTED_TYPING && mPeerId != null && mPeerId.equals(data[0])) {
                mIsPeerTyping = true;
            }
            else if (methodID == ChatClientMethodId.PEER_STOPPED_TYPING && mPeerId != null && mPeerId.equals(data[0])) {
                mIsPeerTyping = false;
            }
            else if (methodID == ChatClientMethodId.UPDATE_PRESENCE_STATUS) {
                // The presence object is taken as pushed. An OFFLINE status also clears typing,
                // and the expiry timer is rescheduled from it.
                mPeerPresenceStatus = (ChatPresenceStatus) data[0];
                mIsPeerTyping = (mPeerPresenceStatus.getStatus() == StatusType.OFFLINE ? false : mIsPeerTyping);
                setupPeerPresenceStatusExpiry();
            }
            
            setHeaderNames();
        }
    }
    
    @Override
    public void handleConnectionStateChanged(ConnectionState newState) {
        // After a disconnect, no typing or online state can be trusted, so the peer is shown
        // offline. The expiry call then cancels any pending poll without scheduling a new one.
        if (newState == ConnectionState.Disconnected) {
            mIsPeerTyping = false;
            if (mPeerPresenceStatus != null) {
                mPeerPresenceStatus.setStatus(StatusType.OFFLINE);
            }
            setupPeerPresenceStatusExpiry();
            setHeaderNames();
        }
    }
    
    /**
     * Always cancels the pending poll first. A new one is scheduled only for a one-to-one peer
     * whose status is ONLINE while expiry is enabled.
     */
    private void setupPeerPresenceStatusExpiry() {
        if (mPeerStatusTimer != null) {
            mPeerStatusTimer.cancel();
        }
        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION
                && mOnlineStatusExpires && mPeerPresenceStatus != null
                && mPeerPresenceStatus.getStatus() == StatusType.ONLINE) {
            mPeerStatusTimer = new Timer();
            mPeerStatusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread and asks the server for the open
                    // peer's presence, with mPeerId parsed as an integer. The reply goes through
                    // requestCompleted to handleGetPresenceStatusResponse.
                    List<Integer> peerList = new ArrayList<Integer>();
                    peerList.add(Integer.valueOf(mPeerId));
                    mChatManager.getPresenceStatus(peerList, ChatScreenActivity.this);
                }
            }, mOnlineStatusExpiresIn * 1000);
        }
        
    }
    
    @Override
    protected boolean shouldAddSideMenu() {
        // This screen is shown without the base activity's side menu.
        return false;
    }
    
}

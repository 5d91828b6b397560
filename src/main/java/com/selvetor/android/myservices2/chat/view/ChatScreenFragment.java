/*
 * Shows one chat conversation, either one-to-one or with a group. Messages appear in an expandable
 * list grouped by calendar day, and a footer holds the text box, the send button and the options
 * button. onStart loads the conversation on a background thread through the chat manager, and
 * resetScreenData then files any entities not yet shown into day groups for the inner adapter.
 * Server callbacks, pushed messages, sends and attachments all go back through resetScreenData.
 * The same day-group lists are cleared by loadConversationInfo and filled by groupChatMessages,
 * and both do this under the fragment's monitor. Text-watcher callbacks and a timer report when
 * the user starts and stops typing.
 */
package com.selvetor.android.myservices2.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.actions.AddContactAction;
import com.selvetor.android.myservices2.chat.actions.BlockAction;
import com.selvetor.android.myservices2.chat.actions.UnblockAction;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentListener;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentManager;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;
import com.selvetor.android.myservices2.chat.attachments.models.view.OnActivityResultObserver;
import com.selvetor.android.myservices2.chat.manager.ChatClientMethodId;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatConversation;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageSourceEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageStatus;
import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.myservices2.chat.model.ChatRecent;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.view.ChatGroupInfoActivity;
import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.ArabicSupportClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Parameter;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRListener;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.ui.quickaction.QuickActionItem;
import com.selvetor.android.utils.ui.quickaction.QuickActionPopup;
import com.selvetor.android.utils.utils.DateUtils;
import com.selvetor.android.utils.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.ConnectionState;

public class ChatScreenFragment extends ChatBaseFragment implements
        View.OnClickListener, QuickActionPopup.OnActionItemClickListener, AttachmentListener,
        EMESRListener, TextWatcher, View.OnLongClickListener {

    /**
     * Format for each day-group header: the full month name, the day without padding, and a
     * four-digit year.
     */
    private static final String CHAT_HEADER_DATE_FORMAT = "MMMM d, yyyy";

    /**
     * Format for the time on each message row: 12-hour clock with no leading zero, plus an AM/PM
     * marker.
     */
    private static final String CHAT_MESSAGE_DATE_FORMAT = "h:mm a";
    /**
     * Action id of the popup item that opens group info. onItemClick checks for it only when the
     * clicked item carries no tag.
     */
    private static final int ACTION_ITEM_GROUP_INFO = 4;

    private ChatMessagesAdapter mMessagesAdaptor;

    private ExpandableListView mChatListView;

    /**
     * Messages split into one list per calendar day, each in conversation order. Index i here
     * matches index i in mGroupsHeaders. When null, nothing is loaded yet, and the adapter reports
     * zero groups.
     */
    private ArrayList<ArrayList<ChatMessageEntity>> mGroupedChatMessages;

    /**
     * Headers for the day groups. Each is a date with its time of day removed, and the list always
     * grows alongside mGroupedChatMessages.
     */
    private ArrayList<Date> mGroupsHeaders;

    /**
     * Position in the current conversation's entities of the first message not yet filed into a
     * day group. groupChatMessages starts here, so each entity is grouped once. Resetting it to 0
     * forces a full rebuild.
     */
    private int mLastMessageIndex;

    private ImageView mEmotionsButton;

    private ImageButton mSendButton;

    private EditText mMessageEditText;

    private ImageView mOptionsButton;

    /**
     * Id of the chat partner or group, read by loadPeerInfo from the "peer_id" argument.
     */
    private String mPeerId;

    /**
     * Whether the peer is a single subscription or a group. Most branches in this class switch on
     * it.
     */
    private ChatMessageDestEntity.DestType mPeerType;

    /**
     * Receiver for the next onActivityResult: the action or attachment manager that last started
     * an external flow. It is cleared after one delivery and on every onResume.
     */
    private OnActivityResultObserver mOnActivityResultObserver;

    /**
     * Maps each group-member id that has no known name to a numbered placeholder name. The keys
     * are sent to the contacts manager for lookup, and updateUnknownUsersList drops the entries
     * that become known.
     */
    private HashMap<String, String> mUnknownGroupMembersNames;

    private ContactsManager mContactsManager;

    /**
     * Set by loadPeerInfo only when the peer is a group. The group-only paths read it without a
     * null check.
     */
    private ChatGroup mCurrentGroup;

    private ThemeManager mThemeManager;

    private EMEGATracker mTracker;

    /**
     * Message of the row that was last long-pressed. It is kept so that the action dialog's
     * listener can act on it after onLongClick returns.
     */
    private ChatMessageEntity mCellMessage;

    private String mAddedContactId;

    private String mAddedContactName;

    /**
     * Action list dialog built by onLongClick. Its item listener dismisses it.
     */
    public Dialog mDialog;

    private String mMySubscrioptionID;

    /**
     * Pending timer that calls stopTyping once the user has made no edits for mTypingBuffer
     * seconds. Null when nothing is pending.
     */
    private Timer mTypingBufferTimer;

    /**
     * Seconds of idle time before typing counts as stopped. It defaults to 1 and can be overridden
     * by the chat link's "stop_typing_buffer" parameter.
     */
    private int mTypingBuffer;

    /**
     * True from the startedTyping report until stopTyping runs. It lets only the first edit after
     * an idle period send a start notice.
     */
    private boolean mAmITyping;

    /**
     * True only while the send path clears the text box, so that beforeTextChanged does not report
     * that clearing as typing.
     */
    private boolean mSendingMessage;

    private ChatGroupsManager mChatGroupManager;

    /**
     * Conversation whose entities are on screen. loadConversationInfo compares its peer id and
     * type with the current peer to decide whether to reopen.
     */
    private ChatConversation mCurrentConversation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every manager is fetched once from the controller singleton and reused for the
        // fragment's lifetime.
        mThemeManager = MyServices2Controller.getInstance()
                .getThemeManager();
        mTracker = MyServices2Controller.getInstance().getEMEGATracker();
        mContactsManager = MyServices2Controller.getInstance()
                .getContactsManager();
        mChatGroupManager = MyServices2Controller.getInstance()
                .getChatGroupsManager();
        // Own subscription id. Rows, long-press handling and group info all use it to tell the
        // user's own messages from others.
        mMySubscrioptionID = mChatManager.getMySubscriptionID();
        // Starting from 0 means the first grouping pass walks the whole conversation.
        mLastMessageIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_one_to_one_layout, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default idle buffer of one second, kept when the chat link or its parameter is absent.
        mTypingBuffer = 1;
        LinkManager linkManager = MyServices2Controller.getInstance()
                .getLinksManager();
        LinkEntity chatLink = linkManager
                .getCustomLink(CustomLinkType.CHAT);
        if (chatLink != null) {
            // Treats the chat link's content as a CustomContent in order to read its parameters.
            Parameter parameter = ((CustomContent) chatLink.getLinkContent())
                    .getParamWithKey("stop_typing_buffer");
            if (parameter != null) {

                // The parameter holds whole seconds. For example, "3" makes afterTextChanged
                // schedule stopTyping 3000 ms after the last edit.
                mTypingBuffer = Integer.valueOf(parameter.getValue().getValue());
            }
        }

        // Peer id and type have to be known before the options-button visibility check below,
        // which reads mPeerType.
        loadPeerInfo();
        RelativeLayout footer = (RelativeLayout) view
                .findViewById(R.id.chat_footer);
        // getFooterBGColor returns null when the theme has no footer background, and that leaves
        // the footer with no background drawable.
        footer.setBackgroundDrawable(getFooterBGColor());
        mEmotionsButton = (ImageView) footer
                .findViewById(R.id.chat_emotions_button);
        mSendButton = (ImageButton) footer.findViewById(R.id.chat_send_button);
        mOptionsButton = (ImageView) footer
                .findViewById(R.id.chat_options_button);
        mMessageEditText = (EditText) footer
                .findViewById(R.id.chat_message_edit_text);
        mChatListView = (ExpandableListView) view
                .findViewById(R.id.chat_messages_list);

        // The adapter reads the fragment's grouped lists directly. Until the first grouping pass
        // it reports zero groups.
        mMessagesAdaptor = new ChatMessagesAdapter();
        mChatListView.setAdapter(mMessagesAdaptor);
        mThemeManager.setEditTextStyle(mMessageEditText);
        // The fragment is its own text watcher. beforeTextChanged and afterTextChanged drive the
        // typing notifications.
        mMessageEditText.addTextChangedListener(this);

        // keep date groups from collapsing when their headers are clicked
        mChatListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });

        mEmotionsButton.setOnClickListener(this);

        mSendButton.setOnClickListener(this);

        // The options button is hidden only for one-to-one chats with no allowed attachment types.
        // Group chats always keep it, because without attachments it opens group info.
        if (mPeerType != ChatMessageDestEntity.DestType.GROUP
                && (mChatManager.getAllowedAttachmentTypes() == null || mChatManager
                        .getAllowedAttachmentTypes().size() == 0)) {
            mOptionsButton.setVisibility(View.GONE);

        } else {
            mOptionsButton.setVisibility(View.VISIBLE);
        }

        // Registered whether or not the button is visible. onClick decides what the button does.
        mOptionsButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Files any messages that arrived while the screen was paused, and scrolls if there were
        // new ones.
        resetScreenData();
        mOnActivityResultObserver = null;
        // If the group was removed, or the user is no longer a member, the send button and text
        // box are disabled and cannot take focus. Otherwise both are enabled.
        if (mCurrentGroup != null
                && (mCurrentGroup.isRemoved() || mCurrentGroup.isRemovedMember())) {
            mSendButton.setEnabled(false);
            mSendButton.setFocusable(false);
            mSendButton.setFocusableInTouchMode(false);
            mMessageEditText.setEnabled(false);
            mMessageEditText.setFocusable(false);
            mMessageEditText.setFocusableInTouchMode(false);
        } else {
            mSendButton.setEnabled(true);
            mMessageEditText.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to whichever action or attachment manager started the external flow.
        if (mOnActivityResultObserver != null) {
            mOnActivityResultObserver.onActivityResult(requestCode, resultCode,
                    data);
        }
        // Cleared so that a later, unrelated result does not reach an old observer.
        mOnActivityResultObserver = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. loadConversationInfo reopens the conversation only when the peer
        // has changed, so returning to the same chat just regroups.
        loadConversationInfo();
    }

    @Override
    public void onDestroy() {
        // Closes the chat manager's active conversation when the fragment is destroyed.
        mChatManager.closeChatConversation();
        super.onDestroy();
    }

    /**
     * Shows the loading tip. Then, on a new thread, it reopens the conversation only if there is
     * none or its peer id or type differs from the current peer. In every case it ends on the UI
     * thread, where it dismisses the tip and regroups.
     */
    private void loadConversationInfo() {

        mAttachedActivity.showLoadingTip();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Reopen when there is no conversation yet, or when the peer id or peer type no
                // longer matches. For example, a conversation for the same id but a different peer
                // type is reopened.
                if (mCurrentConversation == null
                        || !((mCurrentConversation.getPeerID().equals(mPeerId)) && (mCurrentConversation
                                .getPeerType() == mPeerType))) {

                    // The old day groups are cleared on the UI thread before the new conversation
                    // loads. Because the index goes back to 0, the next grouping pass rebuilds
                    // everything from the new conversation's first entity.
                    mAttachedActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (ChatScreenFragment.this) {
                                mGroupedChatMessages = null;
                                mGroupsHeaders = null;
                                mLastMessageIndex = 0;
                                mUnknownGroupMembersNames = null;
                            }
                            mMessagesAdaptor.notifyDataSetChanged();
                        }
                    });

                    // This screen's previous conversation is closed before the new one is
                    // opened. A new screen has none (closing would set the server's peer to ""
                    // after onResume set it, and the reopen's set_current_peer would be dropped
                    // as a duplicate of onResume's, still in progress).
                    if (mCurrentConversation != null) {
                        // Closing the old conversation comes before opening the new one.
                        mChatManager.closeChatConversation();
                    }

                    // Opens the peer's conversation in the chat manager, which then reports it as
                    // the current active conversation.
                    mChatManager.openChatConversation(mPeerId, mPeerType,
                            mAttachedActivity);
                    // Takes the manager's active conversation as the one this screen shows. Its
                    // entities are what groupChatMessages reads.
                    mCurrentConversation = mChatManager
                            .getCurrentActiveConversation();
                }

                // Runs whether or not the conversation was reopened. The loading tip is always
                // dismissed and the list is always refreshed.
                mAttachedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAttachedActivity.dismissLoadingTip();
                        resetScreenData();
                    }
                });
            }
        }).start();

    }

    /**
     * Called when the screen must switch to a different peer. It does nothing unless the fragment
     * is attached, because both steps use the arguments and the attached activity.
     */
    public void notifiyConversationChanged() {
        if (isAdded()) {
            // Peer id and type are reread from the arguments first, so that loadConversationInfo
            // compares against the new peer.
            loadPeerInfo();
            loadConversationInfo();
        }
    }

    /**
     * Returns the theme's footer background drawable, or null when there is no footer style or it
     * has no drawable.
     */
    private Drawable getFooterBGColor() {
        StyleTheme footerStyle = mThemeManager.getDefaultFooterStyle();
        if (footerStyle != null) {
            Drawable backgrounDrawableFromBackgrounTheme = mThemeManager
                    .getBackgrounDrawableFromBackgrounTheme(footerStyle
                            .getBackgroundCode());
            if (backgrounDrawableFromBackgrounTheme != null) {
                return backgrounDrawableFromBackgrounTheme;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Send path. Every check below reads the text box as it was when the button was tapped.
        if (v == mSendButton) {
            String messageText = mMessageEditText.getText().toString();
            // A message to a blocked contact triggers the blocked dialog (id 5) instead of being
            // sent. The send condition below also excludes blocked contacts. A peer missing from
            // the contact store is not treated as blocked.
            if (mPeerType != null
                    && mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION
                    && mContactsManager.getContactById(mPeerId) != null
                    && mContactsManager.getContactById(mPeerId).isBlocked()) {
                ((ChatScreenActivity) mAttachedActivity).mCurrentBlockedContact = mContactsManager
                        .getContactById(mPeerId);
                ((ChatScreenActivity) mAttachedActivity).showDialog(ChatScreenActivity.CANNOT_SEND_TO_BLOCKED_USER);
            }
            // For a group that was removed, or that the user has left, the matching error is shown
            // in the activity's tip view and nothing is sent.
            if (mPeerType == ChatMessageDestEntity.DestType.GROUP
                    && mCurrentGroup.isRemoved()) {
                ((ChatScreenActivity) mAttachedActivity).mErrorMessage = getString(R.string.this_group_has_been_removed);
                ((ChatScreenActivity) mAttachedActivity).mMessageTipView
                        .setStatus(
                                ((ChatScreenActivity) mAttachedActivity).mErrorMessage,
                                "");
            } else if (mPeerType == ChatMessageDestEntity.DestType.GROUP
                    && mCurrentGroup.isRemovedMember()) {
                ((ChatScreenActivity) mAttachedActivity).mErrorMessage = getString(R.string.not_member_message);
                ((ChatScreenActivity) mAttachedActivity).mMessageTipView
                        .setStatus(
                                ((ChatScreenActivity) mAttachedActivity).mErrorMessage,
                                "");
            }
            // Sends only when the trimmed text is not empty and the peer accepts messages. That
            // means a group the user still belongs to and that is not removed, or a contact that
            // is not blocked or is missing from the contact store. For example, "   " trims to "",
            // so nothing is sent and the text stays in the box.
            if (!messageText.trim().equals("")
                    && ((mPeerType == ChatMessageDestEntity.DestType.GROUP
                            && !mCurrentGroup.isRemovedMember() && !mCurrentGroup
                            .isRemoved()) || (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION && (mContactsManager
                            .getContactById(mPeerId) == null || !mContactsManager
                            .getContactById(mPeerId).isBlocked())))) {
                // Typing is reported as stopped before the message goes out, and any pending stop
                // timer is cancelled.
                stopTyping();
                // The flag is held only while the text is cleared, so the clearing edit is not
                // reported as typing.
                mSendingMessage = true;
                mMessageEditText.setText("");
                mSendingMessage = false;
                mChatManager.sendMessage(buildMessageObject(messageText));
                // Regroups so the list shows whatever the manager added to the conversation, and
                // scrolls to the end if something was added.
                resetScreenData();
            }
        } else if (v == mOptionsButton) {
            // With attachment types available, the keyboard is hidden and the options popup
            // appears 200 ms later. The timer runs on its own thread, so the popup is posted back
            // to the UI thread.
            if (mChatManager.getAllowedAttachmentTypes() != null
                    && mChatManager.getAllowedAttachmentTypes().size() > 0) {
                InputMethodManager inputMethodManager = (InputMethodManager) mAttachedActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mAttachedActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showOpionsPopup();
                            }
                        });

                    }
                }, 200);
            } else if (mPeerType == ChatMessageDestEntity.DestType.GROUP) {
                openGroupDetails();
            }
        } else if (v.getId() == R.id.action_button
                || v.getId() == R.id.attachment_image) {
            Action action = (Action) v.getTag(com.selvetor.android.myservices2.R.id.action);
            ChatMessageEntity message = (ChatMessageEntity) v
                    .getTag(R.id.attachment_message);
            // The observer is set before the action runs, so any activity the action starts
            // returns its result to that action.
            mOnActivityResultObserver = action;
            action.invokeAction(mAttachedActivity, mChatManager, message);
        }
    }

    /**
     * Opens group info, passing the group id and the user's own subscription id.
     */
    private void openGroupDetails() {
        Intent intent = new Intent(getActivity(), ChatGroupInfoActivity.class);
        intent.putExtra(ChatGroupInfoActivity.SELECTED_CHAT_GROUP_ID,
                mCurrentGroup.getId());
        intent.putExtra(ChatGroupInfoActivity.SUBSCRIPTION_ID,
                mMySubscrioptionID);
        mAttachedActivity.startActivity(intent);
    }

    /**
     * Builds an outgoing text message. Only the destination (current peer id and type) and the
     * text are set.
     */
    private ChatMessageEntity buildMessageObject(String text) {
        ChatMessageEntity message = new ChatMessageEntity();
        ChatMessageDestEntity destEntity = new ChatMessageDestEntity();
        destEntity.setDestID(mPeerId);
        destEntity.setDestType(mPeerType);
        message.setDestination(destEntity);
        message.setText(text);
        return message;
    }

    private ChatMessageEntity buildMessageObject(Attachment attachment) {
        ChatMessageEntity message = new ChatMessageEntity();
        ChatMessageDestEntity destEntity = new ChatMessageDestEntity();
        destEntity.setDestID(mPeerId);
        destEntity.setDestType(mPeerType);
        message.setDestination(destEntity);
        // A text attachment goes out as plain message text. Any other attachment is carried on the
        // message itself.
        if (attachment.isTextAttachment()) {
            message.setText(attachment.getContent());
        } else {
            message.setAttachment(attachment);
        }
        return message;
    }

    /**
     * Runs under the fragment's monitor. It scrolls to the end only when new messages were filed,
     * then expands every group, because newly added groups start collapsed.
     */
    private synchronized void resetScreenData() {
        if (groupChatMessages()) {
            scrollToBottom();
        }
        expandAllGroups();
    }

    /**
     * Files every conversation entity from mLastMessageIndex onward into day groups and returns
     * true only if at least one was added. For example, entities from day A at 10:00, day A at
     * 15:00 and day B at 09:00 give headers [A, B], groups [[m0, m1], [m2]] and an index of 3. A
     * later entity from day B at 20:00 joins the second group and moves the index to 4.
     */
    private synchronized boolean groupChatMessages() {
        boolean scrollToEnd = false;

        if (mCurrentConversation != null
                && mCurrentConversation.getEntities().size() > mLastMessageIndex) {
            Date lastMessageDate;
            // First pass: the first header is seeded from the date of the first unprocessed
            // message, or today if it has none, with an empty group. That message then matches the
            // seed in the loop and lands in that group.
            if (mGroupedChatMessages == null) {
                mGroupedChatMessages = new ArrayList<ArrayList<ChatMessageEntity>>();
                mGroupsHeaders = new ArrayList<Date>();
                mUnknownGroupMembersNames = new HashMap<String, String>();
                ChatMessageEntity message = (ChatMessageEntity) mCurrentConversation.getEntities()
                        .get(mLastMessageIndex);

                if (message.getClientSentDate() != null) {
                    lastMessageDate = DateUtils.getDateWithoutTime(message
                            .getClientSentDate());
                } else {
                    lastMessageDate = DateUtils.getDateWithoutTime(new Date());
                }

                mGroupsHeaders.add(lastMessageDate);
                ArrayList<ChatMessageEntity> dayMessages = new ArrayList<ChatMessageEntity>();
                mGroupedChatMessages.add(dayMessages);

            } else {
                // Later passes continue from the last header, so a new message from the same day
                // joins the existing last group instead of starting a duplicate header.
                lastMessageDate = mGroupsHeaders
                        .get(mGroupsHeaders.size() - 1);
                if (lastMessageDate != null) {
                    lastMessageDate = DateUtils
                            .getDateWithoutTime(lastMessageDate);
                } else {
                    lastMessageDate = DateUtils.getDateWithoutTime(new Date());
                }
            }

            Date messageDate;
            ChatMessageEntity chatMessage;
            ArrayList<String> messagesIds = new ArrayList<String>();
            // Reaching this point means at least one new entity exists, so the caller will scroll.
            scrollToEnd = true;
            do {
                // The index moves past each entity as it is read, so a later call resumes after
                // the last filed message.
                chatMessage = (ChatMessageEntity) mCurrentConversation.getEntities().get(
                        mLastMessageIndex++);
                messageDate = chatMessage.getClientSentDate();

                if (messageDate != null) {
                    messageDate = DateUtils.getDateWithoutTime(messageDate);
                } else {
                    // A message with no client date is filed under the current day, and its row
                    // shows the current time.
                    messageDate = DateUtils.getDateWithoutTime(new Date());
                }

                // Incoming messages that are not yet READ are marked READ with the current time
                // and queued for acknowledgement. Their ids are collected for the notification
                // broadcast below.
                if (!chatMessage.isFromMe(mChatManager
                        .getMySubscriptionID())
                        && chatMessage.getStatus().getStatus() != ChatMessageStatus.MessageStatus.READ) {
                    chatMessage.getStatus().setStatus(ChatMessageStatus.MessageStatus.READ);
                    chatMessage.getStatus().setDate(new Date());
                    mChatManager.addMessageStatusToAcknewledgements(chatMessage);
                    messagesIds.add(chatMessage.getId());
                }
                // Dates are compared with the time removed, so any two messages from the same
                // calendar day share a group. A different day starts a new header and group.
                if (messageDate.compareTo(lastMessageDate) != 0) {
                    mGroupsHeaders.add(messageDate);

                    ArrayList<ChatMessageEntity> dayMessages = new ArrayList<ChatMessageEntity>();
                    mGroupedChatMessages.add(dayMessages);
                    lastMessageDate = messageDate;
                }

                ArrayList<ChatMessageEntity> lastGroup = mGroupedChatMessages
                        .get(mGroupedChatMessages.size() - 1);
                lastGroup.add(chatMessage);

                // In a group chat each member's name is looked up so that members with no known
                // name are recorded as placeholders.
                if (mPeerType == ChatMessageDestEntity.DestType.GROUP
                        && chatMessage.getSource().getSourceType() == ChatMessageSourceEntity.SourceType.SUBSCRIPTION) {
                    getGroupMemberName(chatMessage.getSource().getSourceID());
                }
            } while (mLastMessageIndex < mCurrentConversation.getEntities()
                    .size());
            // Asks the contacts manager to resolve every member id still unknown, together with
            // the current group.
            if (mUnknownGroupMembersNames != null
                    && mUnknownGroupMembersNames.keySet().size() > 0) {
                mContactsManager.getUsers(new ArrayList<String>(
                        mUnknownGroupMembersNames.keySet()), mCurrentGroup,
                        mAttachedActivity);
            }
            // Opening the messages clears the unread counter of this peer's recent-chat entry, if
            // there is one.
            ChatRecent chatRecent = mChatManager.getChatRecent(mPeerId,
                    mPeerType);
            if (chatRecent != null) {
                chatRecent.resetUnreadMessagesCount();
            }
            // Only when messages were newly marked read: a local broadcast carries their ids under
            // "notifications-ids", and the chat manager then pushes the status updates.
            if (messagesIds.size() > 0) {
                Intent intent = new Intent(
                        "com.selvetor.android.myservices2.MARK_NOTIFICATIONS_READ");
                intent.putExtra(
                        "notifications-ids",
                        messagesIds);

                LocalBroadcastManager.getInstance(mAttachedActivity)
                        .sendBroadcast(intent);
                mChatManager.updateMessagesStatus(mAttachedActivity);
            }
        }
        // Exceptions from the refresh are ignored, so the grouping result is still returned.
        try {
            mMessagesAdaptor.notifyDataSetChanged();
        } catch (Exception e) {
        }
        return scrollToEnd;
    }

    /**
     * Expands every day group the adapter reports. It does nothing before the view is created.
     */
    private void expandAllGroups() {
        if (mMessagesAdaptor != null && mChatListView != null) {
            for (int i = 0; i < mMessagesAdaptor.getGroupCount(); i++) {
                mChatListView.expandGroup(i);
            }
        }
    }

    /**
     * Entry point for outside code to refresh the list. It is ignored while the fragment is not
     * attached.
     */
    public void updateView() {

        if (isAdded()) {
            resetScreenData();
        }
    }

    /**
     * Removes each placeholder entry whose id the current group can now find. The keys are copied
     * to an array first, so entries can be removed from the map while looping.
     */
    public void updateUnknownUsersList() {
        if (mUnknownGroupMembersNames != null) {
            Set<String> keys = mUnknownGroupMembersNames.keySet();
            Object[] keysArray = keys.toArray();
            for (int i = 0; i < keysArray.length; i++) {
                if (mCurrentGroup.findUserWithId((String) keysArray[i], true) != null) {
                    mUnknownGroupMembersNames.remove(keysArray[i]);
                }
            }
        }
    }

    /**
     * Returns the chat manager's name for the member. Failing that, it returns a placeholder,
     * created once per id and formatted with the number of unknown ids already held. For example,
     * the first unknown id gets 0 and the second gets 1, and repeat calls give the same name. It
     * needs mUnknownGroupMembersNames, which the first grouping pass creates.
     */
    private String getGroupMemberName(String id) {
        String name = mChatManager.getChatContactName(id, mCurrentGroup);
        if (name == null) {
            if (mUnknownGroupMembersNames.containsKey(id)) {
                name = mUnknownGroupMembersNames.get(id);
            } else {
                mUnknownGroupMembersNames.put(
                        id,
                        String.format(
                                getString(R.string.unknown_chat_user),
                                mUnknownGroupMembersNames.keySet().size()));
                name = mUnknownGroupMembersNames.get(id);
            }
        }
        return name;
    }

    /**
     * In a group, uses the matching member's colour from the group's member list, then the stored
     * contact's colour, and falls back to dark grey. In a one-to-one chat every sender gets the
     * fixed "from other" colour.
     */
    private int getPeerColor(String id) {
        int color;
        if (mPeerType == ChatMessageDestEntity.DestType.GROUP) {

            for (BaseEntity entity : mCurrentGroup.getMembers().getEntities()) {
                MyServicesContact contact = (MyServicesContact) entity;
                if (contact.getId().equals(id)) {
                    return contact.getColor();
                }
            }
            MyServicesContact storedContact = mContactsManager
                    .getContactById(id);
            color = (storedContact != null) ? storedContact.getColor()
                    : getResources().getColor(
                            android.R.color.darker_gray);
        } else {
            color = getResources().getColor(
                    R.color.chat_message_from_other_color);
        }

        return color;
    }

    /**
     * Posted to the list so the selection happens after the pending data change. Selecting the
     * largest possible position asks for the end of the list.
     */
    private void scrollToBottom() {
        mChatListView.post(new Runnable() {
            @Override
            public void run() {
                mChatListView.setSelection(Integer.MAX_VALUE);
            }
        });
    }

    /**
     * Builds the options popup. It has one item per allowed attachment type (id from the type's
     * hash, tag set to the type), with title and icon chosen by the attachment style. Group chats
     * also get a tagless group-info item. One-to-one chats get block or unblock for stored
     * contacts, and add-contact for contacts that are unknown or not stored.
     */
    private void showOpionsPopup() {

        QuickActionPopup popup = new QuickActionPopup(mAttachedActivity,
                1);
        ArrayList<AttachmentType> attachmentTypes = mChatManager
                .getAllowedAttachmentTypes();
        QuickActionItem actionItem;
        // The list is not null-checked here. The only caller path opens this popup after
        // confirming the list is non-empty.
        for (AttachmentType attachmentType : attachmentTypes) {
            actionItem = new QuickActionItem();
            actionItem.setActionId(attachmentType.hashCode());
            // The NAMES and NAMES_IMAGES styles show the type's name, and the IMAGES and
            // NAMES_IMAGES styles show its image. NAMES_IMAGES therefore shows both.
            if (mChatManager.getAttachmentStyle() == ChatManager.AttachmentsStyle.NAMES
                    || mChatManager.getAttachmentStyle() == ChatManager.AttachmentsStyle.NAMES_IMAGES) {
                actionItem.setTitle(attachmentType
                        .getName(mAttachedActivity));
            }
            if (mChatManager.getAttachmentStyle() == ChatManager.AttachmentsStyle.IMAGES
                    || mChatManager.getAttachmentStyle() == ChatManager.AttachmentsStyle.NAMES_IMAGES) {
                actionItem.setIcon(attachmentType.getImage(mThemeManager,
                        mAttachedActivity));
            }

            actionItem.setTag(attachmentType);
            popup.addActionItem(actionItem);
        }

        if (mPeerType == ChatMessageDestEntity.DestType.GROUP) {
            popup.addActionItem(new QuickActionItem(ACTION_ITEM_GROUP_INFO,
                    getString(R.string.group_info)));
        }

        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {

            MyServicesContact contact = mContactsManager.getContactById(mPeerId);
            if (contact != null
                    && mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
                // A stored contact gets either unblock or block, never both, depending on its
                // current block state.
                if (contact.isBlocked()) {
                    QuickActionItem unBlockActionItem = new QuickActionItem();
                    UnblockAction unblock = new UnblockAction();
                    unBlockActionItem.setActionId(unblock.hashCode());
                    unBlockActionItem.setTag(unblock);
                    unBlockActionItem.setTitle(unblock
                            .actionName(mAttachedActivity));
                    popup.addActionItem(unBlockActionItem);
                } else {
                    QuickActionItem blockActionItem = new QuickActionItem();
                    BlockAction block = new BlockAction();
                    blockActionItem.setActionId(block.hashCode());
                    blockActionItem.setTag(block);
                    blockActionItem.setTitle(block.actionName(mAttachedActivity));
                    popup.addActionItem(blockActionItem);
                }
            }
            // Add-contact is offered when the peer is not in the contact store, or is stored as
            // unknown and not blocked.
            if (contact == null
                    || (contact != null && contact.isUnKnown() && !contact
                            .isBlocked())) {
                QuickActionItem addToContactActionItem = new QuickActionItem();
                AddContactAction addContactAction = new AddContactAction();
                addToContactActionItem.setActionId(addContactAction.hashCode());
                addToContactActionItem.setTag(addContactAction);
                addToContactActionItem.setTitle(addContactAction
                        .actionName(mAttachedActivity));
                popup.addActionItem(addToContactActionItem);
            }
        }

        // Clicks come back to onItemClick on this fragment.
        popup.setOnActionItemClickListener(this);
        popup.show(mOptionsButton);
    }

    @Override
    public void onItemClick(QuickActionPopup source, int pos, int actionId) {
        QuickActionItem clickedItem = source.getActionItem(pos);
        if (clickedItem.getTag() != null) {
            ChatMessageEntity chatMessage = new ChatMessageEntity();
            ChatMessageSourceEntity sourceEntity = new ChatMessageSourceEntity();
            sourceEntity.setSourceID(mPeerId);
            sourceEntity.setSourceType(ChatMessageSourceEntity.SourceType.SUBSCRIPTION);
            chatMessage.setSource(sourceEntity);
            ChatMessageDestEntity destEntity = new ChatMessageDestEntity();
            destEntity.setDestID(mPeerId);
            destEntity.setDestType(ChatMessageDestEntity.DestType.SUBSCRIPTION);
            chatMessage.setDestination(destEntity);

            if (clickedItem.getTag() instanceof Action) {
                Action action = (Action) clickedItem.getTag();
                action.invokeAction(mAttachedActivity, mChatManager,
                        chatMessage);
                // The analytics event is sent only when a tracker exists, using the chat and block
                // labels for the Action just run.
                if (mTracker != null) {
                    mTracker.trackEvent(getResources().getString(R.string.ga_chat),
                            getResources().getString(R.string.ga_block));
                }
            }
            // attachments
            else {
                // Attachments to a blocked contact are refused with the same blocked dialog that
                // the send path uses.
                if (mPeerType != null
                        && mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION
                        && mContactsManager.getContactById(mPeerId) != null
                        && mContactsManager.getContactById(mPeerId)
                                .isBlocked()) {
                    ((ChatScreenActivity) mAttachedActivity).mCurrentBlockedContact = mContactsManager
                            .getContactById(mPeerId);
                    ((ChatScreenActivity) mAttachedActivity).showDialog(ChatScreenActivity.CANNOT_SEND_TO_BLOCKED_USER);
                } else {
                    AttachmentType attachmentType = (AttachmentType) clickedItem
                            .getTag();
                    AttachmentManager attachmentManager = mChatManager
                            .getAttachmentManager(attachmentType);
                    // The attachment manager receives the next activity result, and it reports
                    // back through attachmentReady or attachmentCancelled on this fragment.
                    mOnActivityResultObserver = attachmentManager;
                    attachmentManager.grabAttachment(mAttachedActivity, this);
                }
            }
        } else if (actionId == ACTION_ITEM_GROUP_INFO) {
            openGroupDetails();
        }
    }

    /**
     * Adds a pushed message to the open conversation and regroups. It does nothing before a
     * conversation has loaded.
     */
    public void handleIncomingPushedMessage(ChatMessageEntity message) {
        if (mCurrentConversation != null) {
            mCurrentConversation.addEntity(message);
            resetScreenData();
        }
    }

    /**
     * Styles a row for a message from someone else, in either a group or a one-to-one chat.
     * Content is left-aligned on white, there is no status icon, the time is on the right, and the
     * border uses the sender's colour. Only group chats show the sender's name on the left.
     */
    public void customizeViewForGroupMessage(ChatMessageEntity message,
            String messageDate, View cellView, TextView left, TextView right,
            TextView content, ImageView status, GradientDrawable bg) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        content.setLayoutParams(layoutParams);
        bg.setColor(Color.WHITE);
        status.setVisibility(View.GONE);
        int peerColor = getPeerColor(message.getSource().getSourceID());
        right.setVisibility(View.VISIBLE);
        // The name is shown in bold in the sender's colour. In one-to-one chats the left label
        // stays invisible, so it still takes up its space.
        if (mPeerType == ChatMessageDestEntity.DestType.GROUP) {
            left.setText(getGroupMemberName(message.getSource()
                    .getSourceID()));
            left.setVisibility(View.VISIBLE);
            left.setTextColor(peerColor);
            left.setTypeface(left.getTypeface(), Typeface.BOLD);
            right.setText(messageDate);
        } else {
            left.setVisibility(View.INVISIBLE);
            left.setText("");
            right.setText(messageDate);
        }
        bg.setStroke(3, peerColor);
        // Small padding on the left and the larger attachment margin on the right.
        // customizeViewForMyMessage swaps these two sides.
        cellView.setPadding(
                (int) getResources().getDimension(R.dimen.margin_small),
                (int) getResources().getDimension(R.dimen.margin_inner_view),
                (int) getResources().getDimension(R.dimen.attachment_cell_margin),
                (int) getResources().getDimension(R.dimen.margin_inner_view));
    }

    /**
     * Styles a group system event as centred text with no sender, time or status. It uses a fixed
     * fill colour with a zero-width border and the text produced by the message's group-update
     * wording.
     */
    public void customizeViewForSystemMessage(ChatMessageEntity message,
            View cellView, TextView left, TextView right, TextView content,
            ImageView status, GradientDrawable bg) {
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        content.setLayoutParams(layoutParams);
        cellView.setPadding(
                (int) getResources().getDimension(R.dimen.cell_margin),
                (int) getResources().getDimension(R.dimen.margin_small),
                (int) getResources().getDimension(R.dimen.cell_margin),
                (int) getResources().getDimension(R.dimen.margin_small));
        bg.setColor(Color.parseColor("#FAFAD2"));
        bg.setStroke(0, Color.parseColor("#FAFAD2"));
        content.setText(message.getGroupUpdateText(mAttachedActivity,
                mCurrentGroup, mMySubscrioptionID));
    }

    /**
     * Styles the user's own message: a delivery-status icon, the time in the left label (italic,
     * 12sp) and a border in the user's colour. The right label is hidden.
     */
    public void customizeViewForMyMessage(ChatMessageEntity message,
            View cellView, TextView content, ImageView status, TextView right,
            TextView left, String messageDate, GradientDrawable bg) {
        status.setVisibility(View.VISIBLE);
        Drawable messageStatusDrawable = MyServices2Utils
                .imageForChatMessageStatus(getActivity(),
                        message.getStatus());
        status.setImageDrawable(messageStatusDrawable);
        right.setVisibility(View.GONE);
        left.setTextColor(getResources().getColor(
                android.R.color.background_dark));
        left.setVisibility(View.VISIBLE);
        left.setTypeface(left.getTypeface(), Typeface.ITALIC);
        left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        left.setText(messageDate);
        bg.setStroke(3, getMyColor());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        content.setLayoutParams(layoutParams);
        cellView.setPadding(
                (int) getResources().getDimension(R.dimen.attachment_cell_margin),
                (int) getResources().getDimension(R.dimen.margin_inner_view),
                (int) getResources().getDimension(R.dimen.margin_small),
                (int) getResources().getDimension(R.dimen.margin_inner_view));
        bg.setColor(Color.WHITE);
    }

    /**
     * Replaces the text with the attachment view. The thumbnail is the attachment's own, or else
     * the type's named drawable (falling back to the unknown-attachment image when the name has no
     * resource), or else the unknown-attachment image. It then adds one button per manager action.
     * Nothing beyond hiding the text happens when the type has no manager.
     */
    public void customizeViewForAttachment(ChatMessageEntity message,
            TextView content, View attachmentView, LinearLayout actionsView,
            ImageView attachmentImage, ProgressBar attachmentLoading) {
        content.setVisibility(View.GONE);
        attachmentView.setVisibility(View.VISIBLE);
        Attachment attachment = message.getAttachment();
        AttachmentManager attachmentManager = mChatManager
                .getAttachmentManager(attachment.getAttachmentType());
        if (attachmentManager != null) {
            if (attachment.getThumbnail() != null) {
                MyServices2Utils.setLinkIconImage(attachmentImage,
                        attachment.getThumbnail(), mAttachedActivity);
            } else {
                if (attachmentManager.getAttachmentType().getThumbnailName() != null) {
                    String name = attachmentManager.getAttachmentType()
                            .getThumbnailName();
                    int resourceId = ObjectUtils.getDrawableResourceId(
                            mAttachedActivity, name,
                            R.drawable.attachment_unknown);
                    attachmentImage.setImageDrawable(getResources()
                            .getDrawable(resourceId));
                } else {
                    attachmentImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.attachment_unknown));
                }
            }
            ArrayList<Action> actions = attachmentManager
                    .getActions(mAttachedActivity, attachment);
            Action primaryAction = null;
            Button actionButton;
            LinearLayout.LayoutParams layoutParams;
            int maxActionButtonDim = getResources().getDimensionPixelSize(
                    R.dimen.attachment_action_max_dim);
            int margin = getResources().getDimensionPixelOffset(
                    R.dimen.margin_small);
            // Each button carries its action and message as tags and uses this fragment as its
            // click listener. With the IMAGE style it shows the action's image with a capped
            // width; otherwise it shows the themed action name.
            for (Action action : actions) {
                actionButton = new Button(mAttachedActivity);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margin, margin, margin, margin);
                actionButton.setMaxHeight(maxActionButtonDim);
                if (mChatManager.getAttachmentActionStyle() == ChatManager.AttachmentActionStyle.IMAGE) {
                    actionButton.setBackgroundDrawable(action.actionImage(
                            mAttachedActivity, mThemeManager));
                    actionButton.setMaxWidth(maxActionButtonDim);
                } else {
                    mThemeManager.setButtonStyle(actionButton);
                    actionButton.setText(action.actionName(mAttachedActivity));
                }
                actionButton.setOnClickListener(this);
                actionButton.setId(R.id.action_button);
                actionButton.setTag(com.selvetor.android.myservices2.R.id.action, action);
                actionButton.setTag(R.id.attachment_message, message);
                actionsView.addView(actionButton, layoutParams);
                // When several actions are primary, the last one in the list wins and becomes the
                // thumbnail's tap action.
                if (action.isPrimaryAction()) {
                    primaryAction = action;
                }
            }
            if (primaryAction != null) {
                attachmentImage.setTag(com.selvetor.android.myservices2.R.id.action, primaryAction);
                attachmentImage.setTag(R.id.attachment_message, message);
                attachmentImage.setOnClickListener(this);
            } else {
                // The listener is cleared so that a recycled thumbnail does not keep a previous
                // row's action.
                attachmentImage.setOnClickListener(null);
            }

            // The spinner is only switched on here. getChildView hides it at the start of every
            // bind.
            if (attachment.isUploading() || attachment.isDownloading()) {
                attachmentLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One-to-one chats use the fixed "from me" colour. Group chats use the colour on the user's
     * profile.
     */
    private int getMyColor() {
        int color;
        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            color = getResources().getColor(R.color.chat_message_from_me_color);
        } else {
            Profile userProfile = MyServices2Controller.getInstance()
                    .getMyServices2Manager().getMyProfileObject();
            color = userProfile.getColor();
        }
        return color;
    }

    /**
     * Callback from an attachment manager. It builds a message for the attachment, sends it and
     * regroups.
     */
    @Override
    public void attachmentReady(Attachment attachment) {
        mChatManager.sendMessage(buildMessageObject(attachment));
        resetScreenData();
    }

    @Override
    public void attachmentCancelled() {
    }

    public String getAddedContactId() {
        return mAddedContactId;
    }

    public void setAddedContactId(String mAddedContactId) {
        this.mAddedContactId = mAddedContactId;
    }

    public String getAddedContactName() {
        return mAddedContactName;
    }

    public void setAddedContactName(String mAddedContactName) {
        this.mAddedContactName = mAddedContactName;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setDialog(Dialog dialog) {
        this.mDialog = dialog;
    }

    /**
     * Exposes the fragment's day groups and headers as groups and children. It reads them
     * directly, so when they are null it reports no groups and null items.
     */
    private class ChatMessagesAdapter extends BaseExpandableListAdapter {

        public Object getChild(int groupPosition, int childPosition) {

            return (mGroupedChatMessages != null) ? mGroupedChatMessages.get(
                    groupPosition).get(childPosition) : null;
        }

        /**
         * Parses the message id as a long, for example "123" gives 123. A non-numeric id gives -1,
         * and null lists give 0.
         */
        public long getChildId(int groupPosition, int childPosition) {
            long childId = 0;
            if (mGroupedChatMessages != null) {
                ChatMessageEntity message = mGroupedChatMessages.get(
                        groupPosition).get(childPosition);
                childId = -1;
                try {
                    childId = Long.valueOf(message.getId());
                } catch (Exception e) {
                }

            }
            return childId;
        }

        /**
         * Binds one message row. Recycled rows are reset first (action buttons removed, spinner
         * hidden, long-click listener set or cleared) so no state leaks from a previous message.
         * The sender type then picks the styling helper.
         */
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.chat_message_row, parent, false);
            }
            convertView.setClickable(true);
            convertView.setEnabled(true);

            ChatMessageEntity message = (ChatMessageEntity) getChild(
                    groupPosition, childPosition);
            // A null message means the lists are not loaded yet, so another refresh is requested.
            if (message == null) {
                mMessagesAdaptor.notifyDataSetChanged();
            } else {
                TextView left = (TextView) convertView
                        .findViewById(R.id.sender_left_text_view);
                TextView right = (TextView) convertView
                        .findViewById(R.id.sender_right_text_view);
                TextView content = (TextView) convertView
                        .findViewById(R.id.message_content);
                ImageView status = (ImageView) convertView
                        .findViewById(R.id.status_image);
                LinearLayout container = (LinearLayout) convertView
                        .findViewById(R.id.message_row_container);
                LinearLayout attachmentView = (LinearLayout) convertView
                        .findViewById(R.id.attachment_view);
                ImageView attachmentImage = (ImageView) convertView
                        .findViewById(R.id.attachment_image);
                LinearLayout actionsView = (LinearLayout) convertView
                        .findViewById(R.id.actions_view);
                ProgressBar attachmentLoading = (ProgressBar) convertView
                        .findViewById(R.id.attachment_loading_progress);

                actionsView.removeAllViews();
                attachmentLoading.setVisibility(View.GONE);
                // The container's tag is the message that onLongClick reads back.
                container.setTag(message);
                // System messages do not respond to long-press, so they never open the action
                // dialog.
                if (message.getSource().getSourceType() != ChatMessageSourceEntity.SourceType.SYSTEM) {
                    container.setOnLongClickListener(ChatScreenFragment.this);
                } else {
                    container.setOnLongClickListener(null);
                }
                if (message.hasAttachment()) {
                    customizeViewForAttachment(message, content, attachmentView,
                            actionsView, attachmentImage, attachmentLoading);
                } else {
                    content.setVisibility(View.VISIBLE);
                    attachmentView.setVisibility(View.GONE);
                    content.setText(ArabicSupportClass.Convert(message
                            .getText(mAttachedActivity)));
                }

                GradientDrawable bg = null;
                // The row's background is recoloured only when it is a GradientDrawable.
                if (container.getBackground() instanceof GradientDrawable) {
                    bg = (GradientDrawable) container.getBackground();
                }
                Date date;
                if (message.getClientSentDate() != null) {
                    date = message.getClientSentDate();
                } else {
                    date = new Date();
                }
                String messageDate = (String) DateFormat.format(
                        CHAT_MESSAGE_DATE_FORMAT, date);
                // Own messages are checked first, then system messages. Everything else is styled
                // as a message from another user.
                if (message.isFromMe(mMySubscrioptionID)) {
                    customizeViewForMyMessage(message, convertView, content,
                            status, right, left, messageDate, bg);
                } else if (message.getSource().getSourceType() == ChatMessageSourceEntity.SourceType.SYSTEM) {
                    customizeViewForSystemMessage(message, convertView, left,
                            right, content, status, bg);
                } else {
                    customizeViewForGroupMessage(message, messageDate,
                            convertView, left, right, content, status, bg);
                }

                convertView.invalidate();

            }
            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            return (mGroupedChatMessages != null) ? mGroupedChatMessages.get(
                    groupPosition).size() : 0;
        }

        public Object getGroup(int groupPosition) {
            return (mGroupedChatMessages != null) ? mGroupedChatMessages
                    .get(groupPosition) : null;
        }

        public int getGroupCount() {
            return (mGroupedChatMessages != null) ? mGroupedChatMessages.size()
                    : 0;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Shows the day's date using the header format. If the headers are not loaded yet, another
         * refresh is posted to the UI thread.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.group_posts_date_header, parent, false);
            }
            if (mGroupsHeaders != null) {
                TextView headerView = (TextView) convertView
                        .findViewById(R.id.header_date);
                headerView.setText(DateFormat.format(CHAT_HEADER_DATE_FORMAT,
                        mGroupsHeaders.get(groupPosition)));
            } else {
                mAttachedActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mMessagesAdaptor.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        public boolean hasStableIds() {
            // Child ids can be -1 or repeat, so ids are reported as not stable.
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are never selectable as list items. Interaction goes through the container's
            // long-click and the attachment button listeners.
            return false;
        }

    }

    /**
     * Adds listeners for incoming messages, message status updates and presence changes.
     * handleReceivedCallback handles all three.
     */
    @Override
    protected void registerForSRMethods() {
        super.registerForSRMethods();
        mChatManager.registerListener(
                ChatClientMethodId.RECEIVE_CHAT_MESSAGES, this);
        mChatManager.registerListener(
                ChatClientMethodId.UPDATE_MESSAGES_STATUS, this);
        mChatManager.registerListener(
                ChatClientMethodId.UPDATE_PRESENCE_STATUS, this);
    }

    @Override
    public void handleConnectionStateChanged(ConnectionState newState) {
        super.handleConnectionStateChanged(newState);
    }

    /**
     * New messages and status changes regroup the list. A presence change matters only in
     * one-to-one chats, when it concerns the current peer.
     */
    @Override
    public void handleReceivedCallback(EMESRCallbackMethodId methodID,
            Object[] data) {
        super.handleReceivedCallback(methodID, data);
        if (methodID == ChatClientMethodId.RECEIVE_CHAT_MESSAGES
                || methodID == ChatClientMethodId.UPDATE_MESSAGES_STATUS) {
            resetScreenData();

        } else if (methodID == ChatClientMethodId.UPDATE_PRESENCE_STATUS
                && mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            // The first callback argument is read as the presence status.
            ChatPresenceStatus presenceStatus = (ChatPresenceStatus) data[0];
            if (presenceStatus.getSubscriptionID().equals(mPeerId)) {
                // When the peer comes online while the user is still typing, startedTyping is sent
                // again.
                if (presenceStatus.getStatus() == ChatPresenceStatus.StatusType.ONLINE
                        && mAmITyping) {
                    mChatManager.startedTyping(mPeerId, mAttachedActivity);
                }
            }
        }
    }

    /**
     * Reads the peer from the fragment arguments "peer_id" and "peer_type". For groups it also
     * looks the group up by that id.
     */
    private void loadPeerInfo() {
        mPeerId = getArguments().getString("peer_id");
        mPeerType = (ChatMessageDestEntity.DestType) getArguments().getSerializable(
                "peer_type");

        if (mPeerType == ChatMessageDestEntity.DestType.GROUP) {
            mCurrentGroup = mChatGroupManager.getChatGroupById(mPeerId);
        }
    }

    /**
     * Each finished edit in a one-to-one chat schedules stopTyping after the idle buffer, for
     * example 2 seconds gives 2000 ms. The timer runs on its own thread, and the next edit's
     * beforeTextChanged cancels it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            mTypingBufferTimer = new Timer();
            mTypingBufferTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    stopTyping();
                }
            }, mTypingBuffer * 1000);
        }
    }

    /**
     * Cancels any pending stop timer, clears the typing flag and tells the chat manager the user
     * stopped typing. It is called both by the idle timer and by the send path.
     */
    protected void stopTyping() {
        if (mTypingBufferTimer != null) {
            mTypingBufferTimer.cancel();
        }
        mAmITyping = false;
        mTypingBufferTimer = null;
        mChatManager.stopedTyping(mPeerId, mAttachedActivity);
    }

    /**
     * Worked sequence for one-to-one chats. Typing 'a' with nothing pending sends startedTyping.
     * Typing 'b' within the buffer cancels the timer and returns early because the user is already
     * typing. After a full buffer with no edits the timer calls stopTyping. Clearing the box while
     * sending skips the start notice.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

        if (mPeerType == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
            if (mTypingBufferTimer != null) {

                mTypingBufferTimer.cancel();
                mTypingBufferTimer = null;
            }
            if (mAmITyping || mSendingMessage) {
                return;
            }
            mAmITyping = true;
            mChatManager.startedTyping(mPeerId, mAttachedActivity);
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Opens a dialog listing the message's actions, titled with a name. Your own message uses your
     * profile's display name and leaves mAddedContactId unchanged. A group message uses the member
     * name or placeholder, and a one-to-one message uses the stored contact's display name.
     */
    @Override
    public boolean onLongClick(View v) {

        mCellMessage = (ChatMessageEntity) v.getTag();

        if (mCellMessage.getSource().getSourceID().equals(mMySubscrioptionID)) {
            MyServices2Manager myServices2Manager = MyServices2Controller
                    .getInstance().getMyServices2Manager();
            mAddedContactName = myServices2Manager.getMyProfileObject()
                    .getDisplayName();
        } else {
            mAddedContactId = mCellMessage.getSource().getSourceID();
            if (mCellMessage.getPeerType() == ChatMessageDestEntity.DestType.GROUP) {
                mAddedContactName = getGroupMemberName(mAddedContactId);
            } else {
                mAddedContactName = mContactsManager.getContactById(
                        mAddedContactId).getDisplayName();
            }
        }

        // The names shown come from this list. The click listener fetches the list again and
        // indexes it by position, so getMessageActions must return the same actions in the same
        // order for the same message.
        ArrayList<Action> actionsList = mChatManager
                .getMessageActions(mCellMessage, mAttachedActivity);
        String[] actionsNames = new String[actionsList.size()];
        for (int i = 0; i < actionsList.size(); i++) {
            Action action = actionsList.get(i);
            actionsNames[i] = new String(action.actionName(mAttachedActivity));
        }
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                ArrayList<Action> actionsList = mChatManager
                        .getMessageActions(mCellMessage, mAttachedActivity);
                actionsList.get(position).invokeAction(mAttachedActivity,
                        mChatManager, mCellMessage);
                // The chosen action becomes the receiver for the next activity result.
                mOnActivityResultObserver = actionsList.get(position);
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        };
        // The dialog is cancelable and closes on an outside touch.
        mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity,
                mAddedContactName, actionsNames, listener, false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        return true;
    }
}

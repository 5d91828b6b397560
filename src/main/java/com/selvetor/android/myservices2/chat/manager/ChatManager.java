/*
 * Keeps the app's chat state and moves it between the UI, the chat server and local storage.
 * Outgoing messages wait in pending tables keyed by client reference number until the server
 * returns ids. Attachments upload one at a time before their message joins that queue. Delivery
 * and read acknowledgements, and the statuses of sent messages, are tracked with syncing flags so
 * each item rides in only one request at a time. Incoming messages and statuses arrive through
 * request responses (processResponse) or SignalR callbacks (processSRCallback); they are grouped
 * per peer, merged into per-peer conversation files and the recents list, and then persisted by
 * saveChatState. loadPersistentDataFromFile must run before any state collection is used, and
 * initManager must run before anything that needs the contacts or groups managers.
 */
package com.selvetor.android.myservices2.chat.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.InboxStyle;
import android.support.v4.app.NotificationCompat.Style;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.actions.AddContactAction;
import com.selvetor.android.myservices2.chat.actions.CopyAction;
import com.selvetor.android.myservices2.chat.actions.ForwardAction;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentManager;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment.UploadStatus;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;
import com.selvetor.android.myservices2.chat.model.ChatConversation;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity.DestType;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageSourceEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageSourceEntity.SourceType;
import com.selvetor.android.myservices2.chat.model.ChatMessageStatus;
import com.selvetor.android.myservices2.chat.model.ChatMessageStatus.MessageStatus;
import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.myservices2.chat.model.ChatRecent;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.chat.model.sr.response.ClientReferenceNumberIdPair;
import com.selvetor.android.myservices2.chat.model.sr.response.GetChatMessagesResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.GetMessagesStatusesResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.ReceiveConnectionResponse;
import com.selvetor.android.myservices2.chat.model.sr.response.SendChatMessagesResponse;
import com.selvetor.android.myservices2.chat.view.ChatActivity;
import com.selvetor.android.myservices2.chat.view.ChatScreenActivity;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager.AuthenticationState;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Constants;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMEServerResponse;
import com.selvetor.android.utils.utils.ObjectUtils;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ChatManager extends ChatCoreManager {

	/**
	 * Metadata key under which an upload request carries its message, so handleUploadAttachment
	 * and handleRequestFailure can find that message again when the request ends.
	 */
	private static final String CHAT_MESSAGE_META_DATA_KEY = "chat-message";
	/**
	 * The cache-key constants in this block, apart from CACHE_FILE_NAME, name entries that
	 * saveChatState writes and loadPersistentDataFromFile reads back; changing a value orphans
	 * that entry in caches already on disk.
	 */
	private static final String LAST_RECEIVED_MESSAGE_ID = "last-received-messages";
	private static final String PENDING_MESSAGES_OBJ = "pending-messages";
	private static final String INCOMPLETE_MESSAGES_STATUSES = "icomplete-statuses";
	private static final String MESSAGES_ACKNOWLEGES = "messages-acknowleges";
	private static final String CHAT_RECENTS_DATA = "recents-data";
	/**
	 * File name handed to the base class through getCacheFileName.
	 */
	private static final String CACHE_FILE_NAME = "chat_manager_cache.dat";
	private static final String DATA_CACHE_KEY_UNKNOWN_USERS = "unknown-users";
	private static final String DATA_CACHE_KEY_UNKNOWN_GROUPS = "unknown-groups";
	private static final String PENDING_ATTACHMENT_MESSAGES = "pending-attachment-messages";
	private static final String UNCONSUMED_MESSAGES = "unconsumed-messages";
	/**
	 * Arguments are folder, separator char, peer id and peer type; peer "42" of type GROUP on a
	 * '/' platform gives "ChatConversations/converation_42_GROUP". saveConversation,
	 * loadConversation and deleteConversation must all build the name this way to reach the same
	 * file.
	 */
	private static final String CHAT_CONVERSATION_NAME_FORAMT = "%s%cconveration_%s_%s";
	private static final String CHAT_CONVERSTAIONS_FOLDER_NAME = "ChatConversations";
	/**
	 * Child tag names read by loadAttachmentType inside each allowed attachment type element of
	 * the allowed_attachments XML resource.
	 */
	private static final String CLASS_NAME = "class_name";
	private static final String FILE_TYPE = "file_type";
	private static final String OBJECT_TYPE = "object_type";
	private static final String NAME_RESOURCE = "name_resource";
	private static final String ORDER = "order";
	private static final String IMAGE_RESOURCE = "image_resource";
	private static final String THUMBNAIL_RESOURCE = "thumbnail_resource";

	// Notification constants
	public static final String NEW_CHAT_MESSAGES_RECEIVED = "com.selvetor.android.myservices2.HANDLE_NEW_CHAT_MESSAGES";
	/**
	 * Used both as the broadcast action and as the extra key holding the list of retrieved user
	 * ids that mUnknownContactsRetrieved reads.
	 */
	public static final String RETRIEVED_UNKNOWN_CONTACTS = "unknown-contacts-retrieved";
	public static final String RETRIEVED_UNKNOWN_GROUP = "unknown-group-retrieved";
	/**
	 * Extra key carrying the id of the retrieved group in the RETRIEVED_UNKNOWN_GROUP broadcast.
	 */
	public static final String UNKNOWN_GROUP_KEY = "unknown-group";
	public static final String UNKNOWN_CONTACTS_KEY = "unknown-contacts";
	/**
	 * One fixed id for the unconsumed-messages notification, so each notify replaces the previous
	 * one and cancel removes it; it is also the request code of its PendingIntent.
	 */
	private static final int UNCONSUMED_MESSAGES_NOTIFICATION_ID = 1234;
	/**
	 * Metadata keys that attach the exact batch sent in a request, so the response and failure
	 * handlers reset or remove only those items.
	 */
	private static final String META_DATA_KEY_ACKNOWLEGES = "acknowleges";
	private static final String META_DATA_KEY_SEND_MESSAGES = "send-messages";
	private static final String META_DATA_KEY_INCOMPLELTE_MESSAGES = "incomplete-messages";
	/**
	 * Root and item tag names plus the two root attributes that loadAllowedAttachments reads to
	 * pick the display styles.
	 */
	private static final String ALLOWED_ATTACHMENT_TYPES = "allowed_attachment_types";
	private static final String ALLOWED_ATTACHMENT_TYPE = "allowed_attachment_type";
	private static final String ACTIONS_STYLE = "actionsStyle";
	private static final String ATTACHMENT_STYLE = "attachmentStyle";

	/**
	 * Id of the newest message received; -1 on a fresh cache. getChatMessages sends it so the
	 * server returns only later messages.
	 */
	private int mLastReceivedMessageID;
	private String mMySubscriptionID;
	/**
	 * Outgoing messages keyed by client reference number (CRN), waiting for a server id;
	 * handleSentMessages removes them when the send response names their CRN.
	 */
	private Hashtable<String, ChatMessageEntity> mPendingMessages;
	/**
	 * Messages whose attachment must upload before the message itself can be sent, keyed by CRN; a
	 * successful upload moves each one into mPendingMessages.
	 */
	private Hashtable<String, ChatMessageEntity> mPendingAttachmentUploadMessages;
	/**
	 * Statuses of sent messages to single subscriptions, keyed by message id string; an entry
	 * stays until a READ status for it arrives.
	 */
	private HashMap<String, ChatMessageStatus> mIncompleteMessageStatuses;
	/**
	 * Delivered or read statuses still to report to the server, keyed by message id; an entry is
	 * removed only when the server confirms that same status.
	 */
	private HashMap<String, ChatMessageStatus> mMessagesAcknowleges;
	/**
	 * Ids of groups and users seen in conversations but unknown to the groups and contacts
	 * managers; the two broadcast receivers remove them once retrieved.
	 */
	private ArrayList<String> mUnknownGroups;
	private ArrayList<String> mUnknownUsers;
	/**
	 * Recent conversations, most recent first; updateConversationRecent always inserts at index 0.
	 */
	private Vector<ChatRecent> mChatRecentsData;
	/**
	 * Set while an upload request is outstanding, so at most one attachment uploads at a time.
	 */
	private boolean mIsUploadRequestInProgress;
	private ChatConversation mCurrentActiveConversation;
	private ContactsManager mContactsManager;
	private ChatGroupsManager mGroupsManager;
	private HashMap<AttachmentType, AttachmentManager> mAttachmentManagers;
	private ArrayList<AttachmentType> mAllowedAttachmentTypes;
	/**
	 * Received messages from other users that no READ acknowledgement has cleared yet; their count
	 * and content drive the system notification.
	 */
	private List<ChatMessageEntity> mUnconsumedReceivedMessages;
	/**
	 * Screen of the open conversation; it serves as the UI listener for most requests sent from
	 * here and is null when no conversation is open.
	 */
	private MyServices2BaseActivity mCurrentActiveScreen;
	private AttachmentsStyle mAttachmentStyle;
	private AttachmentActionStyle mActionsStyle;
	/**
	 * Subscription ids currently typing, kept from SignalR typing callbacks and cleared on
	 * disconnect.
	 */
	private Set<String> mCurrentTypers;
	/**
	 * Drops each user id named in the broadcast from mUnknownUsers, then writes the persistent
	 * data; a broadcast without the list changes nothing.
	 */
	private BroadcastReceiver mUnknownContactsRetrieved = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<String> usersList = (ArrayList<String>) intent.getSerializableExtra(RETRIEVED_UNKNOWN_CONTACTS);
			if (usersList != null) {
				for (String userId : usersList) {
					mUnknownUsers.remove(userId);
				}
				savePersistentDataToFile();
			}
		}
	};

	/**
	 * Drops the retrieved group id from mUnknownGroups and writes the persistent data; a missing
	 * extra changes nothing.
	 */
	private BroadcastReceiver mUnknownGroupRetrieved = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String groupId = intent.getStringExtra(UNKNOWN_GROUP_KEY);
			if (groupId != null) {
				mUnknownGroups.remove(groupId);
				savePersistentDataToFile();
			}
		}
	};

	/**
	 * Display style for the attachment picker; getStyle maps 0, 1 and 2 to the three values, and
	 * any other int falls back to NAMES.
	 */
	public enum AttachmentsStyle {
		NAMES, IMAGES, NAMES_IMAGES;

		public static AttachmentsStyle getStyle(int styleInt) {
			AttachmentsStyle retStyle = AttachmentsStyle.NAMES;
			switch (styleInt) {
			case 0:
				retStyle = NAMES;
				break;
			case 1:
				retStyle = IMAGES;
				break;
			case 2:
				retStyle = NAMES_IMAGES;
				break;

			}

			return retStyle;
		}
	}

	/**
	 * Display style for attachment actions; getStyle maps 0 to NAME and every other int to IMAGE.
	 */
	public enum AttachmentActionStyle {
		NAME, IMAGE;

		public static AttachmentActionStyle getStyle(int styleInt) {
			AttachmentActionStyle retStyle = AttachmentActionStyle.IMAGE;
			switch (styleInt) {
			case 0:
				retStyle = NAME;
				break;
			default:
				retStyle = IMAGE;
				break;
			}

			return retStyle;
		}
	}

	/**
	 * Registers both receivers on the base class's local broadcast manager and reads the
	 * attachment configuration. The message tables stay null until loadPersistentDataFromFile
	 * runs.
	 */
	public ChatManager(MyServices2Proxy defaultProxy, Context context) {
		super(defaultProxy, context);
		mLocalBroadcastManager.registerReceiver(mUnknownContactsRetrieved, new IntentFilter(RETRIEVED_UNKNOWN_CONTACTS));
		mLocalBroadcastManager.registerReceiver(mUnknownGroupRetrieved, new IntentFilter(RETRIEVED_UNKNOWN_GROUP));
		loadAllowedAttachments();
		mCurrentTypers = new HashSet<String>();
	}

	/**
	 * Called with the parser on an allowed attachment type start tag; it reads the child tags
	 * until the matching end tag and leaves the parser there, so the caller's loop carries on
	 * after the element. A non-numeric file type, object type or order throws out to
	 * loadAllowedAttachments, which then stops reading every later type.
	 */
	private AttachmentType loadAttachmentType(XmlPullParser parser) throws Exception {
		AttachmentType retType = new AttachmentType();
		int event = parser.getEventType();
		for (; event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String tagName = parser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				if (tagName.compareToIgnoreCase(FILE_TYPE) == 0) {
					int fileTypeInt = Integer.parseInt(parser.nextText());
					retType.setFileType(fileTypeInt);
				} else if (tagName.compareToIgnoreCase(OBJECT_TYPE) == 0) {
					int objectType = Integer.parseInt(parser.nextText());
					retType.setObjectType(objectType);

				} else if (tagName.compareToIgnoreCase(NAME_RESOURCE) == 0) {
					String nameID = parser.nextText();
					retType.setName(nameID);

				} else if (tagName.compareToIgnoreCase(ORDER) == 0) {
					int order = Integer.parseInt(parser.nextText());
					retType.setOrder(order);
				} else if (tagName.compareToIgnoreCase(IMAGE_RESOURCE) == 0) {
					String imageResourceName = parser.nextText();
					retType.setImageName(imageResourceName);
				} else if (tagName.compareToIgnoreCase(THUMBNAIL_RESOURCE) == 0) {
					String thumbnailResourceName = parser.nextText();
					retType.setmThumbnailName(thumbnailResourceName);
				} else if (tagName.compareToIgnoreCase(CLASS_NAME) == 0) {
					// The named class needs a public constructor taking an AttachmentType; the new
					// manager is stored under this type. Any reflection failure returns null, and
					// the caller then leaves the type out.
					try {
						String className = parser.nextText();
						Class<? extends AttachmentManager> cls = (Class<? extends AttachmentManager>) Class.forName(className);
						AttachmentManager attachmentManager = (AttachmentManager) cls.getConstructor(AttachmentType.class).newInstance(retType);
						mAttachmentManagers.put(retType, attachmentManager);
					} catch (Exception e) {
						return null;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (tagName.compareToIgnoreCase(ALLOWED_ATTACHMENT_TYPE) == 0) {
					return retType;
				}
				break;
			}
		}
		// Reached only if the document ends before the element closes.
		return null;
	}

	/**
	 * Builds the allowed type list and the manager map from the XML resource, reading the root's
	 * style attributes and one AttachmentType per item element.
	 */
	private void loadAllowedAttachments() {
		mAllowedAttachmentTypes = new ArrayList<AttachmentType>();
		mAttachmentManagers = new HashMap<AttachmentType, AttachmentManager>();
		XmlResourceParser parser = mContext.getResources().getXml(R.xml.allowed_attachments);
		try {
			int event = parser.getEventType();
			for (; event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tagName = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if (tagName.compareToIgnoreCase(ALLOWED_ATTACHMENT_TYPES) == 0) {
						// getAttributeIntValue returns the default 0 for a missing attribute, so a
						// root without attributes gives NAME actions and NAMES attachments.
						int actionsStyleInt = parser.getAttributeIntValue(null, ACTIONS_STYLE, 0);
						mActionsStyle = AttachmentActionStyle.getStyle(actionsStyleInt);
						int attachmentStyleInt = parser.getAttributeIntValue(null, ATTACHMENT_STYLE, 0);
						mAttachmentStyle = AttachmentsStyle.getStyle(attachmentStyleInt);
					} else if (tagName.compareToIgnoreCase(ALLOWED_ATTACHMENT_TYPE) == 0) {
						AttachmentType retType = loadAttachmentType(parser);
						// contains relies on AttachmentType equality, so a repeated type is listed
						// once.
						if (retType != null && !mAllowedAttachmentTypes.contains(retType)) {
							mAllowedAttachmentTypes.add(retType);
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// AttachmentType must be Comparable. The display order follows its compareTo, which
		// compares the order field.
		Collections.sort(mAllowedAttachmentTypes);
	}

	/**
	 * Returns null for a type that never had a manager registered.
	 */
	public AttachmentManager getAttachmentManager(AttachmentType type) {
		return mAttachmentManagers.get(type);
	}

	/**
	 * Returns the live list itself; changes made by callers change the manager's list.
	 */
	public ArrayList<AttachmentType> getAllowedAttachmentTypes() {
		return mAllowedAttachmentTypes;
	}

	/**
	 * Keeps only recents whose peer is currently known, a contact for subscriptions or a group for
	 * groups, in their recency order; unknown peers stay in mChatRecentsData and show up once
	 * retrieved.
	 */
	public Vector<ChatRecent> getRecentChats() {
		Vector<ChatRecent> retRecents = new Vector<ChatRecent>();
		for (ChatRecent chatRecent : mChatRecentsData) {
			if ((chatRecent.getPeerType() == ChatMessageDestEntity.DestType.SUBSCRIPTION && mContactsManager.getContactById(chatRecent.getPeerID()) != null)
					|| (chatRecent.getPeerType() == ChatMessageDestEntity.DestType.GROUP && mGroupsManager.getChatGroupById(chatRecent.getPeerID()) != null)) {
				retRecents.add(chatRecent);
			}
		}
		return retRecents;
	}

	/**
	 * The only place here that unregisters the two receivers, and it runs only if the manager is
	 * garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		mLocalBroadcastManager.unregisterReceiver(mUnknownContactsRetrieved);
		mLocalBroadcastManager.unregisterReceiver(mUnknownGroupRetrieved);
		super.finalize();
	}

	/**
	 * Takes the contacts and groups managers from the controller singleton and registers this
	 * manager as proxy listener; callers that use mContactsManager or mGroupsManager depend on
	 * this having run.
	 */
	@Override
	public void initManager(String deviceID, boolean loadData) {
		super.initManager(deviceID, loadData);
		mContactsManager = MyServices2Controller.getInstance().getContactsManager();
		mGroupsManager = MyServices2Controller.getInstance().getChatGroupsManager();
		getDefaultProxy().resitserProxyListener(this);
	}

	/**
	 * Whether a pending-messages entry exists decides between a fresh start and a restore. On a
	 * fresh start every collection is created empty and saved at once; on a restore the other
	 * entries are read as they are, and only the unconsumed list and the attachment queue get
	 * defaults when missing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean loadPersistentDataFromFile() {
		boolean retValue = super.loadPersistentDataFromFile();
		mPendingMessages = (Hashtable<String, ChatMessageEntity>) getDataFromCache(PENDING_MESSAGES_OBJ);
		File conversationsPath = new File(mContext.getFilesDir(), CHAT_CONVERSTAIONS_FOLDER_NAME);
		// Conversation file names start with this folder, so it is created before any conversation
		// is saved.
		if (!conversationsPath.exists()) {
			conversationsPath.mkdir();
		}
		if (mPendingMessages == null) {
			mLastReceivedMessageID = -1;
			mPendingMessages = new Hashtable<String, ChatMessageEntity>();
			mIncompleteMessageStatuses = new HashMap<String, ChatMessageStatus>();
			mMessagesAcknowleges = new HashMap<String, ChatMessageStatus>();
			mChatRecentsData = new Vector<ChatRecent>();
			mUnknownGroups = new ArrayList<String>();
			mUnknownUsers = new ArrayList<String>();
			mPendingAttachmentUploadMessages = new Hashtable<String, ChatMessageEntity>();
			mUnconsumedReceivedMessages = new ArrayList<ChatMessageEntity>();
			saveChatState();
		} else {
			mLastReceivedMessageID = (Integer) getDataFromCache(LAST_RECEIVED_MESSAGE_ID);
			mIncompleteMessageStatuses = (HashMap<String, ChatMessageStatus>) getDataFromCache(INCOMPLETE_MESSAGES_STATUSES);
			mMessagesAcknowleges = (HashMap<String, ChatMessageStatus>) getDataFromCache(MESSAGES_ACKNOWLEGES);
			mChatRecentsData = (Vector<ChatRecent>) getDataFromCache(CHAT_RECENTS_DATA);
			mUnknownGroups = (ArrayList<String>) getDataFromCache(DATA_CACHE_KEY_UNKNOWN_GROUPS);
			mUnknownUsers = (ArrayList<String>) getDataFromCache(DATA_CACHE_KEY_UNKNOWN_USERS);
			mPendingAttachmentUploadMessages = (Hashtable<String, ChatMessageEntity>) getDataFromCache(PENDING_ATTACHMENT_MESSAGES);
			mUnconsumedReceivedMessages = (ArrayList<ChatMessageEntity>) getDataFromCache(UNCONSUMED_MESSAGES);
			if (mUnconsumedReceivedMessages == null) {
				mUnconsumedReceivedMessages = new ArrayList<ChatMessageEntity>();
				addDataToCache(UNCONSUMED_MESSAGES, mUnconsumedReceivedMessages, true);
			}
			if (mPendingAttachmentUploadMessages == null) {
				mPendingAttachmentUploadMessages = new Hashtable<String, ChatMessageEntity>();
				addDataToCache(PENDING_ATTACHMENT_MESSAGES, mPendingAttachmentUploadMessages, true);
			}
		}

		return retValue;
	}

	/**
	 * Makes the loaded conversation and screen the active pair used by later sends and saves; only
	 * subscription peers are reported to the server as current peer, groups are not.
	 */
	public ChatConversation openChatConversation(String peerID, ChatMessageDestEntity.DestType peerType, MyServices2BaseActivity chatActivity) {
		mCurrentActiveConversation = loadConversation(peerID, peerType);
		mCurrentActiveScreen = chatActivity;
		if (peerType == DestType.SUBSCRIPTION) {
			setCurrentPeer(peerID, mCurrentActiveScreen);
		}
		return mCurrentActiveConversation;
	}

	/**
	 * Linear scan matching both id and type; null when the peer has no recent entry.
	 */
	public ChatRecent getChatRecent(String peerID, ChatMessageDestEntity.DestType peerType) {
		for (ChatRecent chatRecent : mChatRecentsData) {
			if (chatRecent.getPeerID().equals(peerID) && peerType == chatRecent.getPeerType()) {
				return chatRecent;
			}
		}
		return null;
	}

	/**
	 * Saves the open conversation before dropping it. An empty peer id is dispatched with no
	 * listener, whereas null would skip the request entirely.
	 */
	public void closeChatConversation() {
		if (mCurrentActiveConversation != null) {
			saveConversation(mCurrentActiveConversation);
		}
		mCurrentActiveConversation = null;
		mCurrentActiveScreen = null;
		setCurrentPeer("", null);
	}

	public boolean saveConversation(ChatConversation lastActiveConversation) {
		String fileName = String.format(CHAT_CONVERSATION_NAME_FORAMT, CHAT_CONVERSTAIONS_FOLDER_NAME, File.separatorChar, lastActiveConversation.getPeerID(), lastActiveConversation.getPeerType().toString());
		return ObjectUtils.saveObject(mContext, fileName, lastActiveConversation);
	}

	/**
	 * Returns the active instance when id and type match, so edits reach the object that
	 * saveChatState and closeChatConversation save. Otherwise it reads the peer's file or creates
	 * an empty conversation, which is not written until saveConversation is called.
	 */
	public ChatConversation loadConversation(String peerID, ChatMessageDestEntity.DestType peerType) {
		ChatConversation chatConversation = null;
		if (mCurrentActiveConversation == null || mCurrentActiveConversation.getPeerID().equals(peerID) == false || mCurrentActiveConversation.getPeerType() != peerType) {
			String fileName = String.format(CHAT_CONVERSATION_NAME_FORAMT, CHAT_CONVERSTAIONS_FOLDER_NAME, File.separatorChar, peerID, peerType.toString());
			chatConversation = (ChatConversation) ObjectUtils.loadObject(mContext, fileName);
			if (chatConversation == null) {
				chatConversation = new ChatConversation(peerID, peerType);
			}
		} else {
			chatConversation = mCurrentActiveConversation;
		}
		return chatConversation;
	}

	/**
	 * Removes only the stored file; recents and any active conversation object are left as they
	 * are.
	 */
	public boolean deleteConversation(String peerID, ChatMessageDestEntity.DestType peerType) {
		String fileName = String.format(CHAT_CONVERSATION_NAME_FORAMT, CHAT_CONVERSTAIONS_FOLDER_NAME, File.separatorChar, peerID, peerType.toString());
		return ObjectUtils.deleteObject(mContext, fileName);
	}

	/**
	 * Clearing syncing lets the next updateMessagesStatus send this status. A READ status also
	 * drops the message from the unconsumed list, and any earlier status for the same id is
	 * replaced. Nothing is persisted here.
	 */
	public void addMessageStatusToAcknewledgements(ChatMessageEntity message) {
		ChatMessageStatus status = message.getStatus();
		status.setSyncing(false);
		if (status.getStatus() == ChatMessageStatus.MessageStatus.READ) {
			removeFromUnconsumedMessages(message);

		}
		mMessagesAcknowleges.put(message.getId(), status);
	}

	/**
	 * Matches by message id and removes only the first match.
	 */
	private void removeFromUnconsumedMessages(ChatMessageEntity message) {
		Iterator<ChatMessageEntity> messageIterator = mUnconsumedReceivedMessages.iterator();
		while (messageIterator.hasNext()) {
			ChatMessageEntity currentMessage = messageIterator.next();
			if (currentMessage.getId().equals(message.getId())) {
				messageIterator.remove();
				break;
			}
		}

	}

	public ChatConversation getCurrentActiveConversation() {
		return mCurrentActiveConversation;
	}

	public void setMySubscriptionID(String mySubscriptionID) {
		this.mMySubscriptionID = mySubscriptionID;
	}

	/**
	 * Loaded lazily from the profile; stays null while no profile is available.
	 */
	public String getMySubscriptionID() {
		if (mMySubscriptionID == null) {
			loadUserSubscriotionId();
		}
		return mMySubscriptionID;
	}

	/**
	 * addMessageData reads mCurrentActiveConversation, so a conversation must be open before
	 * sending. The message is stamped, added to its destination's conversation and recents, then
	 * queued either for attachment upload or for sending.
	 */
	public void sendMessage(ChatMessageEntity newMessage) {
		addMessageData(newMessage);
		// update current conversation
		ChatConversation chatConversation = loadConversation(newMessage.getDestination().getDestID(), newMessage.getDestination().getDestType());
		chatConversation.addEntity(newMessage);

		updateConversationRecent(chatConversation);

		// A conversation other than the active one, such as a forward target, is saved now; the
		// active one is saved by saveChatState below.
		if (chatConversation != mCurrentActiveConversation) {
			saveConversation(chatConversation);
		}

		// The message waits in the upload queue; if another upload is running,
		// uploadAttachmentPendingAttachments starts this one after that upload succeeds.
		if (newMessage.hasAttachment() && newMessage.getAttachment().needsUpload()) {
			// Must upload the file first
			mPendingAttachmentUploadMessages.put(newMessage.getClientRefNumber(), newMessage);
			if (mIsUploadRequestInProgress == false) {
				uploadChatMessageAttachment(newMessage, mCurrentActiveScreen);
			}
		} else {
			// sendChatMessages sends every pending message not already syncing, not just this one.
			mPendingMessages.put(newMessage.getClientRefNumber(), newMessage);
			sendChatMessages(mCurrentActiveScreen);
		}

		saveChatState();
	}

	public void closeSRConnection() {
		getDefaultProxy().closeSRConnection();
	}

	/**
	 * get the new messages from the server
	 * 
	 * @param uiListener
	 *            the UIListener
	 */
	public void getChatMessages(final com.selvetor.android.serverproxy.EMERequestUIListener uiListener) {
		// On a fresh start the id is -1.
		EMEServerRequest request = getDefaultProxy().createGetMessagesRequest(mLastReceivedMessageID);
		dispatchRequest(request, uiListener);
	}

	/**
	 * Send new messages to the server
	 * 
	 * @param uiListener
	 *            the UIListener
	 */
	public void sendChatMessages(EMERequestUIListener uiListener) {
		// getNewMessages flags each returned message as syncing, so an overlapping call does not
		// resend it; with three pending messages of which one is syncing, this request carries
		// two. The metadata lets the response or failure handler clear those flags.
		ArrayList<ChatMessageEntity> newMessages = getNewMessages();
		if (newMessages.size() > 0) {
			EMEServerRequest request = getDefaultProxy().createSendMessagesRequest(newMessages);
			request.addMetaData(META_DATA_KEY_SEND_MESSAGES, newMessages);
			dispatchRequest(request, uiListener);
		}
	}

	/**
	 * Send messages status to the server
	 * 
	 * @param uiListener
	 *            the UIListener
	 */
	public void updateMessagesStatus(EMERequestUIListener uiListener) {
		// The batch holds copies of the stored statuses. The notification is refreshed after
		// dispatch because READ acknowledgements have already removed messages from the unconsumed
		// list.
		ArrayList<ChatMessageStatus> messagesAcknowleges = getMessageAcknowleges();
		if (messagesAcknowleges.size() > 0) {
			EMEServerRequest request = getDefaultProxy().createUpdateMessagesStatusRequest(messagesAcknowleges);
			request.addMetaData(META_DATA_KEY_ACKNOWLEGES, messagesAcknowleges);
			dispatchRequest(request, uiListener);
			handleReceivedChatMessagesNotification();
		}
	}

	/**
	 * retrieves all the pending messages statuses
	 * 
	 * @param uiListener
	 *            the UIListener
	 */
	public void getMessagesStatus(EMERequestUIListener uiListener) {
		// Statuses are requested only for ids not already in a running request; the keys are
		// parsed back to integers for the request.
		ArrayList<Integer> messagesStatuses = getIncompeletMessageStatuses();
		if (messagesStatuses.size() > 0) {
			EMEServerRequest request = getDefaultProxy().createGetMessagesStatusRequest(messagesStatuses);
			request.addMetaData(META_DATA_KEY_INCOMPLELTE_MESSAGES, messagesStatuses);
			dispatchRequest(request, uiListener);
		}
	}

	/**
	 * get the presence status of peers
	 * 
	 * @param subscriptionIDs
	 *            the subscription IDs
	 * @param uiListener
	 *            the UIListener
	 */
	public void getPresenceStatus(List<Integer> subscriptionIDs, EMERequestUIListener uiListener) {
		EMEServerRequest request = getDefaultProxy().createGetPresenceStatusRequest(subscriptionIDs);
		dispatchRequest(request, uiListener);
	}

	/**
	 * Notify the server of the current chat peer, Doesn't call if the peerID is null
	 * 
	 * @param currentPeerID
	 *            the peerID
	 * @param uiListener
	 *            the UIListener
	 */
	public void setCurrentPeer(String currentPeerID, EMERequestUIListener uiListener) {
		// Only null skips the request; an empty string is still dispatched.
		if (currentPeerID != null) {
			EMEServerRequest request = getDefaultProxy().createSetCurrentPeerRequest(currentPeerID);
			dispatchRequest(request, uiListener);
		}
	}

	/**
	 * Notify the server that the user is started typing
	 * 
	 * @param peerID
	 *            the peerID
	 * @param uiListener
	 *            the UIListener
	 */
	public void startedTyping(String peerID, EMERequestUIListener uiListener) {
		EMEServerRequest request = getDefaultProxy().createStartedTypingRequest(peerID);
		dispatchRequest(request, uiListener);
	}

	/**
	 * Notify the server that the user is stoped typing
	 * 
	 * @param peerID
	 *            the peerID
	 * @param uiListener
	 *            the UIListener
	 */
	public void stopedTyping(String peerID, EMERequestUIListener uiListener) {
		EMEServerRequest request = getDefaultProxy().createStopedTypingRequest(peerID);
		dispatchRequest(request, uiListener);
	}

	// Attachment Upload
	public void uploadChatMessageAttachment(ChatMessageEntity message, com.selvetor.android.serverproxy.EMERequestUIListener uiListener) {
		if (message.getAttachment() != null && mIsUploadRequestInProgress == false) {
			try {
				EMEServerRequest request = getAttachmentProxy().createUploadAttachmentRequest(message.getAttachment());
				request.addMetaData(CHAT_MESSAGE_META_DATA_KEY, message);
				dispatchRequest(request, getAttachmentProxy(), uiListener);
				mIsUploadRequestInProgress = true;
				message.getAttachment().setUploadingStatus(UploadStatus.UPLOADING);
			} catch (OutOfMemoryError e) {
				Toast.makeText(mCurrentActiveScreen, mCurrentActiveScreen.getResources().getString(R.string.file_size_is_too_large), Toast.LENGTH_LONG).show();
				mPendingAttachmentUploadMessages.remove(message.getClientRefNumber());
			} catch (IOException e) {
				mPendingAttachmentUploadMessages.remove(message.getClientRefNumber());
			}
		}
	}

	/**
	 * Writes the message's current state into its peer's conversation through addEntity and saves
	 * that conversation straight away.
	 */
	private void updateChatConversationWithMessage(ChatMessageEntity message) {
		ChatConversation conversation = loadConversation(message.getPeerID(getMySubscriptionID()), message.getPeerType());
		conversation.addEntity(message);
		saveConversation(conversation);

	}

	/**
	 * Same lookup as getChatRecent.
	 */
	public ChatRecent getRecent(String peerID, DestType peerType) {
		for (ChatRecent chatRecent : mChatRecentsData) {
			if (chatRecent.getPeerID().equals(peerID) && chatRecent.getPeerType() == peerType) {
				return chatRecent;
			}
		}
		return null;
	}

	// Chat Proxy
	@Override
	public ChatProxyAbstract getDefaultProxy() {
		return (ChatProxyAbstract) super.getDefaultProxy();
	}

	/**
	 * The attachment proxy is the second entry of mProxyList, added by setChatServerAddress;
	 * before that this returns null.
	 */
	public ChatAttachmentProxy getAttachmentProxy() {
		return mProxyList.size() > 1 ? (ChatAttachmentProxy) mProxyList.get(1) : null;
	}

	public AttachmentsStyle getAttachmentStyle() {
		return mAttachmentStyle;
	}

	public AttachmentActionStyle getAttachmentActionStyle() {
		return mActionsStyle;
	}

	// Helper Methods
	private ArrayList<Integer> getIncompeletMessageStatuses() {
		ArrayList<Integer> retList = new ArrayList<Integer>();
		Set<String> statusesKeys = mIncompleteMessageStatuses.keySet();
		for (String key : statusesKeys) {
			ChatMessageStatus status = mIncompleteMessageStatuses.get(key);
			if (status.isSyncing() == false) {
				retList.add(Integer.valueOf(key));
				status.setSyncing(true);
			}
		}
		return retList;
	}

	/**
	 * Collects pending messages not yet syncing and flags them, so a message is in at most one
	 * send request at a time.
	 */
	private ArrayList<ChatMessageEntity> getNewMessages() {
		ArrayList<ChatMessageEntity> retList = new ArrayList<ChatMessageEntity>();
		Set<String> crns = mPendingMessages.keySet();
		for (String key : crns) {
			ChatMessageEntity entity = mPendingMessages.get(key);
			if (entity.isSyncing() == false) {
				retList.add(entity);
				entity.setSyncing(true);
			}
		}
		return retList;
	}

	/**
	 * Sends copies so later changes to a stored status do not alter the batch;
	 * removeSentAcknowleges and handleUpdateMessagesStatusFailure then compare the stored status
	 * with the copy that was sent.
	 */
	private ArrayList<ChatMessageStatus> getMessageAcknowleges() {
		ArrayList<ChatMessageStatus> retList = new ArrayList<ChatMessageStatus>();
		Set<String> messageIds = mMessagesAcknowleges.keySet();
		for (String key : messageIds) {
			ChatMessageStatus status = mMessagesAcknowleges.get(key);
			if (status.isSyncing() == false) {
				ChatMessageStatus cloneStatus = new ChatMessageStatus(status);
				retList.add(cloneStatus);
				status.setSyncing(true);
			}
		}
		return retList;
	}

	/**
	 * Resets the state tied to the failed request by method id, then returns whatever the base
	 * class's failure handling returns.
	 */
	@Override
	protected boolean handleRequestFailure(com.selvetor.android.serverproxy.EMEServerRequest request) {

		// Releases the uploaded bytes and the upload lock, marks the attachment as needing upload
		// and saves it to its conversation. The message stays in the upload queue, and within this
		// class another upload starts only from sendMessage or after a later successful upload.
		if (request.getMethodID() == ChatAttachmentMethodIds.UPLOAD_ATTACHMENT) {
			request.setRequestBody((byte[]) null);
			mIsUploadRequestInProgress = false;
			ChatMessageEntity message = (ChatMessageEntity) request.getMetaData(CHAT_MESSAGE_META_DATA_KEY);
			message.getAttachment().setUploadingStatus(UploadStatus.NEEDS_UPLOAD);

			updateChatConversationWithMessage(message);

		} else if (request.getMethodID() == ChatServerMethodId.SEND_CHAT_MESSAGES) {
			clearSendChatMessages(request);
		} else if (request.getMethodID() == ChatServerMethodId.UPDATE_MESSAGES_STATUS) {
			handleUpdateMessagesStatusFailure(request);

		} else if (request.getMethodID() == ChatServerMethodId.GET_MESSAGES_STATUS) {
			clearGetMessagesStatuses(request);
		}

		return super.handleRequestFailure(request);
	}

	/**
	 * Clears the syncing flag on each status in the batch so the next getMessagesStatus asks
	 * again; ids are turned back into the string keys of the map.
	 */
	@SuppressWarnings("unchecked")
	private void clearGetMessagesStatuses(com.selvetor.android.serverproxy.EMEServerRequest request) {
		ArrayList<Integer> incomplateMessageStatus = (ArrayList<Integer>) request.getMetaData(META_DATA_KEY_INCOMPLELTE_MESSAGES);
		if (incomplateMessageStatus != null) {
			for (Integer messageID : incomplateMessageStatus) {
				ChatMessageStatus messageStatus = mIncompleteMessageStatuses.get(String.valueOf(messageID));
				if (messageStatus != null) {
					// Clear syncing state
					messageStatus.setSyncing(false);
				}
			}
		}

	}

	/**
	 * Clears syncing on every message in the batch so the next sendChatMessages includes any still
	 * in mPendingMessages.
	 */
	@SuppressWarnings("unchecked")
	private void clearSendChatMessages(com.selvetor.android.serverproxy.EMEServerRequest request) {
		ArrayList<ChatMessageEntity> pendingMessages = (ArrayList<ChatMessageEntity>) request.getMetaData(META_DATA_KEY_SEND_MESSAGES);
		if (pendingMessages != null) {
			for (ChatMessageEntity entity : pendingMessages) {
				entity.setSyncing(false);
			}
		}
	}

	/**
	 * Makes each acknowledgement in the failed batch sendable again by clearing its syncing flag.
	 */
	@SuppressWarnings("unchecked")
	private void handleUpdateMessagesStatusFailure(com.selvetor.android.serverproxy.EMEServerRequest request) {
		ArrayList<ChatMessageStatus> messageStatuses = (ArrayList<ChatMessageStatus>) request.getMetaData(META_DATA_KEY_ACKNOWLEGES);
		if (messageStatuses != null) {
			for (ChatMessageStatus status : messageStatuses) {
				ChatMessageStatus oldStatus = mMessagesAcknowleges.get(status.getMessageID());
				if (oldStatus != null) {
					// A newer acknowledge status keeps its syncing state
					if (oldStatus.getStatus() == status.getStatus()) {
						oldStatus.setSyncing(false);

					}
				}
			}
		}

	}

	/**
	 * Routes each completed request by method id; ids not listed are ignored here.
	 */
	@Override
	protected void processResponse(com.selvetor.android.serverproxy.EMEServerRequest request) {
		if (request.getMethodID() == ChatAttachmentMethodIds.UPLOAD_ATTACHMENT) {
			handleUploadAttachment(request);
		} else if (request.getMethodID() == ChatServerMethodId.GET_CHAT_MESSAGES) {
			handleGetChatMessagesResponse(request);
		} else if (request.getMethodID() == ChatServerMethodId.SEND_CHAT_MESSAGES) {
			handleSendChatMessagesResponse(request);
		} else if (request.getMethodID() == ChatServerMethodId.UPDATE_MESSAGES_STATUS) {
			handleUpdateMessagesStatusesResponse(request);
		} else if (request.getMethodID() == ChatServerMethodId.GET_MESSAGES_STATUS) {
			handleGetMessagesStatusResponse(request);
		} else if (request.getMethodID() == ChatServerMethodId.GET_PRESENCE_STATUS) {
			handleGetPresenceStatus(request);
		} else if (request.getMethodID() == ChatServerMethodId.SET_CURRENT_PEER) {
			handleSetCurrentPeer(request);
		}

	}

	private void handleSetCurrentPeer(EMEServerRequest request) {
		// Nothing to be handled

	}

	private void handleGetPresenceStatus(EMEServerRequest request) {
		// Nothing to be handled
	}

	/**
	 * Clears syncing on the whole batch first; groupReceivedMessagesStatues then drops READ
	 * statuses and clears the rest again.
	 */
	private void handleGetMessagesStatusResponse(com.selvetor.android.serverproxy.EMEServerRequest request) {
		clearGetMessagesStatuses(request);
		GetMessagesStatusesResponse response = (GetMessagesStatusesResponse) request.getResponse();
		handleReceivedMessagesStatues(response.getMessagesStatuses());
	}

	@SuppressWarnings("unchecked")
	private void handleUpdateMessagesStatusesResponse(com.selvetor.android.serverproxy.EMEServerRequest request) {
		removeSentAcknowleges((ArrayList<ChatMessageStatus>) request.getMetaData(META_DATA_KEY_ACKNOWLEGES));
		saveChatState();
	}

	/**
	 * Assigns server ids to sent messages, refreshes their conversations, clears syncing on the
	 * batch (messages already removed from the pending table are unaffected) and persists.
	 */
	private void handleSendChatMessagesResponse(com.selvetor.android.serverproxy.EMEServerRequest request) {
		SendChatMessagesResponse response = (SendChatMessagesResponse) request.getResponse();
		List<ClientReferenceNumberIdPair> sentMessageIdsMap = response.getCRNIdMap();
		List<String> blockedMessagesCRN = response.getBlockedMessagesCRNList();
		HashMap<ChatPeerKey, List<ChatMessageEntity>> sentMessages = handleSentMessages(sentMessageIdsMap, blockedMessagesCRN);
		updateConversations(sentMessages, null);
		clearSendChatMessages(request);
		saveChatState();
	}

	private void handleGetChatMessagesResponse(com.selvetor.android.serverproxy.EMEServerRequest request) {
		GetChatMessagesResponse chatMessagesResponse = (GetChatMessagesResponse) request.getResponse();
		handleReceivedChatMessages(chatMessagesResponse.getChatMessagesList());
	}

	/**
	 * Merges the server's attachment data into the message, moves it from the upload queue to the
	 * send queue, releases the lock, saves its conversation and the persistent data, sends queued
	 * messages and starts the next upload. Upload timing is tracked when a tracker exists.
	 */
	private void handleUploadAttachment(com.selvetor.android.serverproxy.EMEServerRequest request) {
		Attachment attachment = (Attachment) request.getResponse();
		ChatMessageEntity chatMessage = (ChatMessageEntity) request.getMetaData(CHAT_MESSAGE_META_DATA_KEY);
		request.setRequestBody((byte[]) null);
		chatMessage.getAttachment().update(attachment);
		mPendingMessages.put(chatMessage.getClientRefNumber(), chatMessage);
		mPendingAttachmentUploadMessages.remove(chatMessage.getClientRefNumber());
		mIsUploadRequestInProgress = false;
		updateChatConversationWithMessage(chatMessage);
		savePersistentDataToFile();
		sendChatMessages(mCurrentActiveScreen);
		uploadAttachmentPendingAttachments();
		if (mTracker != null) {
			mTracker.trackTiming(mContext.getResources().getString(R.string.ga_upload_data), mContext.getResources().getString(R.string.ga_upload_attachement), request.getRequestInterval());
		}

	}

	/**
	 * Picks the first key of the Hashtable's key set; Hashtable does not keep insertion order, so
	 * this is not necessarily the oldest message.
	 */
	private void uploadAttachmentPendingAttachments() {
		if (mPendingAttachmentUploadMessages.size() > 0) {
			ChatMessageEntity chatAttachmentMessage = mPendingAttachmentUploadMessages.get(mPendingAttachmentUploadMessages.keySet().toArray()[0]);
			uploadChatMessageAttachment(chatAttachmentMessage, mCurrentActiveScreen);
		}
	}

	/**
	 * Applies new messages per peer in ChatPeerKey's natural order. Each peer's statuses are
	 * applied in the same pass and removed from statusesMap, so the second pass handles only peers
	 * with statuses but no new messages, and those do not move in recents. The caller's
	 * statusesMap is changed in the process.
	 */
	private void updateConversations(HashMap<ChatPeerKey, List<ChatMessageEntity>> newMessagesMap, HashMap<ChatPeerKey, List<ChatMessageStatus>> statusesMap) {
		if (newMessagesMap != null) {
			ArrayList<ChatPeerKey> ketSet = new ArrayList<ChatPeerKey>(newMessagesMap.keySet());
			Collections.sort(ketSet);
			for (ChatPeerKey peerKey : ketSet) {
				ChatConversation conversation = loadConversation(peerKey.getPeerId(), peerKey.getPeerType());
				checkPeerExistance(peerKey);
				conversation.addMessagesSet(newMessagesMap.get(peerKey));
				if (statusesMap != null && statusesMap.containsKey(peerKey)) {
					conversation.updateMessagesStatuses(statusesMap.get(peerKey));
					statusesMap.remove(peerKey);
				}
				// Handle the recents
				updateConversationRecent(conversation);
				// Save the conversation
				saveConversation(conversation);
			}
			// Sent once whenever a messages map is given, even an empty one.
			Intent updateChatMesssagesIntent = new Intent(NEW_CHAT_MESSAGES_RECEIVED);
			mLocalBroadcastManager.sendBroadcast(updateChatMesssagesIntent);
		}

		if (statusesMap != null) {
			ArrayList<ChatPeerKey> ketSet = new ArrayList<ChatPeerKey>(statusesMap.keySet());
			for (ChatPeerKey peerKey : ketSet) {
				ChatConversation conversation = loadConversation(peerKey.getPeerId(), peerKey.getPeerType());
				conversation.updateMessagesStatuses(statusesMap.get(peerKey));
				// Save the conversation
				saveConversation(conversation);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void updateConversationRecent(ChatConversation conversation) {
		ChatRecent chatRecent = getChatRecent(conversation.getPeerID(), conversation.getPeerType());
		if (chatRecent == null) {
			chatRecent = new ChatRecent(conversation.getPeerID(), conversation.getPeerType());
		} else {
			mChatRecentsData.remove(chatRecent);
		}
		mChatRecentsData.add(0, chatRecent);
		chatRecent.setRecentsData((ArrayList<BaseEntityImpl>) conversation.getEntities());
	}

	/**
	 * Leaves the id unchanged when no profile is loaded.
	 */
	private void loadUserSubscriotionId() {
		Profile mProfileData = MyServices2Controller.getInstance().getMyServices2Manager().getMyProfileObject();
		if (mProfileData != null) {
			mMySubscriptionID = mProfileData.getSubscriptionId();
		}
	}

	/**
	 * For each CRN and id pair, the message leaves the pending table, takes the server id and
	 * becomes SENT. Only subscription messages are then tracked in mIncompleteMessageStatuses,
	 * because group messages get no later status here. Blocked CRNs also leave the table and show
	 * as SENT, but receive no id and no tracking. Results are grouped by destination for
	 * updateConversations.
	 */
	private HashMap<ChatPeerKey, List<ChatMessageEntity>> handleSentMessages(List<ClientReferenceNumberIdPair> sentMessageIdsMap, List<String> blockedMessagesCRNs) {
		HashMap<ChatPeerKey, List<ChatMessageEntity>> retMap = new HashMap<ChatPeerKey, List<ChatMessageEntity>>();
		if (sentMessageIdsMap != null) {
			for (ClientReferenceNumberIdPair pair : sentMessageIdsMap) {
				String messageCRN = pair.getCRN();
				String messageId = String.valueOf(pair.getId());
				ChatMessageEntity message = mPendingMessages.remove(messageCRN);
				message.setMessageId(messageId);
				message.getStatus().setPeerType(message.getPeerType());
				message.getStatus().setStatus(MessageStatus.SENT);
				if (message.getPeerType() == ChatMessageDestEntity.DestType.SUBSCRIPTION) {
					mIncompleteMessageStatuses.put(message.getId(), message.getStatus());
				}

				ChatPeerKey peerKey = new ChatPeerKey(message.getDestination().getDestID(), message.getDestination().getDestType());
				List<ChatMessageEntity> keyMessages = retMap.get(peerKey);
				if (keyMessages == null) {
					keyMessages = new ArrayList<ChatMessageEntity>();
					retMap.put(peerKey, keyMessages);
				}
				keyMessages.add(message);
			}
		}
		if (blockedMessagesCRNs != null) {
			for (String messageCRN : blockedMessagesCRNs) {
				ChatMessageEntity message = mPendingMessages.remove(messageCRN);
				message.getStatus().setStatus(MessageStatus.SENT);

				ChatPeerKey peerKey = new ChatPeerKey(message.getDestination().getDestID(), message.getDestination().getDestType());
				List<ChatMessageEntity> keyMessages = retMap.get(peerKey);
				if (keyMessages == null) {
					keyMessages = new ArrayList<ChatMessageEntity>();
					retMap.put(peerKey, keyMessages);
				}
				keyMessages.add(message);
			}
		}

		return retMap;

	}

	/**
	 * Group-update messages also go to the groups manager. Messages from this user are left out of
	 * every list, and a peer with only such messages gets no entry. Every other message is stamped
	 * DELIVERED with the current time and queued as an acknowledgement. Returns null for null
	 * input.
	 */
	private HashMap<ChatPeerKey, List<ChatMessageEntity>> groupIncomingChatMessages(List<ChatMessageEntity> newMessages) {
		HashMap<ChatPeerKey, List<ChatMessageEntity>> retMap = null;
		if (newMessages == null) {
			return retMap;
		}
		retMap = new HashMap<ChatPeerKey, List<ChatMessageEntity>>();

		for (int i = 0; i < newMessages.size(); i++) {
			ChatMessageEntity message = newMessages.get(i);
			if (message.getChatGroupUpdate() != null) {
				mGroupsManager.handleUpdateGroupMessage(message, mCurrentActiveScreen);
			}

			String peerID = message.getPeerID(getMySubscriptionID());
			DestType peerType = message.getPeerType();
			ChatPeerKey key = new ChatPeerKey(peerID, peerType);
			key.setOrder(i);
			// Removing and re-putting stores the newest key object, so if ChatPeerKey equality
			// ignores the order, the kept key carries the batch index of the peer's latest
			// message; for peer A at indexes 0 and 3, the key holds 3.
			List<ChatMessageEntity> messages = retMap.remove(key);
			if (messages == null) {
				messages = new ArrayList<ChatMessageEntity>();
			}

			if (!message.isFromMe(getMySubscriptionID())) {
				// this is not my message, add its acknowledgement to the list
				message.getStatus().setDate(new Date());
				message.getStatus().setStatus(MessageStatus.DELIVERED);
				mMessagesAcknowleges.put(message.getId(), message.getStatus());
				// add it to the conversation
				messages.add(message);
			}
			if (messages.size() > 0) {
				retMap.put(key, messages);
			}
		}

		return retMap;
	}

	/**
	 * Records a peer as unknown once, when it is a subscription missing from contacts or a group
	 * missing from groups.
	 */
	private void checkPeerExistance(ChatPeerKey peerKey) {
		if (peerKey.getPeerType() == DestType.SUBSCRIPTION && mContactsManager.getContactById(peerKey.getPeerId()) == null && mUnknownUsers.contains(peerKey.getPeerId()) == false) {
			mUnknownUsers.add(peerKey.getPeerId());
		}

		if (peerKey.getPeerType() == DestType.GROUP && mGroupsManager.getChatGroupById(peerKey.getPeerId()) == null && mUnknownGroups.contains(peerKey.getPeerId()) == false) {
			mUnknownGroups.add(peerKey.getPeerId());
		}
	}

	/**
	 * Passes copies, so the receivers' removals do not change a list that is already in a request.
	 */
	private void getUnknownReceipents() {
		if (mUnknownUsers.size() > 0) {
			mContactsManager.getUsers(new ArrayList<String>(mUnknownUsers), null, null);
		}

		if (mUnknownGroups.size() > 0) {
			mGroupsManager.getUnknownGroups(new ArrayList<String>(mUnknownGroups));
		}
	}

	/**
	 * Ignores statuses whose message id is not in mIncompleteMessageStatuses. The peer type comes
	 * from the stored status and the peer id from the received one. Returns null for null input.
	 */
	private HashMap<ChatPeerKey, List<ChatMessageStatus>> groupReceivedMessagesStatues(List<ChatMessageStatus> messagesStatuses) {
		HashMap<ChatPeerKey, List<ChatMessageStatus>> retMap = null;
		if (messagesStatuses == null) {
			return retMap;
		}
		retMap = new HashMap<ChatPeerKey, List<ChatMessageStatus>>();

		for (int i = 0; i < messagesStatuses.size(); i++) {
			ChatMessageStatus status = messagesStatuses.get(i);
			ChatMessageStatus oldStatus = mIncompleteMessageStatuses.get(status.getMessageID());
			// The order is the status's index in the received list.
			ChatPeerKey key = new ChatPeerKey(i);
			if (oldStatus != null) {
				key.setPeerType(oldStatus.getPeerType());
				key.setPeerId(status.getPeerID());
				List<ChatMessageStatus> peerStatuses = retMap.get(key);
				if (peerStatuses != null) {
					// Already exists
					peerStatuses.add(status);
				} else {
					// First Occurance
					ArrayList<ChatMessageStatus> statuses = new ArrayList<ChatMessageStatus>();
					statuses.add(status);
					retMap.put(key, statuses);
				}

				// READ is final, so the id stops being tracked; any other status stays tracked and
				// can be asked for again.
				if (status.getStatus() == MessageStatus.READ) {
					mIncompleteMessageStatuses.remove(status.getMessageID());
				} else {
					// Clear syncing state
					oldStatus.setSyncing(false);
				}
			}
		}
		return retMap;
	}

	public InputStream downloadServerFile(String serverUrl) {
		return getAttachmentProxy().downloadServerFile(serverUrl);
	}

	/**
	 * Runs on a new thread and posts listener callbacks through mHandler. The file path comes from
	 * the attachment type's manager and a yyyyMMddHHmmss timestamp. On success the local reference
	 * is set and the conversation saved from this thread; on any exception the reference is
	 * cleared and an empty error is reported.
	 */
	public void downloadAttachment(final ChatMessageEntity message, final EMERequestUIListener uiListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Attachment attachment = message.getAttachment();
				attachment.setDownloading(true);
				if (uiListener != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							uiListener.requestWillStart(ChatAttachmentMethodIds.DOWNLOAD_ATTACHMENT);

						}
					});
				}
				AttachmentManager attachmentManager = getAttachmentManager(attachment.getAttachmentType());
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String filePath = attachmentManager.getAttachmentFilePath(mContext, format.format(new Date()));
				InputStream inputStream = downloadServerFile(attachment.getURL());
				OutputStream outputStream = null;
				File file = new File(filePath);

				try {
					outputStream = new FileOutputStream(file);
					// Copies in 100 KB chunks until read returns -1.
					byte buffer[] = new byte[1024 * 100];
					int dataSize;
					// A null stream from downloadServerFile ends up in the catch block as a failure.
					while ((dataSize = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, dataSize);
					}
					outputStream.flush();

					attachment.setLocalReference(filePath);
					attachment.setDownloading(false);
					ChatConversation conversation = loadConversation(message.getPeerID(getMySubscriptionID()), message.getPeerType());
					conversation.addEntity(message);
					saveConversation(conversation);

					if (uiListener != null && uiListener.shouldNotifyRequestListenerWithResponse(null)) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								uiListener.requestCompleted(ChatAttachmentMethodIds.DOWNLOAD_ATTACHMENT, message, null);

							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					attachment.setLocalReference(null);
					attachment.setDownloading(false);
					if (uiListener != null && uiListener.shouldNotifyRequestListenerWithResponse(ChatAttachmentMethodIds.DOWNLOAD_ATTACHMENT)) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								uiListener.requestCompleted(ChatAttachmentMethodIds.DOWNLOAD_ATTACHMENT, null, new EMEServerErrorInfo());

							}
						});
					}
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Stores every state collection under its cache key, writes the cache file and saves the
	 * active conversation, so messages added to it are kept too.
	 */
	private void saveChatState() {
		addDataToCache(PENDING_MESSAGES_OBJ, mPendingMessages, true);
		addDataToCache(PENDING_ATTACHMENT_MESSAGES, mPendingAttachmentUploadMessages, true);
		addDataToCache(INCOMPLETE_MESSAGES_STATUSES, mIncompleteMessageStatuses, true);
		addDataToCache(MESSAGES_ACKNOWLEGES, mMessagesAcknowleges, true);
		addDataToCache(LAST_RECEIVED_MESSAGE_ID, mLastReceivedMessageID, true);
		addDataToCache(CHAT_RECENTS_DATA, mChatRecentsData, true);
		addDataToCache(DATA_CACHE_KEY_UNKNOWN_USERS, mUnknownUsers, true);
		addDataToCache(DATA_CACHE_KEY_UNKNOWN_GROUPS, mUnknownGroups, true);
		addDataToCache(PENDING_ATTACHMENT_MESSAGES, mPendingAttachmentUploadMessages, true);
		addDataToCache(UNCONSUMED_MESSAGES, mUnconsumedReceivedMessages, true);
		savePersistentDataToFile();
		if (mCurrentActiveConversation != null) {
			saveConversation(mCurrentActiveConversation);
		}

	}

	// Utility methods
	@Override
	public void updateManagerContent(boolean clearCurrentContent, EMERequestUIListener uiListener) {

	}

	@Override
	protected String getCacheFileName() {
		return CACHE_FILE_NAME;
	}

	/**
	 * Sets up the SignalR connection, creates the attachment proxy only on the first call (as list
	 * entry 1), and on every call points it at the current chat server address, security mode and
	 * ports.
	 */
	@Override
	protected void setChatServerAddress() {
		super.setChatServerAddress();
		getDefaultProxy().setupSRConnection();
		MyServices2CoreProxy attachmentProxy = null;
		if (mProxyList.size() > 1) {
			attachmentProxy = (MyServices2CoreProxy) mProxyList.get(1);
		} else {
			attachmentProxy = new ChatAttachmentProxy(getDefaultProxy().getVersion(), getDefaultProxy().getTerminalID(), getDefaultProxy().getServiceID(), mContext);
			mProxyList.add(attachmentProxy);
		}
		attachmentProxy.setServerIP(mConfigurationManager.getChatServerAddress());
		attachmentProxy.setSecuredConnection(mConfigurationManager.isChatServerSecure());
		attachmentProxy.setSecureServerPort(mConfigurationManager.getChatServerSecurePort());
		attachmentProxy.setNormalServerPort(mConfigurationManager.getChatServerUnsecurePort());
	}

	/**
	 * The CRN is "<my subscription id>_<destination id>_<epoch millis>", such as "s1_42_5000". The
	 * status takes the active conversation's peer, starts as PENDING and shares one timestamp with
	 * the client sent date.
	 */
	private void addMessageData(ChatMessageEntity message) {
		Date createdAt = new Date();
		String crn = String.format("%s_%s_%s", getMySubscriptionID(), message.getDestination().getDestID(), createdAt.getTime());
		message.setClientRefNumber(crn);
		ChatMessageSourceEntity sourceEnetity = new ChatMessageSourceEntity();
		sourceEnetity.setSourceType(ChatMessageSourceEntity.SourceType.SUBSCRIPTION);
		sourceEnetity.setSourceID(getMySubscriptionID());
		message.setSource(sourceEnetity);
		ChatMessageStatus messageStatus = new ChatMessageStatus();
		messageStatus.setPeerID(mCurrentActiveConversation.getPeerID());
		messageStatus.setPeerType(mCurrentActiveConversation.getPeerType());
		messageStatus.setStatus(MessageStatus.PENDING);
		messageStatus.setDate(createdAt);
		message.setStatus(messageStatus);
		message.setClientSentDate(createdAt);
	}

	/**
	 * Opens the SignalR connection after authentication; its connect response then drives
	 * handleReceiveConnectedResponseCallback.
	 */
	@Override
	protected void handleAuthenticationComplated(boolean callRequest) {
		super.handleAuthenticationComplated(callRequest);
		getDefaultProxy().openSRConnection();
	}

	@Override
	protected void handleSessionSuspended(AuthenticationState state) {
		super.handleSessionSuspended(state);
		closeSRConnection();
	}

	/**
	 * Deletes the conversation files with Guava's MoreFiles. ALLOW_INSECURE lets deletion go ahead
	 * where a secure directory stream is not supported. Then the folder is removed and the
	 * subscription id reset, so getMySubscriptionID reloads it from the next profile.
	 */
	@Override
	public void clearCacheInfo() {
		super.clearCacheInfo();
		File conversationsPath = new File(mContext.getFilesDir(), CHAT_CONVERSTAIONS_FOLDER_NAME);
		try {
			MoreFiles.deleteDirectoryContents(conversationsPath.toPath(), RecursiveDeleteOption.ALLOW_INSECURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		conversationsPath.delete();
		setMySubscriptionID(null);
	}

	/**
	 * A confirmed status is removed only if the stored one still matches. If DELIVERED for message
	 * 7 was sent and READ for 7 was stored before the reply, the statuses differ, so READ stays
	 * and gets its syncing flag cleared for the next update.
	 */
	private void removeSentAcknowleges(ArrayList<ChatMessageStatus> sentAcknowleges) {
		if (sentAcknowleges != null) {
			for (ChatMessageStatus status : sentAcknowleges) {
				ChatMessageStatus savedStatus = mMessagesAcknowleges.get(status.getMessageID());
				if (savedStatus != null) {
					if (savedStatus.getStatus() == status.getStatus()) {
						mMessagesAcknowleges.remove(status.getMessageID());
					} else {
						savedStatus.setSyncing(false);
					}
				}
			}
		}
	}

	/**
	 * Second proxy used only for attachment transfer; it builds upload requests and parses their
	 * replies.
	 */
	protected class ChatAttachmentProxy extends MyServices2CoreProxy {

		public ChatAttachmentProxy(String version, String terminalID, String serviceId, Context context) {
			super(version, terminalID, serviceId, context);
		}

		/**
		 * Reads the whole file into a byte array used as the request body, with the file type and
		 * file name as parameters; a large file can raise OutOfMemoryError here, which
		 * uploadChatMessageAttachment handles.
		 */
		public EMEServerRequest createUploadAttachmentRequest(Attachment attachment) throws IOException, OutOfMemoryError {
			File file = new File(attachment.getLocalReference());
			int size = (int) file.length();
			byte[] bytes = new byte[size];
			FileInputStream fileInputStream = new FileInputStream(file);
			BufferedInputStream buf = new BufferedInputStream(fileInputStream);
			buf.read(bytes, 0, size);
			fileInputStream.close();
			buf.close();
			EMEServerRequest request = new EMEServerRequest(ChatAttachmentMethodIds.UPLOAD_ATTACHMENT);
			request.addParameter("type", String.valueOf(attachment.getAttachmentType().getFileType()));
			request.addParameter("file_name", file.getName());
			request.setRequestBody(bytes);
			return request;
		}

		@Override
		public Object parsePayload(Object payLoad, EMEServerRequest request) throws Exception {
			Object response = null;
			EMERequestMethodID methodID = request.getMethodID();
			if (methodID == ChatAttachmentMethodIds.UPLOAD_ATTACHMENT) {
				response = parseUploadAttachmentResponse((JSONObject) payLoad);
			}
			return response;
		}

		protected Object parseUploadAttachmentResponse(JSONObject payload) throws JSONException {
			return new Attachment(payload.getJSONObject("attachment"));
		}
	}

	public void handlePushedMessage(ChatMessageEntity pushedMessage) {

	}

	/**
	 * Builds a new message for the target peer with the same text and a copy of the attachment,
	 * then sends it through sendMessage, which still needs an open conversation.
	 */
	public void forwardMessage(ChatMessageEntity chatMessageEntity, String peerId, DestType peerType) {
		ChatMessageEntity newMessage = new ChatMessageEntity();
		ChatMessageDestEntity destEntity = new ChatMessageDestEntity();
		destEntity.setDestID(peerId);
		destEntity.setDestType(peerType);
		newMessage.setDestination(destEntity);
		newMessage.setText(chatMessageEntity.getText(mContext));
		if (chatMessageEntity.getAttachment() != null) {
			Attachment attachment = new Attachment(chatMessageEntity.getAttachment());
			newMessage.setAttachment(attachment);
		}
		sendMessage(newMessage);
	}

	/**
	 * Opens the contacts app's show-or-create screen for a group member's number and name; the
	 * result arrives under ChatScreenActivity.ADD_CONTACT.
	 */
	public void addGroupContact(String contactId, ChatGroup chatGroup, Activity activity) {
		MyServicesContact contact = (MyServicesContact) chatGroup.getMembers().getEntityById(contactId);
		Intent contactIntent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + contact.getMsisdn()));
		contactIntent.putExtra("name", contact.getDisplayName());
		activity.startActivityForResult(contactIntent, ChatScreenActivity.ADD_CONTACT);
	}

	/**
	 * Same as addGroupContact for a known contact; does nothing when the id is not in the contacts
	 * manager.
	 */
	public void addContact(String contactId, Activity activity) {
		MyServicesContact contact = mContactsManager.getContactById(contactId);
		if (contact != null) {
			Intent contactIntent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + contact.getMsisdn()));
			contactIntent.putExtra("name", contact.getDisplayName());
			activity.startActivityForResult(contactIntent, ChatScreenActivity.ADD_CONTACT);
		}

	}

	/**
	 * Messages from others offer add-contact when the sender is not a contact, or is an unknown,
	 * unblocked sender in a group. Text messages add copy and forward; attachment messages take
	 * their actions from the attachment type's manager instead.
	 */
	public ArrayList<Action> getMessageActions(ChatMessageEntity selectedMessage, Activity activity) {
		ArrayList<Action> retActionsList = new ArrayList<Action>();
		MyServicesContact sourceContact = null;
		sourceContact = mContactsManager.getContactById(selectedMessage.getSource().getSourceID());
		if (!selectedMessage.getSource().getSourceID().equals(getMySubscriptionID())) {
			if ((sourceContact == null) || (sourceContact != null && sourceContact.isUnKnown() && !sourceContact.isBlocked() && selectedMessage.getPeerType() == DestType.GROUP)) {
				AddContactAction addContactAction = new AddContactAction();
				retActionsList.add(addContactAction);
				if (sourceContact == null && selectedMessage.getDestination().getDestType() == DestType.GROUP) {
					ChatGroup chatGroup = mGroupsManager.getChatGroupById(selectedMessage.getDestination().getDestID());
					MyServicesContact entityById = (MyServicesContact) chatGroup.getMembers().getEntityById(selectedMessage.getSource().getSourceID());
				}
			}
		}
		if (!selectedMessage.hasAttachment()) {
			CopyAction copyAction = new CopyAction();
			retActionsList.add(copyAction);
			ForwardAction forwardAction = new ForwardAction();
			retActionsList.add(forwardAction);
		} else {
			Attachment attachment = selectedMessage.getAttachment();
			AttachmentType actionAttachmentType = attachment.getAttachmentType();
			AttachmentManager attachmentManager = getAttachmentManager(actionAttachmentType);
			ArrayList<Action> actions = attachmentManager.getActions(activity, attachment);
			retActionsList.addAll(actions);
		}
		return retActionsList;
	}

	/**
	 * Returns the live table; the setter replaces it without persisting.
	 */
	public Hashtable<String, ChatMessageEntity> getPendingMessages() {
		return mPendingMessages;
	}

	public void setPendingMessages(Hashtable<String, ChatMessageEntity> pendingMessages) {
		this.mPendingMessages = pendingMessages;
	}

	/**
	 * Read-only view that follows later changes to the set.
	 */
	public Set<String> getCurrentTypers() {
		return Collections.unmodifiableSet(mCurrentTypers);
	}

	/**
	 * Auth error codes broadcast an invalidated session and session-expired or idle codes an
	 * expired one; both clear the stored pre-invalid-token request, and other codes are ignored.
	 */
	protected void handleSRCallbackError(EMEServerErrorInfo errorInfo, EMESRCallbackMethodId methodID) {
		if (MyServices2Utils.isAuthoErrorCode(errorInfo.getErrorCode())) {
			// Login Error callback received
			mPreInValidTokenRequest = null;
			sendAuthenticationChangeBroadcast(false, AuthenticationState.AUTHENTICATION_STATE_SESSION_INVALIDATED);
		} else if (errorInfo.getErrorCode().equals(MyServices2Constants.SESSION_EXPIRED) || errorInfo.getErrorCode().equals(MyServices2Constants.IDLE_SUBSCRIBER)) {
			// Session expired callback received
			mPreInValidTokenRequest = null;
			sendAuthenticationChangeBroadcast(false, AuthenticationState.AUTHENTICATION_STATE_SESSION_EXPIRED);
		}
	}
	

	/**
	 * Payloads arrive in receivedData[0]. Every case returns true except the connect response,
	 * which returns whether the connection succeeded. Presence updates only remove offline users
	 * from the typers set.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean processSRCallback(EMESRCallbackMethodId methodID, Object[] receivedData) {
		ChatClientMethodId clientMethod = (ChatClientMethodId) methodID;
		switch (clientMethod) {
		case RECEIVE_CONNECT_RESPONSE:
			return handleReceiveConnectedResponseCallback((ReceiveConnectionResponse) receivedData[0]);
		case RECEIVE_CHAT_MESSAGES:
			handleReceivedChatMessages((List<ChatMessageEntity>) receivedData[0]);
			break;
		case UPDATE_MESSAGES_STATUS:
			handleReceivedMessagesStatues((List<ChatMessageStatus>) receivedData[0]);
			break;
		case UPDATE_PRESENCE_STATUS:
			ChatPresenceStatus status = (ChatPresenceStatus) receivedData[0];
			if (status.getStatus() == ChatPresenceStatus.StatusType.OFFLINE) {
				mCurrentTypers.remove(status.getSubscriptionID());
			}
			break;
		case PEER_STARTED_TYPING:
			String typerID = (String) receivedData[0];
			mCurrentTypers.add(typerID);
			break;
		case PEER_STOPPED_TYPING:
			String nonTyperID = (String) receivedData[0];
			mCurrentTypers.remove(nonTyperID);
			break;
		}

		return true;
	}

	/**
	 * A null list gives a null map, which updateConversations skips, but the state is still saved.
	 */
	private void handleReceivedMessagesStatues(List<ChatMessageStatus> receivedStatuses) {
		HashMap<ChatPeerKey, List<ChatMessageStatus>> messagesStatuses = groupReceivedMessagesStatues(receivedStatuses);
		updateConversations(null, messagesStatuses);
		saveChatState();
	}

	/**
	 * Empty or null batches are ignored. After merging, the last message's id, parsed as an int,
	 * becomes the resume point; then unknown peers are requested, the state saved and DELIVERED
	 * acknowledgements sent.
	 */
	private void handleReceivedChatMessages(List<ChatMessageEntity> newMessages) {
		if (newMessages != null && newMessages.size() > 0) {
			HashMap<ChatPeerKey, List<ChatMessageEntity>> receivedMessages = groupIncomingChatMessages(newMessages);
			updateConversations(receivedMessages, null);
			mLastReceivedMessageID = Integer.parseInt(newMessages.get(newMessages.size() - 1).getId());
			// Received messages are counted as unconsumed, except the sender's own echoed
			// messages that groupIncomingChatMessages kept out of the conversations. Only a READ
			// acknowledgement removes them again.
			for (ChatMessageEntity receivedMessage : newMessages) {
				if (!receivedMessage.isFromMe(getMySubscriptionID())) {
					mUnconsumedReceivedMessages.add(receivedMessage);
				}
			}
			getUnknownReceipents();
			saveChatState();
			updateMessagesStatus(mCurrentActiveScreen);
		}
	}

	/**
	 * On success, flushes every queue once: fetch new messages, send pending ones, send
	 * acknowledgements, ask for incomplete statuses and report the open subscription peer. Returns
	 * false when the response carries an error.
	 */
	private boolean handleReceiveConnectedResponseCallback(ReceiveConnectionResponse response) {
		boolean retVal = false;
		EMEServerErrorInfo errorInfo = checkResponseError(response);
		if (errorInfo != null) {
			handleSRCallbackError(errorInfo, ChatClientMethodId.RECEIVE_CONNECT_RESPONSE);
		} else {
			getChatMessages(mCurrentActiveScreen);
			sendChatMessages(mCurrentActiveScreen);
			updateMessagesStatus(mCurrentActiveScreen);
			getMessagesStatus(mCurrentActiveScreen);
			if (mCurrentActiveConversation != null && mCurrentActiveConversation.getPeerType() == DestType.SUBSCRIPTION) {
				setCurrentPeer(mCurrentActiveConversation.getPeerID(), mCurrentActiveScreen);
			}
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Any nonzero code becomes an error info whose code is the number as a string, with the server
	 * message as both detail and user text.
	 */
	protected EMEServerErrorInfo checkResponseError(EMEServerResponse response) {
		EMEServerErrorInfo errorInfo = null;
		if (response.getErrorCode() != 0) {
			errorInfo = new EMEServerErrorInfo();
			errorInfo.setErrorCode(String.valueOf(response.getErrorCode()));
			errorInfo.setDetailedMessage(response.getErrorMessage());
			errorInfo.setUserMessage(response.getErrorMessage());
		}
		return errorInfo;
	}

	public EMERequestUIListener getCurrentActiveScreen() {
		return mCurrentActiveScreen;
	}

	/**
	 * Typing state is dropped on disconnect so stale typers do not linger after reconnecting.
	 */
	@Override
	public void connectionStateChanged(ConnectionState oldState, ConnectionState newState) {
		if (newState == ConnectionState.Disconnected) {
			mCurrentTypers.clear();
		}
		super.connectionStateChanged(oldState, newState);
	}

	/**
	 * Refreshes the notification after the base class has handled a received-messages callback.
	 */
	@Override
	protected void methodCallbacksNotified(EMESRCallbackMethodId methodID, Object[] receivedData) {
		super.methodCallbacksNotified(methodID, receivedData);
		if (methodID == ChatClientMethodId.RECEIVE_CHAT_MESSAGES) {
			handleReceivedChatMessagesNotification();
		}
	}

	/**
	 * Cancels the notification when nothing is unconsumed; otherwise builds one showing the unread
	 * count. getNotificationsStyle fills the peer set that then decides the content text and the
	 * tap target.
	 */
	@SuppressWarnings("deprecation")
	private void handleReceivedChatMessagesNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mUnconsumedReceivedMessages.size() == 0) {
			notificationManager.cancel(UNCONSUMED_MESSAGES_NOTIFICATION_ID);
		} else {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
			notificationBuilder.setContentTitle(mContext.getString(R.string.app_name));
			notificationBuilder.setContentInfo(String.valueOf(mUnconsumedReceivedMessages.size()));
			notificationBuilder.setSmallIcon(R.drawable.icon);
			notificationBuilder.setWhen(new Date().getTime());
			notificationBuilder.setAutoCancel(true);
			Set<ChatPeerKey> users = new HashSet<ChatPeerKey>();
			Style inBoxStyle = getNotificationsStyle(users);
			notificationBuilder.setStyle(inBoxStyle);
			notificationBuilder.setContentText(getNotificationContent(users.size()));
			notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
			notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
			PendingIntent pendingIntent = createNotificationPendingIntent(users);
			notificationBuilder.setContentIntent(pendingIntent);
			notificationManager.notify(UNCONSUMED_MESSAGES_NOTIFICATION_ID, notificationBuilder.build());

		}

	}

	/**
	 * With more than one peer, formats the message count and peer count into the resource string;
	 * with one peer or none it returns the fixed text.
	 */
	private String getNotificationContent(int usersSize) {
		if (usersSize > 1) {
			String retValue = mContext.getString(R.string.group_chat_messages_title, mUnconsumedReceivedMessages.size(), usersSize);
			return retValue;
		} else {
			// TODO: Must be replaced with a localized string.
			return "messages";
		}

	}

	/**
	 * Walks the unconsumed list newest first, adding a "name: text" line per non-system message.
	 * System messages add no line but still count their peer; two messages from A and one system
	 * message in group G give two lines and two peers.
	 */
	private NotificationCompat.Style getNotificationsStyle(Set<ChatPeerKey> users) {
		InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();

		for (ListIterator<ChatMessageEntity> iter = mUnconsumedReceivedMessages.listIterator(mUnconsumedReceivedMessages.size()); iter.hasPrevious();) {
			ChatMessageEntity chatMessage = iter.previous();
			if (chatMessage.getSource().getSourceType() != SourceType.SYSTEM) {
				String groupId = null;
				if (chatMessage.getDestination().getDestType() == DestType.GROUP) {
					groupId = chatMessage.getDestination().getDestID();
				}

				String name = getChatContactName(chatMessage.getSource().getId(), groupId);
				if (name == null) {
					// That's an Unknown User
					name = mContext.getString(R.string.unknown_chat_user);
				}
				inBoxStyle.addLine(String.format("%s: %s", name, chatMessage.getText(mContext)));
			}
			ChatPeerKey peerKey = new ChatPeerKey(chatMessage.getPeerID(getMySubscriptionID()), chatMessage.getPeerType());
			users.add(peerKey);
		}
		inBoxStyle.setSummaryText(getNotificationContent(users.size()));
		return inBoxStyle;
	}

	/**
	 * Tapping opens the chat list, plus the conversation screen when all unconsumed messages share
	 * one peer. FLAG_UPDATE_CURRENT refreshes the extras of an existing intent.
	 */
	private PendingIntent createNotificationPendingIntent(Set<ChatPeerKey> users) {
		// Creates an Intent for the Activity
		TaskStackBuilder resultStackBuilder = TaskStackBuilder.create(mContext);
		Intent mainChatScreensIntent = new Intent(mContext, ChatActivity.class);
		resultStackBuilder.addNextIntent(mainChatScreensIntent);

		if (users.size() == 1) {
			Intent conversationIntent = new Intent(mContext, ChatScreenActivity.class);
			ChatPeerKey peerKey = users.iterator().next();
			conversationIntent.putExtra("peer_id", peerKey.getPeerId());
			conversationIntent.putExtra("peer_type", peerKey.getPeerType());
			resultStackBuilder.addNextIntent(conversationIntent);
		}

		PendingIntent resultPendingIntent = resultStackBuilder.getPendingIntent(UNCONSUMED_MESSAGES_NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);
		return resultPendingIntent;
	}

	/**
	 * Resolves the group id to a group, which is null for a group not yet known, and delegates.
	 */
	public String getChatContactName(String contactID, String groupId) {
		String retValue = null;
		if (groupId != null) {
			retValue = getChatContactName(contactID, mGroupsManager.getChatGroupById(groupId));
		} else {
			retValue = getChatContactName(contactID, (ChatGroup) null);
		}
		return retValue;
	}

	/**
	 * Contacts take precedence over group member data; returns null when neither source knows the
	 * id.
	 */
	public String getChatContactName(String contactID, ChatGroup chatGroup) {
		String retValue = null;
		MyServicesContact contact = mContactsManager.getContactById(contactID);
		if (contact != null) {
			retValue = contact.getDisplayName();
		} else {
			if (chatGroup != null) {
				contact = chatGroup.findUserWithId(contactID, true);
				if (contact != null) {
					retValue = contact.getDisplayName();
				}
			}

		}
		return retValue;
	}
}

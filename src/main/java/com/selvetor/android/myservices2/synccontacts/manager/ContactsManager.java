/*
 * Keeps the user's chat contacts in step with the phone book and with the server, and persists
 * them through the base manager's cache. readPhoneContacts collects device contacts, and
 * synchronizeContacts sends their numbers with the contact vector attached as request metadata.
 * processResponse then routes each reply by method id to a handler, which merges results into
 * mChatContacts, sorts them and saves. mChatContacts, mContactsSynced and mLastTimeUpdateContacts
 * are shared across calls: loadPersistentDataFromFile restores them from the cache keys that the
 * handlers write. The remaining helpers build the contact vectors that the recommendation and
 * group-adding lists need.
 */
package com.selvetor.android.myservices2.synccontacts.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.selvetor.android.myservices2.chat.model.ChatContactEntityList;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2ProxyAbstract;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Resource;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.synccontacts.model.ContactInfo;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class ContactsManager extends MyServices2CoreManager {

	private static final String META_DATA_KEY_USER_LIST = "users-list";
	private static final String META_DATA_KEY_USER_LIST_GROUP = "chat-group";
	private static final String CACHE_FILE_NAME = "contacts-manager.dat";
	private static final String CHAT_CONTACTS = "chat-contacts";
	private static final String CHAT_CONTACTS_SYNCED_KEY = "is-syncronized";
	private static final String CONTACTS_META_DATA_KEY = "contacts";
	private ChatContactEntityList mChatContacts;
	private boolean mContactsSynced;
	private static final String LAST_TIME_UPDATE_CONTACTS = "last-time-update-contacts";
	private Date mLastTimeUpdateContacts;
	private boolean mIsFirstRun = true;

	public ContactsManager(MyServices2Proxy defaultProxy, Context context) {
		super(defaultProxy, context);
	}

	/*
	 * Overriding Methods
	 */

	@Override
	public boolean loadPersistentDataFromFile() {
		boolean dataLoaded = super.loadPersistentDataFromFile();

		// This stays null when nothing was cached, so getContactById and getSynchronizedContacts
		// test for null first.
		mChatContacts = (ChatContactEntityList) getDataFromCache(CHAT_CONTACTS);
		Boolean isSynced = (Boolean) getDataFromCache(CHAT_CONTACTS_SYNCED_KEY);

		// A missing flag is read as not yet synced.
		mContactsSynced = (isSynced == null ? false : isSynced);

		// This may stay null; getLastTimeUpdateContacts retries the cache and falls back to the
		// current time.
		mLastTimeUpdateContacts = (Date) getDataFromCache(LAST_TIME_UPDATE_CONTACTS);

		return dataLoaded;
	}

	@Override
	public void updateManagerContent(boolean forceUpdate, EMERequestUIListener requestUIListener) {

	}

	@Override
	protected void processResponse(EMEServerRequest emeServerRequest) {
		// The method id is cast to MyServices2MethodIds. Any id other than the three below is
		// ignored, so its response is never stored.
		switch ((MyServices2MethodIds) emeServerRequest.getMethodID()) {
		case SYNCHRONIZE_CONTACTS:
			handleSynchronizeContactsResponse(emeServerRequest);
			break;
		case GET_USERS:
			handleGetUsersResponse(emeServerRequest);
			break;
		case CHANGE_FRIEND_BLOCK_STATUS:
			handleChangeFriendBlockStatus(emeServerRequest);
			break;
		default:
			break;
		}
	}

	@Override
	public MyServices2ProxyAbstract getDefaultProxy() {
		return (MyServices2ProxyAbstract) super.getDefaultProxy();
	}

	/*
	 * Server Requests
	 */

	public void synchronizeContacts(Vector<ContactInfo> contacts, EMERequestUIListener uiListener) {
		// The vector travels as metadata so the response handler can match returned numbers back
		// to phone-book names.
		EMEServerRequest request = getDefaultProxy().creatSynchronizeContactsRequest(contactsCommaJoined(contacts));
		request.addMetaData(CONTACTS_META_DATA_KEY, contacts);
		dispatchRequest(request, uiListener);
	}

	public void getUsers(ArrayList<String> usersList, ChatGroup chatGroup, EMERequestUIListener uiListener) {
		// For example, ["12", "34"] gives "12,34". Guava's Joiner throws NullPointerException on a
		// null element.
		String usersListJoined = Joiner.on(",").join(usersList);
		EMEServerRequest request = getDefaultProxy().createGetUsersRequest(usersListJoined);
		request.addMetaData(META_DATA_KEY_USER_LIST, usersList);
		if (chatGroup != null) {
			// Whether the group is present picks the branch in handleGetUsersResponse: removed
			// group members, or unknown contacts.
			request.addMetaData(META_DATA_KEY_USER_LIST_GROUP, chatGroup);
		}
		dispatchRequest(request, uiListener);
	}

	/*
	 * Server Requests Call Backs
	 */

	private void handleSynchronizeContactsResponse(EMEServerRequest emeServerRequest) {

		ChatContactEntityList chatContacts = (ChatContactEntityList) emeServerRequest.getResponse();

		@SuppressWarnings("unchecked")
		Vector<ContactInfo> syncedContacts = (Vector<ContactInfo>) emeServerRequest.getMetaData(CONTACTS_META_DATA_KEY);

		// Phone-book names are copied onto the server contacts before merging, so the merged
		// entries carry them.
		updateContactListNames(chatContacts, syncedContacts);

		// The first sync adopts the returned list as-is; later syncs merge into the existing one
		// through update.
		if (mChatContacts == null) {
			mChatContacts = chatContacts;
		} else {
			mChatContacts.update(chatContacts);
		}
		mContactsSynced = true;
		// Sorting before caching means the saved list is stored in name order.
		sortContactListBeforeSave();
		// All three values go into the cache first, and savePersistentDataToFile then writes them
		// to disk together.
		addDataToCache(CHAT_CONTACTS, mChatContacts, true);
		addDataToCache(CHAT_CONTACTS_SYNCED_KEY, mContactsSynced, true);
		addDataToCache(LAST_TIME_UPDATE_CONTACTS, new Date(), true);
		savePersistentDataToFile();
	}

	/**
	 * <pre>
	 * if chatGroup is null >> LOAD ORDINARY CONTACTS (marked as unknown)
	 * if chatGroup is not null >> UPDATE THE GROUP'S REMOVED MEMBERS
	 * </pre>
	 * 
	 * @param emeServerRequest
	 */
	@SuppressWarnings("unchecked")
	private void handleGetUsersResponse(EMEServerRequest emeServerRequest) {
		ChatGroup chatGroup = (ChatGroup) emeServerRequest.getMetaData(META_DATA_KEY_USER_LIST_GROUP);
		if (chatGroup == null) {
			ChatContactEntityList newContactList = (ChatContactEntityList) emeServerRequest.getResponse();
			// Each returned user is flagged unknown, so getSynchronizedContacts leaves them out
			// even though they sit in the same list as synced contacts.
			for (int i = 0; i < newContactList.getEntities().size(); i++) {
				MyServicesContact chatContact = (MyServicesContact) newContactList.getEntities().get(i);
				chatContact.setUnKnown(true);
			}
			if (mChatContacts == null) {
				mChatContacts = newContactList;
			} else {
				mChatContacts.update(newContactList);
			}
			
			ArrayList<String> usersList = (ArrayList<String>) emeServerRequest.getMetaData(META_DATA_KEY_USER_LIST);

			// The action and the extra key share one string. The extra carries the ids that were
			// requested, not the contacts that came back.
			Intent broadcast = new Intent("unknown-contacts-retrieved");
			broadcast.putExtra("unknown-contacts-retrieved", usersList);
			Context context = MyServices2Controller.getInstance()
					.getApplicationContext();
			LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
			sortContactListBeforeSave();
			addDataToCache(CHAT_CONTACTS, mChatContacts, true);
			savePersistentDataToFile();
		} else {

			// The group branch only merges into the group's removed-member list. It does not touch
			// mChatContacts, broadcast or save.
			chatGroup.getRemovedMembers().update((ChatContactEntityList) emeServerRequest.getResponse());
		}
	}

	private void handleChangeFriendBlockStatus(EMEServerRequest emeServerRequest) {
		// The outcome is read back from the request's own parameters, not from the response body.
		// Boolean.valueOf gives true only for "true", ignoring case, and false for anything else,
		// including null.
		String contactId = emeServerRequest.getParameter("friend_id");
		boolean block = Boolean.valueOf(emeServerRequest.getParameter("block"));
		MyServicesContact chatContact = getContactById(contactId);

		// A contact that is not in the cached list is skipped without saving.
		if (chatContact != null) {
			chatContact.setBlocked(block);
			savePersistentDataToFile();
		}
	}

	/*
	 * Public Methods
	 */
	public void sortContactListBeforeSave() {
		// sort by display name, ignoring case
		Collections.sort(mChatContacts.getEntities(), new Comparator<BaseEntity>() {

			// This compares lower-cased display names, so "bob" sorts after "Alice" ("alice" <
			// "bob"). It requires mChatContacts to be non-null and every display name to be
			// non-null.
			@Override
			public int compare(BaseEntity object1, BaseEntity object2) {
				MyServicesContact chatContact1 = (MyServicesContact) object1;
				MyServicesContact chatContact2 = (MyServicesContact) object2;
				return chatContact1.getDisplayName().toLowerCase().compareTo(chatContact2.getDisplayName().toLowerCase());
			}
		});

	}

	/**
	 * A fresh list is built on each call, holding only contacts not flagged unknown. It is empty
	 * when nothing is cached.
	 */
	public ChatContactEntityList getSynchronizedContacts() {
		// this method is return a ChatContactEntityList this is contain all the
		// user that is sync from the user
		ChatContactEntityList contactsList = new ChatContactEntityList();
		if (mChatContacts != null) {

			for (int i = 0; i < mChatContacts.getEntities().size(); i++) {
				MyServicesContact contact = (MyServicesContact) mChatContacts.getEntities().get(i);

				if (!contact.isUnKnown()) {
					contactsList.addEntity(contact);
				}
			}
			return contactsList;
		} else {
			return contactsList;
		}
	}

	public boolean isContactsSynced() {
		return mContactsSynced;
	}

	public MyServicesContact getContactById(String id) {
		// This returns null when no contacts are cached.
		return mChatContacts != null ? (MyServicesContact) mChatContacts.getEntityById(id) : null;
	}

	/**
	 * For every server contact, each phone of each local contact is compared to the contact's
	 * msisdn by exact string match. When several local contacts share that number, the last one in
	 * the vector sets the phone-book name.
	 */
	private void updateContactListNames(ChatContactEntityList chatContacts, Vector<ContactInfo> localContacts) {
		if (localContacts == null || chatContacts == null) {
			return;
		}
		for (int j = 0; j < chatContacts.getEntities().size(); j++) {
			MyServicesContact contact = (MyServicesContact) chatContacts.getEntities().get(j);
			for (ContactInfo ci : localContacts) {
				for (String number : ci.getPhones()) {
					if (number != null && number.equals(contact.getMsisdn())) {
						contact.setPhoneBookName(ci.getDisplayName());
					}
				}
			}
		}
	}

	/**
	 * Each row of the Phone table is one number. Rows with the same display name are merged into
	 * one ContactInfo holding all of that name's numbers, after illegal characters are stripped
	 * from each number.
	 */
	public Vector<ContactInfo> readPhoneContacts(Context context) {
		Vector<ContactInfo> phoneContacts = new Vector<ContactInfo>();

		ContentResolver cr = context.getContentResolver();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor people = cr.query(uri, projection, null, null, null);

		if (people != null) {
			int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			// moveToFirst fails on an empty cursor, so the count check keeps the do-while loop
			// from reading a row that doesn't exist. The cursor is closed either way.
			people.moveToFirst();
			if (people.getCount() > 0) {
				do {
					String name = people.getString(indexName);
					String number = people.getString(indexNumber);
					number = MyServices2Utils.removeIllegalCharactersFromNumber(number);

					// This is a linear search over the contacts found so far, so reading n rows
					// costs up to n² name comparisons.
					ContactInfo contact = contactWithName(name, phoneContacts);
					if (contact == null) {
						contact = new ContactInfo();
						contact.setDisplayName(name);
						phoneContacts.add(contact);
					}

					contact.addPhoneNumber(number);
				} while (people.moveToNext());
			}
			people.close();

		}

		return phoneContacts;
	}

	private ContactInfo contactWithName(String name, Vector<ContactInfo> phoneContacts) {
		ContactInfo contact = null;

		for (ContactInfo nextContact : phoneContacts) {

			// Names must match exactly, including case, so "Ann" and "ann" become separate
			// contacts.
			if (nextContact.getDisplayName().equals(name)) {
				contact = nextContact;
				break;
			}
		}

		return contact;
	}

	/**
	 * The result keeps the vector's order; ids "5" and "9" give "5,9". A null vector throws.
	 */
	public String getMyFriendsIDsCommaSeperated(Vector<ContactInfo> syncedContact) {

		ArrayList<String> friendIDs = new ArrayList<String>();

		for (int i = 0; i < syncedContact.size(); i++) {
			friendIDs.add(syncedContact.elementAt(i).getId());
		}

		String[] friendIDArray = friendIDs.toArray(new String[friendIDs.size()]);

		// join IDs by comma.
		String joinedIDs = Joiner.on(',').join(friendIDArray);

		return joinedIDs;
	}

	/**
	 * Every number is followed by a comma, including the last one. A contact with "111" plus one
	 * with "222" and "333" gives "111,222,333,". An empty vector gives "".
	 */
	public String contactsCommaJoined(Vector<ContactInfo> contacts) {
		StringBuilder msisdns = new StringBuilder();
		for (ContactInfo contactInfo : contacts) {
			for (String string : contactInfo.getPhones()) {
				msisdns.append(string);
				msisdns.append(",");
			}
		}
		return msisdns.toString();
	}

	/**
	 * Each synced contact becomes a ContactInfo holding its id, display name and single msisdn.
	 */
	public Vector<ContactInfo> getContactsForAddContactToGroup(ChatContactEntityList synchronizedContacts) {
		Vector<ContactInfo> synchContacts = new Vector<ContactInfo>();
		for (int i = 0; i < synchronizedContacts.getEntities().size(); i++) {
			MyServicesContact item = (MyServicesContact) synchronizedContacts.getEntities().get(i);
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.setId(item.getId());
			contactInfo.setDisplayName(item.getDisplayName());
			contactInfo.addPhoneNumber(item.getMsisdn());
			synchContacts.add(contactInfo);
		}
		return synchContacts;
	}

	public Vector<ContactInfo> getContactsForRecommendation(Vector<ContactInfo> contactInfo, ChatContactEntityList synchronizedContacts) {
		// getMutualContacts trims contactInfo in place. This copy is taken first, so it still
		// holds every phone contact when the mutual ones are subtracted. Matching relies on
		// ContactInfo's equals.
		Vector<ContactInfo> totalContact = new Vector<ContactInfo>(contactInfo);
		Vector<ContactInfo> synchContacts = new Vector<ContactInfo>();
		for (int i = 0; i < synchronizedContacts.getEntities().size(); i++) {
			MyServicesContact item = (MyServicesContact) synchronizedContacts.getEntities().get(i);
			// These entries have no id set. They exist only to be compared against the phone-book
			// entries.
			ContactInfo cInfo = new ContactInfo();
			cInfo.setDisplayName(item.getDisplayName());
			cInfo.addPhoneNumber(item.getMsisdn());
			synchContacts.add(cInfo);
		}

		Vector<ContactInfo> mutualList = getMutualContacts(contactInfo, synchContacts);
		Vector<ContactInfo> exclusiveList = getExclusiveContacts(totalContact, mutualList);
		return exclusiveList;
	}

	/**
	 * The result holds every contact in allContacts whose ContactInfo is not among the group
	 * members' ContactInfo objects.
	 */
	public Vector<ContactInfo> getContactsForChatGroupAdding(ChatContactEntityList allContacts, ChatContactEntityList groupMemberList) {
		Vector<ContactInfo> totalContact = new Vector<ContactInfo>();
		for (int i = 0; i < allContacts.getEntities().size(); i++) {
			MyServicesContact myServicesContact = (MyServicesContact) allContacts.getEntities().get(i);
			totalContact.add(myServicesContact.getContactInfo());
		}

		Vector<ContactInfo> groupContact = new Vector<ContactInfo>();
		for (int i = 0; i < groupMemberList.getEntities().size(); i++) {
			MyServicesContact item = (MyServicesContact) groupMemberList.getEntities().get(i);
			groupContact.add(item.getContactInfo());
		}
		Vector<ContactInfo> exclusiveList = getExclusiveContacts(totalContact, groupContact);

		return exclusiveList;
	}

	public void recommendToContactList(Context context, Vector<ContactInfo> contactListToSend) {

		// The smsto URI lists all the numbers comma-joined, trailing comma included.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactsCommaJoined(contactListToSend)));

		Resource recommendMessage = MyServices2Controller.getInstance().getConfigurationManager()
				.getAppResourceByCode("recommend_to_friend");

		// The message body is only attached when the configured resource text is non-empty. The
		// resource itself is assumed to exist.
		if (!MyServices2Utils.isEmpty(recommendMessage.getValue().getValue())) {
			smsIntent.putExtra("sms_body", recommendMessage.getValue().getValue());
		}
		context.startActivity(smsIntent);
	}

	/**
	 * @param myContactList
	 * @param syncContactList
	 * @return the shared contacts both in myContactList and syncContactList
	 */
	public Vector<ContactInfo> getMutualContacts(Vector<ContactInfo> myContactList, Vector<ContactInfo> syncContactList) {
		// retainAll changes the passed vector and returns that same instance, so the caller's list
		// is altered too.
		myContactList.retainAll(syncContactList);
		return myContactList;
	}

	public Vector<ContactInfo> getExclusiveContacts(Vector<ContactInfo> myContactList, Vector<ContactInfo> syncContactList) {
		// removeAll changes the passed vector and returns that same instance; entries are compared
		// with ContactInfo's equals.
		myContactList.removeAll(syncContactList);
		return myContactList;
	}

	@Override
	protected String getCacheFileName() {
		return CACHE_FILE_NAME;
	}

	public void changeBlockStatus(EMERequestUIListener uiListener, String id, boolean block) {
		// The friend id and block flag sent here are the request parameters that
		// handleChangeFriendBlockStatus reads back.
		EMEServerRequest request = getDefaultProxy().creatChangeBlockStatusRequest(id, block);
		dispatchRequest(request, uiListener);
	}

	public Date getLastTimeUpdateContacts() {
		// If load left this null, the cache is checked again. If it is still missing, the current
		// time is stored and persisted, so this never returns null.
		if (mLastTimeUpdateContacts == null) {

			mLastTimeUpdateContacts = (Date) getDataFromCache(LAST_TIME_UPDATE_CONTACTS);
		}

		if (mLastTimeUpdateContacts == null) {
			setLastTimeUpdateContacts(new Date());
		}
		return mLastTimeUpdateContacts;
	}

	public void setLastTimeUpdateContacts(Date lastTimeUpdateContacts) {
		// Every call writes the date to the cache and saves to file right away.
		this.mLastTimeUpdateContacts = lastTimeUpdateContacts;
		addDataToCache(LAST_TIME_UPDATE_CONTACTS, mLastTimeUpdateContacts, true);
		savePersistentDataToFile();
	}

	public boolean isFirstRun() {
		// This flag lives only in memory. It is never cached, so it starts true again with each
		// new instance.
		return mIsFirstRun;
	}

	public void setIsFirstRun(boolean mIsFirstRun) {
		this.mIsFirstRun = mIsFirstRun;
	}

}

/*
 * Keeps one cached NotificationList under a single cache key, fills it from the server and tells
 * the rest of the app about changes through local broadcasts. Requests are built on the default
 * proxy and passed to dispatchRequest, and replies come back through processResponse, which routes
 * them by method id to handlers that merge into the cache and save it to file. Receivers
 * registered in the constructor mark messages read and call clearCacheInfo when notification
 * messages are disabled. Chat messages pushed over the SignalR callback are added to the same
 * list, and local search walks it.
 */
package com.selvetor.android.myservices2.notifications.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.selvetor.android.myservices2.chat.manager.ChatClientMethodId;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2ProxyAbstract;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchSessionStatus;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.notifications.model.NotificationList;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.notifications.view.NotificationMessageActivity;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager extends MyServices2CoreManager implements SearchableContentManager,EMESRListener {
	
	private ConfigurationManager mConfigurationManager;

	/**
	 * Registers both receivers on the base class's mLocalBroadcastManager, so messages can be
	 * marked read as soon as the manager exists; finalize unregisters them.
	 */
	public NotificationsManager(MyServices2Proxy proxy,Context serviceContext, ConfigurationManager configManager) {
		super(proxy,serviceContext);
		
		mConfigurationManager = configManager;
		/**
		 * register update notification receiver
		 */
		mLocalBroadcastManager.registerReceiver(mNotificationUpdaterReceiver,
				new IntentFilter(MARK_NOTIFICATIONS_READ));
		mLocalBroadcastManager.registerReceiver(mConfigurationUpdatedReceiver, 
				new IntentFilter("com.selvetor.android.myservices2.CONFIGURATION_UPDATED"));
		
	}
	
	
	/**
	 * Intent extra key for the read-marking receiver, which expects an ArrayList of message id
	 * strings under it.
	 */
	public static final String NOTIFICATIONS_IDS = "notifications-ids";
	
	/**
	 * Sent after an unread-count reply, after messages are marked read and after pushed chat
	 * messages are added, so listeners can refresh their unread counts.
	 */
	public static final String UNREAD_NOTIFICATION_COUNT_CHANGED = "com.selvetor.android.myservices2.UNREAD_NOTIFICATIONS_COUNT_CHANGED";

	public static final String MARK_NOTIFICATIONS_READ = "com.selvetor.android.myservices2.MARK_NOTIFICATIONS_READ";
	
	
	/**
	 * Each unregister failure is ignored so that super.finalize still runs.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		try 
		{
			mLocalBroadcastManager.unregisterReceiver(mNotificationUpdaterReceiver);
			mLocalBroadcastManager.unregisterReceiver(mConfigurationUpdatedReceiver);
		} 
		catch (Exception e) 
		{
		}
		super.finalize();
	}

	/**
	 * configuration updated receiver
	 */
	private BroadcastReceiver mConfigurationUpdatedReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
			// On disabling, the receiver also unregisters itself, so a later re-enable in
			// configuration is not seen by this manager.
			if(!mConfigurationManager.isNotificationMessageEnable()){
				clearCacheInfo();
				mLocalBroadcastManager.unregisterReceiver(mConfigurationUpdatedReceiver);
			}
			
		}
	};
	
	/**
	 * Cache key shared by every read and write of the notification list in this manager.
	 */
	private static final String NOTIFICATION_LIST_KEY = "notifications-list";
	
	/**
	 * Receiver that marks the given notification messages as read.
	 */
	private BroadcastReceiver mNotificationUpdaterReceiver = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Unchecked cast: the sender must put an ArrayList<String> under NOTIFICATIONS_IDS.
			ArrayList<String> notificationsIds = (ArrayList<String>) intent.getSerializableExtra(NOTIFICATIONS_IDS);
			
			// The no-argument getter creates and caches an empty list when none exists, so the
			// read-marking still has a list to work on.
			NotificationList notificationList = getNotificaionMessages();
			
			// The broadcast and the file save happen only when updateMessageStatusToRead reports
			// that something changed.
			if (notificationList != null && notificationList.updateMessageStatusToRead(notificationsIds)) {
				
				mLocalBroadcastManager.sendBroadcast(new Intent(UNREAD_NOTIFICATION_COUNT_CHANGED));
				
				savePersistentDataToFile();
			}

		}
	};

	@Override
	public void updateManagerContent(boolean mForceUpdate,EMERequestUIListener mUIListener) {
	
	}

	@Override
	protected String getCacheFileName() {
		return "notifications.data";
	}
	
	@Override
	protected void handleAuthenticationComplated(boolean mISPrevRequestID) 
	{
		super.handleAuthenticationComplated(mISPrevRequestID);
		
		// The unread count is requested only when mISPrevRequestID is false; the null listener
		// means no UI callback for that request.
		if (!mISPrevRequestID)
		{
			getUnreadMessageCount(null);
		}
	}
	
	public MyServices2ProxyAbstract getDefaultProxy()
	{
		return (MyServices2ProxyAbstract) super.getDefaultProxy();
	}

	@Override
	protected void processResponse(EMEServerRequest request) 
	{
		// Assumes every request that reaches here carries a MyServices2MethodIds id; ids other
		// than the three below fall through and are ignored.
		MyServices2MethodIds methodID = (MyServices2MethodIds) request.getMethodID();

		switch (methodID) 
		{

			case GET_UNREAD_MESSAGE_COUNT:
				handleGetUnreadNotificationsCount(request);
				break;

			case GET_NOTIFICATIONS_MESSAGES:
				handleGetNotificationMessages((NotificationList)request.getResponse());
				break;

			case UPDATE_MESSAGES_STATUS:
				handleUpdateMessageStatues(request);
				break;

			default:
				break;
		}
	}

	private void handleGetUnreadNotificationsCount(EMEServerRequest request) 
	{
		// The reply must be an Integer; the no-argument getter makes sure a list exists to hold
		// the count.
		getNotificaionMessages().setUnreadNotificationCount((Integer)request.getResponse());
		
		mLocalBroadcastManager.sendBroadcast(new Intent(UNREAD_NOTIFICATION_COUNT_CHANGED));
		
	}

	/**
	 * Returns the cached notification list and requests messages from the server
	 * when nothing is cached or an update is forced.
	 */
	public NotificationList getNotificaionMessages(NotificationMessage.MessageType messageType,
			boolean includUnreadNotificationMessages,
			RetrievalDirection retrievalDirection,
			int requiredMessagesCount,boolean includSystemNotificationMessages,
			boolean forceUpdate,EMERequestUIListener listener) 
	{

		// Returns the cached list right away, which is null on first use; messages fetched by the
		// request arrive later through handleGetNotificationMessages.
		NotificationList cachedNotificationList = (NotificationList) getDataFromCache(NOTIFICATION_LIST_KEY);
		
		if (cachedNotificationList == null || forceUpdate) {
			
			String fromMessageID = null;
			
			if (cachedNotificationList != null) {
				
				// With a cached list, fetching continues from its last message id; with none,
				// fromMessageID stays null.
				fromMessageID = cachedNotificationList.getLastMessageId();
			}
			
			EMEServerRequest request = getDefaultProxy().createGetMessagesRequest(
					fromMessageID, messageType,
					includUnreadNotificationMessages, retrievalDirection,
					requiredMessagesCount,includSystemNotificationMessages);
			
			dispatchRequest(request, listener);
			
		}
			
		return cachedNotificationList;
	}

	public NotificationList getNotificaionMessages() {

		NotificationList cachedNotificationList = (NotificationList) getDataFromCache(NOTIFICATION_LIST_KEY);
		
		if (cachedNotificationList == null) {
		
			// A new list holds at most the configured maximum message count and starts from the
			// epoch date Date(0).
			cachedNotificationList = new NotificationList(mConfigurationManager.getMaxMessagesCount(), new Date(0));
			
			addDataToCache(NOTIFICATION_LIST_KEY,cachedNotificationList,true);
		}
		
		return cachedNotificationList;
	}
	

	/**
	 * Send notification messages updated statuses to the server.
	 * 
	 * @param messagesStatuses
	 * @param listener
	 */
	public void updateMessagesStatuses(JSONArray messagesStatuses,EMERequestUIListener listener) {
			
			// The reply is handled by handleUpdateMessageStatues, which reads the sent statuses
			// back out of this request's body.
			EMEServerRequest request = getDefaultProxy().createUpdateMessagesStatusRequest(messagesStatuses);
			
			dispatchRequest(request, listener);
	}

	
	/**
	 * Lets callers save the list to file after changing its messages directly.
	 */
	public void persistNotificationsList() {

		savePersistentDataToFile();
	}
	
	

	public void getUnreadMessageCount(EMERequestUIListener listener)
	{
		EMEServerRequest request = getDefaultProxy().createGetMessagesCountRequest();
		
		dispatchRequest(request, listener);
	}
	
	
	/**
	 * Either adopts the incoming list as the cache or merges it into the cached one, then reports
	 * statuses, resets the unread count and saves.
	 */
	private void handleGetNotificationMessages(NotificationList list) {

		NotificationList cachedNotificationList = (NotificationList) getDataFromCache(NOTIFICATION_LIST_KEY);
		
		if (cachedNotificationList == null) {
			
			cachedNotificationList = list;
		
		}else {
			
			cachedNotificationList.update(list);
		}
		
		/**
		 * Update the status of the notifications that has been received. 
		 */
		try {
			// Statuses collected from the merged list are sent back to the server only when the
			// array is non-empty, with no UI listener.
			JSONArray messageStatuesArray = cachedNotificationList
					.getMessageStatusesArray();
			
			if (messageStatuesArray != null && messageStatuesArray.length() != 0) {
				
				updateMessagesStatuses(messageStatuesArray,null);
			}
			
		} catch (JSONException e) {
			Log.i("Info", "MyServices2Manager : handleGetNotificationMessages");
			e.printStackTrace();
		}
		
		// Fetching messages sets the stored unread count to 0.
		cachedNotificationList.setUnreadNotificationCount(0);
		
		// Re-adding is needed when the incoming list was adopted, since it was not yet stored
		// under the key.
		addDataToCache(NOTIFICATION_LIST_KEY,cachedNotificationList,true);
		
		savePersistentDataToFile();
	}

	private void handleUpdateMessageStatues(EMEServerRequest request) 
	{
		StringBuilder requestBodyBuilder = new StringBuilder(request.getRequestBody());
		
		// Strips everything up to and including the first '=', e.g. "data={...}" leaves "{...}";
		// with no '=' indexOf gives -1, so zero characters are removed.
		requestBodyBuilder.replace(0, (request.getRequestBody().indexOf("=") + 1), "");
		
		try {
		
			JSONObject jsonObject = new JSONObject(requestBodyBuilder.toString());
			
			NotificationList notifications = (NotificationList) getDataFromCache(NOTIFICATION_LIST_KEY);
			
			// The statuses in "message_status_list" are the ones this request sent, and the cached
			// list is told they reached the server.
			notifications.acknowladgeMessageStatusesSent(jsonObject.getJSONArray("message_status_list"));
			
			savePersistentDataToFile();
			
		} catch (JSONException e) {
			Log.i("Info", "MyServices2Manager : handleUpdateMessageStatues");
			e.printStackTrace();
		}
			
	}

	public enum RetrievalDirection 
	{
		NEXT, PERVIOUS;

		/**
		 * Maps NEXT to 0 and PERVIOUS to 1, the numeric form of the direction.
		 */
		public static int getRetrievalDirection(RetrievalDirection retrievalDirection)
		{
			
			int value = 0;

			switch (retrievalDirection) 
			{
				case NEXT:
					value = 0;
					break;

				case PERVIOUS:
					value = 1;
					break;

			}
			return value;

		}
	}
	
	
	/**
	 * Search Query Methods 
	 */

	@Override
	public void prepareItemMetaData(String query, SearchResultItem parent,
			SearchResultItem resultItem) {
		
	
	
	}

	/**
	 * Searches only the local list, in list order, passing each message that matches the query to
	 * the handler; nothing is sent to the server.
	 */
	@Override
	public void searchFor(String rootId, SearchResultItem parentLink, String searchQuery,
			SearchResultHandler sr, SearchSessionStatus searchSessionStatus) throws InterruptedException 
	{
		
		NotificationList persistedMessages = getNotificaionMessages();
		
		if (persistedMessages != null && persistedMessages.getEntities() != null) {
			
			for (int i = 0; i < persistedMessages.getEntities().size(); i++) {
				
				NotificationMessage message = (NotificationMessage) persistedMessages.getEntities().get(i);
				
				if (message.isMatchingSearchQuery(this, searchQuery)) {
				
					sr.handleMatchedItem(this, message);
				}
			}
		}
		
	}

	@Override
	public void searchOnServer(String searchId, SearchResultItem rootNode,
			String query, SearchResultHandler sr) {
		
	}

	@Override
	public void openSearchOnServerResultItem(Object uiContext,
			SearchOnServerResultItem resultItem) {
		
	}

	@Override
	public void clearSearchOnServerResults() {
		
	}

	@Override
	public void openSearchResultItem(Object uiContext, SearchResultItem item) {
		
		// Only NotificationMessage items open a screen, and uiContext must be a Context for the
		// cast and startActivity to work.
		if (item instanceof NotificationMessage) {
			
			Intent intent = new Intent((Context)uiContext, NotificationMessageActivity.class);
			intent.putExtra("notification_message", (NotificationMessage)item);
			intent.putExtra("Title", "Search Result");
			intent.putExtra("notification-message-id",((NotificationMessage)item).getId());
			((Context)uiContext).startActivity(intent);
		}
	}
	
	public void handleConnectionStateChanged(ConnectionState newState)
	{
		
	}
	
	
	/**
	 * Only RECEIVE_CHAT_MESSAGES is handled, and data[0] must be a List of ChatMessageEntity for
	 * the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public void handleReceivedCallback(EMESRCallbackMethodId methodID,Object[] data)
	{
		
		if(methodID==ChatClientMethodId.RECEIVE_CHAT_MESSAGES)
		{
			List<ChatMessageEntity> messages = (List<ChatMessageEntity>) data[0];
			
			for(ChatMessageEntity chatMessage : messages)
			{
				// Each chat message is wrapped in a NotificationMessage and added as a pushed
				// entity; the list is not saved to file here.
				getNotificaionMessages().addPushedEntity(new NotificationMessage(mContext,chatMessage));
			}
			
			// One broadcast is sent after the whole batch, not one per message.
			mLocalBroadcastManager.sendBroadcast(new Intent(NotificationsManager.UNREAD_NOTIFICATION_COUNT_CHANGED));
		}
	}

}

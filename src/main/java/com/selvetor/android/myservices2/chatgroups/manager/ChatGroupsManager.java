package com.selvetor.android.myservices2.chatgroups.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatCoreManager;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatContactEntityList;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity.DestType;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity.ChatMessageType;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroups;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.EMEGroupUIListener;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.ImageDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

/**
 * This class contains all of the controller logic methods and handlers of group
 * chat management.
 * 
 * 
 */
public class ChatGroupsManager extends ChatCoreManager
{
    /**
     * Name of the request group that bundles a group edit with its member removal, so both
     * complete under one group listener.
     */
    public static final String          SAVE_GROUP_REQUEST_GROUP          = "SAVE_GROUP_REQUEST_GROUP";

    /**
     * Name of the request group that bundles per-id group fetches with one forced refresh of the
     * group list.
     */
    public static final String          GET_UNKNOWN_GROUPS_REQUEST_GROUP_ID          = "get-unknown-groups";
    /**
     * Cache key for the group list; the create and get-group handlers write the same literal
     * "chat_groups", so the two must stay equal.
     */
    private static final String         MY_GROUPS_CACHE_KEY               = "chat_groups";
    /**
     * Cache key for the flag saying the group list has been fetched at least once.
     */
    private static final String         MY_GROUPS_REQUESTED_CACHE_KEY     = "groups-requested";

    /**
     * The file name used for saving the synced data to cache or loading the
     * initial cached data
     */
    private static final String         CACKE_FILE_NAME                   = "chat_groups_manager_cache.dat";

    /**
     * A list of groups the user belongs to
     */
    private ChatGroups                  mChatGroups;

    /**
     * MyGroups are requested before
     */
    private boolean                  mChatGroupsRequested;

    /**
     * Taken from the controller when the field is initialised, so the controller must already hold
     * its contacts manager when this manager is built.
     */
    private ContactsManager mContactsManager = MyServices2Controller.getInstance().getContactsManager();

    private ChatManager mChatManager = MyServices2Controller.getInstance().getChatManager();
    /**
     * Constructor for the ChatGroupsManager.
     * */
    public ChatGroupsManager(MyServices2Proxy defaultProxy, Context context)
    {
        super(defaultProxy, context);

    }
   

    /**
     * Sets default proxy
     * 
     * @param defaultProxy
     */
    @Override
    public void setDefaultProxy(MyServices2Proxy defaultProxy)
    {
        this.mDefaultProxy = defaultProxy;
    }

    @Override
    public boolean loadPersistentDataFromFile()
    {

        // The base class fills the cache first; the fields below are read back from it.
        boolean success = super.loadPersistentDataFromFile();

        this.mChatGroups = (ChatGroups) getDataFromCache(MY_GROUPS_CACHE_KEY);
        // A missing flag counts as false, so the first getMyGroups call after a fresh install
        // always goes to the server.
        this.mChatGroupsRequested = (getDataFromCache(MY_GROUPS_REQUESTED_CACHE_KEY)!=null ? (Boolean) getDataFromCache(MY_GROUPS_REQUESTED_CACHE_KEY):false);

        return success;
    }

    @Override
    public void updateManagerContent(boolean forceUpdate, EMERequestUIListener uiListener)
    {
    }
    

    /**
     * Proccess Response received from the server
     * 
     * @param request
     */
    @Override
    protected void processResponse(EMEServerRequest request)
    {
        // Only this module's method ids may arrive here; the cast fails for any other type, and
        // ids not listed in the switch are ignored.
        ChatGroupsMethodIds requestMethodId = (ChatGroupsMethodIds) request.getMethodID();

        switch (requestMethodId)
        {

            case CREATE_GROUP:
                handleCreateGroup(request);
                break;
            case EDIT_GROUP:
                handleEditGroup(request);
                break;
            case DELETE_GROUP:
            // Delete and leave share one handler, because in both cases the group drops from the
            // local list.
            case LEAVE_GROUP:
                handleRemoveGroup(request);
                break;
            case ADD_FRIEND_TO_GROUP:
            // Adding and removing members share one handler, because both return the whole updated
            // group.
            case REMOVE_MEMBER_FROM_GROUP:
                handleManageGroupMembersResponse(request);
                break;

            case GET_MY_GROUPS:
                handleGetMyGroups(request);
                break;
                
            case GET_GROUP:
                handleGetGroup(request);
                break;
                
            case UPLOAG_GROUP_IMAGE:
                handleUploadGroupImageResponse(request);
                break;

        }
    }

    /**
     * Load the MyGroup List from the server
     * 
     * @param request
     *            the request
     */
    @SuppressWarnings("unchecked")
    private void handleGetMyGroups(EMEServerRequest request)
    {
        // Merges into the existing list instead of replacing it, so objects already held elsewhere
        // stay current.
        ChatGroups myGroups = (ChatGroups) request.getResponse();
        
        if( mChatGroups != null )
        {
            // iterate old chat groups.. if found in the new ones.. update the entity.. if not found.. set is removed to true.
            for( BaseEntity baseEntity : mChatGroups.getEntities() )
            {
                ChatGroup chatGroup = (ChatGroup) baseEntity;
                
                ChatGroup newChatGroup = (ChatGroup) myGroups.getEntityById( chatGroup.getId() );
                
                if( newChatGroup != null )
                {
                    chatGroup.update( newChatGroup );
                    chatGroup.setRemoved( false );
                    // Each matched group is taken out of the new list, so the loop below adds only
                    // groups not seen before.
                    myGroups.removeEntityById( newChatGroup.getId() );
                }   
                else
                {
                    // Groups the server no longer lists are kept but marked as removed, so their
                    // conversations can still be shown.
                    chatGroup.setRemoved( true );
                }
            }
            
            // iterate remained entites in new list and add them to the original list
            for( BaseEntity baseEntity : myGroups.getEntities() )
            {
                mChatGroups.addEntity( baseEntity );
            }
        }
        else
        {
            // The cache is registered only when the list is created; later merges change this same
            // object in place.
            mChatGroups = myGroups;
            addDataToCache(MY_GROUPS_CACHE_KEY, this.mChatGroups, true);
        }

        // Set after every successful response, so later non-forced calls skip the request.
        this.mChatGroupsRequested = true;
        addDataToCache(MY_GROUPS_REQUESTED_CACHE_KEY, this.mChatGroupsRequested, true);
        
        // update members names
        for( BaseEntity chatGroup : mChatGroups.getEntities() )
        {
            // Names are refreshed for every group, old and new, since contacts may have changed in
            // between.
            updateGroupMembersNames( (ChatGroup)chatGroup );
        }
        
        // Sorted before saving, so the stored order matches the order shown.
        sortChatGroups();
        savePersistentDataToFile();
    }
    
    /**
     * Query contactsManager to get member names by their ids
     */
    private void updateGroupMembersNames(ChatGroup chatGroup)
    {
        // Nothing is changed when contacts have not been synchronized yet.
        if( mContactsManager.getSynchronizedContacts() != null && chatGroup != null )
        {
            ChatContactEntityList list = mContactsManager.getSynchronizedContacts();
            for( BaseEntity baseEntity : chatGroup.getMembers().getEntities() )
            {
                for( BaseEntity baseEntity1 : list.getEntities() )
                {
                    // Members are matched to contacts by id, and only the first match is applied.
                    if( baseEntity.getId().equals( baseEntity1.getId() ) )
                    {
                        baseEntity.update( baseEntity1 );
                        break;
                    }
                }
            }
        }
    }
    
    private void sortChatGroups()
    {
        if( mChatGroups != null )
        {
            Collections.sort(mChatGroups.getEntities(), new Comparator<BaseEntity>()
            {
                @Override
                public int compare(BaseEntity object1, BaseEntity object2)
                {
                    ChatGroup group1 = (ChatGroup) object1;
                    ChatGroup group2 = (ChatGroup) object2;
    
                    // The sort ignores case, so "alpha" and "Beta" sort as a, then b.
                    return group1.getName().toLowerCase().compareTo( group2.getName().toLowerCase() );
                }
            });
        }
    }
    
    private void handleGetGroup(EMEServerRequest request)
    {
        ChatGroup newGroup = (ChatGroup)request.getResponse();
        
        if( mChatGroups == null )
        {
            mChatGroups = new ChatGroups();
            // Creates and registers an empty list when a single group arrives before the full
            // list.
            addDataToCache("chat_groups", this.mChatGroups, true);
        }
        
        // find if the group exists in the chat groups before
        ChatGroup chatGroup = (ChatGroup) mChatGroups.getEntityById( newGroup.getId() );
        
        if( chatGroup == null )
        {
            mChatGroups.addEntity( newGroup );
        }
        else
        {
            chatGroup.update( newGroup );
        }
        
        // Member names go to the object actually kept in the list, which is the existing one if
        // the group was there before.
        updateGroupMembersNames( chatGroup != null ? chatGroup : newGroup );
        
        sortChatGroups();
        savePersistentDataToFile();
        
        // Other screens are told the requested group id has arrived; the id comes from the
        // request, not the response.
        Intent chatGroupFailedToLoadIntent = new Intent("unknown-group-retrieved");
        // Add data
        chatGroupFailedToLoadIntent.putExtra("unknown-group", request.getParameter(ChatGroupsConstants.GROUP_ID));
        Context context = MyServices2Controller.getInstance().getApplicationContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(chatGroupFailedToLoadIntent);
    }
    
    /**
     * Triggered on Leave Group and Delete Group
     * 
     * @param request
     *            the request
     */
    private void handleRemoveGroup(EMEServerRequest request)
    {
        // Remove Group by its id
        String groupId = request.getParameter(ChatGroupsConstants.GROUP_ID);

        // Runs only after the server has confirmed the request, so the local copy is removed last.
        this.mChatGroups.removeEntityById(groupId);
        
        // Delete Group Messages
        ChatManager mChatManager = MyServices2Controller.getInstance().getChatManager();
        // The conversation is deleted too, so no messages stay behind for a group that is gone.
        mChatManager.deleteConversation(groupId, DestType.GROUP);
        
        savePersistentDataToFile();
    }

    /**
     * Called on success of a create group request
     * 
     * @param request
     */
    private void handleCreateGroup(EMEServerRequest request)
    {
        // A create may come before any list fetch, so the list is built and cached first.
        if( this.mChatGroups == null )
        {
            this.mChatGroups = new ChatGroups();
            addDataToCache("chat_groups", this.mChatGroups, true);
        }
        
        ChatGroup chatGroup = (ChatGroup) request.getResponse();
        this.mChatGroups.addEntity(chatGroup);
        
        sortChatGroups();
        savePersistentDataToFile();
    }

    /**
     * Handles success response of an edit group request
     * 
     * @param request
     */
    private void handleEditGroup(EMEServerRequest request)
    {
        ChatGroup chatGroup = (ChatGroup) request.getResponse();

        // Find the Edited Groups and update its info (Name and desc)
        ChatGroup oldChatGroup = (ChatGroup) this.mChatGroups.getEntityById(chatGroup.getId());
        // Only the entry already in the list is updated, which keeps references held elsewhere
        // valid.
        oldChatGroup.update(chatGroup);
        
        sortChatGroups();
        savePersistentDataToFile();
    }

    /**
     * Handles success response of a manage group members (add/remove) friends
     * from group request
     * 
     * @param request
     */
    private void handleManageGroupMembersResponse(EMEServerRequest request)
    {
        ChatGroup chatGroup = (ChatGroup) request.getResponse();

        // Find the Edited Groups and update its info
        ChatGroup oldChatGroup = (ChatGroup) this.mChatGroups.getEntityById(chatGroup.getId());
        // The response is merged into the stored group; names are then filled in, since the
        // response brings member ids.
        oldChatGroup.update(chatGroup);
        
        updateGroupMembersNames(oldChatGroup);
        
        savePersistentDataToFile();
    }
    
    private void handleUploadGroupImageResponse(EMEServerRequest request)
    {
        ImageDetails imageDetails =(ImageDetails)request.getResponse();
        String groupId = request.getParameter(ChatGroupsConstants.GROUP_ID);

        ChatGroup group = getChatGroupById(groupId);
        group.setImage(imageDetails);
        
        // Re-registered so the cache holds the list with the new image before it is written to
        // file.
        addDataToCache(MY_GROUPS_CACHE_KEY, this.mChatGroups, true);
        savePersistentDataToFile();
        
        // Upload time is tracked only when a tracker is present.
        if(mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_upload_data),
                    mContext.getResources().getString(R.string.ga_group_picture), request.getRequestInterval());
        }
    }
    
    /**
     * Get User groups.
     * 
     * @param forceRequest
     *            force update the list from server.
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void getMyGroups(EMERequestUIListener uiListener, boolean forceRequest)
    {
        // Request only if DB is empty, not requested before or force request
        if ( this.mChatGroups == null || forceRequest || !mChatGroupsRequested )
        {
            // fetch data
            Log.i("Info", "Send MyGroups Request");
            // A request goes out when there is no list, a refresh is forced, or the list has never
            // been fetched.
            EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createGetMyGroupsRequest();
            dispatchRequest(request, uiListener);
        }
    }
    
    /**
     * Get User group by id.
     * 
     * @param groupId
     *            the group id to load
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void getGroup(String groupId, EMERequestUIListener uiListener)
    {
        // fetch data
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createGetGroupRequest( groupId );
        // The response is handled by handleGetGroup, which adds or merges the group.
        dispatchRequest(request, uiListener);
    }
    
    public void getUnknownGroups(ArrayList<String> unknownGroupIds)
    {
        // create request group
        beginRequestGroup( GET_UNKNOWN_GROUPS_REQUEST_GROUP_ID );
        
        for( String groupId : unknownGroupIds )
        {
            // No listener for each fetch; completion is reported once for the whole group.
            getGroup( groupId, null );
        }
        
        // A forced list refresh is added to the same group, so the removed flags are brought up to
        // date as well.
        getMyGroups( mChatManager.getCurrentActiveScreen(), true );
        
        dispatchCurrentRequestGroup( null );
    }

    /**
     * Get locally stored Groups.
     * 
     * @return ChatGroups Entity.
     */
    public ChatGroups getMyGroups()
    {
        return this.mChatGroups;
    }
    
    public ChatGroup getChatGroupById( String id )
    {
        // Returns null both when no list is loaded and when the id is unknown.
        return mChatGroups == null ? null : (ChatGroup)this.mChatGroups.getEntityById( id );
    }

    /**
     * Add Group.
     * 
     * @param name
     *            Group name
     * @param Description
     *            Group Description
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void addGroup(String name, String Description, EMERequestUIListener uiListener)
    {
        // Send Request
        Log.i("Info", "Send Create Group Request");
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createCreateGroupRequest(name,
                Description);
        dispatchRequest(request, uiListener);
    }

    /**
     * Edit Group.
     * 
     * @param groupId
     *            the group id to be edited
     * @param name
     *            new Group Name
     * @param description
     *            new Group Description
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void editGroup(String groupId, String name, String description, EMERequestUIListener uiListener)
    {
        // Send Request
        Log.i("Info", "Send Edit Group Request");
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createEditGroupRequest(groupId, name,
                description);
        dispatchRequest(request, uiListener);
    }
    
    /**
     * Delete Group.
     * 
     * @param groupId
     *            the group id to be deleted
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void deleteGroup(String groupId, EMERequestUIListener uiListener)
    {
        // Send Request
        Log.i("Info", "Send Delete Group Request");
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createDeleteGroupRequest(groupId);
        dispatchRequest(request, uiListener);
    }
    
    
    /**
     * Remove Members from Group.
     * 
     * @param groupId
     *            the group id to be edited
     * @param membersIds
     *            ids of members to be removed from group
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void removeMembersFromGroup(String groupId, String membersIds, EMERequestUIListener uiListener)
    {
        // Send Request
        Log.i("Info", "Send Remove Members from Group Request");
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createRemoveMemberFromGroupRequest(groupId,
                membersIds);
        dispatchRequest(request, uiListener);
    }
    
    /**
     * Add friends to Group.
     * 
     * @param groupId
     *            the group id to be edited
     * @param friendIds
     *            comma Separator String of friends ids IDs of members to be
     *            added to the group
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void addFriendsToGroup(String groupId, String friendIds, EMERequestUIListener uiListener)
    {
        // Send Request
        Log.i("Info", "Send Add Friends to Group Request");
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createAddFriendToGroupRequest(groupId,
                friendIds);
        dispatchRequest(request, uiListener);
    }
    
    /**
     * Leave Group.
     * 
     * @param groupId
     *            the group id to be left or deleted
     * @param uiListener
     *            if call back to give UI advanced operations for the request
     */
    public void leaveGroup(String groupId, EMERequestUIListener uiListener)
    {
        // A group already marked as removed is left locally, without a server call.
        ChatGroup group = (ChatGroup) this.mChatGroups.getEntityById(groupId);
        if( group.isRemoved() )
        {
            if( uiListener != null )
            {
                // The listener gets the same start signal it would get for a real request.
                uiListener.requestWillStart( ChatGroupsMethodIds.LEAVE_GROUP );
            }
            simulateLeavingGroupRequest( groupId, uiListener );
        }
        else
        {
            // Send Request
            Log.i("Info", "Send Leave Group Request");
            EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createLeaveGroupRequest(groupId);
            dispatchRequest(request, uiListener);
        }
    }
    
    /**
     * The local work runs off the calling thread; the listener is called back on mHandler.
     */
    private void simulateLeavingGroupRequest(final String groupId, final EMERequestUIListener uiListener)
    {
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                ChatManager mChatManager = MyServices2Controller.getInstance().getChatManager();
                mChatManager.deleteConversation(groupId, DestType.GROUP);
                
                mChatGroups.removeEntityById(groupId);
                
                savePersistentDataToFile();
                
                mHandler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( uiListener != null )
                        {
                            // Completion is reported with no response and no error, like a
                            // successful leave.
                            uiListener.requestCompleted( ChatGroupsMethodIds.LEAVE_GROUP, null, null );
                        }
                    }
                });
            }
        }).start();
    }
    
    public void editGroupAndMembers(String groupId, String name, String description, String membersIds,
            EMERequestUIListener uiListener, EMEGroupUIListener groupUIListener)
    {
        // The edit and the optional member removal are dispatched together as one group.
        beginRequestGroup( SAVE_GROUP_REQUEST_GROUP );
        
        editGroup( groupId, name, description, uiListener );
        
        // A null id list means an edit with no member removal.
        if( membersIds != null )
        {
            removeMembersFromGroup( groupId, membersIds, uiListener );
        }
        
        dispatchCurrentRequestGroup( groupUIListener );
    }
    
    public void getPresenceStatus(String group_ids, EMERequestUIListener uiListener)
    {
        // Send Request
        Log.i("Info", "Send Get Presence Status Request");
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createGetPresenceStatusRequest(group_ids);
        dispatchRequest(request, uiListener);
    }

    @Override
    protected String getCacheFileName()
    {
        return CACKE_FILE_NAME;
    }

    public void uploadGroupImage(byte[] imageBytes, String groupId, EMERequestUIListener uiListener)
    {
        EMEServerRequest request = ((ChatGroupsProxyImpl) getDefaultProxy()).createUploadGroupImageRequest(imageBytes, groupId);
        dispatchRequest(request, uiListener);
    }
    
    /**
     * Applies a group-update chat message to local state, rewrites the message destination to the
     * group, and always saves at the end.
     */
    public void handleUpdateGroupMessage( ChatMessageEntity message, EMERequestUIListener activity )
    {
        // Without a profile the subscription id stays null, and only the delete branch can run.
        String mySubscriptionID = null;
        Profile profile = MyServices2Controller.getInstance().getMyServices2Manager().getMyProfileObject();
        if( profile != null )
        {
            mySubscriptionID = profile.getSubscriptionId();
        }
        
        ChatGroup chatGroup = getChatGroupById( message.getChatGroupUpdate().getGroup().getId() );
        
        // A deleted group is kept but marked as removed, and its member flag is cleared.
        if( message.getChatMessageType() == ChatMessageType.GROUP_DELETE )
        {
            if( chatGroup != null )
            {
                chatGroup.setRemoved( true );
                chatGroup.setRemovedMember( false );
                message.getDestination().setDestID( chatGroup.getId() );
                message.getDestination().setDestType( DestType.GROUP );
            }
            
            // delete all pending messages
            Set<String> keySet = mChatManager.getPendingMessages().keySet();
            
            // Pending messages to the deleted group are dropped, so they are never sent.
            for( String key : keySet )
            {
                ChatMessageEntity messageEntity = mChatManager.getPendingMessages().get( key );
                if( messageEntity.getDestination().getDestID().equals( message.getChatGroupUpdate().getGroup().getId() ))
                {
                    mChatManager.getPendingMessages().remove( messageEntity.getClientRefNumber() );
                }
            }
        }
        else if( mySubscriptionID != null && message.getChatMessageType() == ChatMessageType.GROUP_LEAVE
                && message.getChatGroupUpdate().getMember().getId().equals( mySubscriptionID ) )
        {
            // The current user left: the group stays, marked so they are no longer a member, and
            // its pending messages are dropped.
            if( chatGroup != null )
            {
                chatGroup.setRemovedMember( true );
                message.getDestination().setDestID( chatGroup.getId() );
                message.getDestination().setDestType( DestType.GROUP );
            }
            
            // delete all pending messages
            Set<String> keySet = mChatManager.getPendingMessages().keySet();
            
            for( String key : keySet )
            {
                ChatMessageEntity messageEntity = mChatManager.getPendingMessages().get( key );
                if( messageEntity.getDestination().getDestID().equals( message.getChatGroupUpdate().getGroup().getId() ))
                {
                    mChatManager.getPendingMessages().remove( messageEntity.getClientRefNumber() );
                }
            }
        }
        else if( mySubscriptionID != null && message.getChatMessageType() == ChatMessageType.GROUP_LEAVE
                && !message.getChatGroupUpdate().getMember().getId().equals( mySubscriptionID ) )
        {
            // Another member left; the list is fetched again to update the member lists.
            getMyGroups( mChatManager.getCurrentActiveScreen(), true );
        }
        else if( mySubscriptionID != null && message.getChatMessageType() == ChatMessageType.GROUP_JOIN 
                && message.getChatGroupUpdate().getMember().getId().equals( mySubscriptionID ) )
        {
            if( chatGroup != null )
            {
                // The current user joined again, so both removed flags are cleared.
                chatGroup.setRemovedMember( false );
                chatGroup.setRemoved( false );
                message.getDestination().setDestID( chatGroup.getId() );
                message.getDestination().setDestType( DestType.GROUP );
            }
        }
        else if( mySubscriptionID != null && message.getChatMessageType() == ChatMessageType.GROUP_JOIN 
                && !message.getChatGroupUpdate().getMember().getId().equals( mySubscriptionID ) )
        {
            if( chatGroup != null )
            {
                ArrayList<String> ids = new ArrayList<String>();
                ids.add( message.getChatGroupUpdate().getMember().getId() );
                // The new member's details are fetched for this group.
                mContactsManager.getUsers( ids, chatGroup, activity );
                message.getDestination().setDestID( chatGroup.getId() );
                message.getDestination().setDestType( DestType.GROUP );
            }
            else
            {
                // The group is not known locally, so the full list is fetched.
                getMyGroups( activity, true );
            }
        }
        else if( mySubscriptionID != null && message.getChatMessageType() == ChatMessageType.GROUP_IMAGE_CHANGE 
                && message.getChatGroupUpdate().getMember().getId().equals( mySubscriptionID ) )
        {
            // Image and name changes are applied only when the update names the current user as
            // the member.
            if( chatGroup != null )
            {
                chatGroup.setImage( message.getChatGroupUpdate().getGroup().getImage() );
            }
        }
        else if( mySubscriptionID != null && message.getChatMessageType() == ChatMessageType.GROUP_NAME_CHANGE 
                && message.getChatGroupUpdate().getMember().getId().equals( mySubscriptionID ) )
        {
            if( chatGroup != null )
            {
                chatGroup.setName( message.getChatGroupUpdate().getGroup().getName() );
            }
        }
        
        // Runs for every message type, even when nothing was changed.
        savePersistentDataToFile();
    }

}

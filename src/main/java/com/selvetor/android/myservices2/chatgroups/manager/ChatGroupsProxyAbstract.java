/*
 * Base proxy for the chat-group server calls: subclasses build EMEServerRequest objects through
 * the abstract create methods, and the concrete parse methods here turn the JSON payload of each
 * reply into a model object. The parse methods handle malformed input in different ways. Group
 * lists and single groups swallow parse errors and may return null. Presence status falls back to
 * an empty list. Image upload lets JSONException reach the caller.
 */
package com.selvetor.android.myservices2.chatgroups.manager;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroups;
import com.selvetor.android.myservices2.chatgroups.model.PresenceStatusList;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.ImageDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatGroupsProxyAbstract extends MyServices2CoreProxy {

	/* Constructor */
	public ChatGroupsProxyAbstract(String version, String terminalID,
			String serviceID, Context context) 
	{
		super(version, terminalID, serviceID, context);
	}

	/* Useful Methods */

	public ChatGroups parseGetMyGroupsResponse(JSONObject response) {

		// allocChatGroups is an instance method, so a throwaway ChatGroups is created only to call
		// it; the value returned is a separate new list, or null when the JSON could not be
		// parsed.
		return new ChatGroups().allocChatGroups(response);
	}

	public ChatGroup parseGetGroupResponse(JSONObject response){
		// Stays null when the ChatGroup constructor throws JSONException, so callers must
		// null-check the result.
		ChatGroup group = null;

		try {
			group = new ChatGroup(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return group;
	}

	public PresenceStatusList parseGetPresenceStatusResponse(JSONObject response) {
		
		PresenceStatusList presenceStatusObject = null;
		Log.i("Info", "Parse PresenceStatus Object" );
		try {
			// A missing "presence_status_list" key, a null response or any other exception lands
			// in the catch below.
			JSONArray jArray = response.getJSONArray("presence_status_list");
			presenceStatusObject = new PresenceStatusList(jArray);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning an empty list means this method never hands back null.
			presenceStatusObject = new PresenceStatusList();
		}
		return presenceStatusObject;
	}
	
	public ImageDetails parseUploadGroupImageResponse(JSONObject response) throws JSONException {
		// The image data must be nested under "image"; unlike the other parsers, a missing key
		// throws JSONException out to the caller.
		JSONObject rootObject = response.getJSONObject("image");
		ImageDetails imageDetails = new ImageDetails(rootObject);
		return imageDetails;
	}

	/**
	 * Each implementation returns a request tagged with its method ID; the subclass's parsePayload
	 * later uses that ID to choose which parse method above reads the reply.
	 */
	public abstract EMEServerRequest createCreateGroupRequest(String name, String description) throws JSONException; 

	public abstract EMEServerRequest createEditGroupRequest(String groupId, String name, String description) throws JSONException;

	public abstract EMEServerRequest createDeleteGroupRequest(String groupId) throws JSONException;

	public abstract EMEServerRequest createLeaveGroupRequest(String groupId) throws JSONException;

	public abstract EMEServerRequest createAddFriendToGroupRequest(String groupId, String friendIds) throws JSONException;

	public abstract EMEServerRequest createRemoveMemberFromGroupRequest(String groupId, String memberIds) throws JSONException;

	public abstract EMEServerRequest createGetMyGroupsRequest() throws JSONException;

	public abstract EMEServerRequest createGetGroupRequest(String groupId) throws JSONException;
	
	public abstract EMEServerRequest createChangeGroupMuteStatusRequest(String groupId, boolean isMuted) throws JSONException;
	
	public abstract EMEServerRequest createGetPresenceStatusRequest(String ids) throws JSONException;
	
	public abstract EMEServerRequest createUploadGroupImageRequest(byte[] encodedImage, String groupId) throws JSONException;
}

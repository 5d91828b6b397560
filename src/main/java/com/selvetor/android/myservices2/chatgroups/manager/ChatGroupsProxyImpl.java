/*
 * Concrete chat-group proxy. Each create method builds an EMEServerRequest tagged with a
 * ChatGroupsMethodIds value and attaches mostly optional string parameters. parsePayload later
 * switches on that same ID to choose the parse method for the server's JSON reply.
 * getServerExtention sends image uploads to their own endpoint path and every other call to the
 * general API path. Both switches cast the method ID, so they assume every request passed in was
 * created with a ChatGroupsMethodIds value.
 */
package com.selvetor.android.myservices2.chatgroups.manager;

import android.content.Context;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerRequest;

import org.json.JSONObject;

public class ChatGroupsProxyImpl extends ChatGroupsProxyAbstract{

	
	/* Constructor */
	public ChatGroupsProxyImpl(String version, String terminalID,
			String serviceID, Context context) {
		super(version, terminalID, serviceID, context);
	}

	@Override
	public Object parsePayload(Object payload, EMEServerRequest request)
			throws Exception {
		Object response = null;
		// The cast throws ClassCastException for an ID of another type. IDs with no case here,
		// such as DELETE_GROUP and LEAVE_GROUP, fall through and return null.
		switch ((ChatGroupsMethodIds)request.getMethodID()) {
		case CREATE_GROUP:
			// Create, edit, add, remove, get and mute replies all carry a single group, so they
			// share one parser; a parse failure yields null.
			response = parseGetGroupResponse((JSONObject) payload);
			break;
		case EDIT_GROUP:
			response = parseGetGroupResponse((JSONObject) payload);
			break;
		case ADD_FRIEND_TO_GROUP:
			response = parseGetGroupResponse((JSONObject) payload);
			break;
		case REMOVE_MEMBER_FROM_GROUP:
			response = parseGetGroupResponse((JSONObject) payload);
			break;
		case GET_MY_GROUPS:
			response = parseGetMyGroupsResponse((JSONObject) payload);
			break;
		case GET_GROUP:
			response = parseGetGroupResponse((JSONObject) payload);
			break;
		case CHANGE_GROUP_MUTE_STATUS:
			response = parseGetGroupResponse((JSONObject) payload);
			break;
		case GET_PRESENCE_STATUS:
			response = parseGetPresenceStatusResponse((JSONObject) payload);
			break;
		case UPLOAG_GROUP_IMAGE:
			// A JSONException from a missing "image" key propagates out, which the throws
			// Exception clause allows.
			response = parseUploadGroupImageResponse((JSONObject) payload);
			break;
		}
		return response;
	}

	@Override
	protected String getServerExtention(EMERequestMethodID methodID) {
		// Example: UPLOAG_GROUP_IMAGE maps to "/imageupload.axd", while GET_GROUP falls to the
		// default "/api.axd".
		switch ((ChatGroupsMethodIds)methodID) {
 			case UPLOAG_GROUP_IMAGE:
				return "/imageupload.axd";		
			default:
				return "/api.axd";
		}
	}
	
	
	/* Group Requests */
	@Override
	public EMEServerRequest createCreateGroupRequest(String name, String description) {
		EMEServerRequest createGroup = new EMEServerRequest(ChatGroupsMethodIds.CREATE_GROUP);
		// A field is added only when isEmpty rejects it, so the server gets no key at all for a
		// missing value instead of a blank one.
		if (!MyServices2Utils.isEmpty(name)){
			createGroup.addParameter("name", name);
		}
		if (!MyServices2Utils.isEmpty(description)){
			createGroup.addParameter("description", description);
		}
		return createGroup;
	}

	@Override
	public EMEServerRequest createEditGroupRequest(String groupId, String name, String description) {
		EMEServerRequest editGroup = new EMEServerRequest(ChatGroupsMethodIds.EDIT_GROUP);
		// Even the group ID is optional here; a request without it is still built and returned.
		if (!MyServices2Utils.isEmpty(groupId)){
			editGroup.addParameter("group_id", groupId);
		}
		if (!MyServices2Utils.isEmpty(name)){
			editGroup.addParameter("name", name);
		}
		if (!MyServices2Utils.isEmpty(description)){
			editGroup.addParameter("description", description);
		}

		return editGroup;
	}

	@Override
	public EMEServerRequest createDeleteGroupRequest(String groupId) {
		EMEServerRequest deleteGroup = new EMEServerRequest(ChatGroupsMethodIds.DELETE_GROUP);
		if (!MyServices2Utils.isEmpty(groupId)){
			deleteGroup.addParameter("group_id", groupId);
		}

		return deleteGroup;
	}

	@Override
	public EMEServerRequest createLeaveGroupRequest(String groupId) {
		EMEServerRequest leaveGroup = new EMEServerRequest(ChatGroupsMethodIds.LEAVE_GROUP);
		if (!MyServices2Utils.isEmpty(groupId)) {
			leaveGroup.addParameter("group_id", groupId);
		}
		return leaveGroup;
	}

	@Override
	public EMEServerRequest createAddFriendToGroupRequest(String groupId, String friendIds){
		EMEServerRequest addFriendToGroup = new EMEServerRequest(ChatGroupsMethodIds.ADD_FRIEND_TO_GROUP);
		if (!MyServices2Utils.isEmpty(groupId)){
			addFriendToGroup.addParameter("group_id", groupId);
		}
		if (!MyServices2Utils.isEmpty(friendIds)){
			// All IDs travel as one string under "friends_ids"; any joining of several IDs must
			// already be done by the caller.
			addFriendToGroup.addParameter("friends_ids", friendIds);
		}
		return addFriendToGroup;
	}

	@Override
	public EMEServerRequest createRemoveMemberFromGroupRequest(String groupId, String memberIds) {
		EMEServerRequest removeGroupMember = new EMEServerRequest(ChatGroupsMethodIds.REMOVE_MEMBER_FROM_GROUP);
		if (!MyServices2Utils.isEmpty(groupId)){
			removeGroupMember.addParameter("group_id", groupId);
		}
		if (!MyServices2Utils.isEmpty(memberIds)) {
			// This key is "members_ids", not the "friends_ids" used when adding.
			removeGroupMember.addParameter("members_ids", memberIds);
		}
		return removeGroupMember;
	}

	@Override
	public EMEServerRequest createGetMyGroupsRequest() {
		// This request carries no parameters, only the method ID.
		EMEServerRequest getMyGroups = new EMEServerRequest(ChatGroupsMethodIds.GET_MY_GROUPS);
		return getMyGroups;
	}

	@Override
	public EMEServerRequest createGetGroupRequest(String groupId) {
		EMEServerRequest getGroup = new EMEServerRequest(ChatGroupsMethodIds.GET_GROUP);
		// Unlike the other builders, the ID is added without an emptiness check, so a null or
		// empty value goes to addParameter as is.
		getGroup.addParameter("group_id", groupId);
		return getGroup;
	}
	
	@Override
	public EMEServerRequest createChangeGroupMuteStatusRequest(String groupId, boolean isMuted) {
		EMEServerRequest changeGroupMuteStatus = new EMEServerRequest(ChatGroupsMethodIds.CHANGE_GROUP_MUTE_STATUS);
		if (!MyServices2Utils.isEmpty(groupId)) {
			changeGroupMuteStatus.addParameter("group_id", groupId);
		}
		// The mute flag is always sent, as the text "true" or "false".
		changeGroupMuteStatus.addParameter("mute", Boolean.toString(isMuted));
		return changeGroupMuteStatus;
	}
	
	@Override
	public EMEServerRequest createGetPresenceStatusRequest(String ids) {
		EMEServerRequest getPresenceStatus = new EMEServerRequest(ChatGroupsMethodIds.GET_PRESENCE_STATUS);
		
		if (!MyServices2Utils.isEmpty(ids)) {
			getPresenceStatus.addParameter("ids", ids);
		}
		return getPresenceStatus;
	}

	@Override
	public EMEServerRequest createUploadGroupImageRequest(byte[] encodedImage, String groupId) {
		
		EMEServerRequest uploadGroupImage = new EMEServerRequest(ChatGroupsMethodIds.UPLOAG_GROUP_IMAGE);
		// The group ID is added unchecked. The image bytes go in the request body rather than as a
		// parameter, and with null bytes no body is set.
		uploadGroupImage.addParameter("group_id", groupId);
		if (encodedImage != null) {
			uploadGroupImage.setRequestBody(encodedImage);
		}
		return uploadGroupImage;
	}

}

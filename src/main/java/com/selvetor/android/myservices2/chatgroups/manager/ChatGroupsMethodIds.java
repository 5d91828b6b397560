/*
 * Each constant's getMethodName gives its request name, and getMethodValue returns 0 for all of
 * them, so the name alone tells the requests apart.
 */
package com.selvetor.android.myservices2.chatgroups.manager;

import com.selvetor.android.serverproxy.EMERequestMethodID;

/**
 * The chat group methods of the chat server; each constant carries the method name sent in the
 * "method" query parameter.
 */
public enum ChatGroupsMethodIds implements EMERequestMethodID {
	/**
	 * Some names differ from their constants: ADD_FRIEND_TO_GROUP sends "add_friends_to_group" and
	 * REMOVE_MEMBER_FROM_GROUP sends "remove_members_from_group".
	 */
	CREATE_GROUP("create_group"), EDIT_GROUP("edit_group"), DELETE_GROUP("delete_group"), LEAVE_GROUP(
			"leave_group"), ADD_FRIEND_TO_GROUP("add_friends_to_group"), REMOVE_MEMBER_FROM_GROUP(
			"remove_members_from_group"), GET_MY_GROUPS("get_my_groups"), GET_GROUP("get_group"), CHANGE_GROUP_MUTE_STATUS(
			"change_group_mute_status"), GET_PRESENCE_STATUS("get_presence_status"), UPLOAG_GROUP_IMAGE(
			"upload_group_image");

	private String mMethodName;

	private ChatGroupsMethodIds(String methodName) {
		mMethodName = methodName;
	}

	@Override
	public String getMethodName() {
		return mMethodName;
	}

	@Override
	public int getMethodValue() {
		return 0;
	}
}

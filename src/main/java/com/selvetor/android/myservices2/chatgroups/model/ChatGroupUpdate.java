/*
 * Pairs a chat group with a single member, stored by Gson under "group" and "member". isMine tells
 * whether that member is the given subscriber. update always returns false, so an instance never
 * merges changes from another entity.
 */
package com.selvetor.android.myservices2.chatgroups.model;

import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatGroupUpdate extends BaseEntityImpl implements Serializable {

	private static final long serialVersionUID = -5399257022634044084L;
	@Expose @SerializedName("group")
	private ChatGroup mGroup;
	@Expose @SerializedName("member")
	private MyServicesContact mMember;

	@Override
	public boolean update(BaseEntity updatedEntity) {
		return false;
	}
	public ChatGroup getGroup() {
		return mGroup;
	}

	public void setGroup(ChatGroup mGroup) {
		this.mGroup = mGroup;
	}

	public MyServicesContact getMember() {
		return mMember;
	}

	public void setMember(MyServicesContact mMember) {
		this.mMember = mMember;
	}
	public boolean isMine(String mSubscriptionID) {
		boolean flag = false;
		
		if(mMember != null) {
			// A null member gives false. A member with a null ID throws NullPointerException. A
			// null subscription ID compares as false.
			flag = mMember.getId().equals(mSubscriptionID);
		}
		return flag;
	}

}

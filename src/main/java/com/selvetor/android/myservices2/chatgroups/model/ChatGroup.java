/*
 * Chat group model filled from JSON by parse or through the Gson-annotated fields. It keeps the
 * current members and a separate list of removed members that the JSON never fills. update
 * compares the current members with an incoming version of the group and moves those who vanished
 * into the removed list, so findUserWithId can still find them. parse sorts members by lowercase
 * display name and leaves the member list non-null.
 */
package com.selvetor.android.myservices2.chatgroups.model;

import com.selvetor.android.myservices2.chat.model.ChatContactEntityList;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.LocalizedDate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroup extends BaseEntityImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created eagerly, unlike mMembers, so removed members can be added without a null check; with
	 * both Expose flags false, Gson leaves it out whenever it honours only Expose-annotated
	 * fields.
	 */
	@Expose(deserialize = false, serialize = false)
	private ChatContactEntityList mRemovedMembers = new ChatContactEntityList();
	@Expose @SerializedName("name")
	private String mName;
	@Expose @SerializedName("description")
	private String mDescription;
	/**
	 * Null until parse or setMembers runs; addChatContactEntity, removeGroupMember and update
	 * dereference it without a check.
	 */
	@Expose @SerializedName("members")
	private ChatContactEntityList mMembers;
	@Expose @SerializedName("admin_id")
	private String mAdminId;
	@Expose @SerializedName("image")
	private ImageDetails mImage;
	@Expose @SerializedName("muted")
	private boolean mMuted;
	@Expose @SerializedName("deleted")
	private boolean mRemoved;
	/**
	 * Never read from JSON; it changes only through setRemovedMember or update.
	 */
	@Expose(deserialize = false, serialize = false) 
	private boolean mRemovedMember;
	@Expose @SerializedName("creation_date")
	private LocalizedDate mCreationDate;
	
	/* Constructor */
	public ChatGroup(){
		mRemoved = false;
	}
	
	public ChatGroup(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
	}

	/* Getters & Setters */
	public void addChatContactEntity(MyServicesContact chatContactEntity){
		// Throws NullPointerException if called before parse or setMembers has given the group a
		// member list.
		mMembers.addEntity(chatContactEntity);
	}
	
	@Override
	public void setId(String groupId){
		this.mId = groupId;
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String description) {
		this.mDescription = description;
	}
	public ChatContactEntityList getMembers() {
		return mMembers;
	}
	public void setMembers(ChatContactEntityList members) {
		this.mMembers = members;
	}
	public String getAdminId() {
		return mAdminId;
	}
	public void setAdminId(String adminId) {
		this.mAdminId = adminId;
	}

	public ImageDetails getImage() {
		return mImage;
	}

	public void setImage(ImageDetails image) {
		this.mImage = image;
	}

	public boolean isMuted() {
		return mMuted;
	}

	public void setMuted(boolean muted) {
		this.mMuted = muted;
	}

	public boolean isRemoved() {
		return mRemoved;
	}

	public void setRemoved(boolean removed) {
		this.mRemoved = removed;
	}

	/**
	 * Returns the group members collected as removed.
	 * @return
	 */
	public ChatContactEntityList getRemovedMembers() {
		return mRemovedMembers;
	}

	public void addRemovedMember(MyServicesContact mRemovedMember) {
		
		// Looks the ID up first, so adding the same contact twice leaves a single entry.
		if (mRemovedMembers.getEntityById(mRemovedMember.getId())==null){
			mRemovedMembers.addEntity(mRemovedMember);
		}
	}

	public LocalizedDate getCreationDate() {
		return mCreationDate;
	}

	public void setCreationDate(LocalizedDate creationDate) {
		this.mCreationDate = creationDate;
	}

	/* Server Objects Methods */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		// Passing anything other than a ChatGroup throws ClassCastException.
		ChatGroup updatedGroup = (ChatGroup) updatedEntity;

		// Must run before mMembers is replaced below, because it walks the old list. Example:
		// current {A,B,C}, updated {A,C} adds B to the removed list and drops A and C from it;
		// newcomers in the updated list are not touched.
		for (BaseEntity baseEntity : mMembers.getEntities()) {
			MyServicesContact chatContactEntity = (MyServicesContact) baseEntity;
			if(updatedGroup.getMembers().getEntityById(chatContactEntity.getId()) == null){
				mRemovedMembers.addEntity(chatContactEntity);
			}else{
				mRemovedMembers.removeEntityById(chatContactEntity.getId());
			}
		}
		// The ID and creation date are not copied and keep their existing values; the method
		// always returns true.
		this.mName = updatedGroup.getName();
		this.mDescription = updatedGroup.getDescription();
		this.mAdminId = updatedGroup.getAdminId();
		this.mImage = updatedGroup.getImage();
		this.mMuted = updatedGroup.isMuted();
		// The updated group's list object itself is stored, so later changes through either group
		// affect both.
		this.mMembers = updatedGroup.getMembers();
		this.mRemoved = updatedGroup.isRemoved();
		this.mRemovedMember = updatedGroup.isRemovedMember();
		
		
		return true;
	}

	public boolean checkIfAdmin(String subscriptionId) {
		// Defaults to true, so a group with no admin ID treats anyone as admin. Example: admin
		// "u1" with subscription "u2" gives false.
		boolean isAdmin = true;
	 	if(getAdminId() != null && !getAdminId().equals(subscriptionId)) {
	 		isAdmin = false;
	 	}
		return isAdmin;
	}
	
	/**
	 * Searches current members first and the removed list only when asked; returns null when
	 * neither holds the ID.
	 */
	public MyServicesContact findUserWithId(String userId, boolean searchRemovedMembers){
		MyServicesContact chatContactEntity = null;
		if (mMembers!=null) {
			chatContactEntity = (MyServicesContact)mMembers.getEntityById(userId);
		}
		if (chatContactEntity == null && searchRemovedMembers && mRemovedMembers != null){
			chatContactEntity = (MyServicesContact) mRemovedMembers.getEntityById(userId);
		}
		return chatContactEntity;
	}

	public boolean isRemovedMember() {
		return mRemovedMember;
	}

	public void setRemovedMember(boolean mRemovedMember) {
		this.mRemovedMember = mRemovedMember;
	}
	
	public void removeGroupMember(MyServicesContact chatContactEntity) {
		// Drops the contact from the current members only; it is not recorded in the removed list.
		mMembers.removeEntityById(chatContactEntity.getId());
	}

	public MyServicesContact getRemovedMember(String subscriptionId) {
		return (MyServicesContact) mRemovedMembers.getEntityById(subscriptionId);
	}

	public void removeMemberFromRemovedList(String subscriptionId) {
		mRemovedMembers.removeEntityById(subscriptionId);
	}
	
	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		// The superclass parses first; the "id" value below then overrides the ID through setId
		// when present.
		super.parse(jsonObject);
		if(!jsonObject.isNull("id")) {
			setId(jsonObject.getString("id"));
		}
		if(!jsonObject.isNull("name")) {
			setName(jsonObject.getString("name"));
		}
		if(!jsonObject.isNull("description")) {
			setDescription(jsonObject.getString("description"));
		}
		if(!jsonObject.isNull("creation_date")) {
			// creation_date must be a JSON object; getJSONObject throws for any other value.
			JSONObject dateJSON = jsonObject.getJSONObject("creation_date");
			setCreationDate(new LocalizedDate(dateJSON));
		}
		if(!jsonObject.isNull("members")) {
			JSONArray membersList = jsonObject.getJSONArray("members");
			// A failure is only printed. If building the list throws, the old members stay. If
			// only sorting fails, the new list stays unsorted.
			try {
				setMembers(new ChatContactEntityList(membersList));
				Collections.sort(this.getMembers().getEntities(), new Comparator<BaseEntity>() { 
					
					@Override
					public int compare(BaseEntity object1, BaseEntity object2) {
						MyServicesContact chatContactEntity1 = (MyServicesContact) object1;
						MyServicesContact chatContactEntity2 = (MyServicesContact) object2;
					    // Case-insensitive order, for example "bob", "Carol", "dave"; a null
					    // display name throws NullPointerException, which the catch below absorbs.
					    return chatContactEntity1.getDisplayName().toLowerCase().compareTo(chatContactEntity2.getDisplayName().toLowerCase());
					 } 
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(getMembers() == null){// keep the members list non-null when none were parsed
			setMembers(new ChatContactEntityList());
		}
		if(!jsonObject.isNull("admin_id")) {
			setAdminId(jsonObject.getString("admin_id"));
		}
		if(!jsonObject.isNull("image")) {
			setImage(new ImageDetails(jsonObject.getJSONObject("image")));
		}
		// Absent or null "muted" and "deleted" keys keep the current values.
		if(!jsonObject.isNull("muted")) {
			setMuted(jsonObject.getBoolean("muted"));
		}
		
		if(!jsonObject.isNull("deleted")) {
			setRemoved(jsonObject.getBoolean("deleted"));
		}
	}
}

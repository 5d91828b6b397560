/*
 * Shows one chat group's details, found by the group id passed in the intent, and lets the user
 * act on that group. onCreate checks the subscription id against the group's admin to choose the
 * footer actions, then adds a ChatGroupInfoFragment. onResume asks for the members' presence. Each
 * manager request reports to requestWillStart and requestCompleted, which route it by method id to
 * a handler that refreshes the fragment, stores an error message or returns to the group list.
 * Confirmation dialogs start the leave, delete and remove-member requests, and onActivityResult
 * sends added friends and image uploads.
 */
package com.selvetor.android.myservices2.chatgroups.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.view.ChatActivity;
import com.selvetor.android.myservices2.chat.view.ChatFragment;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsMethodIds;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.model.PresenceStatusList;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMEGroupUIListener;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatGroupInfoActivity extends MyServices2BaseActivity implements
		EMERequestUIListener, EMEGroupUIListener {

	private ChatGroup mChatGroup;
	private ChatGroupsManager mChatGroupsManager;
	public static String SELECTED_CHAT_GROUP_ID = "SELECTED_CHAT_GROUP_ID";
	public static String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	/**
	 * Request code for the add-friends screen; its result comes back in onActivityResult.
	 */
	public static int ACTION_CODE = 100;
	public static String FRIENDS_IDS = "FRIENDS_IDS";
	/**
	 * Extra from the intent. If it is empty, no footer actions are enabled.
	 */
	private String mMySubscrioptionID;
	/**
	 * Stays false unless the group, the subscription id and the group's admin id are all present.
	 * It is also given to the fragment.
	 */
	private boolean mIsAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsShownSearch = false;
		mIsShownRefresh = false;

		super.onCreate(savedInstanceState);
		mChatGroupsManager = MyServices2Controller.getInstance()
				.getChatGroupsManager();

		String chatGroupId = getIntent().getStringExtra(SELECTED_CHAT_GROUP_ID);
		// Can be null. onCreate, onResume and setHeaderNames check for that before using the
		// group.
		mChatGroup = mChatGroupsManager.getChatGroupById(chatGroupId);

		mMySubscrioptionID = getIntent().getStringExtra(SUBSCRIPTION_ID);

		// show actions only in the case of mygroups (admin, user) and not in
		// the case of public group
		if (mChatGroup != null
				&& !MyServices2Utils.isEmpty(mMySubscrioptionID)
				&& !MyServices2Utils.isEmpty(mChatGroup.getAdminId())) {

			mIsAdmin = mChatGroup.checkIfAdmin(mMySubscrioptionID);

			// An admin gets add, edit and delete, while any other member of a group with an admin
			// gets only leave.
			if (mIsAdmin) {
				mIsShownAdd = true;
				mIsShownEdit = true;
				mIsShownDeleteGroup = true;

				mAddIcon = getResizedImage((BitmapDrawable) getResources()
						.getDrawable(R.drawable.add_member));
			} else {
				mIsShownLeaveGroup = true;
			}
		}

		// Builds the footer from the flags set above, so it must come after them.
		invalidateFooter();
		applyFooterTheme();

		// Without a group no fragment is added, so onResume requests no presence whose handler
		// would cast and use mFragmentView.
		if (mChatGroup != null) {
			mFragmentView = new ChatGroupInfoFragment();
			((ChatGroupInfoFragment) mFragmentView).setChatGroup(mChatGroup);
			((ChatGroupInfoFragment) mFragmentView).setIsAdmin(mIsAdmin);
			addFragmentToView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mChatGroup != null) {
			// Sends the members' ids as one comma-joined string. handleGetPresenceStatus takes the
			// reply without a loading dialog.
			mChatGroupsManager.getPresenceStatus(getMembersIds(mChatGroup), this);
		}
		setHeaderNames();
	}

	@Override
	protected void setHeaderNames() {
		if (mChatGroup != null) {
			mTitle.setText(mChatGroup.getName());
			mSubtitle.setText(getResources().getString(R.string.group_info));
		}
	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		// Presence requests run quietly, here and in requestCompleted, so repeated refreshes never
		// block the screen.
		if (methodID != ChatGroupsMethodIds.GET_PRESENCE_STATUS) {
			showDialog(LOADING_DIALOIG);
		}

		// An upload also shows the fragment's progress bar, which handleUploadGroupImage hides
		// again.
		if (methodID == ChatGroupsMethodIds.UPLOAG_GROUP_IMAGE) {
			((ChatGroupInfoFragment) mFragmentView).getProgressBar()
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {

		if (methodID != ChatGroupsMethodIds.GET_PRESENCE_STATUS) {
			removeDialog(LOADING_DIALOIG);
		}

		if (methodID == ChatGroupsMethodIds.REMOVE_MEMBER_FROM_GROUP) {
			handleRemoveMembersFromGroup(response, errorInfo);
		} else if (methodID == ChatGroupsMethodIds.ADD_FRIEND_TO_GROUP) {
			handleAddFriendsToGroup(response, errorInfo);
		} else if (methodID == ChatGroupsMethodIds.LEAVE_GROUP) {
			handleLeaveGroup(response, errorInfo);
		} else if (methodID == ChatGroupsMethodIds.DELETE_GROUP) {
			handleDeleteGroup(response, errorInfo);
		} else if (methodID == ChatGroupsMethodIds.GET_PRESENCE_STATUS) {
			handleGetPresenceStatus(response, errorInfo);
		} else if (methodID == ChatGroupsMethodIds.UPLOAG_GROUP_IMAGE) {
			handleUploadGroupImage(response, errorInfo);
		}

		// Runs after the handler, so any mErrorMessage a handler set is already in place when the
		// base class handles the completion.
		super.requestCompleted(methodID, response, errorInfo);
	}

	private void handleRemoveMembersFromGroup(Object response,
			EMEServerErrorInfo errorInfo) {
		// On success the fragment redraws its data. On failure only the message is stored.
		if (errorInfo == null) {
			((ChatGroupInfoFragment) mFragmentView).notifyDataUpdated();
		} else {
			mErrorMessage = getString(R.string.failed_to_remove_members_from_group);
		}

	}

	/**
	 * Hides the progress bar and reloads the fragment's views whether or not the upload failed.
	 */
	private void handleUploadGroupImage(Object response,
			EMEServerErrorInfo errorInfo) {

		((ChatGroupInfoFragment) mFragmentView).getProgressBar().setVisibility(
				View.GONE);

		((ChatGroupInfoFragment) mFragmentView).initializeFragmentViewsData();
	}

	private void handleAddFriendsToGroup(Object response,
			EMEServerErrorInfo errorInfo) {
		if (errorInfo == null) {
			((ChatGroupInfoFragment) mFragmentView).notifyDataUpdated();
			// Asks for presence again so the newly added members get a status too.
			mChatGroupsManager.getPresenceStatus(getMembersIds(mChatGroup),
					this);
		} else {
			mErrorMessage = getString(R.string.failed_to_add_friends_to_group);
		}
	}

	@Override
	public void requestGroupWillStart(String groupID) {

	}

	@Override
	public void requestGroupCompleted(String groupID,
			HashMap<EMERequestMethodID, Object> responses,
			HashMap<EMERequestMethodID, EMEServerErrorInfo> error) {

	}

	@Override
	public boolean shouldSendNextReuest(String groupID,
			EMERequestMethodID requestMethodID) {
		// Returning true lets every request in a group go ahead.
		return true;
	}

	/**
	 * Leave and delete share both the success path and the failure message.
	 */
	public void handleLeaveGroup(Object response, EMEServerErrorInfo error) {

		if (error == null) {
			openMyGroupListActivity();
		} else {
			mErrorMessage = getString(R.string.failed_to_delete_you_from_group);
		}
	}

	public void handleDeleteGroup(Object response, EMEServerErrorInfo error) {

		if (error == null) {
			openMyGroupListActivity();
		} else {
			mErrorMessage = getString(R.string.failed_to_delete_you_from_group);
		}
	}

	/**
	 * The response is cast to PresenceStatusList. A failed request leaves the fragment as it was.
	 */
	public void handleGetPresenceStatus(Object response,
			EMEServerErrorInfo error) {
		if (error == null) {
			((ChatGroupInfoFragment) mFragmentView)
					.setPresestanceStatusList((PresenceStatusList) response);
			((ChatGroupInfoFragment) mFragmentView).notifyDataUpdated();
		}
	}

	/**
	 * Collects member ids in list order and joins them with commas. For members "a", "b" and "c"
	 * it gives "a,b,c". A null group, null members or an empty list joins an empty list.
	 */
	public String getMembersIds(ChatGroup item) {
		ArrayList<String> groupMembersId = new ArrayList<String>();
		if (item != null
				&& item.getMembers() != null
				&& item.getMembers().getEntities().size() > 0) {
			for (int i = 0; i < item.getMembers().getEntities().size(); i++) {
				// Each entity is cast to BaseEntity to read its id.
				groupMembersId.add(((BaseEntity) item.getMembers().getEntities()
						.get(i)).getId());
			}
		}

		return Joiner.on(",").join(groupMembersId);
	}

	@Override
	public void edit(View v) {
		Intent intent = new Intent(this, ChatGroupAddEditActivity.class);
		intent.putExtra(ChatGroupAddEditActivity.MODE,
				ChatGroupAddEditFragment.ChatGroupActivityMode.EDIT.getValue());
		// Passes the group object itself as the extra, not its id.
		intent.putExtra(ChatGroupAddEditActivity.CHAT_GROUP_TO_EDIT, mChatGroup);
		startActivity(intent);
	}

	@Override
	public void deleteGroup(View v) {
		getConfirmDeleteGroupDialog(mChatGroup).show();
	}

	@Override
	public void leaveGroup(View v) {
		getLeaveGroupDialog(mChatGroup).show();
	}

	public void removeMembers() {
		getRemoveMemberDialog().show();
	}

	@Override
	public void add(View v) {
		Intent intent = new Intent(this, ChatGroupAddFriendsActivity.class);
		intent.putExtra(ChatGroupAddFriendsActivity.SELECTED_CHAT_GROUP,
				mChatGroup);
		// The chosen friend ids come back under FRIENDS_IDS with ACTION_CODE.
		startActivityForResult(intent, ACTION_CODE);

	}

	public void confirmLeaveGroup(ChatGroup item) {
		mChatGroupsManager.leaveGroup(item.getId(), this);
	}

	public void confirmDeleteGroup(ChatGroup item) {
		// Tracking is optional. The delete request is sent whether or not a tracker exists.
		if (mTracker != null) {
			mTracker.trackEvent(
					getResources().getString(R.string.ga_chat_group),
					getResources().getString(R.string.ga_delete_group));
		}
		mChatGroupsManager.deleteGroup(item.getId(), this);
	}

	public void confirmDeleteMember(ChatGroup item) {
		if (mTracker != null) {
			mTracker.trackEvent(
					getResources().getString(R.string.ga_chat_group),
					getResources().getString(R.string.ga_delete_group_member));
		}
		// Removes the member the fragment currently holds as selected, one id per request.
		String memberId = ((ChatGroupInfoFragment) mFragmentView)
				.getMemberId();
		mChatGroupsManager.removeMembersFromGroup(item.getId(), memberId, this);
	}

	public Dialog getConfirmDeleteGroupDialog(final ChatGroup item) {
		return MyServices2Utils.getAlertDialog(this, getString(R.string.app_name),
				getString(R.string.are_you_sure_you_want_to_delete_group),
				getString(R.string.ok_btn), getString(R.string.cancel_btn),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDeleteGroup(item);
					}
				}, null);
	}

	public Dialog getLeaveGroupDialog(final ChatGroup item) {
		return MyServices2Utils.getAlertDialog(this, getString(R.string.app_name),
				getString(R.string.are_you_sure_you_want_to_leave_this_group),
				getString(R.string.ok_btn), getString(R.string.cancel_btn),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmLeaveGroup(item);
					}
				}, null);
	}

	public void openMyGroupListActivity() {
		Intent intent = new Intent(this, ChatActivity.class);
		// CLEAR_TOP drops the activities above an existing ChatActivity in the task, including
		// this one. SINGLE_TOP hands the intent to that instance instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Opens the groups tab so the user sees the list after leaving or deleting.
		intent.putExtra(ChatActivity.SELECTED_TAB_INDEX, ChatFragment.GROUPS_TAB_INDEX);
		startActivity(intent);
	}

	public Dialog getRemoveMemberDialog() {
		return MyServices2Utils.getAlertDialog(this, getString(R.string.app_name),
				getString(R.string.are_you_sure_you_want_to_delete_group_member),
				getString(R.string.ok_btn), getString(R.string.cancel_btn),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the field mChatGroup when clicked, not a group captured when the
						// dialog was made.
						confirmDeleteMember(mChatGroup);
					}
				}, null);
	}

	public static final int PICK_IMAGE = 5;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result with data sends the returned friend ids to be added to this group. The tracking
		// event is logged after the request is queued.
		if (requestCode == ACTION_CODE && data != null) {
			mChatGroupsManager.addFriendsToGroup(mChatGroup.getId(), data
					.getStringExtra(FRIENDS_IDS), this);

			if (mTracker != null) {
				mTracker.trackEvent(
						getResources().getString(R.string.ga_chat_group),
						getResources().getString(
								R.string.ga_add_group_members));
			}
		}

		// For request code 1000 with RESULT_OK, puts the picked image into the fragment's group
		// icon. It then uploads that bitmap as bytes for this group, and the reply arrives in
		// handleUploadGroupImage.
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
			Bitmap bitmap = MyServices2Utils.setImageViewSrcFromGallery(this, data,
					((ChatGroupInfoFragment) mFragmentView).getGroupIcon());
			mChatGroupsManager.uploadGroupImage(
					MyServices2Utils.getBitmapAsByteStream(bitmap),
					mChatGroup.getId(), this);
		}
	}
}

/*
 * Lets the user pick phone contacts to add to a chat group and returns their ids to the calling
 * activity. onCreate reads the group from the intent, loads the synchronized contacts that are not
 * yet members into ChatGroupAddFriendsFragment, and attaches the fragment. save() turns the
 * fragment's selection into a comma-separated id string placed in the activity result. Refreshing
 * clears the selection, rereads the phone's contacts and synchronizes them with the server. The
 * sync result either reloads the list or shows a status tip whose click opens an error dialog.
 */
package com.selvetor.android.myservices2.chatgroups.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.model.ChatContactEntityList;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.myservices2.synccontacts.model.ContactInfo;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.Vector;

public class ChatGroupAddFriendsActivity extends MyServices2BaseActivity implements EMERequestUIListener {
	
	public static String SELECTED_CHAT_GROUP = "SELECTED_CHAT_GROUP";
	
	private ContactsManager mContactsManager;
	
	private ChatGroup mChatGroup;
	private ChatContactEntityList mContactList;
	private Vector<ContactInfo> mContacts;

	@Override
	protected void onCreate(Bundle arg0) {
		mContactsManager = MyServices2Controller.getInstance()
				.getContactsManager();
		mChatGroup=(ChatGroup) getIntent().getSerializableExtra(SELECTED_CHAT_GROUP);
		// These flags are set before super.onCreate so they are in place when the base class's
		// onCreate runs.
		mIsShownSave = true;
		mRefreshEnabled = true;
		super.onCreate(arg0);
		
		mFragmentView = new ChatGroupAddFriendsFragment();
		
		ImageView refreshImageView = (ImageView) mRefreshButton.findViewById(R.id.refresh);         

		if (mRefreshEnabled) {
			mRefreshIcon.setAlpha(255);
			refreshImageView.setImageDrawable(mRefreshIcon);
		}

		setHeaderNames(getResources().getString(R.string.app_name), getResources().getString(R.string.add_friends_to_group));
		// Contacts are handed to the fragment before it is added, so its view setup already has
		// the list to show.
		loadData();
		addFragmentToView();
	}

	public void loadData() {
		mContactList = mContactsManager.getSynchronizedContacts();
		// With no synchronized contacts or no group, the fragment gets no list and shows its
		// no-friends text.
		if (mContactList != null && mChatGroup!=null) {
			Vector<ContactInfo> friendsNotInGroup = mContactsManager
					.getContactsForChatGroupAdding(mContactList,mChatGroup.getMembers());
			((ChatGroupAddFriendsFragment) mFragmentView)
					.setContacts(friendsNotInGroup);
		}
		

	}
	
	@Override
	protected void setHeaderNames() {
		mTitle.setText(mChatGroup.getName());
		mSubtitle.setText(getString(R.string.add_members));
	}

	@Override
	public void save(View view) {
		Vector<ContactInfo> mSelectedContacts = ((ChatGroupAddFriendsFragment) mFragmentView)
				.getSelectedContacts();
		String friendsIds = "";
		if (mSelectedContacts != null && mSelectedContacts.size() > 0) {
			friendsIds = mContactsManager
					.getMyFriendsIDsCommaSeperated(mSelectedContacts);
			Intent result= new Intent();
			result.putExtra(ChatGroupInfoActivity.FRIENDS_IDS, friendsIds);
			// ACTION_CODE is sent as the result code and the ids go under FRIENDS_IDS. With
			// nothing selected, the activity stays open and shows an error instead.
			setResult(ChatGroupInfoActivity.ACTION_CODE, result);
			finish();
		} else {
			MyServices2Utils.showErrorMessage(this, getResources().getString(R.string.please_choose_contacts));
		}
		
	}

	@Override
	public void refresh(View view) {
		super.refresh(view);
		((ChatGroupAddFriendsFragment) mFragmentView).clearSelectedContacts();
		mContacts = mContactsManager.readPhoneContacts(this);
		mContactsManager.synchronizeContacts(mContacts, this);
	}

	/********************** EMErequest listener **************************/
	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		showDialog(LOADING_DIALOIG);
		
	}
	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo error) {
		removeDialog(LOADING_DIALOIG);
		// Only the contact sync is handled here, and the base class's requestCompleted is not
		// called.
		if (methodID == MyServices2MethodIds.SYNCHRONIZE_CONTACTS) {
			handleSynchronizeContacts(response, error);
		} 
		
	}

	public void handleSynchronizeContacts(Object request, EMEServerErrorInfo error) {
		// A sync that returns no error but a null response also falls into the failure branch,
		// which then stores a null mErrorInfo.
		if (error == null && request != null) {
			loadData();
			((ChatGroupAddFriendsFragment)mFragmentView).notifyDataUpdated();
		} else {
			mErrorInfo = error;

			if(mMessageTipView != null){
				mMessageTipView.setStatus(getString(R.string.failed_to_sync_your_contacts), "");
				mMessageTipView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {	
						showDialog(LOADING_ERROR_DIALG);
					}
				});
			}
		}
	}
}

/*
 * Collects a chat group's name and description through ChatGroupAddEditFragment and sends them to
 * ChatGroupsManager. Depending on the intent's MODE value, it either creates a new group or
 * updates the group passed in the intent. The mode is read once in onCreate to pick the header
 * text, and save() reuses it to choose between adding and editing. The activity is the listener
 * for both requests: it shows a loading dialog while a request runs. On success it returns to the
 * groups tab of ChatActivity; on failure it sets a failure message before handing the result to
 * the base class.
 */
package com.selvetor.android.myservices2.chatgroups.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.view.ChatActivity;
import com.selvetor.android.myservices2.chat.view.ChatFragment;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsMethodIds;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.view.ChatGroupAddEditFragment.ChatGroupActivityMode;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

public class ChatGroupAddEditActivity extends MyServices2BaseActivity implements EMERequestUIListener{
	
	public static String MODE="MODE";
	
	public static String CHAT_GROUP_TO_EDIT="CHAT_GROUP_TO_EDIT";
	
	private ChatGroupsManager mChatGroupsManager;
	
	private ChatGroupActivityMode mChatGroupActivityMode;
	
	private ChatGroup mChatGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		mIsShownSave= true;
		
		super.onCreate(savedInstanceState);
		
		mChatGroupsManager = MyServices2Controller.getInstance().getChatGroupsManager();
		// A missing MODE extra reads as 0, which getActivityMood then maps to a mode. In add mode
		// CHAT_GROUP_TO_EDIT may be absent, leaving mChatGroup null.
		int mood=getIntent().getIntExtra(MODE, 0);
		mChatGroupActivityMode=ChatGroupActivityMode.getActivityMood(mood);
		mChatGroup=(ChatGroup) getIntent().getSerializableExtra(CHAT_GROUP_TO_EDIT);
		initialFragmentsData();
	}
	private void initialFragmentsData(){
		mFragmentView=new ChatGroupAddEditFragment();
		((ChatGroupAddEditFragment)mFragmentView).setChatGroupActivityMode(mChatGroupActivityMode);
		((ChatGroupAddEditFragment)mFragmentView).setChatGroup(mChatGroup);
		
		// Modes are compared through their int values, and any mode other than ADD is treated as
		// editing.
		if(mChatGroupActivityMode.getValue()==ChatGroupActivityMode.ADD.getValue()){
			this.setHeaderNames(getResources().getString(R.string.app_name), getResources().getString(R.string.add_group));
		}else{
			this.setHeaderNames(getResources().getString(R.string.app_name), getResources().getString(R.string.edit_group));
		}
		addFragmentToView();
	}
	
	public void addChatGroup(String name,String description){
		if(mTracker != null)
		{
			mTracker.trackEvent(getResources().getString(R.string.ga_chat_group),
					getResources().getString(R.string.add_group));
		}
		mChatGroupsManager.addGroup(name, description, this);
	}
	
	public void editChatGroup(ChatGroup chatGroup){
		// Sends the group's existing id together with the new name and description; the outcome
		// arrives in requestCompleted.
		mChatGroupsManager.editGroup(chatGroup.getId(), chatGroup.getName(), chatGroup.getDescription(), this);
	}
	
	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		showDialog(LOADING_DIALOIG);
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,EMEServerErrorInfo error) {
		removeDialog(LOADING_DIALOIG);
		
		// Success leads to the groups tab after both create and edit. On failure the message
		// depends on which request failed, and super.requestCompleted runs in every case.
		if (error==null){
			openTabActivity();
		}else if(methodID == ChatGroupsMethodIds.CREATE_GROUP){
			mErrorMessage = getString(R.string.failed_to_add_group);
			
		}else if(methodID == ChatGroupsMethodIds.EDIT_GROUP){
			mErrorMessage = getString(R.string.failed_to_edit_group);
		}
		
		super.requestCompleted(methodID, response, error);
	}


	@Override
	public void save(View view) {
		if(MyServices2Utils.isEmpty(((ChatGroupAddEditFragment)mFragmentView).getName())){
			MyServices2Utils.showErrorMessage(this, getResources().getString(R.string.please_enter_group_name));
		}else if(MyServices2Utils.isEmpty(((ChatGroupAddEditFragment)mFragmentView).getDescription())){
			MyServices2Utils.showErrorMessage(this, getResources().getString(R.string.please_enter_group_description));
		}else{
			if(mChatGroupActivityMode.getValue()==ChatGroupActivityMode.ADD.getValue()){
				addChatGroup(((ChatGroupAddEditFragment)mFragmentView).getName(),((ChatGroupAddEditFragment)mFragmentView).getDescription());
			}else{
				// The edited values are written into the same ChatGroup object read from the
				// intent before it is sent.
				mChatGroup.setName(((ChatGroupAddEditFragment)mFragmentView).getName());
				mChatGroup.setDescription(((ChatGroupAddEditFragment)mFragmentView).getDescription());
				editChatGroup(mChatGroup);
			}
			
		}
		
	}
	
	public void openTabActivity(){
		Intent launchNewIntent = new Intent(ChatGroupAddEditActivity.this, ChatActivity.class);
		// If a ChatActivity already exists in the task, CLEAR_TOP with SINGLE_TOP closes the
		// activities above it, this one included, and delivers the intent to that instance.
		// Otherwise a new ChatActivity is started.
		launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchNewIntent.putExtra(ChatActivity.SELECTED_TAB_INDEX,ChatFragment.GROUPS_TAB_INDEX);
		startActivity(launchNewIntent);
	}
	
}

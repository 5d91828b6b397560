/*
 * Shows the user's chat groups in a list and, when a row is tapped, either opens a chat screen for
 * that group or hands the group to the hosting chat activity as a picked recipient. onViewCreated
 * reads the "pick" argument, binds an adapter that reads the shared mChatGroups field, and asks
 * the groups manager for data if none is held yet. notifyDataChanged is the common refresh path:
 * it re-reads the manager's groups, refreshes the adapter and switches between the list and the
 * empty text. It runs after a request completes, on the local "unknown-group-retrieved" broadcast
 * and at view creation.
 */
package com.selvetor.android.myservices2.chat.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroups;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.utils.model.ImageDetails;

public class ChatGroupsFragment extends ChatBaseFragment implements
		EMERequestUIListener, ChatFragmentUpdater ,View.OnClickListener {

	private View mFragmentView = null;
	private ChatGroupsManager mChatGroupsManager;
	private ChatGroups mChatGroups;
	private ThemeManager mThemeManager;
	private ChatGroupsAdapter mChatGroupsAdapter;
	private ListView mGroupsListView;
	private TextView mEmptyTV;
	private boolean mPickChatRecipient;
	/**
	 * Any local "unknown-group-retrieved" broadcast reloads the groups; the receiver is active
	 * only between onAttach and onDetach.
	 */
	private BroadcastReceiver mUnknownGroupsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			notifyDataChanged();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(activity);
		// Registration happens on attach, before any view exists, so a broadcast can arrive before
		// onViewCreated; notifyDataChanged guards its fields for that case.
		broadcastManager.registerReceiver(mUnknownGroupsReceiver,
				new IntentFilter("unknown-group-retrieved"));
	}

	@Override
	public void onDetach() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		// Unregistering before super.onDetach means getActivity still returns the host, which
		// LocalBroadcastManager.getInstance needs as its context.
		broadcastManager.unregisterReceiver(mUnknownGroupsReceiver);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity's refresh flag is turned on each time this view is created.
		mAttachedActivity.mRefreshEnabled = true;
		return inflater.inflate(R.layout.chat_groups_frag_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle; a missing "pick" key reads as
		// false, so tapping a row opens the chat screen.
		mPickChatRecipient = bundle.getBoolean("pick");
		mChatGroupsManager = MyServices2Controller.getInstance()
				.getChatGroupsManager();
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mFragmentView = view;
		mEmptyTV = (TextView) mFragmentView.findViewById(R.id.emptyTV);
		mGroupsListView = (ListView) mFragmentView.findViewById(
				android.R.id.list);
		mThemeManager.setTextViewStyle(mEmptyTV);
		mChatGroupsAdapter = new ChatGroupsAdapter();
		mGroupsListView.setAdapter(mChatGroupsAdapter);
		// Groups the manager already holds are shown at once; a request with this fragment as
		// listener is sent only if none were returned.
		notifyDataChanged();
		if (mChatGroups == null) {
			mChatGroupsManager.getMyGroups(this, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This reloads the groups and the adapter but leaves list and empty-text visibility as
		// they were.
		setChatGroups(mChatGroupsManager.getMyGroups());
		mChatGroupsAdapter.notifyDataSetChanged();
	}

	public ChatGroups getChatGroups() {
		return mChatGroups;
	}

	public void setChatGroups(ChatGroups mChatGroups) {
		this.mChatGroups = mChatGroups;
	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		mAttachedActivity.requestWillStart(methodID);
		// While a request runs, the empty text reads as a loading message; requestCompleted swaps
		// it for the no-groups message.
		mEmptyTV.setText(R.string.alert_loading_contents);
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		mAttachedActivity.requestCompleted(methodID, response, errorInfo);
		mEmptyTV.setText(R.string.no_chat_groups_found);
		notifyDataChanged();
	}

	@Override
	public boolean shouldScheduleRequrestUpdate(EMERequestMethodID methodId,
			String cacheKey) {
		return false;
	}

	@Override
	public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache) {

	}

	@Override
	public void notfiyDataRetrievedFromCache(EMERequestMethodID methodId,
			String cacheKey) {

	}

	@Override
	public boolean shouldNotifyRequestListenerWithResponse(
			EMERequestMethodID methodID) {
		// true only while the attached activity is in the foreground
		return mAttachedActivity.isActivityForeground();
	}

	/**
	 * A manual refresh is sent only while the fragment is added, and it passes true where the
	 * first load passes false.
	 */
	public void performRefresh() {
		if (isAdded()) {
			mChatGroupsManager.getMyGroups(this, true);
		}
	}

	@Override
	public void notifyDataChanged() {
		// Each field is null-checked because this can run from the broadcast before onViewCreated
		// has set the manager, adapter or views.
		if (mChatGroupsManager != null) {
			mChatGroups = mChatGroupsManager.getMyGroups();
		}

		if (mChatGroupsAdapter != null) {
			mChatGroupsAdapter.notifyDataSetChanged();
		}
		if (isAdded()) {
			// The list shows only when there is at least one group: with 3 entities the list is
			// visible, while null groups, null entities or 0 entities show the empty text instead.
			if (mChatGroups != null && mChatGroups.getEntities() != null
					&& mChatGroups.getEntities().size() != 0) {
				mGroupsListView.setVisibility(View.VISIBLE);
				mEmptyTV.setVisibility(View.GONE);
			} else {
				mGroupsListView.setVisibility(View.GONE);
				mEmptyTV.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ChatGroupsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A count of 0 for null groups or entities keeps the list from calling getItem, which
			// does not check for null entities.
			return mChatGroups != null && mChatGroups.getEntities() != null
					? mChatGroups.getEntities().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mChatGroups != null ? mChatGroups.getEntities()
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(ChatGroupsFragment.this.getActivity());
				convertView = inflater.inflate(R.layout.chat_groups_row_item,
						parent, false);
			}
			ChatGroup group = (ChatGroup) getItem(position);
			// The group is stored as the row's tag so onClick can recover it from the clicked
			// view.
			convertView.setTag(group);

			ImageView contact = (ImageView) convertView
					.findViewById(R.id.group_image);
			TextView name = (TextView) convertView
					.findViewById(R.id.group_name);

			TextView description = (TextView) convertView
					.findViewById(R.id.group_description);

			ImageDetails details = group.getImage();
			// The default group image is used when the group has no image details or the details
			// have no name.
			if (details != null) {
				String iconLocation = details.getName();
				if (iconLocation != null) {
					MyServices2Utils.setLinkIconImage(contact, details,
							mAttachedActivity);
				} else {
					contact.setImageResource(R.drawable.group_default);
				}
			} else {
				contact.setImageResource(R.drawable.group_default);
			}
			name.setText(group.getName());
			description.setText(group.getDescription());
			// The fragment itself handles clicks for every row.
			convertView.setOnClickListener(ChatGroupsFragment.this);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {

		// Only clicks on views whose id is chat_group_item are acted on.
		if (v.getId()== R.id.chat_group_item){
			ChatGroup group = (ChatGroup) v.getTag();
			// In pick mode the host activity must be a ChatActivity, since it is cast to one;
			// otherwise a chat screen is started with the group id and the GROUP peer type.
			if (!mPickChatRecipient) {
				Intent intent = new Intent(getActivity(), ChatScreenActivity.class);
				intent.putExtra("peer_id", group.getId());
				intent.putExtra("peer_type", ChatMessageDestEntity.DestType.GROUP);
				startActivity(intent);
			}
			else{
				((ChatActivity)mAttachedActivity).handlePickRecipient(group.getId(), ChatMessageDestEntity.DestType.GROUP);
			}
		}
	}

}

/*
 * Shows the contacts handed in by the activity as a checkable list and records which ones the user
 * ticks. It reuses the chat_group_info layout with the group details section hidden and applies
 * the theme manager's list and container styles. Whenever the data is reinitialized, it builds a
 * fresh adapter over the contact vector. Each row's checkbox carries its contact as a tag, and
 * onCheckedChanged adds or removes that contact in mSelectedContacts. The activity reads that
 * selection on save and clears it before a refresh.
 */
package com.selvetor.android.myservices2.chatgroups.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.synccontacts.model.ContactInfo;

import java.util.Vector;

/**
 * The adapter and the checkbox listener share the fragment's mSelectedContacts and theme fields,
 * so rows read the current selection every time they are bound.
 */
@SuppressLint("NewApi")
public class ChatGroupAddFriendsFragment extends MyServices2BaseFragment implements
		CompoundButton.OnCheckedChangeListener {

	private Vector<ContactInfo> mContacts;
	private ContactsAdapter mContactAdapter;
	private TextView mMembersTV;
	private TextView mNoFriendTV;
	private ListView mMembersListView;
	private ThemeManager mThemeManager;
	private Vector<ContactInfo> mSelectedContacts;
	private LinearLayout mMembersLayout;
	private StyleTheme mListStyle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chat_group_info, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mListStyle = mThemeManager.getDefaultListStyle();
		
		// The selection vector exists only from here on, so getSelectedContacts returns null and
		// clearSelectedContacts fails if either is called before the view is created.
		mSelectedContacts = new Vector<ContactInfo>();

		LinearLayout mGroupDetailsLayout = (LinearLayout) view
				.findViewById(R.id.groupDetailsLayout);
		mGroupDetailsLayout.setVisibility(View.GONE);
		
		mMembersLayout = (LinearLayout) view.findViewById(R.id.members_layout);

		mMembersTV = (TextView) view.findViewById(R.id.membersTV);
		mNoFriendTV = (TextView) view.findViewById(R.id.nofriends);
		mMembersListView = (ListView) view.findViewById(R.id.list);
		
		initializeFragmentViewsData();
		initializeFragmentViewsTheme();
	}

	public void initializeFragmentViewsData() {
		mMembersTV.setText(R.string.friend_list);
		mMembersTV.setVisibility(View.GONE);

		// The adapter wraps the same Vector passed to setContacts. A null or empty vector hides
		// the list and shows the no-friends text instead.
		if (mContacts != null && mContacts.size() > 0) {
			mContactAdapter = new ContactsAdapter(mAttachedActivity, mContacts);
			mMembersListView.setAdapter(mContactAdapter);
			mMembersListView.setVisibility(View.VISIBLE);
			mNoFriendTV.setVisibility(View.GONE);
		} else {
			mMembersListView.setVisibility(View.GONE);
			mNoFriendTV.setVisibility(View.VISIBLE);
		}
	}

	public void initializeFragmentViewsTheme() {
		mThemeManager.setScreenTitleStyle(mMembersTV);
		// The list is forced to fill its parent in both directions, replacing whatever layout
		// params the shared layout gives it.
		mMembersListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mThemeManager.setListStyle(mMembersListView);
		
		StyleTheme controlsContainerTheme = mThemeManager
				.getDefaultTheme("controls_container");
		// The container background is applied only when both the theme entry and its drawable
		// resolve; otherwise the layout keeps its own background.
		if (controlsContainerTheme != null) {
			Drawable controlsContainerBG = mThemeManager
					.getBackgrounDrawableFromBackgrounTheme(controlsContainerTheme
							.getBackgroundCode());
			if (controlsContainerBG != null) {
				mMembersLayout.setBackgroundDrawable(controlsContainerBG);
			}
		}
	}

	public void notifyDataUpdated() {
		// Rebuilds the adapter from the current mContacts rather than notifying the old one, so a
		// new vector set by the activity after a sync is picked up.
		initializeFragmentViewsData();
	}

	private class ContactsAdapter extends BaseAdapter {
		private final Context context;
		private final Vector<ContactInfo> items;

		public ContactsAdapter(Context context, Vector<ContactInfo> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null item vector yields an empty list rather than an error.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Rows are inflated and given the list item background only once. Recycled rows keep
			// that background and only have their texts and checkbox rebound.
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.add_friends_row, parent,
						false);
				
				mThemeManager.setListItemBackgroundStyle(rowView);
			}
			TextView name = (TextView) rowView.findViewById(R.id.nameTV);
			TextView phone = (TextView) rowView.findViewById(R.id.phoneTV);
			CheckBox selectCB = (CheckBox) rowView.findViewById(R.id.selectCB);
			ContactInfo item = items.get(position);
			// Name and phone are written only for contacts with at least one phone number.
			if (item != null && item.getPhones() != null
					&& item.getPhones().size() > 0) {
				name.setText(item.getDisplayName());
				// Shows the contact's first phone number.
				phone.setText((CharSequence) item.getPhones().get(0));
			}
			
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(name,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(phone,
						mListStyle.getSecondaryFontCode());
			}

			// The tag links the checkbox to its contact for onCheckedChanged. The listener is
			// detached while binding so restoring the checked state does not change the
			// selection.
			selectCB.setTag(item);
			selectCB.setOnCheckedChangeListener(null);
			selectCB.setChecked(mSelectedContacts.contains(item));
			selectCB.setOnCheckedChangeListener(ChatGroupAddFriendsFragment.this);
			
			mThemeManager.setCheckBoxStyle(selectCB);
			return rowView;
		}
	}

	public Vector<ContactInfo> getContacts() {
		return mContacts;
	}
	public void setContacts(Vector<ContactInfo> mContacts) {
		this.mContacts = mContacts;
	}
	public Vector<ContactInfo> getSelectedContacts() {
		return mSelectedContacts;
	}
	
	public void clearSelectedContacts(){
		mSelectedContacts.clear();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ContactInfo contactItem = (ContactInfo) buttonView.getTag();
		// Each check appends the contact to the selection. Because getView detaches this listener
		// while rebinding, redrawing rows does not add the contact again.
		if (isChecked) {
			mSelectedContacts.add(contactItem);
		} else {
			mSelectedContacts.remove(contactItem);

		}
	}

}

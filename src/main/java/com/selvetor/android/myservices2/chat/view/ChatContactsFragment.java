/*
 * Shows the chat contacts kept by the ContactsManager in a list. Tapping a contact opens a chat
 * with it, or, when the "pick" argument is set, hands it back to the hosting ChatActivity.
 * onResume loads the cached contacts and starts a sync when that cache is empty, older than the
 * "sync_contacts_interval" link parameter, unsynced or on first run. The sync reads phone contacts
 * on a worker thread, then calls synchronizeContacts on the UI thread with this fragment as
 * request listener, and requestCompleted reloads the list. notifyDataChanged switches between the
 * list and the empty-state text, while unknown-contact broadcasts and typing callbacks only redraw
 * the rows.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatClientMethodId;
import com.selvetor.android.myservices2.chat.model.ChatContactEntityList;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Parameter;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.myservices2.synccontacts.model.ContactInfo;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRListener;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.utils.DateUtils;

import java.util.Date;
import java.util.Vector;

public class ChatContactsFragment extends ChatBaseFragment implements EMERequestUIListener, AdapterView.OnItemClickListener, ChatFragmentUpdater,EMESRListener
{

	private ListView 					mContactsList;
	private ContactsManager				mContactsManager;
	private TextView					mEmptyTextView;
	private ChatContactsAdapter 		mContactsAdapter;
	private ChatContactEntityList 		mSynchronizedContacts;
	private boolean mPickChatRecipient;
	private ThemeManager mThemeManager;

	/**
	 * The receiver is registered for the whole time the fragment is attached and is paired with
	 * the unregister call in onDetach.
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
		manager.registerReceiver(mUnknowContactsReceived, new IntentFilter("unknown-contacts-retrieved"));
	}
	
	@Override
	public void onDetach() 
	{
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.unregisterReceiver(mUnknowContactsReceived);
		super.onDetach();
	}

	/**
	 * It can fire before onViewCreated has built the adapter, since registration happens in
	 * onAttach, so a null adapter is skipped.
	 */
	private BroadcastReceiver mUnknowContactsReceived = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (mContactsAdapter!=null)
			{
				mContactsAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Turns on the host's refresh flag for this tab; performRefresh below is what starts a new
		// sync.
		mAttachedActivity.mRefreshEnabled = true;
		View contactsFragView = inflater.inflate(R.layout.chat_contacts_frag_layout, container, false);
		return contactsFragView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Arguments must be present here; a missing "pick" key reads as false, so taps open a chat
		// screen.
		mPickChatRecipient = getArguments().getBoolean("pick");
		mContactsManager = MyServices2Controller.getInstance().getContactsManager();
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mEmptyTextView = (TextView) view.findViewById(R.id.empty_chat_contacts_list);
		mContactsList = (ListView) view.findViewById(R.id.chat_contacts_list);
		mThemeManager.setTextViewStyle(mEmptyTextView);
		mContactsAdapter = new ChatContactsAdapter();
		mContactsList.setAdapter(mContactsAdapter);
		mContactsList.setOnItemClickListener(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// The cached contacts are loaded first so the list shows them at once, even while a sync
		// is starting.
		mSynchronizedContacts = mContactsManager.getSynchronizedContacts();
		boolean isContactSynced = mContactsManager.isContactsSynced();
		// This is 0 when the link parameter is absent.
		int syncInterval = getSynchContactsInterval();
		Date lastUpdated = mContactsManager.getLastTimeUpdateContacts();
		boolean isContactsCacheExpired = DateUtils.isEllapsed(lastUpdated,syncInterval);
		notifyDataChanged();
		
		// Example: 5 cached contacts, synced, not expired and not first run means no sync; any
		// single failing condition starts one.
		if (mSynchronizedContacts == null || mSynchronizedContacts.getEntities().size()==0 ||isContactsCacheExpired||!isContactSynced||mContactsManager.isFirstRun())
		{
			startSynchronizingContcts();
		}
	}
	
	public void performRefresh()
	{
		startSynchronizingContcts();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		MyServicesContact contact = (MyServicesContact) mContactsAdapter.getItem(position);
		if (!mPickChatRecipient)
		{
			Intent intent = new Intent(getActivity(),ChatScreenActivity.class);
			intent.putExtra("peer_id", contact.getId());
			// Both branches address the contact as a SUBSCRIPTION peer by its id.
			intent.putExtra("peer_type", ChatMessageDestEntity.DestType.SUBSCRIPTION);
			startActivity(intent);
		}
		else
		{
			((ChatActivity) mAttachedActivity).handlePickRecipient(contact.getId(), ChatMessageDestEntity.DestType.SUBSCRIPTION);
		}
	}
	
	
	@Override
	public void requestWillStart(EMERequestMethodID methodID)
	{
		mAttachedActivity.requestWillStart(methodID);
		// The empty-state text reads "loading" for as long as the request runs.
		mEmptyTextView.setText(R.string.alert_loading_contents);
	}
	
	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo)
	{
		mAttachedActivity.requestCompleted(methodID, response, errorInfo);
		// The text becomes "no contacts" whatever errorInfo holds; it is only visible if the
		// reloaded list is still empty.
		mEmptyTextView.setText(R.string.no_contacts_found);
		// The response object is not used; the list is reread from the manager, which holds the
		// result of the sync.
		mSynchronizedContacts = mContactsManager.getSynchronizedContacts();
		//Has been done once
		mContactsManager.setIsFirstRun(false);
		notifyDataChanged();
	}
	
	@Override
	public boolean shouldScheduleRequrestUpdate(EMERequestMethodID methodID, String uniqueIdentifier)
	{
		// This listener never asks for scheduled re-requests of the sync.
		return false;
	}
	
	@Override
	public boolean shouldNotifyRequestListenerWithResponse(EMERequestMethodID methodID)
	{
		// Responses are delivered only while the host activity is in the foreground.
		return mAttachedActivity.isActivityForeground();
	}
	
	@Override
	public void notfiyDataRetrievedFromCache(EMERequestMethodID methodID, String uniqueIdentifier)
	{
	}
	
	@Override
	public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache)
	{
	}
	
	private void startSynchronizingContcts() 
	{
		
		// The fragment may be detached while the worker thread reads contacts, so isAdded is
		// checked both before starting and again before posting back to the UI thread.
		if (isAdded())
		{
			mAttachedActivity.showLoadingTip();
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// Reading the phone book happens on this worker thread, off the UI thread.
					final Vector<ContactInfo> contacts = readPhoneContactsNumbers();
					if (isAdded())
					{
						mAttachedActivity.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								mAttachedActivity.dismissLoadingTip();
								// An empty phone book skips the server sync, so requestCompleted
								// does not run and the first-run flag stays set; the next onResume
								// tries again.
								if (contacts.size()==0)
								{
									mAttachedActivity.setMessage(mAttachedActivity.getString(R.string.no_contacts_found),null);
								}
								else
								{
									
									// Passing this fragment makes the request call
									// requestWillStart and requestCompleted above.
									mContactsManager.synchronizeContacts(contacts, ChatContactsFragment.this);
								}
								
							}
						});
					}
				}
			}).start();
			
		}
		
	}
	
	private Vector<ContactInfo> readPhoneContactsNumbers() 
	{
		ContactsManager contactMgr = MyServices2Controller.getInstance().getContactsManager();
		return contactMgr.readPhoneContacts(mAttachedActivity);
		
	}
	private int getSynchContactsInterval()
	{
		Parameter parameter = mAttachedActivity.getLinkParameter("sync_contacts_interval");
		// Example: a parameter value of "60" gives 60, and no parameter gives 0.
		return (parameter != null ? Integer.parseInt(parameter.getValue().getValue()) : 0);
	}
	
	@Override
	public void notifyDataChanged()
	{
		// The containing ChatFragment may call this before onViewCreated has built the adapter.
		if (mContactsAdapter!=null)
		{
			mContactsAdapter.notifyDataSetChanged();
		}
		if (isAdded())
		{
			// The list is shown only when there is at least one contact; otherwise the empty-state
			// text takes its place.
			if (mSynchronizedContacts != null && mSynchronizedContacts.getEntities().size() > 0)
			{
				mEmptyTextView.setVisibility(View.GONE);
				mContactsList.setVisibility(View.VISIBLE);
				
			}
			else
			{
				mEmptyTextView.setVisibility(View.VISIBLE);
				mContactsList.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void registerForSRMethods()
	{
		super.registerForSRMethods();
		// Typing events are received only so that the rows can be redrawn.
		mChatManager.registerListener(ChatClientMethodId.PEER_STARTED_TYPING, this);
		mChatManager.registerListener(ChatClientMethodId.PEER_STOPPED_TYPING, this);
		
	}
	
	@Override
	public void handleReceivedCallback(EMESRCallbackMethodId methodID, Object[] callbackParameters)
	{
		super.handleReceivedCallback(methodID, callbackParameters);
		if ((methodID == ChatClientMethodId.PEER_STARTED_TYPING  || methodID == ChatClientMethodId.PEER_STOPPED_TYPING)
				&& mContactsAdapter != null)
		{
			mContactsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter reads mSynchronizedContacts directly, so replacing that field and calling
	 * notifyDataSetChanged is all a refresh needs.
	 */
	private class ChatContactsAdapter extends BaseAdapter
	{
		
		
		
		public ChatContactsAdapter()
		{
			
		}
		
		@Override
		public int getCount()
		{
			return ((mSynchronizedContacts != null && mSynchronizedContacts.getEntities() != null) ? mSynchronizedContacts.getEntities().size() : 0);
		}
		@Override
		public boolean areAllItemsEnabled()
		{
			// Returning false makes the ListView ask isEnabled for each row.
			return false;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			// In pick mode blocked contacts cannot be tapped; outside it every row is enabled.
			return !mPickChatRecipient||!((MyServicesContact) getItem(position)).isBlocked();
		}
		
		@Override
		public Object getItem(int position)
		{
			return (mSynchronizedContacts != null && mSynchronizedContacts.getEntities() != null) ? mSynchronizedContacts.getEntities().get(position) : null;
		}
		
		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			// Recycled rows are reused; only new rows are inflated.
			if (row == null)
			{
				row = LayoutInflater.from(getActivity()).inflate(R.layout.chat_contatcs_list_row, parent, false);
			}
			MyServicesContact contact = (MyServicesContact) getItem(position);
			ImageView contactImage = (ImageView) row.findViewById(R.id.contact_image);
			TextView contactName = (TextView) row.findViewById(R.id.contact_name);
			TextView contactStatus = (TextView) row.findViewById(R.id.contact_status);
			contactStatus.setSelected(true);
			setImageIcon(contactImage, contact.getImage());
			// Unknown contacts show their number in place of a display name.
			if (!contact.isUnKnown())
			{
				
				contactName.setText(contact.getDisplayName());
				
			}
			else
			{
				contactName.setText(contact.getMsisdn());
			}
			String status = contact.getStatus();
			contactStatus.setText(status);
			return row;
		}
		
		public void setImageIcon(ImageView imgView, ImageDetails imageDetails)
		{
			// An image with no name falls back to the default contact drawable, the same as a
			// missing image.
			if (imageDetails != null && imageDetails.getName() != null)
			{
				MyServices2Utils.setLinkIconImage(imgView, imageDetails, mAttachedActivity,true);
			}
			else
			{
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.contact_default));
			}
		}
	};
}

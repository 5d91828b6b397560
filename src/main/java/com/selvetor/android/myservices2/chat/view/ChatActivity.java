/*
 * Activity that hosts a ChatFragment with recent, contacts and groups tabs, and can also pick a
 * recipient to forward one message to. onCreate reads the pick flag, the forwarded message and the
 * start tab from the intent, takes the managers from the controller singleton, registers for
 * connect responses and attaches the fragment. onPostResume takes the fragment's pager, and page
 * changes keep the subtitle and footer in step with the shown tab. handlePickRecipient asks for
 * confirmation, then forwards the message or, for a blocked contact or a removed group, shows a
 * managed dialog built in onCreateDialog and re-titled in onPrepareDialog. Connection state
 * changes appear as toasts.
 */
package com.selvetor.android.myservices2.chat.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatClientMethodId;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity.DestType;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.view.ChatGroupAddEditActivity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage.MessageType;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRListener;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * myServices Chat Activity, shows three tabs Recent, Contacts & Groups.
 */
public class ChatActivity extends MyServices2BaseActivity implements
		OnPageChangeListener, EMESRListener {

	/**
	 * Intent extra with the tab index to open; onCreate and onNewIntent read it and use 0 when it
	 * is absent.
	 */
	public static final String SELECTED_TAB_INDEX = "SELECTED_TAB_INDEX";

	/**
	 * Intent key to know if Chat Activity is used to pick a chat recipient or
	 * not.
	 */
	public static final String PICK_CHAT_RECIPIENT = "pick";

	/**
	 * Intent extra with a serialized ChatMessageEntity, kept in mForwardedMsg for
	 * handlePickRecipient to forward.
	 */
	public static final String FORWARDED_MESSAGE = "forwarded_message";

	/**
	 * Intent key to get picked recipient, Single or Group Recipient.
	 */
	public static final String PICKED_RECIPIENT_ID = "id";

	/**
	 * Intent key to which type to get picked recipient Single or Group.
	 */
	public static final String PICKED_RECIPIENT_TYPE = "type";
	/**
	 * Ids of managed dialogs passed to showDialog; onCreateDialog and onPrepareDialog switch on
	 * them, and onCreateDialog sends any other id to the superclass.
	 */
	public static final int CANNOT_SEND_TO_BLOCKED_USER = 4;
	public static final int CANNOT_SEND_TO_REMOVED_GROUP = 5;

	private ChatManager mChatManager;
	private ContactsManager mContactsManager;
	private ChatGroupsManager mChatGroupManager;
	private ThemeManager mThemeManager;

	/**
	 * Start tab, given to ChatFragment before it is attached and applied to the pager again on a
	 * new intent.
	 */
	private int mSelecedTabIndex;

	/**
	 * Recipient chosen in handlePickRecipient; the unblock button of the blocked-contact dialog
	 * also sends mPeerId to the contacts manager.
	 */
	private String mPeerId;
	private DestType mPeerType;
	/**
	 * handleNotificationReceived tells it that chat data changed, and skips it while it is null.
	 */
	private ChatFragmentUpdater mChatUpdater;

	/**
	 * If Chat Acivitiy is pick chat
	 * 
	 * @see ChatActivity#PICK_CHAT_RECIPIENT
	 */
	private boolean mPickChatRecipient;
	/**
	 * Message to forward; null when the intent has no FORWARDED_MESSAGE extra.
	 */
	private ChatMessageEntity mForwardedMsg;
	/**
	 * Taken from ChatFragment in onPostResume, so it is null until the first resume;
	 * setHeaderNames and onNewIntent check for null before they use it.
	 */
	private ViewPager mTabsPager;

	/**
	 * Contact for the blocked-user dialog, set just before showDialog so that onPrepareDialog can
	 * put its name in the title.
	 */
	public MyServicesContact mCurrentBlockedContact;
	/**
	 * Views of the blocked-contact dialog, captured once in onCreateDialog and reused by
	 * onPrepareDialog each time the dialog is shown.
	 */
	private Button blockDialogOkButton;
	private Button blockDialogCancelButton;
	private TextView blockDialogTitleTextView;
	private TextView blockDialogMsgTextView;
	/**
	 * Views of the forward confirmation dialog, found again on every handlePickRecipient call
	 * because each call builds a new dialog.
	 */
	private Button confirmForwardOkButton;
	private Button confirmForwardCancelButton;
	private TextView confirmForwardMsgTextView;
	private TextView confirmForwardTitleTextView;
	/**
	 * Views of the removed-group dialog, captured once in onCreateDialog.
	 */
	private Button blockGroupDialogOkButton;
	private Button blockGroupDialogCancelButton;
	private TextView blockGroupDialogTitleTextView;
	private TextView blockGroupDialogMsgTextView;
	/**
	 * Group for the removed-group dialog, set before showDialog so onPrepareDialog can use its
	 * name.
	 */
	private ChatGroup mCurrentBlockGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// search and refresh are controlled by inner fragment
		mSearchEnabled = false;
		mRefreshEnabled = false;
		mPickChatRecipient = getIntent().getBooleanExtra(PICK_CHAT_RECIPIENT,
				false);
		mForwardedMsg = (ChatMessageEntity) getIntent().getSerializableExtra(
				FORWARDED_MESSAGE);
		mThemeManager = MyServices2Controller.getInstance()
				.getThemeManager();
		mChatGroupManager = MyServices2Controller.getInstance()
				.getChatGroupsManager();
		mContactsManager = MyServices2Controller.getInstance()
				.getContactsManager();
		mChatManager = MyServices2Controller.getInstance()
				.getChatManager();
		// onDestroy removes this registration, so the chat manager does not keep calling back into
		// a finished activity.
		mChatManager.registerListener(ChatClientMethodId.RECEIVE_CONNECT_RESPONSE, this);		
		// Intent extras and managers are read before this call; initHeaderNames and
		// initFragmentData come after it because they use base-class members such as mSubtitle and
		// addFragmentToView.
		super.onCreate(savedInstanceState);

		
		initHeaderNames();

		mSelecedTabIndex = getIntent().getIntExtra(SELECTED_TAB_INDEX, 0);
		initFragmentData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mChatManager.unregisterListener(this);
	}

	
	/**
	 * Runs when an existing instance gets a new intent, for example through
	 * FLAG_ACTIVITY_CLEAR_TOP; it moves the current pager to the requested tab instead of building
	 * a new fragment.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mSelecedTabIndex = intent.getIntExtra(SELECTED_TAB_INDEX, 0);

		if (mTabsPager != null) {
			mTabsPager.setCurrentItem(mSelecedTabIndex);
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The pager is read here and not in onCreate because the fragment's views exist only after
		// the fragment has been attached and created.
		mTabsPager = ((ChatFragment) mFragmentView).getPager();

		setHeaderNames();

	}

	

	/**
	 * Sets the subtitle to "<chat> - <tab>", for example "Chat - Contacts" on the contacts tab; an
	 * unknown index leaves the subtitle the base class set.
	 */
	protected void setHeaderNames() {
		super.setHeaderNames();

		if (mTabsPager != null) {
			String tabTitle = null;
			switch (mTabsPager.getCurrentItem()) {
			case ChatFragment.RECENTS_TAB_INDEX:
				tabTitle = getString(R.string.chat_recent);
				break;
			case ChatFragment.CONTACTS_TAB_INDEX:
				tabTitle = getString(R.string.chat_contacts);
				break;
			case ChatFragment.GROUPS_TAB_INDEX:
				tabTitle = getString(R.string.chat_groups);
				break;
			}

			if (tabTitle != null)
				mSubtitle.setText(String.format("%s - %s", getResources()
						.getString(R.string.chat), tabTitle));
		}
	}

	/**
	 * Builds a new ChatFragment, passes the pick flag as an argument and the tab index through a
	 * setter, then attaches it; a second call replaces mFragmentView.
	 */
	public void initFragmentData() {

		mFragmentView = new ChatFragment();

		Bundle args = new Bundle();
		args.putBoolean(ChatActivity.PICK_CHAT_RECIPIENT, mPickChatRecipient);
		mFragmentView.setArguments(args);

		((ChatFragment) mFragmentView).setCurrentTabIndex(mSelecedTabIndex);
		addFragmentToView();
	}

	/**
	 * Uses the profile status as the first subtitle and leaves the subtitle unchanged when there
	 * is no profile or status; setHeaderNames replaces it once the pager is known.
	 */
	private void initHeaderNames() {
		Profile profile = mMyServicesManager.getMyProfileObject();
		if (profile != null) {
			if (profile.getStatus() != null) {
				String subTitle = profile.getStatus();
				mSubtitle.setText(subTitle);
			}
		}
	}

	/**
	 * 
	 * @param tabIndex
	 *            - tab index
	 */
	public void resetFooterForTab(int tabIndex) {

		// Starts from the base footer with the search icon shown and refresh disabled, then
		// changes only what each tab needs.
		super.resetFooter();
		mIsShownSearch = true;
		mRefreshEnabled = false;

		// Recent shows the refresh icon but keeps it disabled; contacts and groups enable refresh;
		// groups also show the add button with the resized add-group icon. An unknown index keeps
		// the defaults.
		switch (tabIndex) {
		case ChatFragment.RECENTS_TAB_INDEX:
			// RECENT TAB
			mSearchEnabled = false;
			mIsShownRefresh = true;
			mRefreshEnabled = false;
			break;
		case ChatFragment.CONTACTS_TAB_INDEX:
			// CONTACTS TAB
			mSearchEnabled = false;
			mRefreshEnabled = true;
			break;

		case ChatFragment.GROUPS_TAB_INDEX:
			// GROUPS TAB
			mSearchEnabled = false;
			mRefreshEnabled = true;
			mIsShownAdd = true;
			mAddIcon = getResizedImage((BitmapDrawable) getResources()
					.getDrawable(R.drawable.add_group));
			break;
		}

		// Invalidate and theming come last so they see the final flags.
		super.invalidateFooter();
		super.applyFooterTheme();

	}

/**
     * Used for forwarding the message to the picked recipient.
     */
    public void handlePickRecipient(final String id, final DestType type) {
		
		// Stored in fields so that the OK handler and the unblock dialog work on the same
		// recipient.
		mPeerId = id;
		mPeerType = type;
		// A new cancelable dialog on each call, using the blocked-contact layout for the
		// confirmation.
		final Dialog confirmForwardDialog = new Dialog(this);
		confirmForwardDialog.setCancelable(true);
		confirmForwardDialog.setCanceledOnTouchOutside(true);
		confirmForwardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmForwardDialog
				.setContentView(R.layout.send_to_blocked_contact_dialog);
		confirmForwardTitleTextView = (TextView) confirmForwardDialog
				.findViewById(R.id.chat_dialog_title);
		confirmForwardMsgTextView = (TextView) confirmForwardDialog
				.findViewById(R.id.msg_text_view);
		confirmForwardCancelButton = (Button) confirmForwardDialog
				.findViewById(R.id.cancel_btn);
		confirmForwardOkButton = (Button) confirmForwardDialog
				.findViewById(R.id.ok_btn);
		confirmForwardOkButton.setText(getResources().getString(R.string.ok));
		confirmForwardOkButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmForwardDialog.dismiss();
						
						// Checks run in order: a blocked contact opens the blocked dialog; an
						// existing group that was removed, or that the user was removed from,
						// opens the removed-group dialog; anything else is forwarded, including a
						// group id with no known group.
						if (type == DestType.SUBSCRIPTION
								&& mContactsManager.getContactById(id)
										.isBlocked()) {
							mCurrentBlockedContact = mContactsManager
									.getContactById(id);
							showDialog(CANNOT_SEND_TO_BLOCKED_USER);
						} else if (type == DestType.GROUP
								&& (mChatGroupManager.getChatGroupById(id) != null 
								&&(mChatGroupManager.getChatGroupById(id).isRemoved() 
								||  mChatGroupManager.getChatGroupById(id).isRemovedMember()))) {
							mCurrentBlockGroup =mChatGroupManager.getChatGroupById(id);
							showDialog(CANNOT_SEND_TO_REMOVED_GROUP);
						} else {
							
							//send forward message!!
							mChatManager.forwardMessage(mForwardedMsg, id, type);
							
							Intent chatInEditModeIntent = new Intent(
									ChatActivity.this,
									ChatScreenActivity.class);

							chatInEditModeIntent.putExtra(
									"peer_id",
									mPeerId);

							chatInEditModeIntent.putExtra(
									"peer_type",
									mPeerType);

							// With CLEAR_TOP, an existing ChatScreenActivity in the task is reused
							// and the activities above it are closed, instead of a new copy being
							// stacked.
							chatInEditModeIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);

							ChatActivity.this.startActivity(chatInEditModeIntent);

							
							// The analytics event is sent only when a tracker is present.
							if (mTracker != null) {
								mTracker.trackEvent(getResources().getString(
										R.string.ga_chat), getResources()
										.getString(
												R.string.ga_forward_message));
							}

							// The success toast shows as soon as forwardMessage returns; nothing
							// here waits for a server reply.
							Toast.makeText(
									ChatActivity.this,
									getResources().getString(
											R.string.msg_sent_successfully),
									Toast.LENGTH_LONG).show();

						}
					}

				});

		confirmForwardCancelButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmForwardDialog.dismiss();
					}
				});

		// Dialog background, text and buttons take the current theme's alert style, the same
		// styling the managed dialogs use.
		StyleTheme dialogStyle = mThemeManager
				.getDefaultAlertDialogTheme();
		Drawable bitmapDrawable = mThemeManager
				.getBackgrounDrawableFromBackgrounTheme(dialogStyle
						.getBackgroundCode());
		confirmForwardDialog.getWindow().setBackgroundDrawable(bitmapDrawable);
		mThemeManager.setAlertViewHeaderTheme(confirmForwardMsgTextView,
				confirmForwardMsgTextView);
		mThemeManager.setAlertViewHeaderTheme(confirmForwardTitleTextView,
				confirmForwardTitleTextView);
		mThemeManager.setAlertViewButtonStyle(confirmForwardOkButton);
		mThemeManager.setAlertViewButtonStyle(confirmForwardCancelButton);

		
		
		
		// The title is the recipient's name: the group name for GROUP, otherwise the contact's
		// display name.
		if (type == DestType.GROUP) {
			confirmForwardTitleTextView.setText(mChatGroupManager
					.getChatGroupById(id).getName());
		} else {
			confirmForwardTitleTextView.setText(mContactsManager
					.getContactById(id).getDisplayName());
		}

		
		// The prompt ends with the attachment wording when the message has an attachment, and with
		// the plain message word otherwise, joined by one space.
		if(mForwardedMsg.hasAttachment()){
			confirmForwardMsgTextView.setText(getResources().getString(
					R.string.are_you_sure_forward_msg)
					+ " "
					+ getResources().getString(
							R.string.forward_attachment));
		}else{
			confirmForwardMsgTextView.setText(getResources().getString(
					R.string.are_you_sure_forward_msg)
					+ " "
					+ getResources().getString(
							R.string.message));
		}
		
		
		
		
		confirmForwardDialog.show();
	}

	@Override
	public boolean isRefreshEnable() {
		// Every known tab reports refresh as enabled; an index outside the switch leaves false.
		boolean res = false;
		switch (mTabsPager.getCurrentItem()) {
		// Falls through to the contacts tab case, so the recent tab also reports refresh as enabled.
		case ChatFragment.RECENTS_TAB_INDEX:

		case ChatFragment.CONTACTS_TAB_INDEX:
			// Request refresh in order to perform request of contacts
			res = true;
			break;
		case ChatFragment.GROUPS_TAB_INDEX:
			res = true;
			break;
		}

		return res;
	}

	@Override
	public void refresh(View view) {
		// After the base refresh, only the contacts and groups tab fragments reload; the recent
		// tab gets nothing beyond the base call.
		super.refresh(view);
		Fragment currentFragment = ((ChatFragment) mFragmentView)
				.getCurrentTabFragment();

		if (currentFragment instanceof ChatContactsFragment) {
			((ChatContactsFragment) currentFragment).performRefresh();
		} else if (currentFragment instanceof ChatGroupsFragment) {
			((ChatGroupsFragment) currentFragment).performRefresh();
		}
	}

	@Override
	public void add(View v) {

		// Opens the group add/edit screen with no extras; the footer shows the add button only on
		// the groups tab.
		Intent intent = new Intent(this, ChatGroupAddEditActivity.class);
		startActivity(intent);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pageIndex) {
		// Keeps the subtitle's tab name in step with the selected page.
		setHeaderNames();

	}

	@Override
	protected void handleNotificationReceived(Intent notificationIntent) {

		// The id comes from the notification_id extra; if no stored notification matches it, the
		// method returns and does nothing.
		String messageID = notificationIntent
				.getStringExtra("notification_id");
		NotificationsManager notificationManager = MyServices2Controller
				.getInstance().getNotificationsManager();
		NotificationMessage message = (NotificationMessage) notificationManager
				.getNotificaionMessages().getEntityById(messageID);

		if (message == null) {
			return;
		}

		// Chat messages update the counter and refresh the chat data in place; every other type
		// goes to the base handling.
		if (message.getType() == MessageType.CHAT_MESSAGE) {
			updateNotificationCounter();
			if (mChatUpdater != null) {
				mChatUpdater.notifyDataChanged();
			}
		} else {
			super.handleNotificationReceived(notificationIntent);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing of a managed dialog, so the title shows the current contact or
		// group while the views built once in onCreateDialog are reused.
		switch (id) {
		case CANNOT_SEND_TO_BLOCKED_USER:
			blockDialogTitleTextView.setText(mCurrentBlockedContact
					.getDisplayName());
			break;
		case CANNOT_SEND_TO_REMOVED_GROUP:
			blockGroupDialogTitleTextView.setText(mCurrentBlockGroup.getName());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs once per dialog id for managed dialogs; the view fields kept here are what
		// onPrepareDialog later writes into.
		Dialog dialog;
		switch (id) {
		case CANNOT_SEND_TO_BLOCKED_USER:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog
					.setContentView(R.layout.send_to_blocked_contact_dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			blockDialogTitleTextView = (TextView) dialog
					.findViewById(R.id.chat_dialog_title);
			blockDialogMsgTextView = (TextView) dialog
					.findViewById(R.id.msg_text_view);
			blockDialogMsgTextView.setText(getResources().getString(
					R.string.cannot_send_to_blocked_contact));
			blockDialogCancelButton = (Button) dialog
					.findViewById(R.id.cancel_btn);
			blockDialogOkButton = (Button) dialog
					.findViewById(R.id.ok_btn);
			// A final copy of the dialog so the anonymous click listeners can dismiss it.
			final Dialog blackListedContact = dialog;
			blockDialogOkButton
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							blackListedContact.dismiss();
							// OK clears the local blocked flag and asks the contacts manager to
							// unblock mPeerId; it does not forward the message, so the user has to
							// pick the recipient again.
							mCurrentBlockedContact.setBlocked(false);
							ContactsManager contactsManager = MyServices2Controller
									.getInstance().getContactsManager();
							contactsManager
									.changeBlockStatus(
											ChatActivity.this,
											mPeerId,
											false);

						}
					});

			blockDialogCancelButton
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							blackListedContact.dismiss();
						}
					});

			StyleTheme dialogStyle = mThemeManager
					.getDefaultAlertDialogTheme();
			Drawable bitmapDrawable = mThemeManager
					.getBackgrounDrawableFromBackgrounTheme(dialogStyle
							.getBackgroundCode());
			dialog.getWindow().setBackgroundDrawable(bitmapDrawable);
			mThemeManager.setAlertViewHeaderTheme(blockDialogMsgTextView,
					blockDialogMsgTextView);
			mThemeManager.setAlertViewHeaderTheme(blockDialogTitleTextView,
					blockDialogTitleTextView);
			mThemeManager.setAlertViewButtonStyle(blockDialogOkButton);
			mThemeManager
					.setAlertViewButtonStyle(blockDialogCancelButton);

			break;
		case CANNOT_SEND_TO_REMOVED_GROUP:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog
					.setContentView(R.layout.send_to_blocked_contact_dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			blockGroupDialogTitleTextView = (TextView) dialog
					.findViewById(R.id.chat_dialog_title);
			blockGroupDialogMsgTextView = (TextView) dialog
					.findViewById(R.id.msg_text_view);
			blockGroupDialogMsgTextView.setText(getResources().getString(
					R.string.cannot_send_to_removed_group));
			blockGroupDialogCancelButton = (Button) dialog
					.findViewById(R.id.cancel_btn);
			// Only OK is shown; back or a touch outside also closes the dialog because it is
			// cancelable.
			blockGroupDialogCancelButton.setVisibility(View.GONE);
			blockGroupDialogOkButton = (Button) dialog
					.findViewById(R.id.ok_btn);
			blockGroupDialogOkButton.setText(getResources().getString(
					R.string.ok));
			final Dialog removedGroup = dialog;
			blockGroupDialogOkButton
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removedGroup.dismiss();

						}
					});

			
			// The same theme steps as the blocked-contact dialog, reusing the locals declared in
			// the first case.
			dialogStyle = mThemeManager.getDefaultAlertDialogTheme();
			bitmapDrawable = mThemeManager
					.getBackgrounDrawableFromBackgrounTheme(dialogStyle
							.getBackgroundCode());
			dialog.getWindow().setBackgroundDrawable(bitmapDrawable);
			mThemeManager.setAlertViewHeaderTheme(
					blockGroupDialogMsgTextView, blockGroupDialogMsgTextView);
			mThemeManager.setAlertViewHeaderTheme(
					blockGroupDialogTitleTextView,
					blockGroupDialogTitleTextView);
			mThemeManager.setAlertViewButtonStyle(blockGroupDialogOkButton);
			mThemeManager.setAlertViewButtonStyle(blockGroupDialogCancelButton);

			
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void handleReceivedCallback(EMESRCallbackMethodId methodID,
			Object[] data) {
		
	}

	@Override
	public void handleConnectionStateChanged(ConnectionState newState) {
			// Disconnected, Connecting and Reconnecting each show a toast with that word;
			// Connected and any other state show nothing.
			if (newState == ConnectionState.Disconnected) {
				Toast.makeText(this, "Disconnected", Toast.LENGTH_LONG).show();
			} else if (newState == ConnectionState.Connecting) {
				Toast.makeText(this, "Connecting", Toast.LENGTH_LONG).show();
			}else if (newState == ConnectionState.Reconnecting) {
				Toast.makeText(this, "Reconnecting", Toast.LENGTH_LONG).show();
			} 
	}


	
}

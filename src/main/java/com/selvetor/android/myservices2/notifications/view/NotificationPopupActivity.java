/*
 * Lists the stored notification messages in a translucent popup over the current screen, then
 * refreshes them from the server. onCreate builds the window and list, fills mMessages from the
 * manager's stored list, and starts a server request with this screen as listener.
 * requestCompleted refills the same list when that request succeeds. Every exit, whether a tap
 * outside, a tap on a row or back, goes through finish, which marks the listed non-chat messages
 * read and sends the changed statuses.
 */
package com.selvetor.android.myservices2.notifications.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.MessageStatus;
import com.selvetor.android.myservices2.notifications.model.NotificationList;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Popup of the header's notifications button: it lists the stored notification messages, asks
 * the server for newer ones, and points its arrow at the button (at
 * MyServices2BaseActivity.mNotificationX). Tapping a message opens it; tapping outside closes the
 * popup. When the popup closes, the listed messages are marked read and their statuses sent to
 * the server. The name of the screen it was opened from comes in PARENT_LINK_NAME.
 */
public class NotificationPopupActivity extends MyServices2BaseActivity {

	private NotificationsManager mNotificationsManager;
	private ProgressBar mProgressBar;
	private NotificationsAdapter mAdapter;
	/**
	 * A copy of the manager's entities, and the only data the adapter and row clicks index into.
	 * showMessages replaces its contents and notifies the adapter.
	 */
	private final ArrayList<NotificationMessage> mMessages = new ArrayList<NotificationMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The popup uses its own layout instead of the screens' header and footer.
		getIntent().putExtra(SET_CONTENT_FLAG, false);
		// Window features must be requested before any content is set, hence before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The screen under the popup stays visible through its dimmed background.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.notifications_popup_layout);

		mNotificationsManager = mController.getNotificationsManager();
		mProgressBar = (ProgressBar) findViewById(R.id.notifications_popup_progress);
		// Runs after setContentView so that the arrow and panel views exist.
		positionArrow();

		findViewById(R.id.notifications_popup_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(android.R.id.list);
		// The empty view shows while mMessages has no entries, for example before anything is
		// stored and the server has replied.
		listView.setEmptyView(findViewById(android.R.id.empty));
		mAdapter = new NotificationsAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row opens first, and finish then marks every listed message read, including
				// the opened one.
				NotificationMessageActivity.openNotificationMessage(NotificationPopupActivity.this,
						mMessages.get(position), getIntent().getStringExtra(PARENT_LINK_NAME));
				finish();
			}
		});

		// Without a manager the list stays empty and finish marks nothing.
		if (mNotificationsManager != null) {
			showMessages();
			// The stored messages show at once; newer ones come through requestCompleted.
			mNotificationsManager.getNotificaionMessages(NotificationMessage.MessageType.ALL, true,
					NotificationsManager.RetrievalDirection.NEXT, mConfigurationManager.getMaxMessagesCount(), true,
					true, this);
		}
	}

	/**
	 * Puts the arrow on top of the popup under the centre of the notifications button.
	 */
	private void positionArrow() {
		View arrow = findViewById(R.id.notifications_popup_arrow);
		// An x of zero or less means no button position is known, so the arrow is hidden instead
		// of being placed at the left edge.
		if (mNotificationX <= 0) {
			arrow.setVisibility(View.GONE);
			return;
		}
		int arrowSize = getResources().getDimensionPixelSize(R.dimen.notification_arrow_size);
		View panel = findViewById(R.id.notifications_popup_panel);
		int panelLeft = ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		// Centres the arrow under the button: with mNotificationX 300, a panel margin of 20 and an
		// arrow size of 24, the margin is 300 - 20 - 12 = 268. It is clamped at 0 when the button
		// lies left of the panel.
		layoutParams.leftMargin = Math.max(0, (int) mNotificationX - panelLeft - arrowSize / 2);
		// The lower half of the turned square hides under the list, leaving a triangle.
		layoutParams.bottomMargin = -arrowSize / 2;
		// The top margin adds back the half hidden below, so the arrow still takes its full height
		// in the column: 12 + 24 - 12 = 24 for a 24-pixel arrow.
		layoutParams.topMargin = arrowSize / 2;
		arrow.setLayoutParams(layoutParams);
	}

	private void showMessages() {
		// Cleared first so a refill after the server reply replaces the rows instead of appending
		// to them.
		mMessages.clear();
		NotificationList notificationList = mNotificationsManager.getNotificaionMessages();
		// Null entities, as before anything is stored, leave the list empty.
		if (notificationList.getEntities() != null) {
			for (int i = 0; i < notificationList.getEntities().size(); i++) {
				mMessages.add((NotificationMessage) notificationList.getEntities().get(i));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
		super.requestCompleted(methodID, response, errorInfo);
		// Other requests and failed replies leave the stored list on screen.
		if (methodID == MyServices2MethodIds.GET_NOTIFICATIONS_MESSAGES && errorInfo == null) {
			showMessages();
		}
	}

	@Override
	public void showLoadingTip() {
		// Shows the popup's own progress bar in place of the base loading tip.
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismissLoadingTip() {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		// Marking comes before super.finish, so every exit route records the reads.
		markMessagesRead();
		super.finish();
	}

	/**
	 * Marks the listed messages read and sends the changed statuses to the server. Chat messages
	 * are left to the chat screens, which mark them read when they are seen.
	 */
	private void markMessagesRead() {
		if (mNotificationsManager == null) {
			return;
		}
		ArrayList<String> messageIds = new ArrayList<String>();
		for (NotificationMessage message : mMessages) {
			if (message.getType() != NotificationMessage.MessageType.CHAT_MESSAGE) {
				messageIds.add(message.getId());
			}
		}
		// Sends no broadcast and no request when only chat messages, or none, are listed.
		if (messageIds.isEmpty()) {
			return;
		}
		Intent intent = new Intent(NotificationsManager.MARK_NOTIFICATIONS_READ);
		intent.putExtra(NotificationsManager.NOTIFICATIONS_IDS, messageIds);
		// The receivers run synchronously, so the statuses read below already include these read
		// marks.
		LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
		try {
			JSONArray messageStatuses = mNotificationsManager.getNotificaionMessages().getMessageStatusesArray();
			if (messageStatuses != null && messageStatuses.length() > 0) {
				mNotificationsManager.updateMessagesStatuses(messageStatuses, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class NotificationsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, which is enough because the list does not rely on
			// stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Recycled rows are reused. Every field is set below, so no value from a previous
			// message is left in the row.
			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.notifications_popup_row, parent, false);
			}
			NotificationMessage message = mMessages.get(position);

			ImageView iconView = (ImageView) rowView.findViewById(R.id.notification_row_icon);
			TextView titleView = (TextView) rowView.findViewById(R.id.notification_row_title);
			TextView bodyView = (TextView) rowView.findViewById(R.id.notification_row_body);
			TextView dateView = (TextView) rowView.findViewById(R.id.notification_row_date);

			iconView.setImageDrawable(NotificationMessageActivity.getMessageTypeDrawable(mThemeManager,
					message.getType()));
			String title = (message.getTitle() != null) ? message.getTitle().getValue() : null;
			// A message without a title shows the generic message label.
			titleView.setText(title != null ? title : getString(R.string.notification_message));
			// Unread messages have a bold title.
			boolean read = message.getMessageStatus() != null
					&& message.getMessageStatus().getStatus() == MessageStatus.MessageStatusEnum.READ;
			titleView.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
			bodyView.setText(message.getBody() != null ? message.getBody().getValue() : null);
			dateView.setText(NotificationMessageActivity.getDateText(NotificationPopupActivity.this, message.getDate()));
			return rowView;
		}
	}
}

/*
 * Shows a single notification message inside the base screen's frame. openNotificationMessage
 * picks the target: chat messages open the chat screen, and any other message comes here carrying
 * both the object and its id. onCreate resolves the message from the extra first and from the
 * manager's stored list second, sets the share flags before base setup, and inflates and fills the
 * message layout. It then broadcasts a read mark. finish can push status changes and persist the
 * list, and getDateText and getMessageTypeDrawable are shared with the popup's rows.
 */
package com.selvetor.android.myservices2.notifications.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chat.view.ChatScreenActivity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.Event;
import com.selvetor.android.myservices2.notifications.model.MessageMoreDetails;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.LocalizedString;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Shows one notification message: its title, date and body, and the details of its content (the
 * more description and URL of an announcement or news, the dates, location and URL of an event).
 * The message is given in the "notification_message" extra, or by its id in
 * "notification-message-id". Opening it marks it read; with the "save-on-exit" extra, the changed
 * statuses are sent to the server and the notifications saved when the screen closes. Share is
 * offered for the message details.
 */
public class NotificationMessageActivity extends MyServices2BaseActivity {

	/**
	 * The id key lets LoadingActivity, which forwards its whole extras bundle, open a message by
	 * id alone.
	 */
	private static final String NOTIFICATION_MESSAGE = "notification_message";
	private static final String NOTIFICATION_MESSAGE_ID = "notification-message-id";
	private static final String SAVE_ON_EXIT = "save-on-exit";

	/**
	 * Stays null when neither extra resolves to a stored message, and onCreate then finishes
	 * before any view uses it.
	 */
	private NotificationMessage mMessage;
	/**
	 * May be null, so both the id lookup and finish check it before use.
	 */
	private NotificationsManager mNotificationsManager;

	/**
	 * Opens the message: a chat message opens its conversation, any other message this screen.
	 * 
	 * @param context the context to start the screen from
	 * @param message the message to open
	 * @param parentLinkName name of the screen the message is opened from, shown in the header
	 */
	static void openNotificationMessage(Context context, NotificationMessage message, String parentLinkName) {
		Intent intent;
		// The cast below requires every chat-type message to carry a ChatMessageEntity as its
		// content.
		if (message.getType() == NotificationMessage.MessageType.CHAT_MESSAGE) {
			ChatMessageEntity chatMessage = (ChatMessageEntity) message.getContent();
			intent = new Intent(context, ChatScreenActivity.class);
			// A group conversation is the destination group, a one-to-one conversation the sender.
			if (chatMessage.getDestination().getDestType() == ChatMessageDestEntity.DestType.GROUP) {
				intent.putExtra(ChatScreenActivity.CHAT_PEER_ID, chatMessage.getDestination().getDestID());
			} else {
				intent.putExtra(ChatScreenActivity.CHAT_PEER_ID, chatMessage.getSource().getSourceID());
			}
			intent.putExtra(ChatScreenActivity.CHAT_PEER_TYPE, chatMessage.getPeerType());
		} else {
			intent = new Intent(context, NotificationMessageActivity.class);
			// The message and its id are both passed, and onCreate uses the id lookup only when
			// the object is absent.
			intent.putExtra(NOTIFICATION_MESSAGE, message);
			intent.putExtra(NOTIFICATION_MESSAGE_ID, message.getId());
			// Read back by setHeaderNames as the subtitle.
			intent.putExtra(TITLE_SCREEN, context.getString(R.string.notifications_title));
			intent.putExtra(PARENT_LINK_NAME, parentLinkName);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The message is resolved before super.onCreate because the share decision below depends
		// on it.
		mNotificationsManager = mController.getNotificationsManager();
		mMessage = (NotificationMessage) getIntent().getSerializableExtra(NOTIFICATION_MESSAGE);
		if (mMessage == null && mNotificationsManager != null) {
			// Looks up the id in the stored list, and stays null when the id is missing or no
			// longer stored.
			mMessage = (NotificationMessage) mNotificationsManager.getNotificaionMessages().getEntityById(
					getIntent().getStringExtra(NOTIFICATION_MESSAGE_ID));
		}
		// Refresh and search are not offered on this screen.
		mIsShownRefresh = false;
		mIsShownSearch = false;
		// The share flags are set before super.onCreate, which reads them while building the footer.
		if (mMessage != null && mMessage.getContent() instanceof SharableItem) {
			setIsShownShare(true);
			mShareEnabled = true;
		}
		super.onCreate(savedInstanceState);

		if (mMessage == null) {
			// The message is no longer stored, so there is nothing to show.
			finish();
			return;
		}

		// Inflated with the frame as parent for its layout params but not attached, then added
		// explicitly on the next line.
		View messageView = getLayoutInflater().inflate(R.layout.notification_message_layout, mFrameLayout, false);
		mFrameLayout.addView(messageView);
		showMessage(messageView);
		// sendBroadcastSync runs the receivers before onCreate continues, so the read mark is
		// handled before the screen is shown.
		markMessageRead();
	}

	@Override
	protected void setHeaderNames() {
		super.setHeaderNames();
		// The header may have no subtitle view. When it has one, it shows the TITLE_SCREEN extra,
		// or the generic message label when the intent lacks that extra.
		if (mSubtitle != null) {
			String title = getIntent().getStringExtra(TITLE_SCREEN);
			mSubtitle.setText(title != null ? title : getString(R.string.notification_message));
			mSubtitle.setVisibility(View.VISIBLE);
			adjustHeaderSingleTitle();
		}
	}

	private void showMessage(View messageView) {
		ImageView iconView = (ImageView) messageView.findViewById(R.id.notification_message_icon);
		TextView titleView = (TextView) messageView.findViewById(R.id.notification_message_title);
		TextView dateView = (TextView) messageView.findViewById(R.id.notification_message_date);
		TextView bodyView = (TextView) messageView.findViewById(R.id.notification_message_body);
		TextView detailsView = (TextView) messageView.findViewById(R.id.notification_message_details);
		TextView urlView = (TextView) messageView.findViewById(R.id.notification_message_url);

		// Each text view is hidden when its value is missing, so the layout closes up around
		// absent parts.
		iconView.setImageDrawable(getMessageTypeDrawable(mThemeManager, mMessage.getType()));
		setTextOrHide(titleView, getValue(mMessage.getTitle()));
		setTextOrHide(dateView, getDateText(this, mMessage.getDate()));
		setTextOrHide(bodyView, getValue(mMessage.getBody()));

		String details = null;
		String url = null;
		// Only these two content kinds carry details. Any other content leaves details and url
		// null, which hides both views.
		if (mMessage.getContent() instanceof MessageMoreDetails) {
			MessageMoreDetails moreDetails = (MessageMoreDetails) mMessage.getContent();
			details = getValue(moreDetails.getMoreDescription());
			url = getValue(moreDetails.getURL());
		} else if (mMessage.getContent() instanceof Event) {
			Event event = (Event) mMessage.getContent();
			// Built line by line, and appendLine skips missing values: an event with only a
			// location gives just the location line, with no leading newline.
			StringBuilder eventDetails = new StringBuilder();
			appendLine(eventDetails, getValue(event.getDescription()));
			// Only the server's localized text of the date is used here, so a date without it adds
			// no From line.
			if (event.getFromDate() != null && event.getFromDate().getDateLocalized() != null) {
				appendLine(eventDetails, getString(R.string.notification_event_from, event.getFromDate().getDateLocalized()));
			}
			if (event.getToDate() != null && event.getToDate().getDateLocalized() != null) {
				appendLine(eventDetails, getString(R.string.notification_event_to, event.getToDate().getDateLocalized()));
			}
			String location = getValue(event.getLocation());
			if (location != null) {
				appendLine(eventDetails, getString(R.string.notification_event_location, location));
			}
			details = eventDetails.toString();
			url = getValue(event.getURL());
		}
		setTextOrHide(detailsView, details);
		setTextOrHide(urlView, url);
		if (url != null) {
			// Copied into a final local so the anonymous click listener can capture it.
			final String messageUrl = url;
			mThemeManager.setLinkedTextViewStyle(urlView);
			urlView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyServices2Utils.openURLBrowser(NotificationMessageActivity.this, messageUrl);
				}
			});
		}

		mThemeManager.setTextViewStyle(titleView);
		mThemeManager.setTextViewStyle(dateView);
		mThemeManager.setTextViewStyle(bodyView);
		mThemeManager.setTextViewStyle(detailsView);
	}

	/**
	 * Marks the message read through the notifications manager, which updates the unread count.
	 */
	private void markMessageRead() {
		ArrayList<String> messageIds = new ArrayList<String>();
		messageIds.add(mMessage.getId());
		Intent intent = new Intent(NotificationsManager.MARK_NOTIFICATIONS_READ);
		intent.putExtra(NotificationsManager.NOTIFICATIONS_IDS, messageIds);
		LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
	}

	@Override
	public void finish() {
		// openNotificationMessage never sets save-on-exit, so messages opened from the popup skip
		// this block, and only intents that carry the flag save here.
		if (getIntent().getBooleanExtra(SAVE_ON_EXIT, false) && mMessage != null && mNotificationsManager != null) {
			try {
				JSONArray messageStatuses = mNotificationsManager.getNotificaionMessages().getMessageStatusesArray();
				// An empty statuses array means there is nothing to send, so no request is made.
				// No listener is passed because this screen is closing.
				if (messageStatuses != null && messageStatuses.length() > 0) {
					mNotificationsManager.updateMessagesStatuses(messageStatuses, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try block whatever happens there, so the local statuses are written
			// even when building the array throws.
			mNotificationsManager.persistNotificationsList();
		}
		super.finish();
	}

	@Override
	public void share(View v) {
		super.share(v);
		// The cast holds because onCreate shows the share button only when the content is a
		// SharableItem.
		mSharingManager.sharingOptions((SharableItem) mMessage.getContent(), this);
	}

	/**
	 * The message's date as the screens show it: the localized text the server sent, or, for a
	 * message that came without one, the date relative to now.
	 */
	static String getDateText(Context context, DateLocalized date) {
		// A null date gives null, which hides the date view on this screen and leaves a popup
		// row's date blank.
		if (date == null) {
			return null;
		}
		return date.getDateLocalized() != null ? date.getDateLocalized() : date.getRelativeDate(context);
	}

	/**
	 * The icon of the message type, from the theme or the default resources.
	 */
	static Drawable getMessageTypeDrawable(ThemeManager themeManager, NotificationMessage.MessageType type) {
		// Chat messages and any type not listed here use the system message icon.
		switch (type) {
		case ANNOUNCEMENT:
			return themeManager.getAnnouncementNotificationDrawable();
		case NEWS:
			return themeManager.getNewsNotificationDrawable();
		case EVENT:
			return themeManager.getEventNotificationDrawable();
		case OFFER:
			return themeManager.getOfferNotificationDrawable();
		default:
			return themeManager.getSystemMessageNotificationDrawable();
		}
	}

	private static String getValue(LocalizedString localizedString) {
		return localizedString != null ? localizedString.getValue() : null;
	}

	private static void setTextOrHide(TextView textView, String text) {
		if (!MyServices2Utils.isEmpty(text)) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins present lines with single newlines and never adds a leading one: appending "A", then
	 * null, then "B" gives "A\nB".
	 */
	private static void appendLine(StringBuilder builder, String line) {
		if (MyServices2Utils.isEmpty(line)) {
			return;
		}
		if (builder.length() > 0) {
			builder.append('\n');
		}
		builder.append(line);
	}
}

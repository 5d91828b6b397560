/*
 * Stateless static helpers that the screens call for dialogs, intents, dates, images and server
 * JSON. Every dialog goes through createDialog, which adds one button per non-null title with
 * addDialogButton and then lays out title, content and buttons with setDialogContent; only the
 * password dialog builds its own OK button. Theme styling reads the ThemeManager of the
 * MyServices2Controller singleton, so the controller must be initialized before a dialog or themed
 * view is built. Images load on a new thread per call through the loader classes. Server data
 * takes two paths, parseUpdatesJSON then updateApplicationContents and parseApplicationThemeJSON
 * then updateApplicatiomThemes, with the parsed map as the only link between each pair.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.model.ChatMessageStatus;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.ServiceDetailsActiviy;
import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.ExpressionInfo;
import com.selvetor.android.myservices2.core.model.WebPackage;
import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.entity.content.ApplicationContent;
import com.selvetor.android.myservices2.core.model.entity.content.ServiceContent;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.core.theme.BackgroundTheme;
import com.selvetor.android.myservices2.core.theme.BaseTheme;
import com.selvetor.android.myservices2.core.theme.BaseThemeList;
import com.selvetor.android.myservices2.core.theme.BorderTheme;
import com.selvetor.android.myservices2.core.theme.ColorTheme;
import com.selvetor.android.myservices2.core.theme.FontTheme;
import com.selvetor.android.myservices2.core.theme.GradientTheme;
import com.selvetor.android.myservices2.core.theme.ImageTheme;
import com.selvetor.android.myservices2.core.theme.ShadowTheme;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.ProfileActivity;
import com.selvetor.android.myservices2.publicholidays.model.Holiday;
import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.view.SearchContactsActivity;
import com.selvetor.android.myservices2.tip.model.Tip;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.VersionInfo;
import com.selvetor.android.utils.utils.PhoneUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the MyServices2 core: the dialogs of the screens, the intents that open links
 * and phone services, dates, images, and the parsers of the updates and theme JSON that the server
 * sends (and that the bundled initial_updates_file.json and initial_theme_file.json hold).
 */
public class MyServices2Utils {

	/**
	 * Keys of the map returned by {@link #parseUpdatesJSON(JSONObject, Context)}; each is also the
	 * key of the value in the updates JSON.
	 */
	private static final String UPDATES_CONFIGURATION_KEY = MyServices2Constants.CONFIGURATION;
	/**
	 * The links key is also the key LinksBaseEntityList reads, and both revision keys hold Integer
	 * values in the parsed map.
	 */
	private static final String UPDATES_LINKS_KEY = MyServices2Constants.LINK_LIST;
	private static final String UPDATES_LINKS_REVISION_KEY = MyServices2Constants.LINKS_REVISION;
	private static final String UPDATES_SLIDER_LINKS_REVISION_KEY = MyServices2Constants.SLIDER_LINKS_REVISION;
	private static final String UPDATES_VERSION_INFO_KEY = MyServices2Constants.APPLICATION_VERSION;
	private static final String UPDATES_WEB_PACKAGE_KEY = MyServices2Constants.WEB_PACKAGE;
	private static final String UPDATES_MESSAGE_KEY = MyServices2Constants.MESSAGE;

	/**
	 * The theme lists of the theme JSON and the theme class of their entries.
	 */
	private static final String[] THEME_LIST_KEYS = { MyServices2Constants.COLOR_LIST, MyServices2Constants.FONT_LIST,
			MyServices2Constants.IMAGE_LIST, MyServices2Constants.BORDER_LIST, MyServices2Constants.SHADOW_LIST,
			MyServices2Constants.GRADIENT_LIST, MyServices2Constants.BACKGROUND_LIST, MyServices2Constants.STYLE_LIST };
	/**
	 * Parallel to THEME_LIST_KEYS: the class at an index belongs to the list key at the same
	 * index, so both arrays must keep the same order and length, as parseApplicationThemeJSON
	 * walks them by index.
	 */
	private static final Class<?>[] THEME_LIST_CLASSES = { ColorTheme.class, FontTheme.class, ImageTheme.class,
			BorderTheme.class, ShadowTheme.class, GradientTheme.class, BackgroundTheme.class, StyleTheme.class };

	/**
	 * Server error codes that mean the credentials or the session are no longer valid.
	 */
	private static final String[] AUTHENTICATION_ERROR_CODES = { MyServices2Constants.INVALID_TOKEN,
			MyServices2Constants.DEACTIVATED_SUBSCRIBER_EXCEPTION, MyServices2Constants.INVALID_SUBSCRIBER_EXCEPTION };

	/** Request code of the gallery pick; the screens check it in onActivityResult. */
	private static final int PICK_IMAGE_REQUEST_CODE = 1000;

	/** Largest side, in pixels, of an image picked from the gallery. */
	private static final int MAX_PICKED_IMAGE_SIDE = 1024;

	/**
	 * Folder name under the application's private files folder; getWebFileBaseLocalPath joins it
	 * on.
	 */
	private static final String WEB_FILES_FOLDER = "web";

	// Sizes in dp used to work out how many grid cells fit on a screen
	private static final int GRID_CELL_MARGIN_DP = 8;
	/**
	 * The header, footer and page indicator heights are taken off the screen height, and
	 * TEXT_LINE_SPACING turns the text size into the height of one line of a link name.
	 */
	private static final int HEADER_HEIGHT_DP = 50;
	private static final int FOOTER_HEIGHT_DP = 50;
	private static final int PAGE_INDICATOR_HEIGHT_DP = 20;
	private static final float TEXT_LINE_SPACING = 1.3f;

	/**
	 * Padding around dialog titles, contents and the progress message, turned into pixels for the
	 * screen density by dpToPixels.
	 */
	private static final int DIALOG_PADDING_DP = 12;

	// ***************************************************************************************
	// Text
	// ***************************************************************************************

	/**
	 * @return true when the text is null, or empty once spaces are trimmed
	 */
	public static boolean isEmpty(String text) {
		// Whitespace-only text such as "   " counts as empty, so callers that hide or skip text on
		// this test treat it like null.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Turns HTML into plain text, keeping line breaks for &lt;br&gt; and paragraphs, for example
	 * "a&lt;br/&gt;&lt;b&gt;b&lt;/b&gt;" gives "a\nb". Null stays null.
	 */
	public static String getNonHTMLStringWithBreakLines(String htmlText) {
		if (htmlText == null)
			return null;
		// Html.fromHtml turns block tags into line breaks; trim drops the breaks and spaces that a
		// leading or trailing block leaves at the ends.
		return Html.fromHtml(htmlText).toString().trim();
	}

	/**
	 * Keeps the digits of a phone number and a leading "+", so "+20 (10) 123-45" gives
	 * "+201012345". Null stays null.
	 */
	public static String removeIllegalCharactersFromNumber(String number) {
		if (number == null)
			return null;
		// The plus is checked on the trimmed text, so a leading space does not lose it.
		String trimmed = number.trim();
		String digits = trimmed.replaceAll("[^0-9]", "");
		// A plus anywhere but the start is dropped with the other non-digits, so "12+3" gives
		// "123"; text with no digits gives "" or "+".
		return trimmed.startsWith("+") ? "+" + digits : digits;
	}

	/**
	 * @return the small image that shows a sent chat message's delivery state
	 */
	public static Drawable imageForChatMessageStatus(Context context, ChatMessageStatus status) {
		// Pending is the image for a null status, a null state, and any state the switch does not
		// list.
		int imageId = R.drawable.chat_message_pending;
		if (status != null && status.getStatus() != null) {
			switch (status.getStatus()) {
			case SENT:
				imageId = R.drawable.chat_message_sent;
				break;
			case FAILED:
				imageId = R.drawable.chat_message_failed;
				break;
			case DELIVERED:
				imageId = R.drawable.chat_message_delivered;
				break;
			case READ:
				imageId = R.drawable.chat_message_read;
				break;
			default:
				break;
			}
		}
		return context.getResources().getDrawable(imageId);
	}

	/**
	 * @return true when the error code tells that the session was invalidated: an invalid token, or
	 *         a deactivated or invalid subscriber. An expired session ("18", "20") is not one of
	 *         them, since it is renewed by logging in again; nor is a refused login ("5"), which the
	 *         login screen shows.
	 */
	public static boolean isAuthoErrorCode(String errorCode) {
		// A null code never matches, since equals is called on the constant and not on the
		// argument.
		for (String authenticationErrorCode : AUTHENTICATION_ERROR_CODES) {
			if (authenticationErrorCode.equals(errorCode))
				return true;
		}
		return false;
	}

	// ***************************************************************************************
	// Dates
	// ***************************************************************************************

	/**
	 * Formats the date with the pattern, in English so digits and month names are the same on
	 * every phone, for example "dd MMM yyyy" gives "05 Mar 2024".
	 */
	public static String getDateWithFormat(Date date, String format) {
		// A new SimpleDateFormat is built on each call because its instances are not thread-safe;
		// it uses the phone's default time zone.
		return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
	}

	/**
	 * The date in the server's date and time pattern, for example "20240305143000".
	 */
	public static String getDateFormated(Date date) {
		return getDateWithFormat(date, MyServices2Constants.DATE_TIME_TYPE);
	}

	/**
	 * The time of day for the screens, for example "02:30 PM".
	 */
	public static String getTimeForUI(Date date) {
		// "hh" is the 12-hour clock from 01 to 12 and "a" the AM/PM marker, always in English.
		return getDateWithFormat(date, "hh:mm a");
	}

	public static int getYear(Date date) {
		// The year is taken in the phone's default time zone, so a time just after midnight on New
		// Year can give a different year than in UTC.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Compares the days of two dates, ignoring the time of day.
	 * 
	 * @return -1 when the first day is before the second, 0 for the same day, 1 when after
	 */
	public static int compareTwoDate(Date firstDate, Date secondDate) {
		Calendar first = Calendar.getInstance();
		first.setTime(firstDate);
		Calendar second = Calendar.getInstance();
		second.setTime(secondDate);

		// Year, then month, then day: the first field that differs decides, so 31 Dec 2023 against
		// 1 Jan 2024 returns -1 at the year without looking further.
		int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
		for (int field : fields) {
			if (first.get(field) != second.get(field))
				return first.get(field) < second.get(field) ? -1 : 1;
		}
		return 0;
	}

	/**
	 * @return true when the date is not before the start and not after the end
	 */
	public static boolean isDateBetween(Date startDate, Date endDate, Date date) {
		// Both ends are inclusive, so a date equal to the start or the end gives true; the dates
		// are compared to the millisecond, not by day.
		return !date.before(startDate) && !date.after(endDate);
	}

	public static Date getDateSpecificMinutesBefore(Date date, int minutes) {
		// 60L makes the product a long, so large minute counts do not overflow int: 30 minutes is
		// 30 * 60 * 1000 = 1,800,000 ms.
		return new Date(date.getTime() - minutes * 60L * 1000L);
	}

	public static Date getDateSpecificMinutesAfter(Date date, int minutes) {
		// Negative minutes move the date back, as with the method above.
		return new Date(date.getTime() + minutes * 60L * 1000L);
	}

	/**
	 * Moves the hour and minute of the date onto 1 January 1970, with zero seconds, so that times
	 * of day compare whatever day they were taken on.
	 */
	public static Date setToDefaultDateKeepHourMinute(Date date) {
		Calendar source = Calendar.getInstance();
		source.setTime(date);
		Calendar result = Calendar.getInstance();
		// clear() drops the current date and the milliseconds, so 14:30:59 on any day gives 1
		// January 1970 at 14:30:00 in the default time zone, and two such times compare equal.
		result.clear();
		result.set(1970, Calendar.JANUARY, 1, source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), 0);
		return result.getTime();
	}

	// ***************************************************************************************
	// Dialogs
	// ***************************************************************************************

	/**
	 * A dialog with a title, a message and up to two buttons, in the application theme. A button
	 * is shown only when its title is given; pressing it calls its listener, if any, with the
	 * button, then closes the dialog.
	 */
	public static Dialog getAlertDialog(Context context, String title, String message, String firstButtonTitle,
			String secondButtonTitle, View.OnClickListener firstButtonListener, View.OnClickListener secondButtonListener) {
		TextView messageView = new TextView(context);
		messageView.setText(message);
		// The message is a themed TextView that createDialog pads and places between the title and
		// the buttons.
		MyServices2Controller.getInstance().getThemeManager().setAlertViewTextViewStyle(messageView);

		return createDialog(context, title, messageView, firstButtonTitle, secondButtonTitle, firstButtonListener,
				secondButtonListener);
	}

	/**
	 * A dialog listing the items; a tap calls the item listener, which closes the dialog when it
	 * wants to. The two buttons work as in
	 * {@link #getAlertDialog(Context, String, String, String, String, View.OnClickListener, View.OnClickListener)}.
	 * 
	 * @param cancelable
	 *            whether the back key closes the dialog
	 */
	public static Dialog getListAlertDialog(Context context, String title, String firstButtonTitle,
			String secondButtonTitle, View.OnClickListener firstButtonListener, View.OnClickListener secondButtonListener,
			String[] items, AdapterView.OnItemClickListener itemClickListener, boolean cancelable) {
		ListView listView = createListView(context, items, itemClickListener);
		Dialog dialog = createDialog(context, title, listView, firstButtonTitle, secondButtonTitle, firstButtonListener,
				secondButtonListener);
		// Set after createDialog, which leaves the Dialog's default of cancelable.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * A dialog listing the items, without buttons.
	 * 
	 * @param cancelable
	 *            whether the back key closes the dialog
	 */
	public static Dialog getListAlertDialog(Context context, String title, String[] items,
			AdapterView.OnItemClickListener itemClickListener, boolean cancelable) {
		// Null titles make addDialogButton add no button and setDialogContent hide the empty bar,
		// so only the item listener or, when cancelable, the back key closes this dialog.
		return getListAlertDialog(context, title, null, null, null, null, items, itemClickListener, cancelable);
	}

	/**
	 * A dialog listing the items with check boxes: a tap toggles the item's mark and calls the item
	 * listener. The button calls its listener, then closes the dialog.
	 */
	public static Dialog getListAlertDialog(Context context, String title, String[] items, String buttonTitle,
			AdapterView.OnItemClickListener itemClickListener, View.OnClickListener buttonListener) {
		ListView listView = new ListView(context);
		// With multiple choice and the multiple-choice row layout, the ListView keeps which rows
		// are checked; the button listener only receives the button, so it needs its own reference
		// to the list to read them.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, items));
		listView.setOnItemClickListener(itemClickListener);
		MyServices2Controller.getInstance().getThemeManager().setAlertViewListStyle(listView);

		// Only one button, since a null second title adds nothing.
		return createDialog(context, title, listView, buttonTitle, null, buttonListener, null);
	}

	/**
	 * A dialog showing a spinning progress with the message.
	 * 
	 * @param cancelable
	 *            whether the back key closes the dialog
	 */
	public static Dialog getProgressDialog(Context context, String message, boolean cancelable) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		// Converted per density: 12 dp at density 2.0 gives 24 px.
		int padding = dpToPixels(context, DIALOG_PADDING_DP);
		content.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		content.addView(progressBar);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		// Left padding only, as the gap between the spinner and the message.
		messageView.setPadding(padding, 0, 0, 0);
		MyServices2Controller.getInstance().getThemeManager().setAlertViewTextViewStyle(messageView);
		content.addView(messageView);

		// No title and no buttons, so the dialog is closed by code or, when cancelable, by the
		// back key.
		Dialog dialog = createDialog(context, null, content, null, null, null, null);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * A dialog for choosing a time of day, starting at the given hour (0 to 23) and minute. Before
	 * the first button's listener is called, the chosen hour and minute are put on the pressed
	 * button as Integer tags under R.id.TIME_PICKER_HOUR_RESULT and R.id.TIME_PICKER_MIN_RESULT.
	 */
	public static Dialog getTimePickerAlertDialog(Context context, String title, String okButtonTitle,
			String cancelButtonTitle, int hour, int minute, final View.OnClickListener okButtonListener,
			View.OnClickListener cancelButtonListener) {
		// The starting hour is on the 24-hour scale whatever the picker shows, so 14 stands for 2
		// PM.
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setHour(hour);
		timePicker.setMinute(minute);

		// The wrapper runs inside addDialogButton's listener ahead of its dismiss, so the picker's
		// values are read while still shown; the tags are written even when the caller gives no
		// listener.
		View.OnClickListener okListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag(R.id.TIME_PICKER_HOUR_RESULT, Integer.valueOf(timePicker.getHour()));
				v.setTag(R.id.TIME_PICKER_MIN_RESULT, Integer.valueOf(timePicker.getMinute()));
				if (okButtonListener != null) {
					okButtonListener.onClick(v);
				}
			}
		};

		return createDialog(context, title, timePicker, okButtonTitle, cancelButtonTitle, okListener,
				cancelButtonListener);
	}

	/**
	 * A dialog showing a tip: its image and text, with a button that opens its URL when it has one.
	 */
	public static Dialog getTipAlertDialog(final Activity activity, final Tip tip) {
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);

		// The image row is added only when the tip has an image with a name; it loads in the
		// background, so the dialog may open before the image arrives.
		if (tip.getImage() != null && tip.getImage().getName() != null) {
			ImageView tipImage = new ImageView(activity);
			setLinkIconImage(tipImage, tip.getImage(), activity);
			content.addView(tipImage);
		}

		if (tip.getText() != null) {
			TextView tipText = new TextView(activity);
			tipText.setText(tip.getText().getValue());
			MyServices2Controller.getInstance().getThemeManager().setAlertViewTextViewStyle(tipText);
			content.addView(tipText);
		}

		String openButtonTitle = null;
		View.OnClickListener openListener = null;
		// The open button exists only for a non-blank URL; its listener reads the URL again when
		// tapped.
		if (tip.getUrl() != null && !isEmpty(tip.getUrl().getValue())) {
			openButtonTitle = activity.getString(R.string.open_url);
			openListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openURLBrowser(activity, tip.getUrl().getValue());
				}
			};
		}

		// OK comes first with no listener, so it only closes; the open button also closes after
		// starting the browser, as addDialogButton dismisses after every listener.
		return createDialog(activity, activity.getString(R.string.tip), content, activity.getString(R.string.ok_btn),
				openButtonTitle, null, openListener);
	}

	/**
	 * A dialog showing a public holiday's name and description.
	 */
	public static Dialog getHolidayAlertDialog(Activity activity, Holiday holiday) {
		// Only an OK button that closes the dialog.
		return getAlertDialog(activity, holiday.getSearchResultItemName(), holiday.getSearchResultItemDescription(),
				activity.getString(R.string.ok_btn), null, null, null);
	}

	/**
	 * A dialog asking for the current password and the new one twice. When the fields are filled
	 * and the new password matches its confirmation, the profile screen sends the change;
	 * otherwise an error is shown and the dialog stays open.
	 */
	public static Dialog getChangePasswordDialog(final ProfileActivity profileActivity) {
		LinearLayout content = new LinearLayout(profileActivity);
		content.setOrientation(LinearLayout.VERTICAL);

		final EditText currentPassword = createPasswordField(profileActivity, content,
				profileActivity.getString(R.string.password));
		final EditText newPassword = createPasswordField(profileActivity, content,
				profileActivity.getString(R.string.enter_password));
		final EditText confirmPassword = createPasswordField(profileActivity, content,
				profileActivity.getString(R.string.please_confirm_your_password));

		// Created before the OK listener so the listener can capture it and dismiss it only when
		// the checks pass.
		final Dialog dialog = new Dialog(profileActivity);
		LinearLayout buttonsBar = new LinearLayout(profileActivity);

		// The OK button checks the fields before closing, unlike the buttons of the other dialogs,
		// which always close.
		Button okButton = new Button(profileActivity);
		okButton.setText(profileActivity.getString(R.string.ok_btn));
		MyServices2Controller.getInstance().getThemeManager().setAlertViewButtonStyle(okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String current = currentPassword.getText().toString();
				String changed = newPassword.getText().toString();
				// Only the current and new passwords are tested for blank; a blank confirmation
				// then fails as a mismatch. The match is exact, spaces included, although isEmpty
				// trims.
				if (isEmpty(current) || isEmpty(changed)) {
					showErrorMessage(profileActivity, profileActivity.getString(R.string.please_enter_password));
				} else if (!changed.equals(confirmPassword.getText().toString())) {
					showErrorMessage(profileActivity, profileActivity.getString(R.string.password_not_matched));
				} else {
					// Dismissed before the change is handed to the profile screen, so this dialog
					// never sees the result of the request.
					dialog.dismiss();
					profileActivity.changePassword(current, changed);
				}
			}
		});
		// Zero width with weight 1 shares the bar evenly with the cancel button, which
		// addDialogButton adds the same way.
		buttonsBar.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		// Cancel has no listener, so addDialogButton makes it only dismiss.
		addDialogButton(dialog, buttonsBar, profileActivity.getString(R.string.cancel_btn), null);

		// setDialogContent lays out the title, the three fields and this bar, as for the dialogs
		// built by createDialog.
		setDialogContent(dialog, profileActivity.getString(R.string.change_password), content, buttonsBar);
		return dialog;
	}

	/**
	 * A dialog asking for the keyword of a contact search; searching starts a new search on the
	 * contacts screen.
	 */
	public static Dialog getSearchContactDialog(final SearchContactsActivity searchContactsActivity) {
		final EditText keywordField = new EditText(searchContactsActivity);
		keywordField.setSingleLine(true);
		MyServices2Controller.getInstance().getThemeManager().setEditTextStyle(keywordField);

		View.OnClickListener searchListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank keyword starts no search, yet the dialog still closes, since
				// addDialogButton dismisses after every listener.
				String keyword = keywordField.getText().toString().trim();
				if (keyword.length() > 0) {
					searchContactsActivity.loadData(keyword, false);
				}
			}
		};

		return createDialog(searchContactsActivity, searchContactsActivity.getString(R.string.contacts), keywordField,
				searchContactsActivity.getString(R.string.ok_btn), searchContactsActivity.getString(R.string.cancel_btn),
				searchListener, null);
	}

	/**
	 * Shows the name and description of a link's content in a dialog.
	 */
	public static void showDescriptionForLink(Activity activity, BaseContent linkContent) {
		// A missing name gives a null title, which makes setDialogContent leave out the header
		// row.
		String title = (linkContent.getName() != null) ? linkContent.getName().getValue() : null;
		String description = (linkContent.getDescription() != null) ? linkContent.getDescription().getValue() : null;
		// A blank description is replaced by the not-available text, so the dialog never shows an
		// empty message.
		if (isEmpty(description)) {
			description = activity.getString(R.string.description_na);
		}
		getAlertDialog(activity, title, description, activity.getString(R.string.ok_btn), null, null, null).show();
	}

	/**
	 * Shows the message for a while at the bottom of the screen.
	 */
	public static void showErrorMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	// ***************************************************************************************
	// Intents
	// ***************************************************************************************

	/**
	 * The intent that opens a web link: the in-application browser screen for an internal URL, or
	 * the phone's browser on the full address for an external one.
	 */
	public static Intent getIntentHandlesWebLink(WebContent webContent, Context context) {
		Intent intent;
		// Only EXTERNAL goes to the phone's browser with the full address; every other type opens
		// WebLinkAcivity, and that intent carries no data yet.
		if (webContent.getType() == WebContent.URLType.EXTERNAL) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webContent.getFullURLString()));
		} else {
			intent = new Intent(context, WebLinkAcivity.class);
		}
		return intent;
	}

	/**
	 * The intent that opens a service link. When dialing is forced and the service has one
	 * expression that dials a fixed number (no value to ask the user for), the dialer opens on that
	 * number; otherwise the service screen opens, where the user picks an expression and fills its
	 * values.
	 */
	public static Intent getIntentHandlesServiceLink(Context context, ServiceContent serviceContent,
			boolean forceDialService) {
		// The shortcut needs every check to pass: dialing forced, exactly one expression, a DIAL
		// method, no parameters after parsing, and a non-blank dial string; failing any one falls
		// through to the service screen.
		if (forceDialService && serviceContent.getExpressionsCount() == 1) {
			ExpressionInfo expression = serviceContent.getExpressions().get(0);
			if (expression.getMethod() == ExpressionInfo.ExpressionMethod.DIAL) {
				expression.parse(PhoneUtils.getPhoneLanguage());
				if (expression.getParametersCount() == 0) {
					// An empty vector, since there are no values to substitute.
					String dialString = expression.createExpressionDialString(new Vector<String>());
					if (!isEmpty(dialString)) {
						// Uri.encode escapes characters that would break the tel: URI, for example
						// "*100#" becomes "*100%23", while digits and "*" stay as they are.
						return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(dialString)));
					}
				}
			}
		}
		return new Intent(context, ServiceDetailsActiviy.class);
	}

	/**
	 * Opens the application that a launcher link names. When it is not installed, its download
	 * address is opened instead, or its website when there is no download address.
	 */
	public static void handleApplicationLauncherLink(LinkEntity link, Activity activity) {
		// The cast requires the link's content to be an ApplicationContent; any other content type
		// throws ClassCastException.
		ApplicationContent applicationContent = (ApplicationContent) link.getLinkContent();
		Intent launchIntent = null;
		if (applicationContent.getApplicationPackage() != null) {
			// getLaunchIntentForPackage gives null when the package is not installed or has no
			// launcher screen, which leads to the fallbacks below.
			launchIntent = activity.getPackageManager().getLaunchIntentForPackage(
					applicationContent.getApplicationPackage());
		}

		// The download address is tried before the website; when neither is set, nothing happens
		// and the user is not told.
		if (launchIntent != null) {
			activity.startActivity(launchIntent);
		} else if (applicationContent.getDownloadURL() != null
				&& !isEmpty(applicationContent.getDownloadURL().getValue())) {
			openURLBrowser(activity, applicationContent.getDownloadURL().getValue());
		} else if (applicationContent.getWebsite() != null && !isEmpty(applicationContent.getWebsite().getValue())) {
			openURLBrowser(activity, applicationContent.getWebsite().getValue());
		}
	}

	/**
	 * Puts the link, the id of the root it was opened from and the name of that root on the
	 * intent, where MyServices2BaseActivity reads them back (LINK_KEY, ROOT_LINK_ID_KEY,
	 * PARENT_LINK_NAME).
	 */
	public static void addIntentParameters(Intent intent, LinkEntity link, String rootId, String rootName) {
		// The keys are literal strings, so a key renamed here or where it is read back drops the
		// value without an error.
		intent.putExtra("link", link);
		intent.putExtra("root_id", rootId);
		intent.putExtra("parent-link-name", rootName);
	}

	/**
	 * The action of the ordered broadcast that hands a received notification to the screens,
	 * "&lt;package&gt;.HANDLE_NOTIFICATION".
	 */
	public static String getHandleNotificationsActionString(Context context) {
		return context.getPackageName() + MyServices2Constants.NOTIFICATION_HANDLE_ACTION;
	}

	/**
	 * Opens the address in the phone's browser; an address without a scheme is taken as http.
	 */
	public static void openURLBrowser(Activity activity, String url) {
		// Any "://" counts as a scheme and the address is left alone; the address must not be
		// null, since contains is called on it.
		String address = url.contains("://") ? url : "http://" + url;
		startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	/**
	 * Opens the dialer on the number.
	 */
	public static void dial(String number, Activity activity) {
		// ACTION_DIAL only fills the dialer and the user still presses call, so no call permission
		// is needed.
		startActivity(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
	}

	/**
	 * Opens the messaging application on a message to the number with the given text.
	 */
	public static void sendSMS(String number, String body, Activity activity) {
		// ACTION_SENDTO with an smsto: address limits the choice to messaging applications, and
		// "sms_body" is the extra they read for the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
		intent.putExtra("sms_body", body);
		startActivity(activity, intent);
	}

	/**
	 * Opens the e-mail application on a new mail. The body may hold HTML; a null address leaves the
	 * recipient for the user to fill.
	 */
	public static void sendEmail(String to, String subject, String body, Activity activity) {
		// A null address gives a bare "mailto:", which still limits ACTION_SENDTO to mail
		// applications.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to != null ? to : "")));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The body goes in as the styled text Html.fromHtml gives, so tags become formatting
		// rather than showing as text.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		startActivity(activity, intent);
	}

	/**
	 * Opens the phone's contacts on a new contact filled from the directory contact: name, mobile,
	 * work and home numbers, e-mail, company and position.
	 */
	public static void openAddToContact(Contact contact, Activity activity) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getFullName());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getMobile());
		// Each number gets its type, so the contacts application files the mobile, work and home
		// numbers under the right labels.
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contact.getWorkPhone());
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, contact.getHomePhone());
		intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getCompany());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getPosition());
		startActivity(activity, intent);
	}

	/**
	 * Opens the gallery to pick an image; the pick comes back to the activity's onActivityResult
	 * with request code 1000.
	 */
	public static void openImageGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
	}

	// ***************************************************************************************
	// Images
	// ***************************************************************************************

	/**
	 * Loads a link's icon at the given size into the image view, in the background. The view is
	 * tagged with the link id, so a view reused for another link meanwhile keeps its new image.
	 */
	public static void setLinkIconImage(ImageView imageView, LinkEntity link, Activity activity, int width, int height) {
		// The tag is set before the thread starts, so the loader already sees the current link id
		// when it finishes.
		imageView.setTag(R.id.download_image_tag_id, link.getId());
		// Each call starts its own thread; the loader, not this method, puts the image on the
		// view.
		new Thread(new LinkImageLoader(activity, link, width, height, imageView)).start();
	}

	/**
	 * Loads a link's icon at the size the icon gives, in the background.
	 */
	public static void setLinkIconImage(ImageView imageView, LinkEntity link, Activity activity) {
		// The link must have an icon, whose own width and height become the target size.
		setLinkIconImage(imageView, link, activity, link.getIcon().getWidth(), link.getIcon().getHeight());
	}

	/**
	 * Loads a link's icon above the text of the view, in the background.
	 */
	public static void setLinkIconImage(TextView textView, LinkEntity link, Activity activity) {
		new Thread(new LinkTextImageLoader(activity, link, textView)).start();
	}

	/**
	 * Loads the image at the given size into the image view, in the background.
	 */
	public static void setLinkIconImage(ImageView imageView, ImageDetails imageDetails, int width, int height,
			Activity activity) {
		setLinkIconImage(imageView, imageDetails, width, height, activity, false);
	}

	/**
	 * Loads the image at the given size into the image view, in the background, with rounded
	 * corners when asked.
	 */
	public static void setLinkIconImage(ImageView imageView, ImageDetails imageDetails, int width, int height,
			Activity activity, boolean rounded) {
		// Every ImageDetails overload for an activity ends here, with rounded false unless asked;
		// ActivityImageLoader does the loading.
		new Thread(new ActivityImageLoader(activity, imageDetails, width, height, imageView, rounded)).start();
	}

	/**
	 * Loads the image at the size it gives into the image view, in the background.
	 */
	public static void setLinkIconImage(ImageView imageView, ImageDetails imageDetails, Activity activity) {
		setLinkIconImage(imageView, imageDetails, activity, false);
	}

	/**
	 * Loads the image at the size it gives into the image view, in the background, with rounded
	 * corners when asked.
	 */
	public static void setLinkIconImage(ImageView imageView, ImageDetails imageDetails, Activity activity,
			boolean rounded) {
		// The image's own width and height become the target size.
		setLinkIconImage(imageView, imageDetails, imageDetails.getWidth(), imageDetails.getHeight(), activity, rounded);
	}

	/**
	 * Loads the image of a side menu entry in the background; the result is set through the
	 * handler, as the side menu has no activity at hand.
	 */
	public static void setSideLinkIconImage(ImageView imageView, ImageDetails imageDetails, int width, int height,
			Context context, Handler handler) {
		new Thread(new HandlerImageLoader(context, imageDetails, width, height, handler, imageView)).start();
	}

	/**
	 * Downloads the image from its address as it is, without storing it, and sets it on the image
	 * view.
	 */
	public static void setIconImage(ImageView imageView, ImageDetails imageDetails, Activity activity) {
		new Thread(new ServerImageLoader(imageDetails, activity, imageView)).start();
	}

	/**
	 * Reads the image picked in the gallery (the data of the pick's result), scaled down to at
	 * most 1024 pixels a side, and shows it in the image view.
	 * 
	 * @return the image, or null when it could not be read
	 */
	public static Bitmap setImageViewSrcFromGallery(Activity activity, Intent data, ImageView imageView) {
		Bitmap bitmap = null;
		try {
			Uri imageUri = data.getData();

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass decodes only the size into bounds, without pixels, so measuring a
			// large image takes no bitmap memory.
			bounds.inJustDecodeBounds = true;
			InputStream boundsStream = activity.getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(boundsStream, null, bounds);
			boundsStream.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// The sample size doubles until the larger side fits: a 4000 x 3000 image gives 4000,
			// then 2000, then 1000, so it is read at 1/4 as 1000 x 750; an unreadable size of -1
			// skips the loop.
			while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_PICKED_IMAGE_SIDE) {
				options.inSampleSize *= 2;
			}
			// The stream is opened again because the first one was consumed while measuring the
			// bounds.
			InputStream imageStream = activity.getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();
		} catch (Exception e) {
			Log.i("Info", "MyServices2Utils : setImageViewSrcFromGallery");
			e.printStackTrace();
		}

		// On failure the view keeps its previous image and null is returned.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		return bitmap;
	}

	/**
	 * The image as JPEG bytes, as the image upload takes it; null for a null image.
	 */
	public static byte[] getBitmapAsByteStream(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 90 of 100; JPEG keeps no transparency, so transparent areas come out
		// opaque.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		return stream.toByteArray();
	}

	// ***************************************************************************************
	// Layout and web views
	// ***************************************************************************************

	/**
	 * Works out how many rows and columns of link cells fit on one page of a grid menu: a cell is
	 * an icon with margins and the lines of its name under it, and the page is the screen less
	 * the header, the page indicator and, when shown, the footer. When the links fill fewer rows
	 * than fit, only the rows needed are counted.
	 * 
	 * @return the counts under GridPageFragment.ROWS_COUNT_KEY ("rows") and COLUMNS_COUNT_KEY
	 *         ("columns"), each at least 1
	 */
	public static Bundle getColumnsRowsCounts(int linksCount, int maxLinkNameLinesCount, boolean footerShown,
			Activity activity) {
		Resources resources = activity.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		int iconSize = resources.getDimensionPixelSize(R.dimen.image_grid_dimen);
		int textSize = resources.getDimensionPixelSize(R.dimen.text_size_small);
		int margin = dpToPixels(activity, GRID_CELL_MARGIN_DP);

		// A cell is the icon with one margin on each side.
		int cellWidth = iconSize + 2 * margin;
		// Name lines add the text size times 1.3 each, cut to an int: 2 lines at 36 px give (int)
		// 93.6 = 93 px.
		int cellHeight = iconSize + 2 * margin + (int) (maxLinkNameLinesCount * textSize * TEXT_LINE_SPACING);

		// The bar heights are added in dp and converted once: with the footer, 50 + 20 + 50 = 120
		// dp is 360 px at density 3.
		int barsHeight = HEADER_HEIGHT_DP + PAGE_INDICATOR_HEIGHT_DP + (footerShown ? FOOTER_HEIGHT_DP : 0);
		int pageHeight = displayMetrics.heightPixels - dpToPixels(activity, barsHeight);

		// Integer division rounds down, and at least one column is kept even when a cell is wider
		// than the screen: 1080 px / 144 px gives 7 columns.
		int columnsCount = Math.max(1, displayMetrics.widthPixels / cellWidth);
		int rowsCount = Math.max(1, pageHeight / cellHeight);

		// Rounds up: 10 links over 7 columns need (10 + 6) / 7 = 2 rows.
		int neededRows = (linksCount + columnsCount - 1) / columnsCount;
		// Rows shrink only when the links need fewer than fit; zero links need 0 rows, which max
		// raises to 1.
		if (neededRows < rowsCount) {
			rowsCount = Math.max(1, neededRows);
		}

		Bundle counts = new Bundle();
		counts.putInt("rows", rowsCount);
		counts.putInt("columns", columnsCount);
		return counts;
	}

	/**
	 * Lets the web view keep pages and their files in its cache and in the page's storage, so
	 * pages open again without the network.
	 */
	public static void enableHTMLCacheing(WebView webView) {
		WebSettings settings = webView.getSettings();
		// LOAD_DEFAULT follows the pages' cache headers; DOM and database storage keep what pages
		// store between visits.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
	}

	// ***************************************************************************************
	// Addresses and files
	// ***************************************************************************************

	/**
	 * Resolves an address against the server address: an address with a scheme is kept as it is,
	 * and a relative one is appended to the server address with one "/" between them.
	 */
	public static String getFullURLAddress(String serverURL, String url) {
		// Any "://" marks an absolute address; neither argument may be null.
		if (url.contains("://")) {
			return url;
		}
		boolean serverEndsWithSlash = serverURL.endsWith("/");
		boolean urlStartsWithSlash = url.startsWith("/");
		// For example "s/" and "/p" give "s/p", and "s" and "p" give "s/p"; when exactly one side
		// has the slash they are joined as they are.
		if (serverEndsWithSlash && urlStartsWithSlash) {
			return serverURL + url.substring(1);
		} else if (!serverEndsWithSlash && !urlStartsWithSlash) {
			return serverURL + "/" + url;
		}
		return serverURL + url;
	}

	/**
	 * The folder where the files of the downloaded web packages are kept.
	 */
	public static String getWebFileBaseLocalPath(Context context) {
		// Inside the application's private files folder, so the files go away when the application
		// is uninstalled.
		return context.getFilesDir().getAbsolutePath() + File.separator + WEB_FILES_FOLDER;
	}

	/**
	 * The local path of a web package file, given by its path inside the package.
	 */
	public static String getWebFileLocalPath(Context context, String filePath) {
		// No separator is added when the path already starts with one, so "/a.html" and "a.html"
		// give the same local path.
		String separator = filePath.startsWith(File.separator) ? "" : File.separator;
		return getWebFileBaseLocalPath(context) + separator + filePath;
	}

	// ***************************************************************************************
	// Updates and themes
	// ***************************************************************************************

	/**
	 * Parses the updates JSON of the server (check for updates) or of the bundled
	 * initial_updates_file.json. Every part is optional:
	 * <ul>
	 * <li>"configuration": the application configuration, as get_configuration returns it;</li>
	 * <li>"link_list", "links_revision" and "slider_links_revision": the changed links under the
	 * launcher link (those under the slider link among them), and the revisions they bring;</li>
	 * <li>"application_version": the version information (is_latest, is_discontinued,
	 * latest_version_url, user_message);</li>
	 * <li>"web_package": the web package to download;</li>
	 * <li>"message": a text to show once the update is done.</li>
	 * </ul>
	 * 
	 * @return the parsed parts under the same keys: a Configuration, a LinksBaseEntityList whose
	 *         revision is links_revision, the two revisions as Integer, a VersionInfo, a WebPackage
	 *         and a String
	 */
	public static HashMap<String, Object> parseUpdatesJSON(JSONObject updatesJSON, Context context) throws JSONException {
		// A part is put only when its key is present and not JSON null; a missing part is simply
		// absent from the map, and updateApplicationContents then skips it.
		HashMap<String, Object> updates = new HashMap<String, Object>();

		if (!updatesJSON.isNull(UPDATES_CONFIGURATION_KEY)) {
			updates.put(UPDATES_CONFIGURATION_KEY, new Configuration(updatesJSON.getJSONObject(UPDATES_CONFIGURATION_KEY)));
		}

		if (!updatesJSON.isNull(UPDATES_LINKS_KEY)) {
			// The list reads link_list and links_revision itself
			updates.put(UPDATES_LINKS_KEY, new LinksBaseEntityList(updatesJSON));
			// With link_list present both revisions are required: getInt throws JSONException when
			// either is missing, and the whole parse fails.
			updates.put(UPDATES_LINKS_REVISION_KEY, updatesJSON.getInt(UPDATES_LINKS_REVISION_KEY));
			updates.put(UPDATES_SLIDER_LINKS_REVISION_KEY, updatesJSON.getInt(UPDATES_SLIDER_LINKS_REVISION_KEY));
		}

		if (!updatesJSON.isNull(UPDATES_VERSION_INFO_KEY)) {
			updates.put(UPDATES_VERSION_INFO_KEY, new VersionInfo(updatesJSON.getJSONObject(UPDATES_VERSION_INFO_KEY)));
		}

		if (!updatesJSON.isNull(UPDATES_WEB_PACKAGE_KEY)) {
			// The web package is only parsed here; updateApplicationContents leaves it to the
			// caller.
			updates.put(UPDATES_WEB_PACKAGE_KEY, new WebPackage(updatesJSON.getJSONObject(UPDATES_WEB_PACKAGE_KEY), context));
		}

		if (!updatesJSON.isNull(UPDATES_MESSAGE_KEY)) {
			updates.put(UPDATES_MESSAGE_KEY, updatesJSON.getString(UPDATES_MESSAGE_KEY));
		}

		return updates;
	}

	/**
	 * Applies the parsed updates: the configuration first, since the links are stored under its
	 * launcher and slider links, then the links, then the version information. The web package and
	 * the message are left to the caller.
	 */
	public static void updateApplicationContents(HashMap<String, Object> updates) {
		MyServices2Controller controller = MyServices2Controller.getInstance();
		ConfigurationManager configurationManager = controller.getConfigurationManager();

		// The casts rely on the value types parseUpdatesJSON puts under each key; a map built
		// another way can throw ClassCastException.
		Configuration configuration = (Configuration) updates.get(UPDATES_CONFIGURATION_KEY);
		if (configuration != null) {
			configurationManager.updateConfiguration(configuration);
		}

		LinksBaseEntityList links = (LinksBaseEntityList) updates.get(UPDATES_LINKS_KEY);
		if (links != null) {
			// A configuration without a slider link passes a null slider id, while the launcher
			// link is required, since getId is called on it directly.
			String sliderId = (configurationManager.getSliderLink() != null) ? configurationManager.getSliderLink()
					.getId() : null;
			// The two revisions are never null here, since parseUpdatesJSON adds them together
			// with the links.
			controller.getLinksManager().updateApplicationLinks(links,
					(Integer) updates.get(UPDATES_LINKS_REVISION_KEY),
					(Integer) updates.get(UPDATES_SLIDER_LINKS_REVISION_KEY),
					configurationManager.getLauncherLink().getId(), sliderId);
		}

		VersionInfo versionInfo = (VersionInfo) updates.get(UPDATES_VERSION_INFO_KEY);
		if (versionInfo != null) {
			controller.getMyServices2Manager().setVersionInfo(versionInfo);
		}
	}

	/**
	 * Parses the theme JSON of the server (get application theme) or of the bundled
	 * initial_theme_file.json:
	 * <ul>
	 * <li>"application_theme_revision": the revision of the theme;</li>
	 * <li>"application_themes": an object holding the theme lists color_list, font_list,
	 * image_list, border_list, shadow_list, gradient_list, background_list and style_list, each
	 * optional, each entry having a "code";</li>
	 * <li>"default_theme": an object with "default_styles", mapping the keys of the screen parts
	 * (for example "header" or "default") to style codes, and the optional "default_images",
	 * mapping image keys to image codes.</li>
	 * </ul>
	 * 
	 * @return "application_themes" as a map from list key to BaseThemeList, "default_theme" as a
	 *         map holding the two maps of codes, and "application_theme_revision"
	 */
	public static HashMap<String, Object> parseApplicationThemeJSON(JSONObject themeJSON) throws Exception {
		HashMap<String, Object> applicationTheme = new HashMap<String, Object>();

		// application_themes, default_theme and default_styles are required, as getJSONObject
		// throws when they are missing; only the lists inside application_themes are each
		// optional.
		JSONObject themesJSON = themeJSON.getJSONObject(MyServices2Constants.APPLICATION_THEMES);
		HashMap<String, BaseThemeList> themes = new HashMap<String, BaseThemeList>();
		for (int index = 0; index < THEME_LIST_KEYS.length; index++) {
			if (!themesJSON.isNull(THEME_LIST_KEYS[index])) {
				// The unchecked cast holds as long as every class in THEME_LIST_CLASSES extends
				// BaseTheme.
				@SuppressWarnings("unchecked")
				Class<? extends BaseTheme> themeClass = (Class<? extends BaseTheme>) THEME_LIST_CLASSES[index];
				// A missing list is left out of the map rather than stored empty.
				themes.put(THEME_LIST_KEYS[index],
						new BaseThemeList(themesJSON.getJSONArray(THEME_LIST_KEYS[index]), themeClass));
			}
		}
		applicationTheme.put(MyServices2Constants.APPLICATION_THEMES, themes);

		JSONObject defaultThemeJSON = themeJSON.getJSONObject(MyServices2Constants.DEFAULT_THEME);
		HashMap<String, HashMap<String, String>> defaultTheme = new HashMap<String, HashMap<String, String>>();
		defaultTheme.put(MyServices2Constants.DEFAULT_STYLES,
				getStringsMap(defaultThemeJSON.getJSONObject(MyServices2Constants.DEFAULT_STYLES)));
		defaultTheme.put(MyServices2Constants.DEFAULT_IMAGES,
				getStringsMap(defaultThemeJSON.optJSONObject(MyServices2Constants.DEFAULT_IMAGES)));
		applicationTheme.put(MyServices2Constants.DEFAULT_THEME, defaultTheme);

		// The revision is kept as a String, which updateApplicatiomThemes casts back.
		applicationTheme.put(MyServices2Constants.APPLICATION_THEME_REVISION,
				themeJSON.getString(MyServices2Constants.APPLICATION_THEME_REVISION));

		return applicationTheme;
	}

	/**
	 * Makes the parsed theme the application theme; the theme manager saves it.
	 */
	@SuppressWarnings("unchecked")
	public static void updateApplicatiomThemes(HashMap<String, Object> applicationTheme) {
		// The casts mirror the value types parseApplicationThemeJSON stores, hence the unchecked
		// warning is suppressed for the whole method.
		ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();
		themeManager.updateApplicationThemes(
				(HashMap<String, BaseThemeList>) applicationTheme.get(MyServices2Constants.APPLICATION_THEMES),
				(HashMap<String, HashMap<String, String>>) applicationTheme.get(MyServices2Constants.DEFAULT_THEME),
				(String) applicationTheme.get(MyServices2Constants.APPLICATION_THEME_REVISION));
	}

	// ***************************************************************************************
	// Private helpers
	// ***************************************************************************************

	/**
	 * The values of a JSON object of strings as a map; an empty map for a null object.
	 */
	private static HashMap<String, String> getStringsMap(JSONObject jsonObject) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		if (jsonObject != null) {
			// Every key is copied once, since a JSONObject holds each key only once.
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jsonObject.getString(key));
			}
		}
		return map;
	}

	/**
	 * Builds a dialog in the application theme with a button for each given title. A button calls
	 * its listener, if any, with itself, then closes the dialog.
	 */
	private static Dialog createDialog(Context context, String title, View content, String firstButtonTitle,
			String secondButtonTitle, View.OnClickListener firstButtonListener, View.OnClickListener secondButtonListener) {
		// The buttons are added in order, so the first title sits on the left; a null title adds
		// no button.
		Dialog dialog = new Dialog(context);
		LinearLayout buttonsBar = new LinearLayout(context);
		addDialogButton(dialog, buttonsBar, firstButtonTitle, firstButtonListener);
		addDialogButton(dialog, buttonsBar, secondButtonTitle, secondButtonListener);
		// Called after the buttons exist, since setDialogContent hides the bar when it is still
		// empty.
		setDialogContent(dialog, title, content, buttonsBar);
		return dialog;
	}

	/**
	 * Lays out a dialog: the title in the popup header style, the content, and the bar of buttons
	 * (hidden when empty), on the popup screen background.
	 */
	private static void setDialogContent(Dialog dialog, String title, View content, LinearLayout buttonsBar) {
		Context context = dialog.getContext();
		ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();
		// requestWindowFeature must come before setContentView below, or Android throws; dropping
		// the system title leaves only the themed title view.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = dpToPixels(context, DIALOG_PADDING_DP);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		// A null title adds no header row, while an empty string still adds one.
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setPadding(padding, padding, padding, padding);
			themeManager.setAlertViewHeaderTheme(titleView, titleView);
			root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// The content's own padding is replaced by the dialog padding.
		content.setPadding(padding, padding, padding, padding);
		// Weight 1 lets the content take the height that the title and the buttons leave.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		buttonsBar.setOrientation(LinearLayout.HORIZONTAL);
		// Decided now, from the buttons added so far; a button added to the bar later would stay
		// hidden.
		buttonsBar.setVisibility(buttonsBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		root.addView(buttonsBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);

		// Without a default alert theme, or when its background code gives no drawable, the window
		// keeps the platform's dialog background.
		StyleTheme dialogTheme = themeManager.getDefaultAlertDialogTheme();
		if (dialogTheme != null) {
			Drawable background = themeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
			if (background != null) {
				dialog.getWindow().setBackgroundDrawable(background);
			}
		}
	}

	private static void addDialogButton(final Dialog dialog, LinearLayout buttonsBar, String buttonTitle,
			final View.OnClickListener listener) {
		// A null title is how callers ask for no button.
		if (buttonTitle == null) {
			return;
		}
		Button button = new Button(buttonsBar.getContext());
		button.setText(buttonTitle);
		MyServices2Controller.getInstance().getThemeManager().setAlertViewButtonStyle(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dismiss, so it can still read the dialog's views;
				// the isShowing check skips the dismiss when the listener already closed the
				// dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// Zero width with weight 1 splits the bar evenly, so two buttons get half each.
		buttonsBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
	}

	private static ListView createListView(Context context, String[] items,
			AdapterView.OnItemClickListener itemClickListener) {
		ListView listView = new ListView(context);
		// One line per string; a tap calls the listener and does not close the dialog by itself.
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(itemClickListener);
		MyServices2Controller.getInstance().getThemeManager().setAlertViewListStyle(listView);
		return listView;
	}

	private static EditText createPasswordField(Context context, LinearLayout container, String hint) {
		EditText field = new EditText(context);
		field.setHint(hint);
		field.setSingleLine(true);
		// The password variation masks the input only when combined with TYPE_CLASS_TEXT.
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		MyServices2Controller.getInstance().getThemeManager().setEditTextStyle(field);
		container.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return field;
	}

	/**
	 * Starts the activity, or tells the user when no application on the phone can handle it.
	 */
	private static void startActivity(Activity activity, Intent intent) {
		// Only ActivityNotFoundException is caught, and it is written to the log with the intent's
		// action; other exceptions reach the caller.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.i("Info", "MyServices2Utils : no activity for " + intent.getAction());
		}
	}

	private static int dpToPixels(Context context, int dp) {
		// Adding 0.5 before the cast rounds to nearest: 12 dp at density 1.5 is 18 px, and at
		// density 1.33 it is 15.96 + 0.5, giving 16 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

/*
 * Provides static date helpers, scheduling and cancelling of challenge alarms, and the themed
 * dialogs of the MyDays screens. Each date method builds a Calendar in the default time zone from
 * the given Date and returns a new Date, leaving the argument unchanged. scheduleChallengeAlarms
 * and cancelChallengeAlarms must build matching PendingIntents, keyed by the hash of the package
 * name, so that a cancel reaches the alarm a schedule set. Each dialog builder inflates a layout,
 * styles its views through the shared ThemeManager, applies the default alert theme background
 * when one resolves, and sizes the window by orientation. Their button handlers call back into
 * MyDayViewPagerActivity or MyDaysManager before dismissing.
 */
package veltetec.eoutreach.controller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.publicholidays.notification.PublicHolidaysReceiver;

import java.util.Calendar;
import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.Meditation;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.myday.model.MyDayBookmark.MyDayBookmarkType;
import veltetec.eoutreach.myday.model.Passage;
import veltetec.eoutreach.myday.model.Scripture;
import veltetec.eoutreach.myday.view.MyDayViewPagerActivity;

/**
 * A Veltetec utils class.
 */

public class YBappUtils {

	/**
	 * Returns the given date with its time of day set to 00:00:00.000.
	 * 
	 * @param date
	 *            The date object
	 * @return Date Object
	 */
	public static Date getDateWithoutTime(Date date) {
		// The calendar uses the device's default time zone, so the result is local midnight. For
		// example, 15:42:07.123 becomes 00:00:00.000 on the same day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00);
		return calendar.getTime();
	}

	/**
	 * Returns the given date with its year, month and day of month fields set
	 * to 0, keeping the time of day.
	 * 
	 * @param date
	 *            The date object
	 * @return Date Object
	 */
	public static Date getTimeWithoutDate(Date date) {
		// Only year, month and day of month are overwritten here. Hours, minutes, seconds and
		// milliseconds carry over from the given date, read in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.YEAR, 00);
		calendar.set(Calendar.MONTH, 00);
		calendar.set(Calendar.DAY_OF_MONTH, 00);
		return calendar.getTime();
	}

	/**
	 * Returns the date that is x days after the given date.
	 * 
	 * @param currentDate
	 *            The date
	 * @param numberOfDays
	 *            The number of days to add to above date
	 * @return Date Object
	 */
	public static Date getDateAfterNumberOfDays(Date currentDate,
			int numberOfDays) {

		// Calendar.add rolls over month and year boundaries, and a negative numberOfDays moves the
		// date backwards.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		calendar.add(Calendar.DATE, numberOfDays); // Adding day to date

		return calendar.getTime();
	}

	/**
	 * Returns the number of whole days between two dates, always as a
	 * non-negative number regardless of their order.
	 * 
	 * @param firstDateObj
	 *            The first date.
	 * @param secondDateObj
	 *            The second date.
	 * @return Number of days
	 */
	public static int getNumberOfDaysBetweenDates(Date firstDateObj,
			Date secondDateObj) {
		// 86,400,000 fits in an int. Dividing the long difference truncates toward zero, so dates
		// 36 hours apart give 1, not 2, and the sign is dropped afterwards.
		final int DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
		
		long msDiff = firstDateObj.getTime() - secondDateObj.getTime();
		int daysDiff = (int) (msDiff / DAY_IN_MILLIS);

		return Math.abs(daysDiff);
	}

	/**
	 * Returns number of days between two dates, rounded up.
	 * @param startDate
	 *            The first date.
	 * @param endDate
	 *            The last date.
	 * @return number of days between two dates.
	 */
	public static int getDaysBetweenDates(Date startDate, Date endDate) {
		// Unlike getNumberOfDaysBetweenDates, this keeps the sign and rounds up, with the division
		// done in float. 25 hours gives 1.04, and ceil makes 2; an endDate 25 hours before
		// startDate gives -1.04, and ceil makes -1.
		return (int) FloatMath.ceil((endDate.getTime() - startDate.getTime()) / 86400000.0f);
	}

	/**
	 * Returns date for tomorrow.
	 * @return Date for tomorrow
	 */
	public static Date getDateTomorrow() {
		// Starts from now, clears the time to midnight, then adds one day. The result is the start
		// of the next local day, even across the end of a month.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00);
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}

	public static void scheduleChallengeAlarms(Context context, Challenge challenge) {
		// The hash of the package name is the PendingIntent request code. cancelChallengeAlarms
		// derives the same value, which lets it find this alarm.
		String packageName = (MyServices2Controller.getInstance()).getApplicationContext().getPackageName();
		
		Intent intent = new Intent(context, PublicHolidaysReceiver.class);
		// The Challenge travels as an extra, so the receiver can read it when the alarm fires.
		intent.putExtra("Challenge", challenge);
		Log.i("Info", "hashCode : " + packageName.hashCode());
		// FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
		// with this challenge. Setting an alarm with an equal PendingIntent replaces the earlier
		// alarm, so only one challenge alarm is pending at a time.
		PendingIntent sender = PendingIntent.getBroadcast(context, packageName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		// The alarm fires at 10:30 on the challenge's start day and wakes the device through
		// RTC_WAKEUP. Seconds and milliseconds are kept from the start date value.
		Calendar cal = Calendar.getInstance();
		cal.setTime(challenge.getStartDate().getValue());
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 30);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	public static void cancelChallengeAlarms(Context context) {
		String packageName = (MyServices2Controller.getInstance()).getApplicationContext().getPackageName();
		
		// Same request code and intent as used when scheduling, so the alarm matches
		Intent intent = new Intent((Activity) context, PublicHolidaysReceiver.class);
		// This intent carries no Challenge extra. PendingIntent matching ignores extras, so it
		// still equals the one built when scheduling.
		PendingIntent sender = PendingIntent.getBroadcast((Activity) context, packageName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		// If nothing matching is scheduled, cancel has no effect.
		am.cancel(sender);
	}

	
	///////////////////////////////////////////////////////////////////////////////
	//	MYDAYS MODULE Utilties: Used to display dialogs, and navigate through the
	//				 			data.  
	///////////////////////////////////////////////////////////////////////////////
	
	public static Dialog getAnswerQuestionAlertDialog(final Activity context, final int position) {
		// The ThemeManager comes from the controller singleton, so every dialog in this class uses
		// the app's current theme.
		ThemeManager t = MyServices2Controller.getInstance().getThemeManager();

		LayoutInflater inflater = context.getLayoutInflater();
		View dialog = inflater.inflate(R.layout.answer_question_dialog_layout, null);

		TextView title = (TextView) dialog.findViewById(R.id.questionAnswerTV);
		final EditText answer = (EditText) dialog.findViewById(R.id.questionAnswerET);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);

		t.setTextViewStyle(title);
		t.setEditTextStyle(answer);
		
		t.setAlertViewButtonStyle(okBtn);
		t.setAlertViewButtonStyle(cancelBtn);
		StyleTheme th = t.getDefaultAlertDialogTheme();

		final Dialog localDialog = new Dialog(context);

		localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		localDialog.setContentView(dialog);
		// Not cancelable, so Back and taps outside do not close it; only OK and Cancel dismiss it.
		localDialog.setCancelable(false);
		// The themed background is applied only when both the default alert theme and its drawable
		// resolve. Otherwise the window keeps the platform dialog background.
		if (th != null) {
			Drawable result = t.getBackgrounDrawableFromBackgrounTheme(th.getBackgroundCode());
			if (result != null) {
				localDialog.getWindow().setBackgroundDrawable(result);
			}
		}
		
		// The handler casts context to MyDayViewPagerActivity, so this dialog only works when
		// shown from that activity. It passes the typed answer and the question position back
		// before dismissing.
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyDayViewPagerActivity)context).updateQuestion(answer.getText().toString(), position);
				localDialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				localDialog.dismiss();
			}
		});
		
		// The window is sized after setContentView: full width in portrait, and half the screen
		// width in landscape, where 1920 px gives 960 px. The height always wraps the content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(localDialog.getWindow().getAttributes());
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			lp.width = metrics.widthPixels / 2;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		
		localDialog.getWindow().setAttributes(lp);
		return localDialog;
	}
	
	public static Dialog getViewBookmarkAlertDialog(final Activity context, final MyDayBookmark bookmark) {
		ThemeManager t = MyServices2Controller.getInstance().getThemeManager();

		LayoutInflater inflater = context.getLayoutInflater();
		View dialog = inflater.inflate(R.layout.bookmark_view_dialog_layout, null);

		TextView title = (TextView) dialog.findViewById(R.id.view_bookmark_title);
		TextView content = (TextView) dialog.findViewById(R.id.view_bookmark_content);
		Button okBtn = (Button) dialog.findViewById(R.id.view_bookmark_ok_button);

		t.setTextViewStyle(title);
		t.setTextViewStyle(content);
		t.setAlertViewButtonStyle(okBtn);
		

		// Shows the stored bookmark title and text as plain strings; unlike the add dialog, no
		// HTML is parsed.
		content.setText(bookmark.getContent());
		title.setText(bookmark.getTitle());
		StyleTheme th = t.getDefaultAlertDialogTheme();

		final Dialog localDialog = new Dialog(context);

		localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		localDialog.setContentView(dialog);
		// Cancelable, so Back closes this read-only dialog as well as OK.
		localDialog.setCancelable(true);
		if (th != null) {
			Drawable result = t.getBackgrounDrawableFromBackgrounTheme(th.getBackgroundCode());
			if (result != null) {
				localDialog.getWindow().setBackgroundDrawable(result);
			}
		}
		
		okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				localDialog.dismiss();
			}
		});
		
		// Uses the same orientation-based sizing as the answer dialog, applied once the content
		// view is set.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(localDialog.getWindow().getAttributes());
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			lp.width = metrics.widthPixels / 2;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		
		localDialog.getWindow().setAttributes(lp);
		return localDialog;
	}
	
	public static Dialog getAddBookmarkAlertDialog(final Activity context, final MyDay currentDay, final int tabPosition) {
		ThemeManager t = MyServices2Controller.getInstance().getThemeManager();

		LayoutInflater inflater = context.getLayoutInflater();
		View dialog = inflater.inflate(R.layout.bookmark_add_dialog_layout, null);

		TextView title = (TextView) dialog.findViewById(R.id.add_bookmark_title);
		final EditText content = (EditText) dialog.findViewById(R.id.add_bookmark_content);
		Button saveBtn = (Button) dialog.findViewById(R.id.add_bookmark_save_button);

		t.setTextViewStyle(title);
		t.setEditTextStyle(content);
		t.setAlertViewButtonStyle(saveBtn);
		
		// The tab's content is rendered from HTML, so the editor holds the rendered text rather
		// than the markup, and so does any bookmark saved from it.
		content.setText(Html.fromHtml(getContentForPosition(currentDay, tabPosition)));
		
		StyleTheme th = t.getDefaultAlertDialogTheme();

		final Dialog localDialog = new Dialog(context);

		localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		localDialog.setContentView(dialog);
		localDialog.setCancelable(true);
		if (th != null) {
			Drawable result = t.getBackgrounDrawableFromBackgrounTheme(th.getBackgroundCode());
			if (result != null) {
				localDialog.getWindow().setBackgroundDrawable(result);
			}
		}

		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyDayBookmark bookmark = new MyDayBookmark();

				// Selection start may be after the end when selected backwards
				int start = Math.min(content.getSelectionStart(), content.getSelectionEnd());
				int end = Math.max(content.getSelectionStart(), content.getSelectionEnd());

				// Bookmark the selected text, or the whole content if nothing is selected
				String bookmarkContent = content.getText().toString().substring(start, end);
				if (bookmarkContent.equals("")) {
					bookmarkContent = content.getText().toString();
				}
				
				bookmark.setContent(bookmarkContent);
				// The bookmark is tied to the day and to the tab's source item. Both helpers must
				// recognise tabPosition, or the source ID and the type stay null.
				bookmark.setMyDayID(currentDay.getId());
				bookmark.setOperation(BaseEntityImpl.OperationType.UPDATE);
				bookmark.setSourceContentID(getSourceIdForTab(currentDay, tabPosition));
				bookmark.setType(getBookmarkTypeForTab(currentDay, tabPosition));
				
				// The manager is looked up by its registration key and cast. addBookmark runs
				// synchronously inside this click handler, before the dialog is dismissed.
				MyDaysManager manager = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
				manager.addBookmark(bookmark);
				localDialog.dismiss();
			}
		});
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(localDialog.getWindow().getAttributes());
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			lp.width = metrics.widthPixels / 2;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		
		localDialog.getWindow().setAttributes(lp);
		return localDialog;
	}
	/**
	 * Maps a tab position to the text shown in the add-bookmark editor. Only the first scripture
	 * or meditation is used, and a verse puts its reference after CRLF on the next line. Any other
	 * position returns null.
	 */
	private static String getContentForPosition(MyDay day, int position) {
		String result = null;
		switch (position) {
		case MyDaysManager.BIBLE:
			result = day.getBible().getScriptures().get(0).getContent();
			break;
		case MyDaysManager.VERSE:
			result = day.getVerse().getScriptures().get(0).getContent() + "\r\n" + day.getVerse().getReference();
			break;
		case MyDaysManager.PRAYER_SAYING:
			result = day.getPrayerAndSaying().getContent();
			break;
		case MyDaysManager.MEDITATION:
			result = day.getMeditations().get(0).getContent();
			break;
		}
		return result;
	}
	/**
	 * Uses the same four positions as getContentForPosition, so the saved source ID belongs to the
	 * text that was shown. The meditation ID again comes from the first entry.
	 */
	private static String getSourceIdForTab(MyDay myDay, int position) {
		String contentId = null;
		
		switch (position) {
		case MyDaysManager.BIBLE:
			contentId = myDay.getBible().getId();
			break;
		case MyDaysManager.VERSE:
			contentId = myDay.getVerse().getId();
			break;
		case MyDaysManager.PRAYER_SAYING:
			contentId = myDay.getPrayerAndSaying().getId();
			break;
		case MyDaysManager.MEDITATION:
			contentId = myDay.getMeditations().get(0).getId();
			break;
		}
		return contentId;
	}
	/**
	 * The day argument is not read; the type depends only on the position, and an unknown position
	 * gives null.
	 */
	private static MyDayBookmarkType getBookmarkTypeForTab(MyDay myDay, int position) {
		MyDayBookmarkType type = null;

		switch (position) {
		case MyDaysManager.BIBLE:
			type = MyDayBookmarkType.BIBLE;
			break;
		case MyDaysManager.VERSE:
			type = MyDayBookmarkType.VERSE;
			break;
		case MyDaysManager.PRAYER_SAYING:
			type = MyDayBookmarkType.PRAYER_AND_SAYING;
			break;
		case MyDaysManager.MEDITATION:
			type = MyDayBookmarkType.MEDITATION;
			break;
		}
		return type;
	}
	
	public static Dialog getTranslateAlertDialog(final Activity context, Passage passage, int selectedTranslation) {
		ThemeManager t = MyServices2Controller.getInstance().getThemeManager();

		LayoutInflater inflater = context.getLayoutInflater();
		View dialog = inflater.inflate(R.layout.translation_dialog_layout, null);

		TextView title = (TextView) dialog.findViewById(R.id.translationTV);
		LinearLayout translationsLayout = (LinearLayout) dialog.findViewById(R.id.translationsLayout);
		final RadioGroup translationsRadioGroup = (RadioGroup) dialog.findViewById(R.id.translationsRG);
		Button applyBtn = (Button) dialog.findViewById(R.id.apply_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);

		t.setTextViewStyle(title);
		t.setAlertViewButtonStyle(applyBtn);
		t.setAlertViewButtonStyle(cancelBtn);
		
		// Each scripture gets a radio button whose ID is its list index, so the checked ID read on
		// Apply is the index of the chosen translation. selectedTranslation must be such an index.
		if (passage != null && passage.getScriptures() != null) {
			for (int i =0; i < passage.getScriptures().size(); i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setId(i);
				radioButton.setText(passage.getScriptures().get(i).getTranslation());
				translationsRadioGroup.addView(radioButton);
			}
			// Checking happens after all buttons are added, so the ID already exists in the group.
			translationsRadioGroup.check(selectedTranslation);
		}

		
		StyleTheme th = t.getDefaultAlertDialogTheme();

		final Dialog localDialog = new Dialog(context);

		localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		localDialog.setContentView(dialog);
		// Not cancelable, so only Apply or Cancel closes it.
		localDialog.setCancelable(false);
		if (th != null) {
			Drawable result = t.getBackgrounDrawableFromBackgrounTheme(th.getBackgroundCode());
			if (result != null) {
				localDialog.getWindow().setBackgroundDrawable(result);
			}
		}
		
		// Apply passes the checked index to MyDayViewPagerActivity. With no passage or no
		// scriptures the group is empty, and RadioGroup reports -1 for no selection.
		applyBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MyDayViewPagerActivity)context).applyTranslation(translationsRadioGroup.getCheckedRadioButtonId());
				localDialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				localDialog.dismiss();
			}
		});
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(localDialog.getWindow().getAttributes());
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			lp.width = metrics.widthPixels / 2;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		
		localDialog.getWindow().setAttributes(lp);
		return localDialog;
	}
}

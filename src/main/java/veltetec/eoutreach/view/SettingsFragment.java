/*
 * Builds a settings list of three rows: active locale, daily verse reminder time, and Arabic text
 * fix. Each row uses the same layout, with a title, a summary, a leading image and a trailing
 * indicator. onCreateView fetches the managers, inflates the layout, and then binds views, fills
 * text, applies fonts and wires clicks, in that order. The host pushes in the locales and the
 * alarm time through setters, and notifyDataUpdated redraws the text from them. Tapping a row
 * opens locale setup, an enable/disable dialog whose choice is saved through the services manager,
 * or a time picker whose result updates the verse alarm and its summary.
 */
package veltetec.eoutreach.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Locale;
import com.selvetor.android.myservices2.core.model.MyLocales;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.SetupLocaleActivity;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import veltetec.eoutreach.R;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;

public class SettingsFragment extends MyServices2BaseFragment {

	private View mFragmentView = null;

	private EMEGATracker mTracker;
	
	private RelativeLayout mVerseOfDay;
	private ImageView mVerseOfDayImage;
	private ImageView mVerseOfDayIcon;
	private TextView mVerseOfDayTitle;
	private TextView mVerseOfDaySummery;
	/**
	 * Hour and minute of the verse reminder. The hour is shown as it is, and the minute is padded
	 * to two digits.
	 */
	private int mAlarmHour;
	private int mAlarmMinute;
	
	private RelativeLayout mArabicSupport;
	private ImageView mArabicSupportImage;
	private ImageView mArabicSupportIcon;
	private TextView mArabicSupportTitle;
	private TextView mArabicSupportSummery;
	/**
	 * Set by the Arabic dialog buttons and then saved; nothing here reads it back when drawing the
	 * rows.
	 */
	private boolean mEnableArabicSupport;
	
	
	private RelativeLayout mActiveLocale;
	private ImageView mActiveLocaleImage;
	private ImageView mActiveLocaleIcon;
	private TextView mActiveLocaleTitle;
	private TextView mActiveLocaleSummery;
	/**
	 * Supplied by the host activity; it may be null until the locale request completes.
	 */
	private MyLocales mMyLocales;

	private MyServices2Manager mMyServices2Manager;
	private ThemeManager mThemeManager;

	/**
	 * Time picker dialog, kept in a field so its cancel button can dismiss it.
	 */
	private Dialog mDialog;

	private VerseOfDayManager mVerseOfDayManager;
	
	/**
	 * Arabic support dialog, kept in a field so both of its buttons can dismiss it.
	 */
	private Dialog mDialogArabicSupport;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMyServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mTracker = MyServices2Controller.getInstance().getEMEGATracker();
		// Inflated without attaching to the container; the returned view is attached by the
		// fragment framework.
		mFragmentView = inflater.inflate(R.layout.setting_layout, container, false);
		mVerseOfDayManager = (VerseOfDayManager) MyServices2Controller.getInstance().getCustomManager("verse_of_day_manager");
		// Order matters: views must be bound before the data, theme and listener steps touch them.
		initializeFragmentViews();
		initializeFragmentViewsData();
		initializeFragmentViewsTheme();
		initializeFragmentViewsActions();
		return mFragmentView;
	}

	public void initializeFragmentViews() {
		mActiveLocale = (RelativeLayout) mFragmentView.findViewById(R.id.activeLocale);
		// Every row reuses the same child ids, so each lookup is done inside its row rather than
		// the whole layout to get that row's own views.
		mActiveLocaleTitle = (TextView) mActiveLocale.findViewById(R.id.titleTV);
		mActiveLocaleSummery = (TextView) mActiveLocale.findViewById(R.id.summeryTV);
		mActiveLocaleIcon = (ImageView) mActiveLocale.findViewById(R.id.iconIV);
		mActiveLocaleImage = (ImageView) mActiveLocale.findViewById(R.id.imageIV);
		
		mVerseOfDay =(RelativeLayout) mFragmentView.findViewById(R.id.verseOfDay);
		mVerseOfDayTitle = (TextView) mVerseOfDay.findViewById(R.id.titleTV);
		mVerseOfDaySummery =  (TextView) mVerseOfDay.findViewById(R.id.summeryTV);
		mVerseOfDayIcon = (ImageView) mVerseOfDay.findViewById(R.id.iconIV);
		mVerseOfDayImage =(ImageView) mVerseOfDay.findViewById(R.id.imageIV);
		
		mArabicSupport = (RelativeLayout) mFragmentView.findViewById(R.id.arabicSupport);
		mArabicSupportTitle = (TextView) mArabicSupport.findViewById(R.id.titleTV);
		mArabicSupportSummery =  (TextView) mArabicSupport.findViewById(R.id.summeryTV);
		mArabicSupportIcon = (ImageView) mArabicSupport.findViewById(R.id.iconIV);
		mArabicSupportImage =(ImageView) mArabicSupport.findViewById(R.id.imageIV);
	}

	public void initializeFragmentViewsData() {
		mActiveLocaleTitle.setText(getResources().getString(R.string.setup_locales));
		mActiveLocaleImage.setImageDrawable(getResources().getDrawable(R.drawable.settings_language_icon));
		mActiveLocaleImage.setVisibility(View.VISIBLE);
		
		// With no active locale, the summary text and indicator visibility are left untouched. The
		// lookup scans the list once here and again for the description.
		if(this.getActiveLocaleById() != null){
			mActiveLocaleSummery.setText(getResources().getString(R.string.locale_setting_summery) + " " + this.getActiveLocaleById().getDescription());
			mActiveLocaleIcon.setVisibility(View.VISIBLE);
		}
		
		mVerseOfDayTitle.setText(getResources().getString(R.string.todays_message_title));
		mVerseOfDayImage.setImageDrawable(getResources().getDrawable(R.drawable.settings_verse_icon));
		mVerseOfDayImage.setVisibility(View.VISIBLE);
		String mAlarmMinStr = Integer.toString(mAlarmMinute);
		// Pads single-digit minutes: hour 7, minute 5 becomes 7:05. The hour is never padded, so
		// 9:30 stays 9:30.
		if(mAlarmMinute < 10){
			mAlarmMinStr = "0" + mAlarmMinute;
		}
		mVerseOfDaySummery.setText(String.format("%s %s:%s", getResources().getString(R.string.verse_of_the_day_summery), mAlarmHour, mAlarmMinStr));
		mVerseOfDayIcon.setVisibility(View.VISIBLE);
		
		mArabicSupportTitle.setText(getResources().getString(R.string.fix_arabic_text));
		mArabicSupportImage.setImageDrawable(getResources().getDrawable(R.drawable.arabic_fix_icon));
		mArabicSupportImage.setVisibility(View.VISIBLE);
		// The Arabic row has no summary text, so its summary view is removed from the layout.
		mArabicSupportSummery.setVisibility(View.GONE);
		mArabicSupportIcon.setVisibility(View.VISIBLE);
		
	}

	
	public void initializeFragmentViewsTheme() {
		// Fonts apply only when a default list style exists. The primary font goes to all three
		// titles, and the secondary font to the two visible summaries.
		StyleTheme mListStyle = mThemeManager.getDefaultListStyle();
		if (mListStyle != null) {
			if (mListStyle.getPrimaryFontCode() != null) {
				mThemeManager.setTextViewFont(mActiveLocaleTitle,mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(mVerseOfDayTitle,mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(mArabicSupportTitle,mListStyle.getPrimaryFontCode());
			}

			if (mListStyle.getSecondaryFontCode() != null) {
				mThemeManager.setTextViewFont(mActiveLocaleSummery,mListStyle.getSecondaryFontCode());
				mThemeManager.setTextViewFont(mVerseOfDaySummery,mListStyle.getSecondaryFontCode());
			}
		}

		Drawable mIndicator = getResources().getDrawable(R.drawable.list_indicator);
		// The same indicator drawable is shared by all three rows.
		if (mIndicator != null) {
			mActiveLocaleIcon.setImageDrawable(mIndicator);
			mVerseOfDayIcon.setImageDrawable(mIndicator);
			mArabicSupportIcon.setImageDrawable(mIndicator);
		}
	}

	public void initializeFragmentViewsActions() {
		
		mActiveLocale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAttachedActivity,SetupLocaleActivity.class);
				intent.putExtra("signup_process", false);
				mAttachedActivity.startActivity(intent);
			}
		});
		
		mArabicSupport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				View.OnClickListener mOkButtonListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The two buttons differ only in the flag value. Each one closes the
						// dialog, saves the current alarm time again, and stores the chosen
						// setting.
						mEnableArabicSupport = true;
						mDialogArabicSupport.dismiss();
						mVerseOfDayManager.updateVerseAlarmTime(mAlarmHour, mAlarmMinute);
						mMyServices2Manager.setArabicSupportSetting(mEnableArabicSupport);
					}
				};

				View.OnClickListener mCancelButtonListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mEnableArabicSupport = false;
						mDialogArabicSupport.dismiss();
						mVerseOfDayManager.updateVerseAlarmTime(mAlarmHour, mAlarmMinute);
						mMyServices2Manager.setArabicSupportSetting(mEnableArabicSupport);
					}
				};
				
				mDialogArabicSupport = MyServices2Utils.getAlertDialog(mAttachedActivity,
						getResources().getString(R.string.fix_arabic_text),
						getResources().getString(R.string.do_you_want_to_fix_arabic_support),
						(getResources().getString(R.string.enable)),
						(getResources().getString(R.string.disable)),
						mOkButtonListener, mCancelButtonListener);

				mDialogArabicSupport.show();
			}
		});
		
		mVerseOfDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Analytics is optional; the event is sent only when a tracker was provided.
				if(mTracker != null){
					mTracker.trackEvent(getResources().getString(R.string.ga_ui_events), getResources().getString(R.string.ga_change_verse_reminder));
				}
				
				View.OnClickListener mOkButtonListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picker passes the chosen time as Integer tags on the clicked view.
						// Unboxing them requires both tags to be set.
						int hour = (Integer) v.getTag(R.id.TIME_PICKER_HOUR_RESULT);
						int min = (Integer) v.getTag(R.id.TIME_PICKER_MIN_RESULT);
						mAlarmHour = hour;
						mAlarmMinute = min;
						// The time is saved first, and then the rows are redrawn so the summary
						// shows it; choosing 8:30 displays 8:30.
						mVerseOfDayManager.updateVerseAlarmTime(mAlarmHour, mAlarmMinute);
						initializeFragmentViewsData();
					}
				};

				View.OnClickListener mCancelButtonListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismisses only when the dialog exists and is still on screen.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				};
				
				// The picker opens at the current hour and minute, so the defaults or the last
				// chosen time are preselected.
				mDialog = MyServices2Utils.getTimePickerAlertDialog(mAttachedActivity, getResources().getString(R.string.change_alert_time),
						getResources().getString(R.string.ok),
						getResources().getString(R.string.cancel), mAlarmHour, mAlarmMinute,
						mOkButtonListener, mCancelButtonListener);

				mDialog.show();
			}
		});
	}

	
	/**
	 * Redraws only the text and images; the fonts and listeners set in onCreateView stay as they
	 * are.
	 */
	public void notifyDataUpdated(){
		initializeFragmentViewsData();
	}

	
	/**
	 * Scans the list for the first locale whose id equals the active locale id. It returns null
	 * when locales are missing or empty, or when nothing matches. equals is called on each
	 * element's id, so those ids must be non-null.
	 */
	public Locale getActiveLocaleById(){
		Locale retVal = null;
		if((mMyLocales != null) && (mMyLocales.getLocaleList() != null) && (mMyLocales.getLocaleList().size() > 0)){
			for(int index=0; index < mMyLocales.getLocaleList().size(); index++){
				if((mMyLocales.getLocaleList().elementAt(index).getId().equals(mMyLocales.getActiveLocaleId()))){
					retVal = mMyLocales.getLocaleList().elementAt(index);
					break;
				}
			}
		}
		return retVal;
	}

	
	public MyLocales getMyLocales() {
		return mMyLocales;
	}

	/**
	 * Only stores the value; call notifyDataUpdated afterwards if the views already exist.
	 */
	public void setMyLocales(MyLocales mMyLocales) {
		this.mMyLocales = mMyLocales;
	}

	public int getAlarmHour() {
		return mAlarmHour;
	}

	public void setAlarmHour(int mAlarmHour) {
		this.mAlarmHour = mAlarmHour;
	}

	public int getAlarmMinute() {
		return mAlarmMinute;
	}

	public void setAlarmMinute(int mAlarmMinute) {
		this.mAlarmMinute = mAlarmMinute;
	}
}

/*
 * Shows a form to create, edit or display a challenge: a title, description and question, start
 * and end dates, and a reminder time. onCreateView looks up the challenges and synchronization
 * managers and inflates the layout. It then fills the fields according to the ActivityMode and
 * wires date and time pickers to the rows that may change. The picker callbacks keep the working
 * values in mStartDate, mEndDate and mAlertTime and mirror them in text labels. saveChallenge
 * checks those labels, asks for confirmation, then builds or updates a Challenge, passes it to
 * both managers and finishes the host activity, whose mAttachedChallenge, when set, prefills the
 * form.
 */
package veltetec.eoutreach.challenges.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.controller.YBappUtils;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

public class UserChallengesAddEditViewFragment extends
		MyServices2BaseFragment {

	/**
	 * Pattern passed to MyServices2Utils.getDateWithFormat for the reminder label and for the
	 * localized text stored with each alert time.
	 */
	private static final String TIME_FORMAT_STRING = "hh:mm a";
	/**
	 * Pattern for the start and end date labels and for the localized text stored with the start
	 * date.
	 */
	private static final String DATE_FORMAT_STRING = "dd-MMM-yyyy";

	/**
	 * Root view inflated in onCreateView; every findViewById lookup goes through it, so the
	 * initialize methods can only run after inflation.
	 */
	private View mFragmentView = null;
	private ToggleButton mChallengeReminderTB;
	private EditText mChallengeTitleET;
	private EditText mChallengeDescriptionET;
	private EditText mChallengeQuestionET;

	private TextView mChallengeReminderTV;
	private TextView mChallengeQuestionTV;
	private TextView mChallengeDetailsTV;
	private TextView mStartDateTV;
	private TextView mStartDateValTV;
	private TextView mEndDateTV;
	private TextView mEndDateValTV;
	private TextView mReminderTimeTV;
	private TextView mReminderTimeValTV;
	private TextView mStatisticsTV;
	private TextView mNumOfYesTV;
	private TextView mNumOfYesValTV;
	private TextView mNumOfNoTV;
	private TextView mNumOfNoValTV;

	private LinearLayout mChallengeReminder;
	private LinearLayout mStatistics;
	private LinearLayout mStatisticsHeader;

	/**
	 * Decides which fields are filled and which can be edited; it must be set through
	 * setActivityMode before onCreateView, because initializeFragmentViewsData and
	 * initializeFragmentViewsTheme call getValue on it.
	 */
	private ActivityMode mActivityMode;

	/**
	 * Challenge being edited or viewed; it stays null in add mode, and saveChallenge uses that
	 * null to choose addChallenge over the two edit paths.
	 */
	private Challenge mChallenge;

	/**
	 * Working values written into the challenge on save; the date pickers store start and end with
	 * the time of day stripped, while the time picker stores today's date with the picked hour and
	 * minute.
	 */
	private Date mStartDate;
	private Date mEndDate;
	private Date mAlertTime;

	private ChallengesManager mUserChallengesManager;
	private SynchronizationManager mSynchronizationManager;
	private EMEGATracker mTracker;

	/**
	 * Confirmation dialog built in saveChallenge, kept in a field so its button listeners can
	 * dismiss it.
	 */
	private Dialog mDialog;

	private ThemeManager mThemeManager;

	/**
	 * Each mode carries an int value; getActivityMood maps 0, 1 and 2 back to ADD, EDIT and VIEW,
	 * and any other number, such as 5, falls back to ADD.
	 */
	public static enum ActivityMode {
		ADD(0), EDIT(1), VIEW(2);
		private final int value;

		private ActivityMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ActivityMode getActivityMood(int moodId) {
			ActivityMode mode = ADD;
			switch (moodId) {
			case 0:
				mode = ADD;
				break;
			case 1:
				mode = EDIT;
				break;
			case 2:
				mode = VIEW;
				break;

			default:
				mode = ADD;
				break;
			}
			return mode;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both managers are fetched by key from the shared controller; the casts hold only if
		// those keys are registered with these types.
		mUserChallengesManager = (ChallengesManager) MyServices2Controller.getInstance().getCustomManager("user_challenges_manager");
		mSynchronizationManager = (SynchronizationManager) MyServices2Controller
				.getInstance().getCustomManager(
						"synchronization_manager");
		mFragmentView = inflater.inflate(
				R.layout.user_challenge_add_edit_view, container, false);
		mThemeManager = MyServices2Controller.getInstance()
				.getThemeManager();
		
		// The order matters: views are found first, then filled with data, then styled and given
		// click listeners; the styling step also disables the edit texts in view mode, after their
		// text is set.
		initializeFragmentViews();
		initializeFragmentViewsData();
		initializeFragmentViewsTheme();
		return mFragmentView;
	}

	public void initializeFragmentViews() {
		// Container Layouts
		mChallengeReminder = (LinearLayout) mFragmentView
				.findViewById(R.id.challenge_reminder);
		mStatistics = (LinearLayout) mFragmentView
				.findViewById(R.id.statistics_layout);
		mStatisticsHeader = (LinearLayout) mFragmentView
				.findViewById(R.id.statistics_header);

		// Text Fields
		mChallengeTitleET = (EditText) mFragmentView
				.findViewById(R.id.challengeTitleET);
		mChallengeDescriptionET = (EditText) mFragmentView
				.findViewById(R.id.challengeDescriptionET);
		mChallengeQuestionET = (EditText) mFragmentView
				.findViewById(R.id.questionET);

		// One listener serves all three edit texts; it hides the keyboard through the title
		// field's window token, which belongs to the same window, and returns true so the editor
		// action is consumed and no default action runs.
		TextView.OnEditorActionListener hideListener = new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				hideSoftKeyboard(mChallengeTitleET);
				return true;
			}
		};

		mChallengeTitleET.setOnEditorActionListener(hideListener);
		mChallengeDescriptionET.setOnEditorActionListener(hideListener);
		mChallengeQuestionET.setOnEditorActionListener(hideListener);
		// Child Elements
		mChallengeReminderTB = (ToggleButton) mFragmentView
				.findViewById(R.id.challengeReminderTB);
		mChallengeReminderTV = (TextView) mFragmentView
				.findViewById(R.id.challengeReminderTV);
		mChallengeQuestionTV = (TextView) mFragmentView
				.findViewById(R.id.challengeQuestionTV);
		mChallengeDetailsTV = (TextView) mFragmentView
				.findViewById(R.id.challengeDetailsTV);
		mStartDateTV = (TextView) mFragmentView.findViewById(R.id.startDateTV);
		mStartDateValTV = (TextView) mFragmentView
				.findViewById(R.id.startDateValueTV);
		mEndDateTV = (TextView) mFragmentView.findViewById(R.id.endDateTV);
		mEndDateValTV = (TextView) mFragmentView
				.findViewById(R.id.endDateValueTV);
		mReminderTimeTV = (TextView) mFragmentView
				.findViewById(R.id.reminderTimeTV);
		mReminderTimeValTV = (TextView) mFragmentView
				.findViewById(R.id.reminderTimeValueTV);
		mStatisticsTV = (TextView) mFragmentView
				.findViewById(R.id.statisticsTV);
		mNumOfYesTV = (TextView) mFragmentView.findViewById(R.id.numberOfYesTV);
		mNumOfYesValTV = (TextView) mFragmentView
				.findViewById(R.id.numberOfYesValueTV);
		mNumOfNoTV = (TextView) mFragmentView.findViewById(R.id.numberOfNoTV);
		mNumOfNoValTV = (TextView) mFragmentView
				.findViewById(R.id.numberOfNoValueTV);
	}

	/**
	 * Comparing getValue results works like comparing the constants, since the three values are
	 * distinct.
	 */
	public void initializeFragmentViewsData() {
		if (mActivityMode.getValue() == ActivityMode.ADD.getValue()) {
			initializeFragmentAddMode();
		} else if (mActivityMode.getValue() == ActivityMode.EDIT.getValue()) {
			initializeFragmentEditMode();
		} else if (mActivityMode.getValue() == ActivityMode.VIEW.getValue()) {
			initializeFragmentViewMode();
		}
	}

	public void initializeFragmentAddMode() {
		// An attached challenge on the host activity prefills a new challenge from it. Its dates
		// are copied into the working fields here, and its alert time label, when it has one, is
		// rebuilt in TIME_FORMAT_STRING before the fields are filled.
		if (((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge != null) {

			// Hide UI elements
			mChallengeReminderTV.setVisibility(View.GONE);
			mChallengeReminderTB.setVisibility(View.GONE);
			mStatistics.setVisibility(View.GONE);
			mStatisticsHeader.setVisibility(View.GONE);
			mFragmentView.findViewById(R.id.statistics_point).setVisibility(
					View.GONE);

			// The start date is read through getValue, so the attached challenge needs a non-null
			// start date here, while its end date is taken as stored.
			mStartDate = ((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getStartDate().getValue();
			mEndDate = ((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getEndDate();
			if (((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge.getAlertTime() != null) {
			mAlertTime = ((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getAlertTime().getValue();
			
			DateLocalized alerttime = new DateLocalized(MyServices2Utils
					.getDateWithFormat(mAlertTime, TIME_FORMAT_STRING),mAlertTime);
			((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
			.setAlertTime(alerttime);
			}
			
			// Fills the fields from mChallenge and the attached challenge; the rebuilt alert label
			// is what the reminder row shows, and unlike the else branch the reminder container
			// stays visible.
			initializeFragmentViewMode();
		} else {
			// Hide UI Elements
			mChallengeReminderTV.setVisibility(View.GONE);
			mChallengeReminderTB.setVisibility(View.GONE);
			mChallengeReminder.setVisibility(View.GONE);
			mStatistics.setVisibility(View.GONE);
			mStatisticsHeader.setVisibility(View.GONE);
			mFragmentView.findViewById(R.id.statistics_point).setVisibility(
					View.GONE);

			// Set initial values: start date defaults to tomorrow
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			mStartDateValTV.setText(MyServices2Utils.getDateWithFormat(
					calendar.getTime(), DATE_FORMAT_STRING));
			mStartDate = DateUtils.getDateWithoutTime(calendar.getTime());

			mStartDate = DateUtils.getDateWithoutTime(calendar.getTime());
			// End date and reminder are left unset and their labels empty, so
			// challengeFieldsIsValid fails until the user picks both.
			mEndDate = null;
			mAlertTime = null;
		}

	}

	/**
	 * Fills the fields through view mode first, then hides the reminder and statistics sections.
	 * The working dates come from mChallenge, so the pickers open on its values and a save without
	 * changes writes them back unchanged.
	 */
	public void initializeFragmentEditMode() {
		initializeFragmentViewMode();

		// Hide statistics and reminder
		mChallengeReminderTV.setVisibility(View.GONE);
		mChallengeReminderTB.setVisibility(View.GONE);
		mChallengeReminder.setVisibility(View.GONE);
		mStatistics.setVisibility(View.GONE);
		mStatisticsHeader.setVisibility(View.GONE);
		if (mChallenge != null) {
			mStartDate = mChallenge.getStartDate().getValue();
			mEndDate = mChallenge.getEndDate();
			mAlertTime = (mChallenge.getAlertTime() != null) ? mChallenge.getAlertTime().getValue() : null;
		}

	}

	/**
	 * Fills from mChallenge first and then from the host activity's attached challenge, so the
	 * attached one wins where both are set. The end label is only formatted when the start date
	 * has localized text, and the reminder label is left as it is when no localized alert text
	 * exists.
	 */
	public void initializeFragmentViewMode() {
		if (mChallenge != null) {
			mChallengeTitleET.setText(mChallenge.getTitle());
			mChallengeReminderTB.setChecked(mChallenge.isAlertEnable());
			mChallengeDescriptionET.setText(mChallenge.getDescription());
			mChallengeQuestionET.setText(mChallenge.getQuestion());
			if (mChallenge.getStartDate() != null
					&& mChallenge.getStartDate().getDateLocalized() != null) {
				mStartDateValTV.setText(MyServices2Utils.getDateWithFormat(
						mChallenge.getStartDate().getValue(),
						DATE_FORMAT_STRING));
				mEndDateValTV.setText(MyServices2Utils.getDateWithFormat(
						mChallenge.getEndDate(),
						DATE_FORMAT_STRING));
			} else {
				mStartDateValTV.setText("");
				mEndDateValTV.setText("");
			}
			if (mChallenge.getAlertTime() != null
					&& mChallenge.getAlertTime().getDateLocalized() != null) {
				mReminderTimeValTV.setText(mChallenge.getAlertTime()
						.getDateLocalized());
			}

			mNumOfYesValTV.setText(Integer.toString(mChallenge.getNumberOfYes()));
			mNumOfNoValTV.setText(Integer.toString(mChallenge.getNumberOfNo()));
			// The listener is registered after setChecked above, so the initial fill does not
			// trigger editChallengeEnabled; later user toggles save the alert flag at once.
			mChallengeReminderTB
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							editChallengeEnabled(mChallengeReminderTB
									.isChecked());
						}
					});
		}
		// A second pass over the same fields, overlaying values from the attached challenge on the
		// host activity.
		if(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge != null)
		{
			mChallengeTitleET.setText(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getTitle());
			mChallengeReminderTB.setChecked(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge.isAlertEnable());
			mChallengeDescriptionET.setText(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getDescription());
			mChallengeQuestionET.setText(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getQuestion());
			if(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getStartDate() != null && ((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getStartDate().getDateLocalized() != null)
			{
				mStartDateValTV.setText(MyServices2Utils.getDateWithFormat(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
						.getStartDate().getValue(), DATE_FORMAT_STRING));
				mEndDateValTV.setText(MyServices2Utils.getDateWithFormat(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
						.getEndDate(), DATE_FORMAT_STRING));
				
			} else
			{
				mStartDateValTV.setText("");
				mEndDateValTV.setText("");
			}
			if(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getAlertTime() != null && ((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
					.getAlertTime().getDateLocalized() != null)
			{
				mReminderTimeValTV.setText(((UserChallengesAddEditViewActivity) mAttachedActivity).mAttachedChallenge
						.getAlertTime()
						.getDateLocalized());
			}
		}
	}

	/**
	 * Applies the shared styles to every label and edit text, then lets the mode decide which rows
	 * respond to clicks and whether the text fields stay editable.
	 */
	public void initializeFragmentViewsTheme() {
		// Titles
		mThemeManager.setScreenTitleStyle(mChallengeQuestionTV);
		mThemeManager.setScreenTitleStyle(mChallengeDetailsTV);
		mThemeManager.setScreenTitleStyle(mStatisticsTV);
		mThemeManager.setTextViewStyle(mChallengeReminderTV);
		mThemeManager.setTextViewStyle(mStartDateTV);
		mThemeManager.setTextViewStyle(mStartDateValTV);
		mThemeManager.setTextViewStyle(mEndDateTV);
		mThemeManager.setTextViewStyle(mEndDateValTV);
		mThemeManager.setTextViewStyle(mReminderTimeTV);
		mThemeManager.setTextViewStyle(mReminderTimeValTV);
		mThemeManager.setTextViewStyle(mNumOfYesTV);
		mThemeManager.setTextViewStyle(mNumOfYesValTV);
		mThemeManager.setTextViewStyle(mNumOfNoTV);
		mThemeManager.setTextViewStyle(mNumOfNoValTV);

		// Values
		mThemeManager.setEditTextStyle(mChallengeTitleET);
		mThemeManager.setEditTextStyle(mChallengeDescriptionET);
		mThemeManager.setEditTextStyle(mChallengeQuestionET);
		if (mActivityMode.getValue() == ActivityMode.ADD.getValue()) {
			initializeFragmentThemeAddMode();
		} else if (mActivityMode.getValue() == ActivityMode.EDIT.getValue()) {
			initializeFragmentThemeEditMode();
		} else if (mActivityMode.getValue() == ActivityMode.VIEW.getValue()) {
			initializeFragmentThemeViewMode();
		}

	}

	/**
	 * In add mode all three rows open pickers, so the dates and the reminder time can all be
	 * chosen.
	 */
	public void initializeFragmentThemeAddMode() {
		mFragmentView.findViewById(R.id.start_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickStartDate();
					}
				});
		mFragmentView.findViewById(R.id.end_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickEndDate();
					}
				});
		mFragmentView.findViewById(R.id.reminder_time).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickReminderTime();
					}
				});
	}
	/**
	 * Challenges the user created get the full editing of add mode; any other challenge becomes
	 * read-only text with fixed dates, and only the reminder time can still be changed.
	 */
	public void initializeFragmentThemeEditMode() {
		if(mChallenge != null && mChallenge.isUserChallenge())
		{
			initializeFragmentThemeAddMode();
		}
		else{
			initializeFragmentThemeViewMode();
			mFragmentView.findViewById(R.id.reminder_time).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onClickReminderTime();
						}
					});
		}
	}
	/**
	 * Disabling the edit texts and removing their focus makes them read-only; they are then
	 * restyled to look like plain text views.
	 */
	public void initializeFragmentThemeViewMode() {
		mChallengeTitleET.setEnabled(false);
		mChallengeTitleET.setFocusable(false);
		mThemeManager.setTextViewStyle(mChallengeTitleET);
		mChallengeDescriptionET.setEnabled(false);
		mChallengeDescriptionET.setFocusable(false);
		mThemeManager.setTextViewStyle(mChallengeDescriptionET);
		mChallengeQuestionET.setEnabled(false);
		mChallengeQuestionET.setFocusable(false);
		mThemeManager.setTextViewStyle(mChallengeQuestionET);
	}

	// //////////////////////Getters and Setters//////////////////////
	
	public Challenge getChallenge() {
		return mChallenge;
	}

	public void setChallenge(Challenge mChallenge) {
		this.mChallenge = mChallenge;
	}

	public ActivityMode getActivityMode() {
		return mActivityMode;
	}

	public void setActivityMode(ActivityMode mActivityMode) {
		this.mActivityMode = mActivityMode;
	}

	/**
	 * Opens a date picker on the current start date and, once a date is picked, validates it and
	 * stores it in mStartDate and its label.
	 */
	public void onClickStartDate() {
		// Start from the current start date, or today if none is set
		Calendar calender = Calendar.getInstance();
		if (mStartDate != null) {
			calender.setTime(mStartDate);
		}
		// Calendar.MONTH is zero-based, the same as the month DatePickerDialog expects, so no
		// adjustment is needed.
		int year = calender.get(Calendar.YEAR);
		int month = calender.get(Calendar.MONTH);
		int day = calender.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				datePicker.clearFocus();
				// Only the date is replaced, so the calendar keeps the current time of day.
				// Picking today therefore compares as not after now and is rejected. Tomorrow or
				// later is accepted, when it falls on a day before any set end date, and then
				// stored with the time stripped.
				Calendar calendar = Calendar.getInstance();
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth());
				if (calendar.getTime().after(new Date())) {
					Date startDate = DateUtils.getDateWithoutTime(calendar.getTime());
					// With an end date on day E, picking day E as the start is rejected because it
					// is not before E, while day E-1 is accepted; the comparison ignores time of
					// day.
					if (mEndDate != null && !startDate.before(DateUtils.getDateWithoutTime(mEndDate))) {
						Toast.makeText(
								mAttachedActivity,
								getResources().getString(
										R.string.startdate_sould_be_before_enddate),
								Toast.LENGTH_LONG).show();
						// Returning here leaves mStartDate and its label unchanged.
						return;
					}
					mStartDate = startDate;
					mStartDateValTV
							.setText(MyServices2Utils.getDateWithFormat(
									mStartDate, DATE_FORMAT_STRING));
				} else {
					Toast.makeText(
							mAttachedActivity,
							getResources().getString(
									R.string.startdate_should_be_after_today),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(
				getActivity(), dateSetListener, year, month, day);
		dialog.show();
	}

	/**
	 * Opens a date picker on the current end date and stores the picked date as mEndDate only if
	 * it falls after the start date.
	 */
	public void onClickEndDate() {
		// Start from the current end date, or two days from today if none is set
		Calendar calendar = Calendar.getInstance();
		if (mEndDate != null) {
			calendar.setTime(mEndDate);
		} else {
			// With no end date yet, the picker opens two days ahead, one day past the default
			// start of tomorrow.
			calendar.add(Calendar.DAY_OF_MONTH, 2);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year,
								  int monthOfYear, int dayOfMonth) {
				datePicker.clearFocus();
				Calendar calendar = Calendar.getInstance();
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth());
				// The time is stripped so the comparison with mStartDate, which is also stored at
				// midnight, is by whole days.
				Date endDate = DateUtils.getDateWithoutTime(calendar.getTime());
				// The check is strict, so the end must be at least one day after the start and the
				// same day is rejected; with no start date set, every end date is rejected with
				// the same message.
				if(mStartDate != null && mStartDate.before(endDate)) {
					mEndDate = endDate;
					mEndDateValTV.setText(MyServices2Utils.getDateWithFormat(
							mEndDate, DATE_FORMAT_STRING));

				}
				else{
					Toast.makeText(
							mAttachedActivity,
							getResources().getString(
									R.string.startdate_sould_be_before_enddate),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(
				getActivity(), dateSetListener, year, month, day);
		dialog.show();
	}

	/**
	 * Opens a time picker on the current alert time, or now, and stores the picked time in
	 * mAlertTime and its label.
	 */
	public void onClickReminderTime() {
		// Start from the current alert time, or now if none is set
		Calendar calendar = Calendar.getInstance();
		if (mAlertTime != null) {
			calendar.setTime(mAlertTime);
		}
		// HOUR_OF_DAY gives the 0 to 23 hour that TimePickerDialog takes, whatever display format
		// it uses.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only hour and minute are replaced, so the stored time keeps today's date and the
				// current seconds and milliseconds.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				mAlertTime = calendar.getTime();
				mReminderTimeValTV.setText(MyServices2Utils.getDateWithFormat(
						mAlertTime, TIME_FORMAT_STRING));
			}
		};
		// The false argument selects the 12-hour display, matching the AM/PM form of
		// TIME_FORMAT_STRING.
		TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), timeSetListener, hour, minute, false);
		timeDialog.show();
	}

	/**
	 * Shows an error dialog listing the empty fields, or asks for confirmation and then saves
	 * through one of three paths.
	 */
	public void saveChallenge() {
		if (!challengeFieldsIsValid()) {
			MyServices2Utils.getAlertDialog(getActivity(),
					getResources().getString(R.string.error), getUserErrorMessage(),
					getResources().getString(R.string.ok_btn), null, null, null).show();
		} else {
			View.OnClickListener okButtonListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// A non-null challenge is updated in place, fully for user challenges and only
					// in its alert time for others; a null challenge means a new one is created.
					// Both branches finish the host activity before the toast is shown.
					if (mChallenge != null) {
						if (mChallenge.isUserChallenge()) {
							editChallenge();
						} else {
							editSystemChallenge();
						}
						mAttachedActivity.finish();
						
					} else if (mChallenge == null) {
						addChallenge();
						mAttachedActivity.finish();
					}
					Toast.makeText(
							mAttachedActivity,
							mAttachedActivity.getResources().getString(
									R.string.your_challenge_has_been_saved),
							Toast.LENGTH_LONG).show();
				}
			};
			View.OnClickListener cancelButtonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mDialog.dismiss();
				}
			};
			mDialog = MyServices2Utils.getAlertDialog(getActivity(),
					getResources().getString(R.string.save),
					getResources().getString(
							R.string.are_you_sure_you_want_to_save_challenge),
					getResources().getString(R.string.save), getResources()
							.getString(R.string.cancel), okButtonListener,
					cancelButtonListener);
			mDialog.show();
		}
	}

	/**
	 * Validation reads the label texts instead of the working dates; in add mode the pickers set
	 * each label together with its date, so a filled label implies a set value.
	 */
	public boolean challengeFieldsIsValid() {
		return !(MyServices2Utils
				.isEmpty(mChallengeTitleET.getText().toString())
				|| MyServices2Utils.isEmpty(mChallengeDescriptionET.getText()
						.toString())
				|| MyServices2Utils.isEmpty(mChallengeQuestionET.getText()
						.toString())
				|| MyServices2Utils.isEmpty(mStartDateValTV.getText()
						.toString())
				|| MyServices2Utils.isEmpty(mEndDateValTV.getText().toString())
				|| MyServices2Utils.isEmpty(mReminderTimeValTV.getText()
						.toString()));
	}

	/**
	 * Each empty field adds a space and its name; the first four also add a trailing comma and
	 * space and the last two do not, so a missing title and end date produce the base text, "
	 * Title, " and then " End date".
	 */
	public String getUserErrorMessage() {
		String retVal = getResources().getString(
				R.string.please_enter_required_fields);

		if (MyServices2Utils
				.isEmpty(mChallengeTitleET.getText().toString()))
			retVal += " " + getResources().getString(R.string.title) + ", ";

		if (MyServices2Utils.isEmpty(mChallengeDescriptionET.getText()
				.toString()))
			retVal += " " + getResources().getString(R.string.description)
					+ ", ";

		if (MyServices2Utils.isEmpty(mChallengeQuestionET.getText()
				.toString()))
			retVal += " " + getResources().getString(R.string.question) + ", ";

		if (MyServices2Utils.isEmpty(mStartDateValTV.getText().toString()))
			retVal += " " + getResources().getString(R.string.start_date)
					+ ", ";

		if (MyServices2Utils.isEmpty(mEndDateValTV.getText().toString()))
			retVal += " " + getResources().getString(R.string.end_date);

		if (MyServices2Utils.isEmpty(mReminderTimeValTV.getText().toString()))
			retVal += " " + getResources().getString(R.string.reminder_time);
		return retVal;
	}

	/**
	 * Builds a new user challenge from the form. Its client reference and id are both "challenge-"
	 * followed by the current time in milliseconds, and the number of days comes from YBappUtils
	 * between the start and end dates. Alerts are enabled and scheduled, the challenge goes to the
	 * challenges manager and then to the synchronization manager, and the caller receives its id
	 * under "challenge-id" with RESULT_OK.
	 */
	public void addChallenge() {

		if (mTracker != null) {
			mTracker
					.trackEvent(getResources().getString(R.string.ga_challenges),
							getResources().getString(R.string.ga_create));
		}

		mChallenge = new Challenge();
		mChallenge.setTitle(mChallengeTitleET.getText().toString());
		mChallenge.setDescription(mChallengeDescriptionET.getText().toString());
		mChallenge.setQuestion(mChallengeQuestionET.getText().toString());
		DateLocalized startdate = new DateLocalized(MyServices2Utils
				.getDateWithFormat(mStartDate, DATE_FORMAT_STRING),mStartDate);
		mChallenge.setStartDate(startdate);
		mChallenge.setNumberOfDays(YBappUtils.getNumberOfDaysBetweenDates(mStartDate, mEndDate));
		DateLocalized alerttime = new DateLocalized(MyServices2Utils
				.getDateWithFormat(mAlertTime, TIME_FORMAT_STRING),mAlertTime);
		mChallenge.setAlertTime(alerttime);
		mChallenge.setClientRefNumber(String.format(
				"challenge-%d", System.currentTimeMillis()));
		mChallenge.setId(mChallenge.getClientRefNumber());
		mChallenge.setIsUserChallenge(true);
		mChallenge.setIsAlertEnable(true);
		mChallenge.setScheduleAlarms(true);
		mChallenge.updateChallengeState();
		mUserChallengesManager.addUserChallenge(mChallenge);
		mSynchronizationManager.addChallenge(mChallenge);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("challenge-id", mChallenge.getId());
		mAttachedActivity.setResult(Activity.RESULT_OK, returnIntent);
	}

	/**
	 * Updates the existing challenge from the form while keeping its id and alert flag, recomputes
	 * the day count and state, then notifies the challenges manager and passes it to the
	 * synchronization manager.
	 */
	public void editChallenge() {
		mChallenge.setTitle(mChallengeTitleET.getText().toString());
		mChallenge.setDescription(mChallengeDescriptionET.getText().toString());
		mChallenge.setQuestion(mChallengeQuestionET.getText().toString());
		DateLocalized startdate = new DateLocalized(MyServices2Utils
				.getDateWithFormat(mStartDate, DATE_FORMAT_STRING),mStartDate);
		mChallenge.setStartDate(startdate);
		mChallenge.setNumberOfDays(YBappUtils.getNumberOfDaysBetweenDates(mStartDate, mEndDate));
		DateLocalized alerttime = new DateLocalized(MyServices2Utils
				.getDateWithFormat(mAlertTime, TIME_FORMAT_STRING),mAlertTime);
		mChallenge.setAlertTime(alerttime);
		mChallenge.setIsUserChallenge(true);
		mChallenge.setScheduleAlarms(true);
		mChallenge.setIsAlertEnable(mChallenge.isAlertEnable());
		mChallenge.updateChallengeState();
		mUserChallengesManager.notifiyChallengeUpdated(mChallenge);
		mSynchronizationManager.addChallenge(mChallenge);
	}

	/**
	 * For a challenge the user did not create, only the alert time is replaced and alarms
	 * rescheduled; the challenge goes to the challenges manager but not to the synchronization
	 * manager.
	 */
	public void editSystemChallenge() {
		DateLocalized alerttime = new DateLocalized(MyServices2Utils
				.getDateWithFormat(mAlertTime, TIME_FORMAT_STRING),mAlertTime);
		mChallenge.setAlertTime(alerttime);
		mChallenge.setScheduleAlarms(true);
		mUserChallengesManager.notifiyChallengeUpdated(mChallenge);
	}

	/**
	 * Called from the reminder toggle; the change is saved and passed for synchronization at once,
	 * without the save button.
	 */
	public void editChallengeEnabled(boolean isEnable) {
		mChallenge.setIsAlertEnable(isEnable);
		mUserChallengesManager.notifiyChallengeUpdated(mChallenge);
		mSynchronizationManager.addChallenge(mChallenge);
	}

	/**
	 * Hides the soft keyboard for the window holding the given edit text; the 0 flag sets no extra
	 * hide conditions.
	 */
	public void hideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}

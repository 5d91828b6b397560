/*
 * Shows one day's questions in a list and stores the answers the user gives. onCreateView gets the
 * theme, day and synchronization managers from the controller singleton, then finds the views,
 * binds the data and styles them, in that order. setQuestion has to be called before the view is
 * built, because binding reads mQuestion. A radio choice or an answer passed to updateQuestion
 * sets the Question's answer, queues a QuestionAnswer for synchronization, saves the day data to
 * file and rebuilds the list adapter.
 */
package veltetec.eoutreach.myday.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.share.model.SharableItem;

import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappUtils;
import veltetec.eoutreach.model.QuestionAnswer;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.Question;
import veltetec.eoutreach.myday.model.QuestionOption;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

public class MyDayQuestionFragment extends MyServices2BaseFragment {
	private View mFragmentView = null;
	private Context mContext;
	private RelativeLayout mContainerLayout;
	private ListView mMyDayListView;
	private TextView mEmptyTV;
	private Vector<Question> mQuestion;
	private MyDayQuestionAdapter mMyDayQuestionAdapter;
	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;
	private MyDaysManager mMyDaysManager;
	private SharableItem mSharableItem;
	/**
	 * A single instance is reused by every updateQuestion call, which overwrites its id and answer
	 * before handing it to the synchronization manager.
	 */
	private QuestionAnswer mAnswer = new QuestionAnswer();
	private SynchronizationManager mSynchronizationManager;
	/**
	 * saveQuestion indexes this day's questions, so it must be set through setSelectedDay before
	 * any answer is saved.
	 */
	private MyDay mSelectedDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		mFragmentView = inflater.inflate(R.layout.myday_questions_list,
				container, false);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mMyDaysManager = (MyDaysManager) MyServices2Controller.getInstance()
				.getCustomManager("mydays_manager");
		mSynchronizationManager = (SynchronizationManager) MyServices2Controller
				.getInstance().getCustomManager(
						"synchronization_manager");

		// Views are looked up first because data binding and theming both write to mEmptyTV and
		// the list view.
		initializeFragmentViews();
		initializeFragmentViewsData();
		initializeFragmentViewsTheme();
		((MyDayViewPagerActivity) mAttachedActivity).disableSearch();
		return mFragmentView;
	}

	public void initializeFragmentViews() {

		mContainerLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.container);
		mMyDayListView = (ListView) mFragmentView
				.findViewById(android.R.id.list);
		mEmptyTV = (TextView) mFragmentView.findViewById(R.id.emptyTV);
	}

	/**
	 * Each call builds a new adapter instead of notifying the old one, so every row is redrawn. A
	 * null or empty list only shows the "no question" text.
	 */
	public void initializeFragmentViewsData() {
		if (mQuestion != null && mQuestion.size() > 0) {
			mMyDayQuestionAdapter = new MyDayQuestionAdapter(mContext,
					mQuestion);
			mMyDayListView.setAdapter(mMyDayQuestionAdapter);
			mEmptyTV.setVisibility(View.GONE);
		} else {
			mEmptyTV.setText(getResources().getString(
					R.string.no_question_found));
			mEmptyTV.setVisibility(View.VISIBLE);
		}

		mListStyle = mThemeManager.getDefaultListStyle();
	}

	/**
	 * Called after each saved answer to redraw the rows with the new state.
	 */
	public void notifyDataUpdated() {
		initializeFragmentViewsData();
	}

	public void initializeFragmentViewsTheme() {
		MyServices2Controller.getInstance().getThemeManager()
				.setTextViewStyle(mEmptyTV);
	}

	/**
	 * Binds each Question to a row with its title, a share button and either an answer text or a
	 * radio group of options.
	 */
	private class MyDayQuestionAdapter extends BaseAdapter {

		private final Vector<Question> items;
		private final Context context;

		public MyDayQuestionAdapter(Context context, Vector<Question> question) {
			this.context = context;
			this.items = question;
		}

		@Override
		public int getCount() {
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

		/**
		 * Rows are recycled through convertView, so every call resets visibility, enabled state,
		 * radio buttons and listeners instead of relying on what the recycled row held.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			BitmapDrawable mShareIcon = mThemeManager
					.getActionBarIcon("inline_share_small");
			View rowView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.myday_question_item_row,
						parent, false);
			} else {
				rowView = convertView;
			}

			final TextView question = (TextView) rowView
					.findViewById(R.id.question);
			TextView openEnded = (TextView) rowView
					.findViewById(R.id.openEndedAnswer);
			RadioGroup mcq = (RadioGroup) rowView.findViewById(R.id.mcqAnswer);
			ImageView shareIcon = (ImageView) rowView
					.findViewById(R.id.shareButton);

			if (mShareIcon != null) {
				shareIcon.setImageDrawable(mShareIcon);
			}

			// The share icon is hidden when the host activity reports that sharing is not
			// available.
			if (!((MyServices2BaseActivity) getActivity()).isShareAvailable()) {
				shareIcon.setVisibility(View.GONE);
			}

			shareIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSharableItem = items.get(position);
					MyServices2Controller.getInstance().getSharingManager()
							.sharingOptions(mSharableItem, mAttachedActivity);

				}
			});

			// Sharing is disabled for unanswered questions. The icon is dimmed to alpha 100 out of
			// 255 and restored to full opacity once an answer exists.
			if (MyServices2Utils.isEmpty(items.get(position).getAnswer())) {
				shareIcon.setEnabled(false);
				if (mShareIcon != null) {
					mShareIcon.setAlpha(100);
					shareIcon.setImageDrawable(mShareIcon);
				}

			} else {
				shareIcon.setEnabled(true);
				if (mShareIcon != null) {
					mShareIcon.setAlpha(255);
					shareIcon.setImageDrawable(mShareIcon);
				}

			}

			question.setText(items.get(position).getTitle());

			if (items.get(position).getType()
					.equals(Question.QuestionType.OPEN_ENDED)) {
				openEnded.setVisibility(View.VISIBLE);
				openEnded.setText(items.get(position).getAnswer());

				mcq.setVisibility(View.GONE);
			} else {
				openEnded.setVisibility(View.GONE);
				mcq.setVisibility(View.VISIBLE);
				// Buttons from the recycled row are cleared, and the listener is detached. Adding
				// a pre-checked button to a RadioGroup makes the group report a check change, and
				// without this it would save the answer again.
				mcq.removeAllViews();
				mcq.setOnCheckedChangeListener(null);
				if (items != null && items.get(position) != null
						&& items.get(position).getQuestionOption() != null) {
					for (int i = 0; i < items.get(position)
							.getQuestionOption().size(); i++) {
						RadioButton radioButton = new RadioButton(
								mAttachedActivity);
						// The id equals the option index, so the listener's getChildAt(checkId)
						// finds the button. For example, the third option gets id 2 and is child
						// 2.
						radioButton.setId(i);
						radioButton.setText(items.get(position)
								.getQuestionOption().elementAt(i).getValue());

						// The option is shown as chosen when its value string equals the stored
						// answer exactly.
						if (items.get(position).getAnswer() != null
								&& items.get(position).getQuestionOption()
										.elementAt(i).getValue()
										.equals(items.get(position).getAnswer()))
							radioButton.setChecked(true);

						mThemeManager.setRadioButtonStyle(radioButton);

						// Apply alternative font
						if (mListStyle != null
								&& mListStyle.getSecondaryFontCode() != null) {
							mThemeManager.setTextViewFont(radioButton,
									mListStyle.getSecondaryFontCode());
						}

						mcq.addView(radioButton);
					}
				}

				// The listener is attached only after all buttons are added, so it fires only for
				// the user's own selections.
				mcq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {

						// The group reports -1 when its check is cleared. There is no answer then,
						// so nothing is saved.
						if (checkId != -1) {

							// Button ids equal their index in the group
							RadioButton answer = (RadioButton) group.getChildAt(checkId);
							items.get(position).setAnswer(answer.getText().toString());
							// Add answer to be synchronized
							mSynchronizationManager.addQuestion(new QuestionAnswer(items.get(position).getId(), answer.getText().toString()));
							
							mMyDaysManager.savePersistentDataToFile();
							// Rebuilding the adapter redraws this row with the new answer, which
							// also enables the share icon.
							notifyDataUpdated();
						}
					}

				});
			}

			// Tapping the row or its open-ended answer opens the answer dialog for this row's
			// position.
			View.OnClickListener questionListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					YBappUtils
							.getAnswerQuestionAlertDialog(mAttachedActivity,
									position).show();

				}
			};
			openEnded.setOnClickListener(questionListener);
			rowView.setOnClickListener(questionListener);

			// The font and background are applied only when a default list style exists. It is
			// read during data binding.
			if (mListStyle != null) {
				// Apply primary font
				if (mListStyle.getPrimaryFontCode() != null) {
					mThemeManager.setTextViewFont(question,
							mListStyle.getPrimaryFontCode());
				}
				// Apply background
				mThemeManager.setListItemBackgroundStyle(rowView);
			}

			return rowView;
		}
	}

	public Vector<Question> getQuestion() {
		return mQuestion;
	}

	/**
	 * If this changes after the view exists, notifyDataUpdated must be called before the list
	 * shows it.
	 */
	public void setQuestion(Vector<Question> mQuestion) {
		this.mQuestion = mQuestion;
	}
	public void info() {
	}

	/**
	 * The position is applied to mSelectedDay's question list, not the adapter list. It matches
	 * the tapped row only when both lists hold the same questions in the same order.
	 */
	public void saveQuestion(int position, String answer) {
		Question question = mSelectedDay.getQuestions().get(position);
		question.setAnswer(answer);
		mMyDaysManager.savePersistentDataToFile();
		notifyDataUpdated();
	}

	public SharableItem getSharableItem() {
		return mSharableItem;
	}

	public void setSharableItem(SharableItem mSharableItem) {
		this.mSharableItem = mSharableItem;
	}
	
	/**
	 * The answer is written to the adapter's Question first, then saved to file through
	 * saveQuestion, which also redraws the list. Only after that is it queued for synchronization.
	 */
	public void updateQuestion(String answer, int position) {
		Question selected = (Question) mMyDayListView.getAdapter().getItem(position);
		selected.setAnswer(answer);
		// Add answer to be synchronized
	    mAnswer.setQuestionId(selected.getId());
		mAnswer.setAnswer(answer);
		// Add answer to persistentData
		saveQuestion(position, mAnswer.getAnswer());
		// Add question to be synchronized
		mSynchronizationManager.addQuestion(mAnswer);
	}

	public MyDay getSelectedDay() {
		return mSelectedDay;
	}

	public void setSelectedDay(MyDay mSelectedDay) {
		this.mSelectedDay = mSelectedDay;
	}

}

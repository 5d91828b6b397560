/*
 * Stacks a day's meditations as rows in a LinearLayout, each with a selectable content view
 * holding the text with HTML removed and a share button. onViewCreated inflates one row per
 * meditation, then initializeFragmentViewsData fills them by index, so container child i matches
 * meditation i. The index string in each tag leads a share click back to its meditation. onResume
 * highlights the bookmark text from the constructor in every row, and getSelectedText returns the
 * first selection found across the rows.
 */
package veltetec.eoutreach.myday.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.share.manager.SharingManager;
import com.selvetor.android.myservices2.share.model.SharableItem;

import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.model.Meditation;

/**
 * Shows a day's meditations and can highlight bookmarked text. setMeditation should be called before
 * onViewCreated; without a list the empty message is shown.
 */
public class MyDayMeditationFragment extends MyServices2BaseFragment implements View.OnClickListener {
	private LinearLayout mMeditationContainer;
	private Vector<Meditation> mMeditation;
	private SharableItem mSharableItem;
	private TextView mEmptyTV;
	private SharingManager mSharingManager;
	private ThemeManager mThemeManager;
	/**
	 * Stays "" when the no-argument constructor is used; every row's content view receives it on
	 * each resume.
	 */
	private String mBookMarkContent="";

	public MyDayMeditationFragment() {
		super();
	}

	/**
	 * The bookmark text is kept only in this field and is not put into the fragment's arguments.
	 */
	public MyDayMeditationFragment(String bookmarkContent) {
		super();
		this.mBookMarkContent = bookmarkContent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The managers are fetched in onCreate so they exist before onViewCreated and the click
		// handler use them.
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mSharingManager = MyServices2Controller.getInstance().getSharingManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View meditationContainer = inflater.inflate(R.layout.myday_meditation_list, container, false);

		return meditationContainer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMeditationContainer = (LinearLayout) view.findViewById(R.id.meditation_layout_container);

		mEmptyTV = (TextView) view.findViewById(R.id.emptyTV);
		// The null check in the loop condition means a null list adds no rows and falls through to
		// the empty message.
		for (int i = 0; mMeditation != null && i < mMeditation.size(); i++) {
			View meditationRow = View.inflate(mAttachedActivity, R.layout.myday_meditation_item_row, null);
			meditationRow.setTag(Integer.toString(i));

			// Rows are inflated with no parent, which drops the layout parameters from the row's
			// XML root, so WRAP_CONTENT is set here explicitly.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			meditationRow.setLayoutParams(param);
			meditationRow.setBackgroundColor(this.getResources().getColor(R.color.bg_color));
			mMeditationContainer.addView(meditationRow);

		}

		initializeFragmentViewsData();
		initializeFragmentViewsTheme();

		((MyDayViewPagerActivity) mAttachedActivity).disableSearch();
	}

	public void initializeFragmentViewsData() {
        BitmapDrawable mShareIcon;
		mShareIcon=mThemeManager.getActionBarIcon("inline_share_small");

		if (mMeditation != null && mMeditation.size() > 0) {
			for (int i = 0; i < mMeditation.size(); i++) {
				// Relies on the container's children being exactly the rows added in
				// onViewCreated, in the same order; any other child would shift the indexes.
				View meditationRow = mMeditationContainer.getChildAt(i);
				MyDayContentView meditationContentView = (MyDayContentView) meditationRow.findViewById(R.id.meditaion_content);
				meditationContentView.setTag(Integer.toString(i));
				meditationContentView.bringToFront();
				meditationContentView.setEnableSelection(true);
				ImageView shareIv = (ImageView) meditationRow.findViewById(R.id.shareButton);
				
				shareIv.bringToFront();
				// One theme drawable object is set on every share button, with its alpha set to
				// fully opaque each time.
				if (mShareIcon!=null){
					mShareIcon.setAlpha(255);
					shareIv.setImageDrawable(mShareIcon);
				}
				shareIv.setTag(Integer.toString(i));
				shareIv.setOnClickListener(this);

				if (!mAttachedActivity.isShareAvailable()) {
					shareIv.setVisibility(View.GONE);
				}
				
				
				// Text is stripped of HTML but keeps its line breaks before it goes into the
				// selectable view.
				meditationContentView.setContent(MyServices2Utils.getNonHTMLStringWithBreakLines(mMeditation.get(i).getContent()));

			}
		
			mEmptyTV.setVisibility(View.GONE);
		} else {
			mEmptyTV.setText(this.getResources().getString(R.string.no_meditation_found));
			mEmptyTV.setVisibility(View.VISIBLE);
		}

	}

	public void initializeFragmentViewsTheme() {
		mThemeManager.setTextViewStyle( mEmptyTV);
	}

	@Override
	public void onResume() {
		super.onResume();
		highlightTextInTextView();
	}

	/**
	 * Scans the rows top to bottom and returns the first non-null selection. It returns null when
	 * nothing is selected or there are no rows.
	 */
	public String getSelectedText() {
		String selectedText = null;
		for (int i = 0; i < mMeditationContainer.getChildCount(); i++) {
			MyDayContentView meditationContentView = (MyDayContentView) mMeditationContainer.getChildAt(i).findViewById(R.id.meditaion_content);
			selectedText = meditationContentView.getSelectedText();
			if (selectedText != null)
				break;
		}

		return selectedText;
	}

	public void clearTextSelection() {
		// Only clears focus from the container and its rows; nothing else is reset.
		mMeditationContainer.clearFocus();
	}

	public Vector<Meditation> getMeditation() {
		return mMeditation;
	}

	public void setMeditation(Vector<Meditation> mMeditation) {
		this.mMeditation = mMeditation;
	}

	public void info() {

	}

	public SharableItem getSharableItem() {
		return mSharableItem;
	}

	public void setSharableItem(SharableItem mSharableItem) {
		this.mSharableItem = mSharableItem;
	}

	/**
	 * Runs on every resume and passes the same bookmark text to each row, "" when none was given.
	 */
	private void highlightTextInTextView() {
		
		for (int i = 0; i < mMeditationContainer.getChildCount(); i++) {
			MyDayContentView meditationContentView = (MyDayContentView) mMeditationContainer.getChildAt(i).findViewById(R.id.meditaion_content);
			meditationContentView.setHighlightedText(mBookMarkContent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareButton:
			// The tag holds the row index as a string and is parsed back to pick the meditation,
			// which must be a SharableItem.
			mSharableItem = mMeditation.get(Integer.parseInt((String) v.getTag()));
			mSharingManager.sharingOptions(mSharableItem, mAttachedActivity);
			break;
		default:
			break;
		}

	}
}

/*
 * Shows one day's devotional content in a content view: the Bible passage, the verse or the
 * prayer-and-saying of a MyDay, or a standalone verse of the day. The host sets the day or verse
 * and the tab index through the setters before the view is created. onCreateView then inflates the
 * layout and runs the view, data, theme and action setup in that order. Each data branch fills the
 * title and content, switches between content and empty view, applies any bookmark highlight and
 * stores the item the host reads for sharing. changeTranslation later swaps the Bible text in
 * place.
 */
package veltetec.eoutreach.myday.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.share.model.SharableItem;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappApplicationClass;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.Passage;
import veltetec.eoutreach.myday.model.PrayerAndSaying;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;
import veltetec.eoutreach.verse.model.Verse;
import veltetec.eoutreach.verse.view.VerseOfTheDayActivity;

public class MyDayWebContentFragment extends MyServices2BaseFragment {
	private TextView mTitleTV;
	private MyDayContentView mMyDayContent;
	private TextView mEmptyView;
	private MyDay mSelectedDay = null;
	private Verse mVerseOfTheDay = null;
	private View mFragmentView = null;
	/**
	 * Tab index; equal to VerseOfDayManager.VERSE_OF_DAY_INDEX selects the verse-of-the-day
	 * branch, otherwise it picks a MyDay section.
	 */
	private int mIndex;
	/**
	 * Item last shown with data; empty branches return before assigning it, so it keeps any
	 * earlier value and is null until a branch succeeds.
	 */
	private SharableItem mSharableItem;
	/**
	 * Text to highlight in the content view; null or empty means no highlight.
	 */
	private String mBookMarkContent;

	public MyDayWebContentFragment() {
		super();
	}

	/**
	 * Used when opening from a bookmark so the stored text is highlighted once content is set.
	 */
	public MyDayWebContentFragment(String bookmarkContent) {
		super();
		mBookMarkContent = bookmarkContent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must exist before the data step, which writes into them, so the order of the four
		// setup calls matters.
		mFragmentView = inflater.inflate(R.layout.myday_web_content, container,
				false);
		initializeFragmentViews();
		initializeFragmentViewsData(mIndex);
		initializeFragmentViewsTheme();
		initializeFragmentViewsAction();
		return mFragmentView;
	}

	@Override
	public void initializeFragmentViews() {
		mTitleTV = (TextView) mFragmentView.findViewById(R.id.title);
		mMyDayContent = (MyDayContentView) mFragmentView
				.findViewById(R.id.myday_content);
		mEmptyView = (TextView) mFragmentView.findViewById(android.R.id.empty);
	}

	@Override
	public void initializeFragmentViewsData(int index) {
		// The guard tests the field while the switch tests the argument; from onCreateView both
		// are mIndex.
		if (mSelectedDay != null
				&& mIndex != VerseOfDayManager.VERSE_OF_DAY_INDEX) {
			// tab index: 0 bible, 1 verse, 2 prayer and saying
			switch (index) {
			case MyDaysManager.BIBLE:
				initializeBibleFragmentViewsData();
				break;

			case MyDaysManager.VERSE:
				initializeVerseFragmentViewsData();
				break;

			case MyDaysManager.PRAYER_SAYING:
				initializePrayerAndSayingFragmentViewsData();
				break;

			default:
				break;
			}
		} else if (mVerseOfTheDay != null
				&& mIndex == VerseOfDayManager.VERSE_OF_DAY_INDEX) {
			initializeDailyVerseFragmentViewsData();
		} else {
			// Fallback when neither data source fits; share is disabled on whichever of the two
			// host activities is attached.
			mMyDayContent.setContent(getResources().getString(
					R.string.no_todays_message_found));
			if (mAttachedActivity instanceof VerseOfTheDayActivity) {
				((VerseOfTheDayActivity) mAttachedActivity).disableShare();
			} else if (mAttachedActivity instanceof MyDayViewPagerActivity) {
				((MyDayViewPagerActivity) mAttachedActivity).disableShare();
			}
		}

	}

	/**
	 * Casts the host to MyDayViewPagerActivity, so this branch needs that activity as host or the
	 * cast throws.
	 */
	public void initializeBibleFragmentViewsData() {
		((MyDayViewPagerActivity) mAttachedActivity).disableSearch();
		Passage bible = mSelectedDay.getBible();
		// A null scripture list counts as missing, but an empty list passes: the title is then set
		// and the content and link are left as they were.
		if (bible == null || bible.getReference() == null
				|| bible.getScriptures() == null) {
			mEmptyView.setVisibility(View.VISIBLE);
			mMyDayContent.setVisibility(View.GONE);
			mEmptyView.setText(R.string.no_bible_found);
			((MyDayViewPagerActivity) mAttachedActivity).disableShare();
			return;
		}

		mTitleTV.setText(bible.getReference());
		if (bible.getScriptures() != null && bible.getScriptures().size() > 0) {
			mMyDayContent.setContent(MyServices2Utils
					.getNonHTMLStringWithBreakLines(bible
							.getScriptures().get(0).getContent()));
			mMyDayContent.setTranslation(bible.getScriptures()
					.get(0).getTranslation());
			String url = bible.getScriptures().get(0).getURL();
			if (url != null && url.trim().length() > 0) {
				mMyDayContent.setMoreDetailsOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The passage comes from the clicked view's tag rather than from
								// the enclosing method.
								Passage passage = (Passage) v.getTag();
								LinkEntity link = LinkEntity.createWebLink(
										"You Version", passage
												.getScriptures().get(0)
												.getURL(), passage
												.getReference(), true, true);
								YBappApplicationClass application = (YBappApplicationClass) mAttachedActivity
										.getApplication();
								application.handleLinkSelection(null,
										mAttachedActivity
												.getString(R.string.app_name),
										link, mAttachedActivity, true);
							}
						}, bible);
				mEmptyView.setVisibility(View.GONE);
			} else {
				mMyDayContent.setMoreDetailsOnClickListener(null, null);
			}
			mMyDayContent.setEnableSelection(true);
			highlightTextInWebView();
		}
		// The Passage itself is the share item, so a later translation change is reflected in what
		// gets shared.
		mSharableItem = bible;
	}

	public void initializeVerseFragmentViewsData() {
		((MyDayViewPagerActivity) mAttachedActivity).disableSearch();
		Passage verse = mSelectedDay.getVerse();
		// Unlike the Bible branch, an empty scripture list also counts as missing.
		if (verse == null || verse.getReference() == null
				|| verse.getScriptures() == null
				|| verse.getScriptures().size() <= 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mMyDayContent.setVisibility(View.GONE);
			mEmptyView.setText(R.string.no_verse_found);
			((MyDayViewPagerActivity) mAttachedActivity).disableShare();
			return;
		}
		mTitleTV.setText(verse.getReference());
		// An empty scripture list is treated as missing by the guard above, so get(0) is safe.
		mMyDayContent.setContent(MyServices2Utils
				.getNonHTMLStringWithBreakLines(verse
						.getScriptures().get(0).getContent()));
		mMyDayContent.setEnableSelection(true);
		highlightTextInWebView();
		mSharableItem = verse;
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Works with any host, since it only uses fields and methods reached through mAttachedActivity
	 * without a cast.
	 */
	public void initializeDailyVerseFragmentViewsData() {

		// Note and favourite footer flags are cleared and the footer redrawn before the data
		// check, so they stay off even when no verse is found.
		mAttachedActivity.mIsShownNote = false;
		mAttachedActivity.mIsShownFav = false;
		mAttachedActivity.invalidateFooter();
		if (mVerseOfTheDay == null || mVerseOfTheDay.getPassage() == null
				|| mVerseOfTheDay.getPassage().getScriptures() == null
				|| mVerseOfTheDay.getPassage().getScriptures().size() <= 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mMyDayContent.setVisibility(View.GONE);
			mEmptyView.setText(R.string.no_todays_message_found);
			// Selection stays disabled in both outcomes of this branch.
			mMyDayContent.setEnableSelection(false);
			return;
		}

		mTitleTV.setText(mVerseOfTheDay.getPassage().getReference());
		mMyDayContent.setContent(MyServices2Utils
				.getNonHTMLStringWithBreakLines(mVerseOfTheDay
						.getPassage().getScriptures().get(0).getContent()));
		mMyDayContent.setEnableSelection(false);
		highlightTextInWebView();
		// Gives the passage a title made of the app name and the today's-message string joined by
		// one space, e.g. "App Today's Message" for those two strings.
		mVerseOfTheDay.getPassage().setDayTitle(
				String.format("%s %s",
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.todays_message)));

		// The Verse, not its Passage, is what the host shares.
		mSharableItem = mVerseOfTheDay;
		mEmptyView.setVisibility(View.GONE);
		mMyDayContent.setVisibility(View.VISIBLE);

	}

	public void initializePrayerAndSayingFragmentViewsData() {
		((MyDayViewPagerActivity) mAttachedActivity).disableSearch();
		PrayerAndSaying prayerAndSaying = mSelectedDay.getPrayerAndSaying();

		if (prayerAndSaying == null || prayerAndSaying.getContent() == null) {
			mEmptyView.setVisibility(View.VISIBLE);
			mMyDayContent.setVisibility(View.GONE);
			mEmptyView.setText(R.string.no_prayer_found);
			((MyDayViewPagerActivity) mAttachedActivity).disableShare();
			return;
		}
		// Prayer and saying content has no heading, so the title view is hidden instead of filled.
		mTitleTV.setVisibility(View.GONE);
		mMyDayContent.setContent(MyServices2Utils
				.getNonHTMLStringWithBreakLines(prayerAndSaying.getContent()));
		mMyDayContent.setEnableSelection(true);
		highlightTextInWebView();
		mSharableItem = prayerAndSaying;
		mEmptyView.setVisibility(View.GONE);
		mMyDayContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void initializeFragmentViewsTheme() {
		MyServices2Controller
				.getInstance()
				.getThemeManager()
				.setTextViewStyle(mEmptyView);
	}

	@Override
	public void initializeFragmentViewsAction() {

	}

	/**
	 * translation is a position in the scripture list: 1 shows the second scripture and its
	 * translation label. It needs a selected day whose Bible passage is non-null, and an index
	 * past the end throws. The bookmark highlight and the more-details listener are not reapplied
	 * here.
	 */
	public void changeTranslation(int translation) {
		Passage bible = mSelectedDay.getBible();
		bible.setCurrentTranslation(translation);
		mTitleTV.setText(bible.getReference());
		mMyDayContent.setContent(MyServices2Utils
				.getNonHTMLStringWithBreakLines(bible
						.getScriptures().get(translation).getContent()));
		mMyDayContent.setTranslation(bible.getScriptures().get(
				translation).getTranslation());
		mSharableItem = bible;
	}

	public void info() {
	}

	public MyDay getSelectedDay() {
		return mSelectedDay;
	}

	public void setSelectedDay(MyDay mSelectedDay) {
		this.mSelectedDay = mSelectedDay;
	}

	public Verse getVerseOfTheDay() {
		return mVerseOfTheDay;
	}

	public void setVerseOfTheDay(Verse mVerseOfTheDay) {
		this.mVerseOfTheDay = mVerseOfTheDay;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public SharableItem getSharableItem() {
		return mSharableItem;
	}

	public void setSharableItem(SharableItem mSharableItem) {
		this.mSharableItem = mSharableItem;
	}

	public String getSelectedText() {
		return mMyDayContent.getSelectedText();
	}

	/**
	 * Selection is dropped by removing focus from the content view.
	 */
	public void clearTextSelection() {
		mMyDayContent.clearFocus();
	}

	/**
	 * Called after each setContent so the highlight matches the newly loaded text.
	 */
	private void highlightTextInWebView() {
		if (mMyDayContent != null && mBookMarkContent != null
				&& mBookMarkContent.length() > 0)
			mMyDayContent.setHighlightedText(mBookMarkContent);
	}

}

/*
 * Shows one selected day: its background picture, title, rating, favourite and note icons, a
 * first-media video thumbnail, and buttons for stepping to the previous or next day and opening
 * each of its sections. The host MyDayDetailsActivity sets the day and the prev/next flags through
 * the setters, and the fragment reads them in initializeFragmentViewsData, which runs on every
 * onResume. Clicks are handed back to that activity (rating dialog, previous/next day), or open
 * another screen through an Intent built by openSelectedDayItem. The setup order is onCreate
 * (theme manager), then onCreateView (find views, apply theme, attach listeners), then onResume
 * (fill data).
 */
package veltetec.eoutreach.myday.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.ArabicSupportClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.Media;
import veltetec.eoutreach.myday.model.MyDay;

/**
 * 
 * The {@code  MyDayDetailsFragment} Class used to view created {@code MyDay}
 * Application home screen Project
 * 
 * 
 */
public class MyDayDetailsFragment extends MyServices2BaseFragment {

	// place all the custom fields of the fragment here

	public ImageView mShareImage;

	public ImageView mFavImage;

	public ImageView mNoteImage;

	/**
	 * Day on display; null makes initializeFragmentViewsData hide the content and show the "no
	 * days found" message.
	 */
	private MyDay mSelectedDay;

	/**
	 * Taken in onCreate so it is ready when onCreateView calls initializeFragmentViewsTheme.
	 */
	private ThemeManager mThemeManager;

	private View mFragmentView = null;

	private LinearLayout mMyDayPicLayout, mMyDayTitleRatingLayout,
			mMyDayListLayout, mMyDayVideoListLayout;

	private ImageView mMyDayImage;

	private TextView mDayTitle, mEmptyTV;

	private ImageView mPrev;

	private ImageView mNext;

	private RatingBar mMyDayRatingBar;

	private RelativeLayout mRatingLayout;

	private RelativeLayout mBible, mVerse, mQuote, mMeditation, mMedia;

	private ImageView mVideoThumbnail;

	private ImageView mPlayVideo;

	/**
	 * Prev/next availability set by the host; it only reaches the arrows on the next
	 * initializeFragmentViewsData call.
	 */
	private boolean mPrevEnable, mNextEnable;

	/**
	 * Set in onCreateView, so openSelectedDayItem only works once the view exists.
	 */
	private Context mContext;
	
	/**
	 * Rating last read from the selected day, or set by the host through setRate.
	 */
	private int mRate;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment
	 * #onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment
	 * #onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// place all the inflate code here
		mFragmentView = inflater.inflate(R.layout.ybapp_custom_home_layout,
				container, false);
		// The views must be found before the theme and listener steps run, because both use the
		// fields this call fills.
		initializeFragmentViews();
		initializeFragmentViewsTheme();
		initializeFragmentViewsAction();

		return mFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded on every resume, so changes made on screens opened from here (note,
		// favourite, rating) show up on return.
		initializeFragmentViewsData();
	}

	/**
	 * Sub-views are found inside their own parent layouts, so each id only needs to be unique
	 * within that layout.
	 */
	public void initializeFragmentViews() {

		mEmptyTV = (TextView) mFragmentView.findViewById(R.id.emptyTV);

		// get reference from your views here...

		mMyDayPicLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.myday_pic_layout);

		mMyDayTitleRatingLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.myday_title_rating_layout);

		mMyDayListLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.myday_list_layout);

		mMyDayVideoListLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.myday_video_list_layout);

		mMyDayImage = (ImageView) mMyDayPicLayout
				.findViewById(R.id.myday_imageview);

		mDayTitle = (TextView) mMyDayTitleRatingLayout
				.findViewById(R.id.day_title);

		mPrev = (ImageView) mMyDayTitleRatingLayout
				.findViewById(R.id.prev_day_icon);

		mNext = (ImageView) mMyDayTitleRatingLayout
				.findViewById(R.id.next_day_icon);

		mRatingLayout = (RelativeLayout) mMyDayTitleRatingLayout
				.findViewById(R.id.rating_layout);

		mMyDayRatingBar = (RatingBar) mMyDayTitleRatingLayout
				.findViewById(R.id.rating);

		mFavImage = (ImageView) mMyDayTitleRatingLayout
				.findViewById(R.id.fav_icon);

		mNoteImage = (ImageView) mMyDayTitleRatingLayout
				.findViewById(R.id.note_icon);

		mShareImage = (ImageView) mMyDayTitleRatingLayout
				.findViewById(R.id.share_icon);

		mBible = (RelativeLayout) mMyDayListLayout
				.findViewById(R.id.bible_layout);

		mVerse = (RelativeLayout) mMyDayListLayout
				.findViewById(R.id.verse_layout);

		mQuote = (RelativeLayout) mMyDayListLayout
				.findViewById(R.id.quotes_layout);

		mMeditation = (RelativeLayout) mFragmentView
				.findViewById(R.id.meditation_layout);

		mMedia = (RelativeLayout) mFragmentView.findViewById(R.id.media_layout);

		mVideoThumbnail = (ImageView) mFragmentView
				.findViewById(R.id.video_thumbnail);

		mPlayVideo = (ImageView) mFragmentView
				.findViewById(R.id.play_imageview);

		// A TextView must be selected for marquee ellipsizing to scroll, so a long day title can
		// move across the screen.
		mDayTitle.setSelected(true);

	}

	/**
	 * Does nothing until the fragment has an attached activity. With a day, it shows every section
	 * and fills it; without one, it hides them and shows the empty message. The prev/next arrows
	 * are updated in both cases.
	 */
	public void initializeFragmentViewsData() {

		if (mAttachedActivity != null) {
			if (mSelectedDay != null) {
				// The default image and FIT_XY are set first, so a day without a background never
				// keeps the previous day's picture.
				mMyDayImage.setImageResource(R.drawable.myday_default_image);
				mMyDayImage.setScaleType(ScaleType.FIT_XY);
				if (mSelectedDay.getBackground() != null) {
					MyServices2Utils.setLinkIconImage(mMyDayImage,
							mSelectedDay.getBackground(), 0, 0, mAttachedActivity);
					mMyDayImage.setScaleType(ScaleType.CENTER_CROP);
				}
				mEmptyTV.setVisibility(View.GONE);
				mDayTitle.setVisibility(View.VISIBLE);
				mMyDayRatingBar.setVisibility(View.VISIBLE);
				mFavImage.setVisibility(View.VISIBLE);
				mNoteImage.setVisibility(View.VISIBLE);
				mShareImage.setVisibility(View.VISIBLE);
				mMyDayPicLayout.setVisibility(View.VISIBLE);
				mMyDayTitleRatingLayout.setVisibility(View.VISIBLE);
				mMyDayListLayout.setVisibility(View.VISIBLE);
				mMyDayVideoListLayout.setVisibility(View.VISIBLE);

				// Days marked for server search turn the host's search off; the footer is then
				// invalidated so it picks up the new flag.
				if (mSelectedDay.isSearchOnServer()) {
					mAttachedActivity.mSearchEnabled = false;

				} else {
					mAttachedActivity.mSearchEnabled = true;
				}

				mAttachedActivity.invalidateFooter();

				// The title is only rewritten when it differs from the raw title, so an unchanged
				// title is not set again.
				if (mDayTitle.getText() != null
						&& !mDayTitle.getText().equals(mSelectedDay.getTitle())) {
					mDayTitle.setText(ArabicSupportClass.Convert(mSelectedDay.getTitle()));
				}
				mRate = mSelectedDay.getRate();
				mMyDayRatingBar.setRating(mRate);
				// The locally stored rate is shown at once; when the day says it needs updating,
				// the manager is also asked for the overall rating, with the host activity passed
				// along.
				if (mSelectedDay.shouldUpdateDayRate()) {
					((MyDayDetailsActivity) mAttachedActivity).mMyDaysManager
							.getOverAllRating(mSelectedDay.getId(),mAttachedActivity);
				}
				if (mSelectedDay.isFavorite()) {
					mFavImage
							.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.fav_icon));
				} else {
					mFavImage
							.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.unfav_icon));
				}

				// A non-empty note shows the edit icon; null or "" shows the add icon.
				if (mSelectedDay.getNote()!=null && mSelectedDay.getNote().length() != 0) {
					mNoteImage
							.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.edit_note_icon));
				} else {
					mNoteImage
							.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.add_note_icon));
				}

				// Setting video view

				mVideoThumbnail.setImageResource(R.drawable.video_not_found);
				mVideoThumbnail.setScaleType(ScaleType.FIT_XY);
				if (mSelectedDay.getMedias() != null
						&& mSelectedDay.getMedias().size() > 0) {

					// Only the first media item is used for this preview.
					final Media homeScreenMedia = mSelectedDay.getMedias().get(
							0);
					mPlayVideo.setVisibility(View.VISIBLE);

					if (homeScreenMedia.getThumbnail() != null) {
						MyServices2Utils.setLinkIconImage(mVideoThumbnail,
								homeScreenMedia.getThumbnail(), 0, 0, mAttachedActivity);

						// One listener serves both the play icon and the thumbnail. It is attached
						// only when a thumbnail exists.
						OnClickListener playClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mAttachedActivity,
										OpenMediaActivity.class);
								intent.putExtra("MEDIA_OBJECT", homeScreenMedia);
								startActivity(intent);
							}
						};

						mPlayVideo.setOnClickListener(playClickListener);
						mVideoThumbnail.setOnClickListener(playClickListener);
						mVideoThumbnail.setScaleType(ScaleType.CENTER_CROP);

					}

				} else {
					mPlayVideo.setVisibility(View.GONE);
				}

			} else {
				mDayTitle.setVisibility(View.INVISIBLE);
				mMyDayRatingBar.setVisibility(View.GONE);
				mFavImage.setVisibility(View.GONE);
				mNoteImage.setVisibility(View.GONE);
				mShareImage.setVisibility(View.GONE);
				mMyDayPicLayout.setVisibility(View.GONE);
				mMyDayTitleRatingLayout.setVisibility(View.GONE);
				mMyDayListLayout.setVisibility(View.GONE);
				mMyDayVideoListLayout.setVisibility(View.GONE);
				
				mAttachedActivity.mSearchEnabled = false;
				mAttachedActivity.invalidateFooter();
				mEmptyTV.setText(getResources().getString(R.string.no_days_found));
				mEmptyTV.setVisibility(View.VISIBLE);
			}

			// Runs for both the empty and non-empty case, so the arrows always reflect the latest
			// flags.
			mPrev.setEnabled(mPrevEnable);
			mNext.setEnabled(mNextEnable);

			if (!mPrevEnable) {
				// ImageView.setAlpha(int) takes 0–255, so 100 draws a disabled arrow at about 39%
				// opacity and 255 draws it fully opaque.
				mPrev.setAlpha(100);
			} else {
				mPrev.setAlpha(255);
			}

			if (!mNextEnable) {
				mNext.setAlpha(100);
			} else {
				mNext.setAlpha(255);
			}

		}

	}

	public void initializeFragmentViewsTheme() {
		// set theme of all views here
		mThemeManager.setScreenTitleStyle(mDayTitle);
	}

	/**
	 * Every action except opening a section delegates to the host, so this fragment must be
	 * attached to a MyDayDetailsActivity or the casts fail.
	 */
	public void initializeFragmentViewsAction() {
		// set listener and perform action of all views here
		mRatingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show the rating dialog
				((MyDayDetailsActivity) mAttachedActivity)
						.showDialog(MyDayDetailsActivity.RATING_DIALOG);

			}
		});

		mPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyDayDetailsActivity) mAttachedActivity).getPrevDay();

			}
		});

		mNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyDayDetailsActivity) mAttachedActivity).getNextDay();

			}
		});

		mBible.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openSelectedDayItem(MyDaysManager.BIBLE);

			}

		});

		mVerse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openSelectedDayItem(MyDaysManager.VERSE);

			}

		});

		mQuote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openSelectedDayItem(MyDaysManager.PRAYER_SAYING);

			}

		});

		mMeditation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openSelectedDayItem(MyDaysManager.MEDITATION);

			}

		});

		mMedia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openSelectedDayItem(MyDaysManager.MEDIA);

			}
		});

	}

	/**
	 * position is both the index into the R.array.myday_intent action strings and the "INDEX"
	 * extra. For example, MyDaysManager.VERSE picks that array entry as the Intent action, so each
	 * constant must be a valid index into the array.
	 */
	public void openSelectedDayItem(int position) {

		Intent linkIntent = new Intent(mContext.getResources()
				.getStringArray(R.array.myday_intent)[position]);

		// The target screen gets the host's current day order together with the day object itself.
		linkIntent.putExtra("SELECTED_DAY_ORDER",
				((MyDayDetailsActivity) mAttachedActivity).mSelectedDayOrder);
		linkIntent.putExtra("my_day_object", mSelectedDay);
		linkIntent.putExtra("INDEX", position);
		// setting myday object to send it to any activity
		mContext.startActivity(linkIntent);

	}

	public int getRate() {
		return mRate;
	}

	public void setRate(int mRate) {
		this.mRate = mRate;
	}

	public void setPrevEnable(boolean mPrevEnable) {
		this.mPrevEnable = mPrevEnable;
	}

	public void setNextEnable(boolean mNextEnable) {
		this.mNextEnable = mNextEnable;
	}

	public MyDay getSelectedDay() {
		return mSelectedDay;
	}

	public void setSelectedDay(MyDay mSelectedDay) {
		this.mSelectedDay = mSelectedDay;
	}

}

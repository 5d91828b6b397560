/*
 * Shows one "my day" entry in a detail fragment and lets the user step to the previous or next
 * day, rate it, edit or clear its note, mark it favorite, share it and start a search. Day data
 * comes from the inherited mMyDaysManager, and the screen is redrawn through
 * updateFragmentWithData, which also decides which navigation arrows are enabled. The note,
 * deletion, rating and encouragement popups are Activity-managed dialogs: onCreateDialog builds
 * each one and stores its views in fields, and onPrepareDialog refills them each time they are
 * shown. Note and favorite changes are written to the local file first and then passed to the
 * synchronization manager, while ratings go to the server and come back through the request
 * callbacks.
 */
package veltetec.eoutreach.myday.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.search.view.SearchResultActivity;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.ArrayList;
import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * The managed-dialog calls used below (showDialog, removeDialog, onCreateDialog, onPrepareDialog)
 * are deprecated Activity APIs, which this annotation silences.
 */
@SuppressWarnings("deprecation")
public class MyDayDetailsActivity extends MyDayActivity {

	/**
	 * These ids pick the branch in onCreateDialog and onPrepareDialog. An id the superclass also
	 * handles would be caught here before reaching it.
	 */
	public static final int CONFIRM_DELETION = 13;
	private static final int NOTE_DIALOG = 10;
	public static final int RATING_DIALOG = 11;
	private static final int ENCOURAGMENT_DIALOG = 14;
	/**
	 * Bundle key that carries the encouragement text from loadScreenData to onCreateDialog(int,
	 * Bundle).
	 */
	private static final String ENCOURAGMENT_MESSAGE = "message";
	
	/**
	 * Views of the note dialog. They are assigned when NOTE_DIALOG is created and reused by
	 * onPrepareDialog, so they stay null until that dialog is first shown.
	 */
	private ImageView mNoteDialogIcon;
	private Button mCancel;
	/**
	 * Views of the deletion confirmation, assigned each time CONFIRM_DELETION is built.
	 */
	private Button mCancelDeletion;
	private Button mOkDeletion;
	private ImageView mDelete;
	private Button mOk;
	private EditText mNoteEditText;
	private ThemeManager mThemeManager;
	private TextView mTitleText;
	private TextView mDeleteTitle;
	/**
	 * The rating dialog and its spinner are set when RATING_DIALOG is built. The RATE_MYDAY
	 * callbacks read them to lock and unlock the dialog.
	 */
	private ProgressBar loading;
	private Dialog dialogRating;
	private RatingBar mUserRatingBar;
	private Button mSubmitButton;
	private Button mCancelButton;
	private TextView mRatingTitle;
	/**
	 * The last rating read from the bar on submit. It is cast to int before sending, so 3.5 stars
	 * goes out as 3.
	 */
	private float userRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// These flags and managers are set before super.onCreate, so they already hold their
		// values while the base class sets up the screen.
		mIsShownRefresh = false;
		setIsShownShare(false);
		mShareEnabled=true;
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mLinkManager = MyServices2Controller.getInstance().getLinksManager();
		super.onCreate(savedInstanceState);
		// The custom footer is hidden here, and setFooterVisibility is overridden to do nothing,
		// so calls to it do not bring the footer back.
		mFooterCustomView.setVisibility(View.GONE);
		
		// A selected order of 0 or less keeps whatever header the base class set. For example,
		// order 4 gives the my-day text followed by " (4)".
		if(mSelectedDayOrder > 0)
			setHeaderNames(String.format("%s (%s)", getResources().getString(R.string.myday), mSelectedDayOrder), "");
	}

	@Override
	protected void setFooterVisibility(boolean showFooter) {
		// do nothing here
	}
	
	/**
	 * Updates the fragment object with the selected day object and refreshes the data shown 
	 * @param forceCreateNewFragment Flag to force the creation of new fragment object, to be used once we switch between different myday objects (next/previous)
	 */
	@Override
	protected  void updateFragmentWithData(boolean forceCreateNewFragment) {
		// Sharing is re-enabled on every refresh. The method then sets the arrows, rate and day on
		// the fragment and fills its views only if it is already attached. A newly created
		// fragment is added to the container only at the end, after its data has been set.
		mShareEnabled=true;
		
		// Creation is also forced when no fragment exists yet, as on the first load.
		forceCreateNewFragment = forceCreateNewFragment | (mFragmentView == null);
		if (forceCreateNewFragment)
			mFragmentView = new MyDayDetailsFragment();
		
		if(mSelectedDayOrder > 0)
			setHeaderNames(String.format("%s (%s)", getResources().getString(R.string.myday), mSelectedDayOrder), "");
		
		// Arrow rules, with a current day order of 5: selected 5 enables only previous, selected 1
		// enables only next, and selected 3 enables both. When the current and selected orders are
		// both 1, neither arrow is enabled.
		if(mSelectedDayOrder == mMyDaysManager.getCurrentDayOrder() && mSelectedDayOrder == 1) {
			((MyDayDetailsFragment)mFragmentView).setNextEnable(false);
			((MyDayDetailsFragment)mFragmentView).setPrevEnable(false);
		}
		else if(mSelectedDayOrder == mMyDaysManager.getCurrentDayOrder() && mSelectedDayOrder != 1) {
			((MyDayDetailsFragment)mFragmentView).setNextEnable(false);
			((MyDayDetailsFragment)mFragmentView).setPrevEnable(true);
		}
		else if(mSelectedDayOrder != mMyDaysManager.getCurrentDayOrder() && mSelectedDayOrder ==1) {
			((MyDayDetailsFragment)mFragmentView).setNextEnable(true);
			((MyDayDetailsFragment)mFragmentView).setPrevEnable(false);
		}
		else {
			((MyDayDetailsFragment)mFragmentView).setPrevEnable(true);
			((MyDayDetailsFragment)mFragmentView).setNextEnable(true);
		}
		// Without a loaded day, the fragment's rate is left unchanged and the fragment receives
		// null as its day.
		if (mSelectedDay != null) {
			((MyDayDetailsFragment)mFragmentView).setRate(mSelectedDay.getRate());
			// When the day object is loaded, the header shows the day's own order, overriding the
			// header set above from the selected order.
			setHeaderNames(String.format("%s (%s)", getResources().getString(R.string.myday), mSelectedDay.getOrder()), "");
			((MyDayDetailsFragment)mFragmentView).setSelectedDay(mSelectedDay);
		} else
			((MyDayDetailsFragment)mFragmentView).setSelectedDay(null);
	
		// Set content to the fragment
		if (mFragmentView != null && mFragmentView.isAdded())
			((MyDayDetailsFragment)mFragmentView).initializeFragmentViewsData();

		// Add the fragment view to the container view 
		if (forceCreateNewFragment)
			addFragmentToView();
	
	}	
	@Override
	protected void loadScreenData() {
		// The base load runs first. Afterwards, and only when the selected day is the current day,
		// a pending encouragement message is shown.
		super.loadScreenData();
		// check for pushed encouragements
		if(mSelectedDayOrder == mMyDaysManager.getCurrentDayOrder()){
			String encouragmentMessage = mMyDaysManager.getEncouragementMessage();
			if (encouragmentMessage != null) {
				// show encouragement alert
				Bundle args = new Bundle();
				args.putString(ENCOURAGMENT_MESSAGE, encouragmentMessage);
				// The Bundle overload of showDialog leads to onCreateDialog(int, Bundle), where
				// the message is read back.
				showDialog(ENCOURAGMENT_DIALOG, args);
			}
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onPrepareDialog runs on every showing of a managed dialog. The reused note and rating
		// views are therefore refilled here from the day selected now, not the one that was
		// selected when the dialog was built.
		switch (id) {
		case NOTE_DIALOG:
			mTitleText.setText(getResources().getString(R.string.add_note_title) + " " + mSelectedDay.getTitle());
			// A non-empty note gets the edit icon and a visible delete button. A null or empty
			// note gets the add icon, a cleared text box and no delete button. A themed action-bar
			// icon is preferred, with a bundled drawable as the fallback when the theme returns
			// none.
			if(mSelectedDay.getNote() != null && mSelectedDay.getNote().length() != 0){
				BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("edit_button_small"));
				if(mNoteBitmap != null){
					mNoteDialogIcon.setImageDrawable(mNoteBitmap);
				}else{
					mNoteDialogIcon.setImageDrawable(getResizedImageFromResources(R.drawable.notes_edit_32));
				}
				mNoteEditText.setText(mSelectedDay.getNote());
				mDelete.setVisibility(View.VISIBLE);
			}else{
				BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("note_button_small"));
				if(mNoteBitmap != null){
					mNoteDialogIcon.setImageDrawable(mNoteBitmap);
				}else{
					mNoteDialogIcon.setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));
				}
				mNoteEditText.setText("");
				mDelete.setVisibility(View.GONE);
			}
			break;

			case RATING_DIALOG:
				// Shows the stored user rate of the currently selected day.
				mUserRatingBar.setRating(mSelectedDay.getmUserRate());
				break;
		default: 
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case ENCOURAGMENT_DIALOG:
			// The encouragement popup is an alert titled with the app name, carrying the message
			// and an OK label.
			dialog = MyServices2Utils.getAlertDialog(this,
					getString(R.string.app_name), args.getString(ENCOURAGMENT_MESSAGE),
					getString(android.R.string.ok), null, null, null);
			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CONFIRM_DELETION:
			{
				// The confirmation is not cancelable, so it closes only through its two buttons.
				final Dialog dialogConfirm = new Dialog(this);
				dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogConfirm.setContentView(R.layout.confirm_dialog);
				dialogConfirm.setCancelable(false);
				dialogConfirm.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				
				
				mCancelDeletion = (Button)dialogConfirm.findViewById(R.id.cancel_deletion_btn);
				mOkDeletion = (Button)dialogConfirm.findViewById(R.id.ok_deletion_btn);
				mDeleteTitle = (TextView)dialogConfirm.findViewById(R.id.confirm_dialog_title);
				
				
				mCancelDeletion.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialogConfirm.dismiss();
						
					}
				});
				mOkDeletion.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialogConfirm.dismiss();
						// Clearing stores an empty string rather than null and stamps the note's
						// modification date, then switches the fragment's note icon back to add.
						// The file is saved before the empty note is handed to the synchronization
						// manager.
						mSelectedDay.setNote("");
						mSelectedDay.getMyDayNote().setLastModificationDate(new Date());
						BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("note_button_small"));
						if(mNoteBitmap != null){
							((MyDayDetailsFragment)mFragmentView).mNoteImage.setImageDrawable(mNoteBitmap);
						}else{
							((MyDayDetailsFragment)mFragmentView).mNoteImage.setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));
						}
						
						mMyDaysManager.savePersistentDataToFile();
						mSynchronizationManager.addNote(mSelectedDay.getId(), mSelectedDay.getNote());

						
					}
				});
				// Background, button and header styling come from the theme's default alert style,
				// the same steps used for the note and rating dialogs.
				StyleTheme dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
				Drawable drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
				dialogConfirm.getWindow().setBackgroundDrawable(drawable);
				
				//setting theme for buttons
				mThemeManager.setAlertViewButtonStyle(mCancelDeletion);
				mThemeManager.setAlertViewButtonStyle(mOkDeletion);
				
				//theming titles
				mThemeManager.setAlertViewHeaderTheme(mDeleteTitle, mDeleteTitle);
				dialog = dialogConfirm;
			}
			break;
			
		case NOTE_DIALOG:
		{
			final Dialog dialogNote = new Dialog(this);
			dialogNote.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogNote.setContentView(R.layout.note_dialog);
			dialogNote.setCancelable(false);
			dialogNote.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The soft keyboard is requested as soon as the dialog window is shown, since the
			// dialog centres on the note text box.
			dialogNote.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mCancel = (Button)dialogNote.findViewById(R.id.cancel_btn);
			mDelete = (ImageView)dialogNote.findViewById(R.id.delete_btn);
			mOk = (Button)dialogNote.findViewById(R.id.ok_btn);
			mNoteEditText = (EditText)dialogNote.findViewById(R.id.note_edit_text);
			mNoteDialogIcon = (ImageView)dialogNote.findViewById(R.id.my_notes_icon);
			mTitleText = (TextView)dialogNote.findViewById(R.id.note_dialog_title);
			
			mTitleText.setText(getResources().getString(R.string.add_note_title) + " " + mSelectedDay.getTitle());
			if(mSelectedDay.getNote() != null && mSelectedDay.getNote().length() != 0){
				mNoteEditText.setText(mSelectedDay.getNote());
				mDelete.setVisibility(View.VISIBLE);
			}else{
				mDelete.setVisibility(View.GONE);
			}
			mCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				dialogNote.dismiss();			
				}
			});
			// Delete closes the note dialog and opens CONFIRM_DELETION. The note is cleared only
			// if that deletion is confirmed.
			mDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialogNote.dismiss();
					showDialog(CONFIRM_DELETION);
				}
			});
			mOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The text is trimmed, so "  hi " is stored as "hi". Input made only of spaces
					// is saved as an empty note, and the icon reverts to add.
					String note = mNoteEditText.getText().toString().trim();
					mSelectedDay.setNote(note);
					mSelectedDay.getMyDayNote().setLastModificationDate(new Date());
					dialogNote.dismiss();
					if(mSelectedDay.getNote() != null && mSelectedDay.getNote().length() != 0){
						BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("edit_button_small"));
						if(mNoteBitmap != null){
							((MyDayDetailsFragment)mFragmentView).mNoteImage.setImageDrawable(mNoteBitmap);
						}else{
							((MyDayDetailsFragment)mFragmentView).mNoteImage.setImageDrawable(getResizedImageFromResources(R.drawable.notes_edit_32));
						}
					}else{
						BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("note_button_small"));
						if(mNoteBitmap != null){
							((MyDayDetailsFragment)mFragmentView).mNoteImage.setImageDrawable(mNoteBitmap);
						}else{
							((MyDayDetailsFragment)mFragmentView).mNoteImage.setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));
						}
					}
					// The note is saved locally first. Then the note, possibly empty, is passed to
					// the synchronization manager with the day id.
					mMyDaysManager.savePersistentDataToFile();
					mSynchronizationManager.addNote(mSelectedDay.getId(), mSelectedDay.getNote());

				}
			});
			StyleTheme dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
			Drawable drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
			dialogNote.getWindow().setBackgroundDrawable(drawable);
			
			
			//setting theme for buttons
			mThemeManager.setAlertViewButtonStyle(mCancel);
			mThemeManager.setAlertViewButtonStyle(mOk);
			
			//setting theme text for buttons;
			mCancel.setText(getResources().getString(R.string.cancel));
			mOk.setText(getResources().getString(R.string.ok));
			//theming titles
			mThemeManager.setAlertViewHeaderTheme(mTitleText, mTitleText);
			dialog = dialogNote;
			break;}
		case RATING_DIALOG:
			{
				// The rating dialog is kept in a field because requestWillStart and
				// requestCompleted look up its views to lock and unlock them.
				dialogRating = new Dialog(this);
				dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogRating.setContentView(R.layout.activity_my_day_rating);
				dialogRating.setCancelable(false);
				mSubmitButton = (Button)dialogRating.findViewById(R.id.submit_btn);
				mCancelButton = (Button)dialogRating.findViewById(R.id.cancel_btn);
				mUserRatingBar = (RatingBar)dialogRating.findViewById(R.id.myday_rating);
				mRatingTitle = (TextView)dialogRating.findViewById(R.id.dialog_title);
				// For example, a day titled Rest gives the enter-rating text followed by "Rest" in
				// quotes.
				String title = getResources().getString(R.string.enter_rating) + " \"" + mSelectedDay.getTitle() + "\"" ;
				mRatingTitle.setText(title);
				mUserRatingBar.setRating(mSelectedDay.getmUserRate());
				loading = (ProgressBar)dialogRating.findViewById(R.id.loading_progress);
				
				
				
				mCancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// removeDialog destroys the managed dialog instead of hiding it. The next
						// RATING_DIALOG is therefore built afresh with the title of the day
						// selected at that time.
						removeDialog(RATING_DIALOG);
						
					}
				});
			
				mSubmitButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(mTracker != null) {
							mTracker.trackEvent(getResources().getString(R.string.ga_myday),
									getResources().getString(R.string.ga_rate), mSelectedDay.getTitle());
						}
						
						userRating = mUserRatingBar.getRating();
						// The float rating is truncated, so 4.5 becomes 4. This activity is passed
						// as the callback, and RATE_MYDAY progress is handled in requestWillStart
						// and requestCompleted below.
						mMyDaysManager.sendUserRating(mSelectedDay.getId(), (int)userRating, MyDayDetailsActivity.this);
					}
				});
			
				StyleTheme dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
				Drawable drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
				dialogRating.getWindow().setBackgroundDrawable(drawable);
			
				//setting theme for buttons
				mThemeManager.setAlertViewButtonStyle(mSubmitButton);
				mThemeManager.setAlertViewButtonStyle(mCancelButton);
				
				//theming titles
				mThemeManager.setAlertViewHeaderTheme(mRatingTitle, mRatingTitle);
				dialog = dialogRating;
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	@Override
	public void requestWillStart(EMERequestMethodID methodId){
		// Only the day-list and overall-rate requests use the base class's start handling. A
		// RATE_MYDAY request instead disables the rating bar and both buttons and shows the
		// spinner, so the rating cannot be resubmitted or cancelled while it is sent.
		if (methodId == YBappMethodIds.GET_MY_DAYS || methodId == YBappMethodIds.GET_OVERALL_MYDAY_RATE)
			super.requestWillStart(methodId);
		
		if(methodId == YBappMethodIds.RATE_MYDAY) {
			// dialogRating and loading are set only when RATING_DIALOG is created, and a rating
			// can only be submitted from that dialog.
			dialogRating.findViewById(R.id.myday_rating).setEnabled(false);
			dialogRating.findViewById(R.id.submit_btn).setEnabled(false);
			dialogRating.findViewById(R.id.cancel_btn).setEnabled(false);
			loading.setVisibility(View.VISIBLE);
		}
					
	}
	@Override
	public void requestCompleted(EMERequestMethodID methodId,Object response, EMEServerErrorInfo errorInfo) {		
		
		// An overall-rate result stamps the day's rating update time and redraws the fragment.
		// With no selected day, only the loading tip is dismissed.
		if(methodId == YBappMethodIds.GET_OVERALL_MYDAY_RATE) {
			dismissLoadingTip();
			if(mSelectedDay != null){
				mSelectedDay.setmRatingLastUpdatedDate(new Date());
				((MyDayDetailsFragment)mFragmentView).initializeFragmentViewsData();
			}
		}
		
		// Only day-list results go to the base handler. Ids not checked in this method are
		// ignored.
		if (methodId == YBappMethodIds.GET_MY_DAYS)
			super.requestCompleted(methodId, response, errorInfo);
		
		if(methodId == YBappMethodIds.RATE_MYDAY) {
			// The controls are re-enabled before the dialog is removed. The outcome is then
			// reported and the fragment redrawn, on success or failure alike.
			dialogRating.findViewById(R.id.myday_rating).setEnabled(true);
			dialogRating.findViewById(R.id.submit_btn).setEnabled(true);
			dialogRating.findViewById(R.id.cancel_btn).setEnabled(true);
			loading.setVisibility(View.GONE);
			removeDialog(RATING_DIALOG);
			handleGetOverAllRatingResponse(response,errorInfo);
			((MyDayDetailsFragment)mFragmentView).initializeFragmentViewsData();
		}
	}
	
   /**
    * Reports the outcome of sending a user rating. An error is kept in mErrorInfo and shown in the
    * message tip, which opens the error details dialog when tapped. Success shows a toast and
    * stamps the rating update time.
    */
   private void handleGetOverAllRatingResponse (Object response, EMEServerErrorInfo errorInfo) {
		
		if (errorInfo != null) {
			// send user rate error
			mErrorInfo = errorInfo;
			// Without a message tip view, the error is only stored.
			if (mMessageTipView != null) {
				mMessageTipView.setStatus(getString(R.string.failed_to_send_rating), "");
				mMessageTipView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// error details dialog
						showDialog(LOADING_ERROR_DIALG);
					}
				});
			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.rating_success_msg), Toast.LENGTH_LONG).show();
			mSelectedDay.setmRatingLastUpdatedDate(new Date());
			((MyDayDetailsFragment)mFragmentView).initializeFragmentViewsData();
		}
	}
   
	@Override
	public void note(View view){
		// Notes can also be edited on a separate screen, which receives the selected day order
		// under "day_order" rather than the day object.
		Intent noteIntent = new Intent(this, AddNoteActivity.class);
		noteIntent.putExtra("day_order", mSelectedDayOrder);
		startActivity(noteIntent);
	}
	
	@Override
	public void favorite(View view) {
		// Toggles the favorite flag and logs the matching event when a tracker exists. Only
		// favoriting stamps the favorite modification date; unfavoriting leaves it unchanged.
		if(mSelectedDay.isFavorite()){
			if(mTracker != null) {
				mTracker.trackEvent(getResources().getString(R.string.ga_myday),
						getResources().getString(R.string.ga_unfavorite), mSelectedDay.getTitle());
			}
			mSelectedDay.setIsFavorite(false);
			((MyDayDetailsFragment)mFragmentView).mFavImage.setImageDrawable(getResizedImageFromResources(R.drawable.unfav_icon));
		}else{
			if(mTracker != null) {
				mTracker.trackEvent(getResources().getString(R.string.ga_myday),
						getResources().getString(R.string.ga_favorite), mSelectedDay.getTitle());
			}
			mSelectedDay.setIsFavorite(true);
            mSelectedDay.setFavLastModificationDate(new Date());
			((MyDayDetailsFragment)mFragmentView).mFavImage.setImageDrawable(getResizedImageFromResources(R.drawable.fav_icon));
		}
		// As with notes, the change is saved to file before the new flag goes to the
		// synchronization manager.
		mMyDaysManager.savePersistentDataToFile();	
		mSynchronizationManager.addFavoritStatus(mSelectedDay.getId(), mSelectedDay.isFavorite());
	}
	@Override
	public void share(View view) {
		// The base share runs first, then the sharing manager offers options for the selected day.
		super.share(view);
		MyServices2Controller.getInstance().getSharingManager().sharingOptions(mSelectedDay , this);
	}
	
	
	@Override
	public void search(View view) {
		// Collects up to six custom links in a fixed order, skipping any the link manager does not
		// return. For example, without a bookmarks link the list is my day, favorites, notes,
		// challenges, verse of the day.
		ArrayList<BaseEntity> list = new ArrayList<BaseEntity>();
		LinkEntity link = mLinkManager.getCustomLink(CustomLinkType.MY_DAY);
		if (link != null)
			list.add(link);
		link = mLinkManager.getCustomLink(CustomLinkType.BOOKMARKS);
		if(link != null )
			list.add(link);
		link = mLinkManager.getCustomLink(CustomLinkType.FAVORITES);
		if(link != null)
			list.add(link);
		link = mLinkManager.getCustomLink(CustomLinkType.NOTES);
		if(link != null)
			list.add(link);
		link = mLinkManager.getCustomLink(CustomLinkType.CHALLENGES);
		if(link != null)
			list.add(link);
		link = mLinkManager.getCustomLink(CustomLinkType.VERSE_OF_THE_DAY);
		if(link != null)
			list.add(link);
		
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("rootId", mRootId);
		intent.putExtra("links_list", list);
		intent.putExtra("search_on_server", true);
        // CLEAR_TOP with SINGLE_TOP reuses a search screen already in the task and closes the
        // screens above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	public void getPrevDay() {
		int prevDayOrder = mMyDaysManager.getPreviousDayOrder(mSelectedDayOrder);
		// The previous day is fetched from the server when the manager has no order for it or has
		// not loaded that day. It fetches backward from the selected order, in batches of a fifth
		// of DEFAULT_MYDAYS_COUNT (integer division). mShowPreviousDay tells the load handling
		// which way to move.
		if ((prevDayOrder == MyDaysManager.INVALID_MYDAY_ORDER) || (mMyDaysManager.getDayWithOrder(prevDayOrder) == null)){
			mShowPreviousDay = true;
			mMyDaysManager.getMyDays(mSelectedDayOrder, MyDaysManager.MyDayRetriveDirection.BACKWORD.getValue(),
					MyDaysManager.DEFAULT_MYDAYS_COUNT/5, null, this);
		}else{
			// A cached day only needs the selected order moved and the screen reloaded.
			mSelectedDayOrder = prevDayOrder;
			loadScreenData();
		}
}
	public void getNextDay() {
		// The selected order is advanced before checking the cache, so it may hold INVALID_MYDAY_ORDER
		// while the fetch runs.
		mSelectedDayOrder = mMyDaysManager.getNextDayOrder(mSelectedDayOrder);
		mShowPreviousDay = false;
		if(mMyDaysManager.getDayWithOrder(mSelectedDayOrder) == null){
			// A valid next order is fetched starting one below it, so next order 7 requests one
			// day forward from 6. An invalid or zero order is passed through unchanged.
			int orderToFetch = ((mSelectedDayOrder == MyDaysManager.INVALID_MYDAY_ORDER) || (mSelectedDayOrder == 0)) ? mSelectedDayOrder : (mSelectedDayOrder -1); 
			mMyDaysManager.getMyDays(orderToFetch, MyDaysManager.MyDayRetriveDirection.FORWARD.getValue(), 1, null, this);
		}else{
			loadScreenData();
		}
	}
	@Override
	protected void initializeFooterButtons() {
		super.initializeFooterButtons();
		// A view can have only one parent, so the search button is detached from the inherited
		// footer layout before being appended to the footer_buttons layout found on this screen.
		mFooterButtonsLayout.removeView(mSearchButton);
	    LinearLayout footerButtonsLayout = (LinearLayout)findViewById(R.id.footer_buttons);
	    footerButtonsLayout.addView(mSearchButton);
	}
	
	
}

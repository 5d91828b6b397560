/*
 * Shows bookmarks through a BookmarksListFragment, in normal or pick mode as given by the intent.
 * The options dialog offers delete or share for the fragment's selected bookmark. Delete first
 * opens a confirmation dialog; confirming marks the bookmark with the DELETE operation, hands it
 * to the fragment's manager and refreshes the list. Both dialogs are removed rather than
 * dismissed, so each showDialog builds them again. cancel closes the search box and restores the
 * footer buttons.
 */
package veltetec.eoutreach.myday.view;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.model.MyDayBookmark;

public class BookmarksListActivity extends MyServices2BaseActivity {

	/**
	 * Shows bookmark options
	 */
	public final static int BOOKMARK_OPTIONS = 17;

	/**
	 * Create dialog tag
	 */
	public static final int CONFIRM_DELETION = 16;

	/**
	 * Button to dismiss the dialog
	 */
	private Button mCancelDeletion;

	/**
	 * Button that runs the cuurent option while dialog is displayed
	 */
	private Button mOkDeletion;

	/**
	 * Text view that displays dialog title
	 */
	private TextView mDeleteTitle;
	
	/**
	 * Used to get mode of fragment pick mode
	 */
	public static final String IS_PICK_MODE = "pick-mode";
	
	/**
	 * Used to know if the activity is pick mode or not
	 */
	private boolean mIsPickMode;
	
	private ImageView mShareBookmarkImageView;

	private LinearLayout mShareBookmarkLayout;
	private LinearLayout deleteBookmarkLayout;

	private TextView mShareBookmarkTextView;

	private TextView deleteBookmarkTextView;
	/**
	 * Key of the picked bookmark
	 */
	public static final String PICKED_BOOKMARK = "picked-bookmark";
	
	protected void onCreate(Bundle savedInstanceState) {
		// Pick mode is off when the extra is absent; search is enabled only outside pick mode.
		mIsPickMode  = getIntent().getBooleanExtra(IS_PICK_MODE, false);
		mSearchEnabled = !mIsPickMode;
		setIsShownShare(false);
		mIsShownEdit = false;
		
		// The footer flags above are set before super.onCreate, the same order used in
		// AddNoteActivity.
		super.onCreate(savedInstanceState);
		initFragmentData();

	}

	/**
	 * Puts the corresponding fragment with the pick mode argument
	 */
	private void initFragmentData(){
		// A new fragment is made and given the pick mode in its arguments Bundle under the same
		// IS_PICK_MODE key.
		mFragmentView = new BookmarksListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_PICK_MODE,  mIsPickMode);
		mFragmentView.setArguments(bundle);
		addFragmentToView();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case CONFIRM_DELETION:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.delete_bookmark);
			dialog.setCancelable(false);
			dialog.getWindow().
			setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mCancelDeletion = (Button) dialog.findViewById(R.id.cancel_deletion_btn);
			mOkDeletion = (Button) dialog.findViewById(R.id.ok_deletion_btn);
			mDeleteTitle = (TextView) dialog.findViewById(R.id.confirm_dialog_title);
			mCancelDeletion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// removeDialog discards the dialog, so the next showDialog(CONFIRM_DELETION)
					// builds it again and looks up its views afresh.
					BookmarksListActivity.this.removeDialog(CONFIRM_DELETION);
				}
			});
			mOkDeletion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The event is tracked with the selected item's title before the item is
					// deleted.
					if(mTracker != null) {
						mTracker.trackEvent(getResources().getString(R.string.ga_myday), 
								getResources().getString(R.string.ga_delete_bookmark), 
								((BookmarksListFragment)mFragmentView).mSelectedItem.getTitle());
					}
					BookmarksListActivity.this.removeDialog(CONFIRM_DELETION);
					// The selected item is read from the fragment when OK is clicked; the DELETE
					// operation is set on it before it goes to the manager.
					MyDayBookmark myDayBookmark = ((BookmarksListFragment)mFragmentView).mSelectedItem;
					myDayBookmark.setOperation(BaseEntityImpl.OperationType.DELETE);
					((BookmarksListFragment)mFragmentView).mMyDaysManager.deletBookmark(myDayBookmark);
					((BookmarksListFragment)mFragmentView).updateFragmentData();
				}
			});
			StyleTheme dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
			Drawable drawable = mThemeManager.
					getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
			dialog.getWindow().setBackgroundDrawable(drawable);
			mThemeManager.setAlertViewButtonStyle(mCancelDeletion);
    		mThemeManager.setAlertViewButtonStyle(mOkDeletion);
			mThemeManager.setAlertViewHeaderTheme(mDeleteTitle, mDeleteTitle);
			break;
		case BOOKMARK_OPTIONS:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.bookmark_options_alert);
			// Cancelable, so the back key closes this dialog without any action.
			dialog.setCancelable(true);
			deleteBookmarkLayout = (LinearLayout) dialog.findViewById(R.id.delete_layout);
			mShareBookmarkLayout = (LinearLayout) dialog.findViewById(R.id.share_layout);
			deleteBookmarkTextView = (TextView) dialog.findViewById(R.id.delet_text_view);
			mShareBookmarkTextView = (TextView) dialog.findViewById(R.id.share_text_view);
			mShareBookmarkImageView = (ImageView) dialog.findViewById(R.id.share_icon);

			this.mThemeManager.setTextViewStyle(deleteBookmarkTextView);
			this.mThemeManager.setTextViewStyle(mShareBookmarkTextView);
			// The share icon comes from the theme; alpha 255 makes it fully opaque, and when it is
			// null the layout's own image stays.
			mShareIcon = mThemeManager
					.getActionBarIcon("share_button_small", true);
			if (mShareIcon != null) {
				mShareIcon.setAlpha(255);
				mShareBookmarkImageView.setImageDrawable(mShareIcon);
			}

			deleteBookmarkLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The options dialog is removed before the confirmation opens, so only one of
					// the two is on screen at a time.
					removeDialog(BOOKMARK_OPTIONS);
					showDialog(CONFIRM_DELETION);
				}
			});
			mShareBookmarkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(BOOKMARK_OPTIONS);
					MyDayBookmark currentItem = ((BookmarksListFragment)mFragmentView).mSelectedItem;
					// Sharing runs only when the fragment has a selected bookmark; otherwise the
					// click just closes the dialog.
					if (currentItem != null) {
						MyServices2Controller.getInstance().getSharingManager().sharingOptions(currentItem,
								BookmarksListActivity.this);
					}
				}
			});
			StyleTheme dialogTheme1 = mThemeManager.getDefaultAlertDialogTheme();
			Drawable drawable1 = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme1.getBackgroundCode());
			dialog.getWindow().setBackgroundDrawable(drawable1);

			// Both option labels get the alert header theme on top of the text style set above.
			this.mThemeManager.setAlertViewHeaderTheme(deleteBookmarkTextView, deleteBookmarkTextView);
			this.mThemeManager.setAlertViewHeaderTheme(mShareBookmarkTextView, mShareBookmarkTextView);
			break;
		default:
			// Any other id goes to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	public void cancel(View v) {
		// Hides the search box, shows refresh and search again, hides cancel and redraws the
		// footer before the fragment stops its search.
		mSearchBox.setVisibility(View.GONE);
		mIsShownRefresh = true;
		mIsShownSearch = true;
		mIsShownCancel = false;
		invalidateFooter();
		((BookmarksListFragment) mFragmentView).stopSearch();
    }
}

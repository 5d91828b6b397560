/*
 * Lets the user write, save or clear the note of one day, found by the order number passed in the
 * intent. onCreate looks up the day-data and synchronization managers from the controller,
 * resolves the day and sets up the save and cancel footer buttons. onResume then adds or reuses
 * the note fragment, which fills its text box from that day or from the passed note content.
 * Saving and a confirmed clear follow the same steps: set the note, stamp its modification date,
 * write the manager's data to file, send the note to the sync manager and close the screen.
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
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

public class AddNoteActivity extends MyServices2BaseActivity {

	public MyDay mMyDay;
	private MyDaysManager mMyDaysManager;
	public static final String DAY_ORDER = "day_order";
	public static final String NOTE_CONTENT = "note_content";
	private String mNoteContent;
	private ThemeManager mThemeManager;
	/**
	 * Create dialog identifier
	 */
	public static final int CONFIRM_DELETION = 1;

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
	private SynchronizationManager mSynchronizationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// These header flags are set before super.onCreate, as the bookmark list screen also does
		// with its flags.
		mIsShownRefresh = false;
		mIsShownSearch = false;
		super.onCreate(savedInstanceState);
		mMyDaysManager = (MyDaysManager) (MyServices2Controller.getInstance().getCustomManager("mydays_manager"));
		mSynchronizationManager  = (SynchronizationManager) (MyServices2Controller.getInstance().
				getCustomManager("synchronization_manager"));
		
		// A missing DAY_ORDER extra falls back to order 0; the fragment checks for a null day
		// before reading its note.
		mMyDay = mMyDaysManager.getDayWithOrder(getIntent().getIntExtra(DAY_ORDER, 0));
		// Null when the extra is absent; the fragment uses it only when the day has no non-empty
		// note.
		mNoteContent = getIntent().getStringExtra(NOTE_CONTENT);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mCancelEditIcon = getResizedImageFromResources(R.drawable.delete_256);
		mSaveIcon = getResizedImageFromResources(R.drawable.save_as);
		// Cancel-edit starts visible; the fragment hides it again when there is no note to clear.
		mIsShownCancelEdit = true;
		mIsShownSave = true;
		applyFooterTheme();

		((ImageView) mSaveButton.findViewById(R.id.save)).setImageResource(R.drawable.save);

	};

	    /**
	     * Adds the fragment only once; on later resumes, and after a re-creation, the existing one
	     * is reused as it is, so text typed in it is kept. The fragment fills itself once per view.
	     */
	    protected void updateFragmentWithData() {
		 if (mFragmentView == null) {
				// After a re-creation the fragment manager has already restored the old fragment
				// under this tag, so looking it up first keeps a second copy from being added.
				mFragmentView = (AddNoteFragment) getSupportFragmentManager().findFragmentByTag("main_fragement_tag");
		 }
		 if (mFragmentView == null) {
				mFragmentView = new AddNoteFragment();
				addFragmentToView();
			}
		 setHeaderNames(getResources().getString(R.string.add_note), "");
	    }
	 
	 @Override
	    protected void onResume() {
		 super.onResume();
		 updateFragmentWithData();
	    }
	   
	@Override
	protected void initializeHeaderAndFooterButtons() {
		super.initializeHeaderAndFooterButtons();

		// Null checks let this work whether or not the base class created these header views.
		if (mNotificationsView != null) {
			mNotificationsView.setVisibility(View.GONE);
		}
		if (mHomeView != null) {
			mHomeView.setVisibility(View.GONE);
		}

	}

	

	@Override
	protected boolean shouldAddSideMenu() {
		return false;
	}


	@Override
	public void save(View v) {
		if(mTracker != null) {
			mTracker.trackEvent(getResources().getString(R.string.ga_myday), 
					getResources().getString(R.string.ga_add_note), 
					mMyDay.getTitle());
		}
		// The text is trimmed, so input of only spaces is saved as an empty note.
		String note = ((AddNoteFragment)mFragmentView).getNoteContent().getText().toString().trim();
		mMyDay.setNote(note);
		mMyDay.getMyDayNote().setLastModificationDate(new Date());//update last modification time
		mMyDaysManager.savePersistentDataToFile();
		// The sync manager gets the note as stored on the day, that is the trimmed text.
		mSynchronizationManager.addNote(mMyDay.getId(), mMyDay.getNote());
		finish();
	}

	@Override
	public void cancelEdit(View v) {
		// The base handling runs first; the note itself is cleared only if the user confirms in
		// the dialog.
		super.cancelEdit(v);
		showDialog(CONFIRM_DELETION);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		// Activity-managed dialogs are built once per id and reused by later showDialog calls, so
		// these listeners keep acting on this same dialog instance.
		case CONFIRM_DELETION:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.confirm_dialog);
			// Not cancelable, so the dialog closes only through one of its two buttons.
			dialog.setCancelable(false);
			dialog.getWindow().
			setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mCancelDeletion = (Button) dialog.findViewById(R.id.cancel_deletion_btn);
			mOkDeletion = (Button) dialog.findViewById(R.id.ok_deletion_btn);
			mDeleteTitle = (TextView) dialog.findViewById(R.id.confirm_dialog_title);
			mCancelDeletion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only dismisses; the note and the text box stay as they are.
					dialog.dismiss();
				}
			});
			mOkDeletion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Clearing takes the same steps as save but with an empty note, then finishes
					// the activity.
					mMyDay.setNote("");
					mMyDay.getMyDayNote().setLastModificationDate(new Date());
					((AddNoteFragment)mFragmentView).getNoteContent().setText("");
					// Cancel-edit is hidden because there is nothing left to clear.
					mIsShownCancelEdit = false;
					invalidateFooter();
					mMyDaysManager.savePersistentDataToFile();
					mSynchronizationManager.addNote(mMyDay.getId(), mMyDay.getNote());
					AddNoteActivity.this.finish();
					
				}
			});
			// The dialog background and both buttons take the theme manager's default alert style.
			StyleTheme dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
			Drawable drawable = mThemeManager.
					getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
			dialog.getWindow().setBackgroundDrawable(drawable);
			mThemeManager.setAlertViewButtonStyle(mCancelDeletion);
    		mThemeManager.setAlertViewButtonStyle(mOkDeletion);
			mThemeManager.setAlertViewHeaderTheme(mDeleteTitle, mDeleteTitle);
			break;
		
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	/**
	 * Returns the note passed in the intent, not the text currently in the fragment.
	 */
	public String getNoteContent() {
		return mNoteContent;
	}

	public void setNoteContent(String mNoteContent) {
		this.mNoteContent = mNoteContent;
	}

}

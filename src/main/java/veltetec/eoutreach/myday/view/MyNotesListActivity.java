/*
 * Hosts the notes list fragment and the three managed dialogs that act on the fragment's selected
 * day item: edit note, confirm deletion and note options. Pick mode is read from the launching
 * intent. It turns search off here and is handed to the fragment through its arguments. Saving or
 * deleting a note writes the new text and a fresh modification date to the item, persists it
 * through MyDaysManager, refreshes the fragment and then passes the item id and note to
 * SynchronizationManager. Server request callbacks from the base activity refresh the list or show
 * a loading message.
 */
package veltetec.eoutreach.myday.view;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.share.manager.SharingManager;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

public class MyNotesListActivity extends MyServices2BaseActivity {

    /**
     * Dialog ids for showDialog. CONFIRM_DELETION is opened both from the edit dialog's delete
     * button and from the options dialog's delete row.
     */
    public static final int NOTE_LIST_DIALOG = 12;
    public static final int CONFIRM_DELETION = 13;
    public static final int NOTE_OPTIONS = 14;
    public static final String PICKED_NOTE = "picked-note";
    /**
     * Key used both for the fragment argument and, through its literal value, for the intent extra
     * read in onCreate.
     */
    public static final String IS_PICK_MODE = "pick-mode";
    private boolean mPickMode;
    private MyDaysManager mMyDayManager;
    private EditText mNoteEditText;
    private Button mCancel;
    private Button mOk;
    private ImageView mDelete;
    private ImageView mNoteDialogIcon;
    private Button mOkDeletion;
    private Button mCancelDeletion;
    private TextView mTitleText;
    private TextView mDeleteTitle;
    private SynchronizationManager mSynchronizationManager;
    private ImageView mNoteIcon;
    /**
     * Looked up inside the base class's search box once super.onCreate has built it.
     */
    public EditText mFilterText;
    private ThemeManager mThemeManager;
    private SharingManager mSharingManager;
    private LinearLayout deleteNoteLayout;
    private TextView deleteNoteTextView;
    private LinearLayout mShareNoteLayout;
    private TextView mShareNoteTextView;
    private ImageView mShareNoteImageView;
    private ImageView mDeleteNoteImageView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Pick mode defaults to false when the extra is absent. Search is enabled only outside
        // pick mode, and this is assigned before super.onCreate so the base class already sees it
        // during its own creation.
        mPickMode = getIntent().getBooleanExtra("pick-mode", false);
        mSearchEnabled = !mPickMode;
        super.onCreate(savedInstanceState);
        // Custom managers are fetched by string key and cast, so a manager registered under
        // another type would fail here with a ClassCastException.
        mSynchronizationManager = (SynchronizationManager) MyServices2Controller
                .getInstance().getCustomManager(
                        "synchronization_manager");
        mMyDayManager = (MyDaysManager) MyServices2Controller.getInstance()
                .getCustomManager("mydays_manager");
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        mSharingManager = MyServices2Controller.getInstance().getSharingManager();
        // The first call creates and attaches the fragment, so the managers must already be
        // assigned for the dialogs and callbacks that use them later.
        updateFragmentWithData();
        mFilterText = (EditText) mSearchBox.findViewById(R.id.search_edit_text);

    }

    /**
     * Lazily creates the fragment once and reuses it afterwards. The first call attaches a new
     * MyNotesListFragment carrying the pick mode, and every later call only asks the existing
     * fragment to reload its views.
     */
    protected void updateFragmentWithData() {
        // Refresh the fragment
        boolean shoudAddFragment = false;
        if (mFragmentView == null) {
            MyNotesListFragment fragment = new MyNotesListFragment();
            mFragmentView = fragment;
            // Put the pick mode in the bundle before attaching the fragment to
            // activity
            Bundle bundle = new Bundle();
            bundle.putBoolean(IS_PICK_MODE, mPickMode);
            fragment.setArguments(bundle);
            shoudAddFragment = true;
        }
        if (shoudAddFragment)
            addFragmentToView();
        else {
            MyNotesListFragment fragment = (MyNotesListFragment) mFragmentView;
            fragment.updateFragmentViewsData();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and cached, so this runs on every show to bind the
        // cached views to whichever item is selected now. The views it touches are assigned in
        // onCreateDialog, which Android runs before the first prepare.
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case NOTE_LIST_DIALOG:
            // The title reads as the show_note_title string, a space, then the selected item's
            // title.
            mTitleText.setText(getResources().getString(R.string.show_note_title) + " " + ((MyNotesListFragment) mFragmentView).mySelectedDayItem.getTitle());
            BitmapDrawable mNoteBitmap;

            // Prefers the themed action bar icon. A null result falls back to the bundled
            // notes_edit_32 drawable.
            mNoteBitmap = getResizedImage(mThemeManager
                    .getActionBarIcon("edit_button_small"));
            if (mNoteBitmap != null)
                mNoteDialogIcon.setImageDrawable(mNoteBitmap);
            else
                mNoteDialogIcon
                        .setImageDrawable(getResizedImageFromResources(R.drawable.notes_edit_32));

            // A null or zero-length note counts as no note. The text is cleared and the delete
            // button hidden, because there is nothing to delete, while any other note is shown
            // with delete visible.
            if (((MyNotesListFragment) mFragmentView).mySelectedDayItem.getNote() != null
                    && !(((MyNotesListFragment) mFragmentView).mySelectedDayItem
                            .getNote().length() == 0)) {
                mNoteEditText
                        .setText(((MyNotesListFragment) mFragmentView).mySelectedDayItem
                                .getNote());
                mDelete.setVisibility(View.VISIBLE);
            }                
            else {
                mNoteEditText.setText("");
                mDelete.setVisibility(View.GONE);
            }

            break;

        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case NOTE_LIST_DIALOG:
            final Dialog dialogNoteList;
            dialogNoteList = new Dialog(this);
            dialogNoteList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogNoteList.setContentView(R.layout.note_dialog);
            dialogNoteList.setCancelable(false);
            dialogNoteList.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Asks for the soft keyboard to be shown as soon as the dialog appears.
            dialogNoteList.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            
            mCancel = (Button) dialogNoteList.findViewById(R.id.cancel_btn);
            mOk = (Button) dialogNoteList.findViewById(R.id.ok_btn);
            mNoteEditText = (EditText) dialogNoteList.findViewById(R.id.note_edit_text);
            mDelete = (ImageView) dialogNoteList.findViewById(R.id.delete_btn);
            mNoteDialogIcon = (ImageView) dialogNoteList.findViewById(R.id.my_notes_icon);
            mTitleText = (TextView) dialogNoteList.findViewById(R.id.note_dialog_title);

            // Same binding as onPrepareDialog for the first creation. The else branch does not
            // clear the text because the edit field is freshly inflated.
            if (((MyNotesListFragment) mFragmentView).mySelectedDayItem.getNote() != null
                    && !(((MyNotesListFragment) mFragmentView).mySelectedDayItem
                            .getNote().length() == 0)) {
                mNoteEditText.setText(((MyNotesListFragment) mFragmentView).mySelectedDayItem.getNote());
                mDelete.setVisibility(View.VISIBLE);
            }                
            else
                mDelete.setVisibility(View.GONE);

            // Dismisses without writing anything. Leftover typed text is replaced by
            // onPrepareDialog on the next show.
            mCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogNoteList.dismiss();

                }
            });

            mOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Input is trimmed, so "  " is stored as "", and the next prepare then treats
                    // the item as having no note and hides delete.
                    String note = mNoteEditText.getText().toString().trim();
                    ((MyNotesListFragment) mFragmentView).mySelectedDayItem.setNote(note);
                    ((MyNotesListFragment) mFragmentView).mySelectedDayItem.getMyDayNote().setLastModificationDate(new Date());
                    // Persisting happens after the note and date are set and before the list
                    // refresh, so the file and the list both hold the edited text.
                    mMyDayManager.savePersistentDataToFile();
                    updateFragmentWithData();
                    // The id and note are read back from the selected item after the refresh, so
                    // the synchronization receives the trimmed text just stored.
                    mSynchronizationManager.addNote(((MyNotesListFragment) mFragmentView).mySelectedDayItem.getId(), ((MyNotesListFragment) mFragmentView).mySelectedDayItem.getNote());
                    dialogNoteList.dismiss();

                }
            });


            // The edit dialog is dismissed first, so the confirmation is the only dialog showing.
            mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogNoteList.dismiss();
                    showDialog(CONFIRM_DELETION);
                }
            });
            // Background, button and header styling come from the theme's default alert dialog
            // style. The same block is repeated for each dialog below.
            StyleTheme dialogTheme
            = mThemeManager.getDefaultAlertDialogTheme();
            Drawable drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
            dialogNoteList.getWindow().setBackgroundDrawable(drawable);
            mThemeManager.setAlertViewButtonStyle(mCancel);
            mThemeManager.setAlertViewButtonStyle(mOk);
            mThemeManager.setAlertViewHeaderTheme(mTitleText, mTitleText);


            return dialogNoteList;

        case CONFIRM_DELETION:
            final Dialog dialogConfirm;
            dialogConfirm = new Dialog(this);
            dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogConfirm.setContentView(R.layout.confirm_dialog);
            dialogConfirm.setCancelable(false);
            dialogConfirm.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mCancelDeletion = (Button) dialogConfirm
                    .findViewById(R.id.cancel_deletion_btn);
            mOkDeletion = (Button) dialogConfirm
                    .findViewById(R.id.ok_deletion_btn);
            mDeleteTitle = (TextView) dialogConfirm.findViewById(R.id.confirm_dialog_title);
            mNoteIcon = (ImageView) dialogConfirm
                    .findViewById(R.id.my_notes_icon);
            // The icon is a fixed bundled drawable rather than a themed one.
            mNoteIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.note));   


            mCancelDeletion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();

                }
            });
            mOkDeletion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    // The analytics event is sent only when the base class has a tracker, labelled
                    // with the item's title.
                    if (mTracker != null) {
                        // Google Analytics: send event.
                        mTracker.trackEvent(getResources().getString(R.string.ga_myday), 
                                getResources().getString(R.string.ga_delete_note),
                                ((MyNotesListFragment) mFragmentView).mySelectedDayItem.getTitle()); 
                    }
                    
                    // Deleting means storing an empty note with a new modification date and
                    // persisting it, then refreshing the list the same way as a save.
                    dialogConfirm.dismiss();
                    ((MyNotesListFragment) mFragmentView).mySelectedDayItem.setNote("");
                    ((MyNotesListFragment) mFragmentView).mySelectedDayItem.getMyDayNote().setLastModificationDate(new Date());
                    mMyDayManager.savePersistentDataToFile();
                    ((MyNotesListFragment) mFragmentView).getMyDayList();
                    updateFragmentWithData();
                    // Deletion goes through the same addNote call as saving, carrying the now
                    // empty note for this id.
                    mSynchronizationManager.addNote(((MyNotesListFragment) mFragmentView).mySelectedDayItem.getId(), ((MyNotesListFragment) mFragmentView).mySelectedDayItem.getNote());
                }
            });
            StyleTheme dialogTheme1
            = mThemeManager.getDefaultAlertDialogTheme();
            Drawable drawable1 = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme1.getBackgroundCode());
            dialogConfirm.getWindow().setBackgroundDrawable(drawable1);
            mThemeManager.setAlertViewButtonStyle(mCancelDeletion);
            mThemeManager.setAlertViewButtonStyle(mOkDeletion);
            mThemeManager.setAlertViewHeaderTheme(mDeleteTitle, mDeleteTitle);
            return dialogConfirm;
        // Unlike the other two dialogs this one is cancelable, so back or an outside tap closes
        // it.
        case NOTE_OPTIONS:
            final Dialog noteOptions;
            noteOptions = new Dialog(this);
            noteOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noteOptions.setContentView(R.layout.notes_options_alert);
            noteOptions.setCancelable(true);

            deleteNoteLayout = (LinearLayout) noteOptions.findViewById(R.id.delete_layout);
            deleteNoteTextView = (TextView) noteOptions.findViewById(R.id.delet_text_view);
            mShareNoteLayout = (LinearLayout) noteOptions.findViewById(R.id.share_layout);
            mShareNoteTextView = (TextView) noteOptions.findViewById(R.id.share_text_view);
            mShareNoteImageView = (ImageView) noteOptions.findViewById(R.id.share_icon);
            mDeleteNoteImageView = (ImageView) noteOptions.findViewById(R.id.delete_icon);
            // The delete icon is always the bundled drawable. The share icon below is swapped only
            // when the base class provides mShareIcon, otherwise the layout's own image stays.
            mDeleteNoteImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_delete_32));
            mThemeManager.setTextViewStyle(deleteNoteTextView);
            mThemeManager.setTextViewStyle(mShareNoteTextView);
            if(mShareIcon != null)
                mShareNoteImageView.setImageDrawable(mShareIcon);
            // Options close before the confirmation opens, matching the edit dialog's delete path.
            deleteNoteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noteOptions.dismiss();
                    showDialog(CONFIRM_DELETION);
                }
            });
            mShareNoteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noteOptions.dismiss();
                    // The selected item's note object is handed to the sharing manager with this
                    // activity as the context for its choices.
                    mSharingManager.sharingOptions(((MyNotesListFragment) mFragmentView).mySelectedDayItem.getMyDayNote(), MyNotesListActivity.this);
                }
            });
            StyleTheme dialogTheme2
            = mThemeManager.getDefaultAlertDialogTheme();
            Drawable drawable2 = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme2.getBackgroundCode());
            noteOptions.getWindow().setBackgroundDrawable(drawable2);
            mThemeManager.setAlertViewHeaderTheme(deleteNoteTextView, deleteNoteTextView);
            mThemeManager.setAlertViewHeaderTheme(mShareNoteTextView, mShareNoteTextView);
            return noteOptions;
        }
        // Ids other than the three handled here are left to the base class.
        return super.onCreateDialog(id);
    }
    @Override
	public void cancel(View v) {
        // After the base cancel, the filter state is cleared and its button hidden.
        super.cancel(v);
        mIsShownFilter = false;
        mFilterButton.setVisibility(View.GONE);
    }
    /*
     * (non-Javadoc)
     * @see com.selvetor.android.myservices2.core.view.MyServices2BaseActivity#requestCompleted(com.selvetor.android.serverproxy.EMERequestMethodID, java.lang.Object, com.selvetor.android.serverproxy.EMEServerErrorInfo)
     */
    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response,
            EMEServerErrorInfo errorInfo) {
        // The list is refreshed after every completed request, whether or not errorInfo reports a
        // failure.
        super.requestCompleted(methodID, response, errorInfo);
        updateFragmentWithData();
    }
    @Override
    public void requestWillStart(EMERequestMethodID methodID) {
        // The empty-list text shows a loading message until the request completes and the refresh
        // runs.
        super.requestWillStart(methodID);
        ((MyDayListFragment) mFragmentView).mEmptyTV.setText(R.string.alert_loading_contents);
    }
}

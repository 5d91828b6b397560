/*
 * Runs the pager screen for one selected "my day". onCreate reads the starting page from the
 * intent. updateFragmentWithData then creates or refreshes a MyDayViewPagerFragment and sets the
 * note and favorite footer icons. Footer actions either go to that pager fragment or to the page
 * fragment its pager currently shows. Dialogs use the activity-managed
 * showDialog/onCreateDialog/onPrepareDialog cycle under three ids. The view fields are assigned in
 * onCreateDialog and read again in onPrepareDialog and the click handlers. Note changes are
 * written through mMyDaysManager and then passed to mSynchronizationManager.
 */
package veltetec.eoutreach.myday.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappUtils;

public class MyDayViewPagerActivity extends MyDayActivity {

    /**
     * Dialog ids for showDialog/removeDialog. Each one picks a branch in onCreateDialog, and any
     * other id falls through to the superclass.
     */
    private static final int NOTE_DIALOG = 10;
    public static final int CONFIRM_DELETION = 13;
    public static final int CONFIRM_ADD_BOOKMARK = 14;
    /**
     * The view fields from here to mDelete are only non-null after onCreateDialog has built the
     * matching dialog. onPrepareDialog dereferences them without checks.
     */
    private TextView mTitleText;
    private Button mCancel;
    private Button mOk;
    private EditText mNoteEditText;
    /**
     * The deletion and add-bookmark dialogs both use these three fields, so they point at
     * whichever of those dialogs was built most recently.
     */
    private Button mCancelAdd;
    private Button mOkAdd;
    private TextView mAddTitle;
    private ImageView mNoteDialogIcon;
    private ImageView mDelete;
    private ThemeManager mThemeManager;
    /**
     * Pager page to show. It starts from the intent, and each refresh of an existing pager
     * fragment replaces it with the pager's current item.
     */
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "INDEX" extra the pager opens on page 0.
        mIndex = getIntent().getIntExtra("INDEX", 0);
        setIsShownShare(true);
        // Fetched once here. Dialog building, dialog preparation and the note-icon updates all
        // dereference it.
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored or read, so mIndex keeps the value taken from the launching
        // intent.
        super.onNewIntent(intent);

    }

    /**
     * Clears the flag and then rebuilds the footer so the change becomes visible. disableSearch
     * below follows the same two steps.
     */
    public void disableShare() {
        mShareEnabled = false;
        invalidateFooter();
    }

    public void disableSearch() {
        mSearchEnabled = false;
        invalidateFooter();
    }

    @Override
    public void refresh(View view) {
        super.refresh(view);
    }

    @Override
    public void note(View v) {
        // Note editing here opens AddNoteActivity keyed by the day's order, instead of showing
        // NOTE_DIALOG.
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("day_order", mSelectedDayOrder);
        startActivity(intent);
    }

    @Override
    public void favorite(View v) {
        super.favorite(v);
    }

    @Override
    public void bookmark(View v) {
        // Finds the page fragment at the pager's current position. This requires mFragmentView to
        // be a MyDayViewPagerFragment, and a null entry makes the method do nothing.
        MyServices2BaseFragment fragement = ((MyDayViewPagerFragment) mFragmentView).mAllFragements
                .get(((MyDayViewPagerFragment) mFragmentView).mPager.getCurrentItem());
        if (fragement != null) {
            // Only web-content and meditation pages are asked for selected text. Any other page
            // type, like a null or empty selection, shows the "select text first" toast.
            if (fragement instanceof MyDayWebContentFragment) {
                // The selection is stored on the pager fragment first, because the OK button of
                // the CONFIRM_ADD_BOOKMARK dialog later calls its bookmark() with no arguments.
                if (((MyDayWebContentFragment) fragement).getSelectedText() != null && ((MyDayWebContentFragment) fragement).getSelectedText().length() > 0) {
                    ((MyDayViewPagerFragment) mFragmentView).setUserSelectedText(((MyDayWebContentFragment) fragement).getSelectedText());
                    showDialog(CONFIRM_ADD_BOOKMARK);
                } else {
                    Toast toast = Toast.makeText(this,
                            getResources().getString(R.string.select_text_first), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (fragement instanceof MyDayMeditationFragment) {
                if (((MyDayMeditationFragment) fragement).getSelectedText() != null && ((MyDayMeditationFragment) fragement).getSelectedText().length() > 0) {
                    ((MyDayViewPagerFragment) mFragmentView).setUserSelectedText(((MyDayMeditationFragment) fragement).getSelectedText());
                    showDialog(CONFIRM_ADD_BOOKMARK);
                } else {
                    Toast toast = Toast.makeText(this,
                            getResources().getString(R.string.select_text_first), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        getResources().getString(R.string.select_text_first), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    public void translate(View v) {
        // The analytics event is sent only when a tracker exists. The translation dialog opens
        // either way.
        if (mTracker != null) {
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_translate_myday));
        }
        // The dialog is built from the selected day's Bible and that Bible's current translation.
        YBappUtils.getTranslateAlertDialog(this, mSelectedDay.getBible(),
                mSelectedDay.getBible().getCurrentTranslation()).show();
    }

    /**
     * Switches the pager's content to the given translation, then stores the same index as the
     * Bible's current translation so later translate dialogs start from it.
     */
    public void applyTranslation(int translationIndex) {
        ((MyDayViewPagerFragment) mFragmentView).changeTranslation(translationIndex);
        mSelectedDay.getBible().setCurrentTranslation(translationIndex);
    }

    public void updateQuestion(String answer, int position) {
        ((MyDayViewPagerFragment) mFragmentView).updateQuestion(answer, position);
    }

    @Override
    public void share(View v) {
        // The superclass handling runs first. The sharing manager then gets the item chosen by the
        // pager fragment.
        super.share(v);
        MyServices2Controller.getInstance().getSharingManager()
                .sharingOptions(((MyDayViewPagerFragment) mFragmentView).getSharableItem(), this);
    }

    @Override
    public void updateFragmentWithData(boolean forceCreateNewFragment) {
        boolean shoudAddFragment = false;
        // Opening today's day (its order equals the manager's current order) for the first time
        // marks it read. This check runs even when mSelectedDay is null.
        if (mSelectedDayOrder == mMyDaysManager.getCurrentDayOrder() && !mMyDaysManager.isCurrentDayOpened()) {
            mMyDaysManager.setCurrentDayRead();
        }

        // With no selected day, nothing beyond the read-marking above happens.
        if (mSelectedDay != null) {
            // The pager fragment is created only on the first call. Later calls reuse it and set
            // the new day on it.
            if (mFragmentView == null) {
                mFragmentView = new MyDayViewPagerFragment();

                shoudAddFragment = true;
            }
            ((MyDayViewPagerFragment) mFragmentView).setSelectedDay(mSelectedDay);
            ((MyDayViewPagerFragment) mFragmentView).setIndex(mIndex);
            // A non-empty note gives the "edit" footer icon. A null or empty note gives the "add"
            // icon.
            if (mSelectedDay.getNote() != null && mSelectedDay.getNote().length() != 0) {
                ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(getResizedImageFromResources(R.drawable.notes_edit_32));
            } else {
                ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));
            }
            if (mSelectedDay.isFavorite()) {
                ((ImageView) mFooterButtonsLayout.findViewById(R.id.fav)).setImageDrawable(getResizedImageFromResources(R.drawable.favorite));
            } else {
                ((ImageView) mFooterButtonsLayout.findViewById(R.id.fav)).setImageDrawable(getResizedImageFromResources(R.drawable.not_favorite));
            }
            // A new fragment is attached and uses the index from the intent. An existing one keeps
            // the user's place: if the intent said 0 but the user swiped to page 2, mIndex becomes
            // 2 before the views are reinitialized.
            if (shoudAddFragment) {
                addFragmentToView();
            } else {
                mIndex = ((MyDayViewPagerFragment) mFragmentView).getPager().getCurrentItem();
                ((MyDayViewPagerFragment) mFragmentView).setIndex(mIndex);
                ((MyDayViewPagerFragment) mFragmentView).initializeFragmentViewsData();
            }
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case NOTE_DIALOG:
                mTitleText.setText(getResources().getString(R.string.add_note_title) + " "
                        + mSelectedDay.getTitle());
                if (mSelectedDay.getNote() != null && mSelectedDay.getNote().length() != 0) {
                    // The themed icon is preferred. When its resized image comes back null, the
                    // bundled drawable is used instead.
                    BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("edit_button_small"));
                    if (mNoteBitmap != null) {
                        mNoteDialogIcon.setImageDrawable(mNoteBitmap);
                    } else {
                        mNoteDialogIcon.setImageDrawable(getResizedImageFromResources(R.drawable.notes_edit_32));
                    }
                    mNoteEditText.setText(mSelectedDay.getNote());
                    mDelete.setVisibility(View.VISIBLE);
                } else {
                    BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("note_button_small"));
                    if (mNoteBitmap != null) {
                        mNoteDialogIcon.setImageDrawable(mNoteBitmap);
                    } else {
                        mNoteDialogIcon.setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));
                    }
                    // Clears the field so no earlier text stays in the dialog for a day without a
                    // note.
                    mNoteEditText.setText("");
                    mDelete.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case NOTE_DIALOG:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.note_dialog);
                // Not cancelable, so only the dialog's own buttons close it.
                dialog.setCancelable(false);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Asks for the soft keyboard to be shown as soon as the dialog opens, since its
                // main control is the note text field.
                dialog.getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // These lookups fill the shared fields that onPrepareDialog and the click handlers
                // below rely on.
                mCancel = (Button) dialog.findViewById(R.id.cancel_btn);
                mDelete = (ImageView) dialog.findViewById(R.id.delete_btn);
                mOk = (Button) dialog.findViewById(R.id.ok_btn);
                mNoteEditText = (EditText) dialog.findViewById(R.id.note_edit_text);
                mNoteDialogIcon = (ImageView) dialog.findViewById(R.id.my_notes_icon);
                mTitleText = (TextView) dialog.findViewById(R.id.note_dialog_title);
                mTitleText.setText(getResources().getString(R.string.add_note_title) + " "
                        + mSelectedDay.getTitle());
                if (mSelectedDay.getNote() != null && mSelectedDay.getNote().length() != 0) {
                    mNoteEditText.setText(mSelectedDay.getNote());
                    mDelete.setVisibility(View.VISIBLE);
                } else {
                    mDelete.setVisibility(View.GONE);
                }

                mCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // removeDialog drops the managed dialog, so the next showDialog for this
                        // id runs onCreateDialog again.
                        removeDialog(NOTE_DIALOG);
                    }
                });

                mDelete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Delete closes the note dialog before asking for confirmation. The note
                        // itself only changes if that confirmation is accepted.
                        removeDialog(NOTE_DIALOG);
                        showDialog(CONFIRM_DELETION);
                    }
                });

                mOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Trimming means a note of only spaces is saved as an empty note and gets
                        // the "add" icon below.
                        String note = mNoteEditText.getText().toString().trim();
                        mSelectedDay.setNote(note);
                        // Requires getMyDayNote() to be non-null whenever a note is saved.
                        mSelectedDay.getMyDayNote().setLastModificationDate(new Date());
                        removeDialog(NOTE_DIALOG);
                        if (mSelectedDay.getNote() != null && mSelectedDay.getNote().length() != 0) {
                            BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("edit_button_small"));
                            if (mNoteBitmap != null) {
                                ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(mNoteBitmap);
                            } else {
                                ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(getResizedImageFromResources(R.drawable.notes_edit_32));
                            }
                        } else {
                            BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("note_button_small"));
                            if (mNoteBitmap != null) {
                                ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(mNoteBitmap);
                            } else {
                                ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));
                            }
                        }
                        // The day data is written to the file first, then the note is queued for
                        // sync. An empty note is sent through the same addNote call.
                        mMyDaysManager.savePersistentDataToFile();
                        //Synchronize the added or modified note
                        mSynchronizationManager.addNote(mSelectedDay.getId(),
                                mSelectedDay.getNote());
                    }
                });

                // Each dialog branch gets the same styling: the background comes from the default
                // alert theme, and both buttons and the header are styled by the theme manager.
                StyleTheme dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
                Drawable drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
                dialog.getWindow().setBackgroundDrawable(drawable);
                mThemeManager.setAlertViewButtonStyle(mCancel);
                mThemeManager.setAlertViewButtonStyle(mOk);
                mCancel.setText(getResources().getString(R.string.cancel));
                mOk.setText(getResources().getString(R.string.ok));
                mThemeManager.setAlertViewHeaderTheme(mTitleText, mTitleText);
                break;
            case CONFIRM_DELETION:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.confirm_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Reuses the fields shared with the add-bookmark dialog. Each field is reassigned
                // here before use.
                mCancelAdd = (Button) dialog.findViewById(R.id.cancel_deletion_btn);
                mOkAdd = (Button) dialog.findViewById(R.id.ok_deletion_btn);
                mAddTitle = (TextView) dialog.findViewById(R.id.confirm_dialog_title);
                mCancelAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(CONFIRM_DELETION);
                    }
                });

                mOkAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(CONFIRM_DELETION);
                        // Deleting stores an empty string, the same value a blank save produces,
                        // and the sync call below sends it as an ordinary note update.
                        mSelectedDay.setNote("");
                        mSelectedDay.getMyDayNote().setLastModificationDate(new Date());
                        // After deletion the footer always shows the "add" icon, themed if
                        // available and otherwise the bundled drawable.
                        BitmapDrawable mNoteBitmap = getResizedImage(mThemeManager.getActionBarIcon("note_button_small"));
                        if (mNoteBitmap != null) {
                            ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(mNoteBitmap);
                        } else {
                            ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));

                        }
                        mMyDaysManager.savePersistentDataToFile();
                        //Synchronize the deleted note
                        mSynchronizationManager.addNote(mSelectedDay.getId(),
                                mSelectedDay.getNote());
                    }
                });

                dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
                drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
                dialog.getWindow().setBackgroundDrawable(drawable);
                mThemeManager.setAlertViewButtonStyle(mCancelAdd);
                mThemeManager.setAlertViewButtonStyle(mOkAdd);
                mThemeManager.setAlertViewHeaderTheme(mAddTitle, mAddTitle);
                break;
            case CONFIRM_ADD_BOOKMARK:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.confirm_add_bookmark_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                mCancelAdd = (Button) dialog.findViewById(R.id.cancel_add_btn);
                mOkAdd = (Button) dialog.findViewById(R.id.ok_add_btn);
                mAddTitle = (TextView) dialog.findViewById(R.id.confirm_dialog_title);
                mCancelAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(CONFIRM_ADD_BOOKMARK);
                        // Cancelling also clears the page's text selection, so the selected text
                        // does not stay highlighted.
                        clearTextSelection();
                    }
                });

                mOkAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTracker != null) {
                            // The event carries the day's title as its label, and it is sent only
                            // when a tracker exists.
                            mTracker.trackEvent(getResources().getString(R.string.ga_myday),
                                    getResources().getString(R.string.ga_add_bookmark),
                                    mSelectedDay.getTitle());
                        }
                        removeDialog(CONFIRM_ADD_BOOKMARK);
                        ((MyDayViewPagerFragment) mFragmentView).bookmark();
                        clearTextSelection();
                    }
                });
                dialogTheme = mThemeManager.getDefaultAlertDialogTheme();
                drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());
                dialog.getWindow().setBackgroundDrawable(drawable);
                mThemeManager.setAlertViewButtonStyle(mCancelAdd);
                mThemeManager.setAlertViewButtonStyle(mOkAdd);
                mThemeManager.setAlertViewHeaderTheme(mAddTitle, mAddTitle);
                break;
            default:
                // Ids not handled here are passed to the superclass's own dialogs.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Uses the same current-page lookup as bookmark(View). Pages of other types, or a null entry,
     * are left unchanged.
     */
    public void clearTextSelection() {
        MyServices2BaseFragment fragement = ((MyDayViewPagerFragment) mFragmentView).mAllFragements
                .get(((MyDayViewPagerFragment) mFragmentView).mPager.getCurrentItem());
        if (fragement != null) {
            if (fragement instanceof MyDayWebContentFragment) {
                ((MyDayWebContentFragment) fragement).clearTextSelection();
            } else if (fragement instanceof MyDayMeditationFragment) {
                ((MyDayMeditationFragment) fragement).clearTextSelection();
            }
        }
    }
}

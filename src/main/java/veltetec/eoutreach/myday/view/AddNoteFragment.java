/*
 * Holds the note text box for AddNoteActivity and fills it once per created view, preferring the
 * day's non-empty note, then the note passed to the activity, else empty. It also switches the
 * activity's cancel-edit footer button on or off to match.
 */
package veltetec.eoutreach.myday.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import veltetec.eoutreach.R;

public class AddNoteFragment extends MyServices2BaseFragment {

	public EditText mNoteContent;
	private View mFragmentView = null;
	private boolean mDataLoaded = false;
	private boolean mViewRestored = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each new view resets mDataLoaded so the next onResume fills it; mViewRestored marks a
		// view whose state came from a saved instance.
		mFragmentView = inflater.inflate(R.layout.activity_add_note, container, false);
		initializeFragmentViews();
		mDataLoaded = false;
		mViewRestored = savedInstanceState != null;
		return mFragmentView;
	}

    @Override
    public void onResume() { 
	   super.onResume();
	   // Loads the text once per view so text typed before a pause or rotation is kept.
	   if (!mDataLoaded) {
		   // Keeps the restored text before filling overwrites it. Example: the day's note is "x",
		   // the user types "abc" and rotates; the new view shows "abc", filling sets "x", and
		   // "abc" is written back.
		   String typedText = mNoteContent.getText().toString();
		   initializeFragmentViewsData();
		   if (mViewRestored) {
			   mNoteContent.setText(typedText);
		   }
		   mDataLoaded = true;
	   }
    }
	
	public void initializeFragmentViews(){
		mNoteContent = (EditText)mFragmentView.findViewById(R.id.note_content_edit_text);
	}

	public void initializeFragmentViewsData() {
		// The attached activity must be an AddNoteActivity. An empty-string intent note still
		// takes the second branch, showing an empty box with cancel-edit visible.
		if (((AddNoteActivity)mAttachedActivity).mMyDay != null 
				&& ((AddNoteActivity)mAttachedActivity).mMyDay.getNote()!= null 
				&& ((AddNoteActivity)mAttachedActivity).mMyDay.getNote().length() !=0 ){
			mNoteContent.setText(((AddNoteActivity)mAttachedActivity).mMyDay.getNote());
			mAttachedActivity.mIsShownCancelEdit = true;
			mAttachedActivity.invalidateFooter();
		} else if (((AddNoteActivity)mAttachedActivity).getNoteContent() != null){
			mNoteContent.setText(((AddNoteActivity)mAttachedActivity).getNoteContent());
			mAttachedActivity.mIsShownCancelEdit = true;
			mAttachedActivity.invalidateFooter();
		} else {
			mNoteContent.setText("");
			mAttachedActivity.mIsShownCancelEdit = false;
			mAttachedActivity.invalidateFooter();
		}
	}
	public EditText getNoteContent() {
		return mNoteContent;
	}

	public void setNoteContent(EditText mNoteContent) {
		this.mNoteContent = mNoteContent;
	}

}

package veltetec.eoutreach.myday.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentListener;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentManager;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;

import java.util.ArrayList;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.view.MyNotesListActivity;

/**
 * NotesAttachmentManager is used to grab notes as chat message attachment.<br/>
 * The class allows grabbing a note as text attachment by launching
 * MyNotesListActivity. Once the activity is launched and a note is picked from
 * the list it returns the results to the calling manager using
 * onActivityResult() method then handleGrabbedAttachment() will be called to
 * extract information about the chosen note.<br/>
 */
public class NotesAttachmentManager extends AttachmentManager {

	/**
	 * request code for note picking activity result
	 */
	private static final int PICK_NOTE_REQUEST_CODE = 1003;

	/**
	 * Text-only attachment source, like the bookmark one; nothing is stored on disk, so folder and
	 * extension are null.
	 */
	public NotesAttachmentManager(AttachmentType attachmentType) {
		super(attachmentType);
	}

	@Override
	public void grabAttachment(Activity activity,
			AttachmentListener attachmentListener) {
		super.grabAttachment(activity, attachmentListener);

		// start the activity "for result" to launch your activity and grab the
		// attachment from it.
		Intent notesListIntent = new Intent(activity, MyNotesListActivity.class);
		// Puts the notes screen in picking mode so it returns the chosen note.
		notesListIntent.putExtra("pick-mode", true);
		activity.startActivityForResult(notesListIntent, PICK_NOTE_REQUEST_CODE);
	}

	@Override
	protected Attachment handleGrabbedAttachment(int requestCode, Intent data) {

		// report the added attachment to analytics
		if (mTracker != null)
			mTracker.trackEvent(mActivity.getResources().getString(R.string.ga_attachement),
							mActivity.getResources().getString(R.string.ga_add_attachement),
							mActivity.getResources().getString(R.string.ga_note));

		// Unlike the bookmark manager, requestCode is not checked, so any result reaching here
		// becomes a note attachment.
		Attachment attach = new Attachment(mAttachmentType);
		// this attachment is text attachment
		attach.setIsTextAttachment(true);
		// extract the note text and set it as the attachment content
		attach.setContent(data.getStringExtra("picked-note"));
		return attach;
	}

	@Override
	protected void handleAttachmentCancelled() {
	}

	@Override
	protected String getAttachmentFolderName() {
		return null;
	}

	@Override
	protected String getAttachmentFileExtension() {
		return null;
	}

	@Override
	public ArrayList<Action> getActions(Context context, Attachment attachment) {
		// Empty list: note attachments offer no extra actions.
		return new ArrayList<Action>();
	}

}

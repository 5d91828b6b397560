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
import veltetec.eoutreach.myday.view.BookmarksListActivity;

/**
 * BookmarksAttachmentManager is used to grab bookmarks as chat message
 *         attachment. <br/>
 * The class allows grabbing a bookmark as text attachment by launching
 * BookmarksListActivity. Once the activity is launched and a bookmark is picked
 * from the list it returns the results to the calling manager using
 * onActivityResult() method then handleGrabbedAttachment() will be called to
 * extract information about the chosen bookmark.<br/>
 */
public class BookmarksAttachmentManager extends AttachmentManager {

	/**
	 * request code for bookmark picking activity result
	 */
	private static final int PICK_BOOKMARK_REQUEST_CODE = 102;

	/**
	 * Text-only attachment source; nothing is written to disk, hence the null folder name and
	 * extension.
	 */
	public BookmarksAttachmentManager(AttachmentType attachmentType) {
		super(attachmentType);
	}

	@Override
	public void grabAttachment(Activity activity,
			AttachmentListener attachmentListener) {
		super.grabAttachment(activity, attachmentListener);

		// start the activity "for result" to launch your activity and grab a
		// bookmark from it.
		Intent bookmarksListIntent = new Intent(activity,
				BookmarksListActivity.class);
		// Tells the list screen to return a picked bookmark instead of opening it.
		bookmarksListIntent.putExtra("pick-mode", true);
		activity.startActivityForResult(bookmarksListIntent,
				PICK_BOOKMARK_REQUEST_CODE);
	}

	@Override
	protected Attachment handleGrabbedAttachment(int requestCode, Intent data) {

		// report the added attachment to analytics
		if (mTracker != null)
			mTracker.trackEvent(
					mActivity.getResources().getString(R.string.ga_attachement),
					mActivity.getResources().getString(
							R.string.ga_add_attachement),
					mActivity.getResources().getString(R.string.ga_bookmark));

		Attachment attach = null;
		switch (requestCode) {
		// Only this manager's request code yields an attachment; any other code returns null,
		// while the analytics event above is still recorded.
		case PICK_BOOKMARK_REQUEST_CODE:
			attach = new Attachment(mAttachmentType);
			// this attachment is text attachment
			attach.setIsTextAttachment(true);
			// extract the bookmark text and set it as the attachment content
			attach.setContent(data.getStringExtra("picked-bookmark"));
			break;
		default:
			attach = null;
			break;
		}
		return attach;
	}

	@Override
	protected void handleAttachmentCancelled() {
	}

	@Override
	protected String getAttachmentFolderName() {
		// Null because text attachments have no backing file.
		return null;
	}

	@Override
	protected String getAttachmentFileExtension() {
		return null;
	}

	@Override
	public ArrayList<Action> getActions(Context context, Attachment attachment) {
		// Empty list: bookmark attachments offer no extra actions.
		return new ArrayList<Action>();
	}

}

package com.selvetor.android.myservices2.chat.attachments.managers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;
import com.selvetor.android.myservices2.chat.attachments.models.view.OnActivityResultObserver;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.utils.ApplicationUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The base abstract class for all the manager classes contained in this module
 */
public abstract class AttachmentManager implements OnActivityResultObserver {

	
	/**
	 * Set on every grabAttachment call and read again when the result comes back, so one manager
	 * instance serves one pending grab at a time.
	 */
	protected AttachmentListener mAttachmentListener;
	/** The maximum allowed size of the attachment to send */
	private static final long MAX_FILE_SIZE = (4 * 1024 * 1024);
	
	/**
	 * The max attachment size in MB
	 */
	private static final int MAX_FILE_SIZE_IN_MB = 4;
	
	/** The activity that is used to open the different UIs */
	protected Activity mActivity;

	/**
	 * This function should be implemented by all the AttachmentManagers which will be used to provider specific actions to the different attachments
	 * 
	 * @param aContext A UI context
	 * @param attachment The attachment meeded to get the assocated actions for
	 * @return The list of actions which will be displayed throughout the application
	 */
	abstract public ArrayList<Action> getActions(Context aContext, Attachment attachment);
	
	/** The type of attachment supported by this AttachmentManager */
	protected AttachmentType mAttachmentType;

	/**
	 * @return The AttachmentType associated with this AttachmentManager
	 */
	public AttachmentType getAttachmentType() {
		// Subclasses pass this type to every Attachment they build in handleGrabbedAttachment.
		return mAttachmentType;
	}

	/**
	 * @param attachmentType The new AttachmentType to be associated with this AttachmentManager
	 */
	public void setAttachmentType(AttachmentType attachmentType) {
		this.mAttachmentType = attachmentType;
	}

	/** Parameter to flag if the code should use force keep alive service or not */
	protected boolean mOpenForceKeepAliveService;
	
	/** The EMEGA tracker to provide tracking for the app */
	protected EMEGATracker mTracker;

	/**
	 * @param attachmentType The type attachment that the manager handles
	 */
	public AttachmentManager(AttachmentType attachmentType) {
		mAttachmentType = attachmentType;
		mOpenForceKeepAliveService = false;
		// Taken once at construction; subclasses check it for null before tracking, so tracking is
		// skipped when the controller has no tracker.
		mTracker = MyServices2Controller.getInstance().getEMEGATracker();
	}

	/**
	 * This function will be called from the menu item to initiate the grab attachment from the devices (ie. gallery, camera, sdcard, contact list, etc...)
	 * 
	 * @param aActivity The activity that wants to initiate an attachment
	 * @param aListener The object who wants to be notified of the resuting attachment
	 */

	public void grabAttachment(Activity aActivity, AttachmentListener aListener) {
		// Kept until onActivityResult, which uses it to stop the keep-alive, show the size toast
		// and query content; it is cleared again at the end of that call.
		mActivity = aActivity;
		mAttachmentListener = aListener;
		if (mOpenForceKeepAliveService) {
			// Only runs when a subclass has turned mOpenForceKeepAliveService on, and is undone at
			// the top of onActivityResult.
			ApplicationUtils.forceKeepAppAlive(aActivity, aActivity.getString(R.string.app_name), null, R.drawable.icon, aActivity.getString(R.string.app_name),
					aActivity.getString(R.string.app_name), null);
		}
	}

	/**
	 * Final so every subclass goes through the same order: stop keep-alive, let the subclass
	 * react, notify the listener, then drop the activity reference.
	 */
	@Override
	final public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mOpenForceKeepAliveService) {
			ApplicationUtils.disableForceKeepAppAlive(mActivity);
		}
		// Any result code other than canceled or OK falls through both branches, and then the
		// listener is never called.
		if (resultCode == Activity.RESULT_CANCELED) {
			// The subclass resets its pending state before the listener hears of the cancel.
			handleAttachmentCancelled();
			if (mAttachmentListener != null) {
				mAttachmentListener.attachmentCancelled();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			Attachment tmpAttachment = handleGrabbedAttachment(requestCode, data);
			// A null attachment or one over the size limit is reported to the listener as
			// cancelled rather than ready.
			if ((mAttachmentListener != null) && (tmpAttachment != null) && isValidSizeAttachment(tmpAttachment)) {
				mAttachmentListener.attachmentReady(tmpAttachment);
			} else if (mAttachmentListener != null) {
				mAttachmentListener.attachmentCancelled();
			}
		}
		// Cleared last, because isValidSizeAttachment above still needs the activity for its
		// toast.
		mActivity = null;
	}

	/**
	 * Checks if the size of the attachment is valid for sending or not
	 * 
	 * @param theAttachment The attachment that we want to send
	 * @return True if the size of the file is valid to send or false if not
	 */
	protected boolean isValidSizeAttachment(Attachment theAttachment) {
		// An attachment with no local path, or whose file does not exist, counts as valid; only a
		// file that is present and larger than the limit is rejected.
		if (theAttachment.getLocalReference() != null) {
			File tmpDownloadedFile = new File(theAttachment.getLocalReference());
			// The limit is 4 * 1024 * 1024 = 4194304 bytes; a file of exactly that size is still
			// accepted.
			if (tmpDownloadedFile.exists() && tmpDownloadedFile.length() > MAX_FILE_SIZE) {
				// Needs mActivity to be set, so this only works while a grab is pending; the
				// message shows the MB figure, which has to be kept in step with MAX_FILE_SIZE by
				// hand.
				Toast.makeText(mActivity, mActivity.getString(R.string.invalid_attachment_size_message, MAX_FILE_SIZE_IN_MB), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Called when grabbing the attachment was cancelled, so subclasses can reset their pending state
	 */
	abstract protected void handleAttachmentCancelled();

	/**
	 * This function is called in the onActivityResult call back and that is where the sub classes should handle each callback from the different starting activities based on the request
	 * or result codes
	 * 
	 * @param requestCode int activity code used to start that activity from this activity
	 * @param data intent data return from the child activity
	 * @return Attachment object constructed from the data returned from child activity, null if no attachment is returned
	 */
	abstract protected Attachment handleGrabbedAttachment(int requestCode, Intent data);

	/**
	 * Get the thumbnail from this Drawable
	 * 
	 * @return The thumbnail of the above attachment
	 */
	public final BitmapDrawable getThumbnail(Context aContext, ThemeManager themeManager, Attachment anAttachment) {
		// Every attachment type gets the same app icon here, whatever attachment is passed.
		return (BitmapDrawable) aContext.getResources().getDrawable(R.drawable.icon);
	}

	/**
	 * Builds the local file path of an attachment, creating its folder if needed
	 * 
	 * @param aContext A context used to read the attachments folder name
	 * @param attachmentID The file name of the attachment without extension
	 * @return The full path of the attachment file
	 */
	public final String getAttachmentFilePath(Context aContext, String attachmentID) {
		StringBuilder tmpFileNameBuilder = new StringBuilder();
		// The path is built as external storage root / attachments folder / type folder, for
		// example ".../Attachments/Audio" for the audio manager.
		tmpFileNameBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(aContext.getString(R.string.attachments_folder_name))
				.append(File.separator).append(getAttachmentFolderName());
		// Verify that the directory exists or create it
		File tmpDirectory = new File(tmpFileNameBuilder.toString());
		if (!tmpDirectory.exists()) {
			// The result of mkdirs is not checked, so the returned path can point into a folder
			// that was not created.
			tmpDirectory.mkdirs();
		}
		// For example, an id of 20240101120000 and an extension of wav give
		// ".../20240101120000.wav".
		tmpFileNameBuilder.append(File.separator).append(attachmentID).append(".").append(getAttachmentFileExtension());
		return tmpFileNameBuilder.toString();
	}

	/**
	 * @return The name of the folder the attachments of this type are stored in
	 */
	abstract protected String getAttachmentFolderName();

	/**
	 * @return The file extension of the attachments of this type
	 */
	abstract protected String getAttachmentFileExtension();

	/**
	 * The function used to get the file path from a content Uri
	 * 
	 * @param contentUri The URI that needs to be processed
	 * @param filePathColumn The column to be retreived from that Uri
	 * @return The file path associated with that Uri
	 */
	protected String getFilePathFromURI(Uri contentUri, String filePathColumn) {
		// Relies on mActivity, so this can only be called while a grab is pending.
		ContentResolver mContentResolver = mActivity.getContentResolver();
		String filePath;

		String[] filePathColumns = { filePathColumn };
		// Returns the value from the first row only; the cursor is left open.
		Cursor imageCursor = mContentResolver.query(contentUri, filePathColumns, null, null, null);
		int columnIndex = imageCursor.getColumnIndex(filePathColumns[0]);
		imageCursor.moveToFirst();
		filePath = imageCursor.getString(columnIndex);

		return filePath;
	}

}

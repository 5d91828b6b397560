/*
 * Offers a dialog to record a new audio clip or pick an existing one from an audio app, then turns
 * the result into an attachment marked for upload. grabAttachment runs the base setup and then
 * shows the dialog. The chosen row starts either RecordAudioActivity with a prepared output path
 * or a content picker, each under its own request code. When the result returns, the base
 * onActivityResult calls handleGrabbedAttachment, which takes the path from mFilePath or from the
 * returned content Uri, and then applies the base size check. mFilePath is the state shared
 * between record() and the result handling, and it is cleared on both success and cancel.
 */
package com.selvetor.android.myservices2.chat.attachments.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.actions.AudioPlayAction;
import com.selvetor.android.myservices2.chat.actions.DownloadAction;
import com.selvetor.android.myservices2.chat.actions.ForwardAction;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;
import com.selvetor.android.myservices2.chat.attachments.models.view.RecordAudioActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Popups a dialog for the user to record an audio or choose one from the gallery to upload
 */
public class AudioAttachmentManager extends AttachmentManager {

	/**
	 * Appended by getAttachmentFilePath, so each recording is saved as a timestamp name ending in
	 * .wav.
	 */
	private static final String FILE_EXTENSION = "wav";

	/**
	 * Subfolder under the shared attachments folder where recordings are written.
	 */
	private static final String FOLDER_NAME = "Audio";

	/** The path of the audio attachment to send */
	private String mFilePath;

	/** The activity code to choose recorded audio */
	private static final int RECORD_AUDIO = 0;

	/** The activity code to pick audio from the gallery */
	private static final int PICK_AUDIO_FROM_GALLERY = 1;

	/** The activity used to open the different UIs */
	private Activity mActivity;

	/**
	 * @param attachmentType
	 */
	public AudioAttachmentManager(AttachmentType attachmentType) {
		super(attachmentType);
	}

	@Override
	public void grabAttachment(Activity aActivity, AttachmentListener aListener) {
		// The base call must run first: it stores the activity and listener that the base result
		// handling and size check use, and it starts the keep-alive service when that flag is set.
		super.grabAttachment(aActivity, aListener);
		// Sets this class's own mActivity, which hides the base field of the same name; record,
		// openGallery and the tracker call read this copy.
		mActivity = aActivity;

		String options[] = aActivity.getResources().getStringArray(R.array.send_audio_actions);

		// Icons pair with options by index, so row 0 must be recording and row 1 the gallery,
		// matching the switch below.
		Integer iconIds[] = { R.drawable.record_sound_attachement_normal, R.drawable.attachment_gallery_normal };

		ArrayAdapter<String> tmpAdapter = new ArrayAdapterWithIcon(aActivity, options, iconIds);

		AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(aActivity);
		tmpBuilder.setTitle(R.string.app_name);
		tmpBuilder.setCancelable(true);
		tmpBuilder.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row position; any value other than 0 or 1 starts nothing.
				switch (which) {
				case 0:
					record();
					break;
				case 1:
					openGallery();

					break;

				default:
					break;
				}

			}
		});
		AlertDialog tmpAlertDialog = tmpBuilder.create();
		// Dismissing the dialog starts no activity, so no result arrives and this code does not
		// notify the listener.
		tmpAlertDialog.setCanceledOnTouchOutside(true);
		tmpAlertDialog.show();
	}

	/**
	 * Open the gallery to choose an audio file, preferring a music app when one is installed
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		intent.setType("audio/*");

		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// If several apps have "music" in their package name, the last one in the list wins; if
		// none match, the intent stays open to every handler.
		for (int i = 0; i < activities.size(); i++) {
			ActivityInfo ai = activities.get(i).activityInfo;
			if (ai.applicationInfo.packageName.contains("music")) {
				intent.setPackage(ai.applicationInfo.packageName);
			}
		}

		// Request code 1 sends the result down the Uri branch of handleGrabbedAttachment.
		mActivity.startActivityForResult(Intent.createChooser(intent, "Select Audio file"), PICK_AUDIO_FROM_GALLERY);
	}

	/**
	 * Record a new audio from the user input
	 */
	private void record() {
		Intent tmpIntent = new Intent(mActivity, RecordAudioActivity.class);
		String attachmentID = "";
		// The name is a 14-digit local timestamp, so two recordings started within the same second
		// get the same path.
		SimpleDateFormat tmpFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		attachmentID = tmpFormat.format(new Date());
		// Also creates the Audio folder when it is missing; the path is kept because the
		// RECORD_AUDIO result is read back from it.
		mFilePath = getAttachmentFilePath(mActivity, attachmentID);
		tmpIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFilePath);
		mActivity.startActivityForResult(tmpIntent, RECORD_AUDIO);
	}

	@Override
	public ArrayList<Action> getActions(Context aContext, Attachment attachment) {
		ArrayList<Action> retActions = new ArrayList<Action>();
		// Counts as downloaded only when a local path is set and that file exists, so a stale path
		// falls back to the download action.
		boolean isDownloaded = attachment.getLocalReference() != null;
		if (isDownloaded) {
			File audioFile = new File(attachment.getLocalReference());
			isDownloaded = audioFile.exists();
		}
		if (isDownloaded) {
			AudioPlayAction tmpAction = new AudioPlayAction();
			tmpAction.setPrimaryAction(true);
			retActions.add(tmpAction);
		} else {
			DownloadAction tmpDownloadAction = new DownloadAction();
			tmpDownloadAction.setPrimaryAction(true);
			retActions.add(tmpDownloadAction);
		}
		// Forward is offered only for uploaded attachments and always comes after the primary
		// action.
		if (attachment.isUploaded()) {
			ForwardAction tmpAction = new ForwardAction();
			retActions.add(tmpAction);
		}
		return retActions;
	}

	@Override
	protected void handleAttachmentCancelled() {
		// Drops the prepared recording path so a later pick cannot reuse it.
		mFilePath = null;
	}

	@Override
	protected Attachment handleGrabbedAttachment(int requestCode, Intent data) {
		if (mTracker != null) {
			mTracker.trackEvent(mActivity.getResources().getString(R.string.ga_attachement), mActivity.getResources().getString(R.string.ga_add_attachement),
					mActivity.getResources().getString(R.string.ga_audio));
		}
		Attachment tmpAttachment = new Attachment(mAttachmentType);
		// RECORD_AUDIO (0) uses the path from record(); any other code reads the DATA column of
		// the returned Uri, which needs the base activity, and onActivityResult clears that
		// activity only after this method returns.
		if (requestCode == RECORD_AUDIO) {
			tmpAttachment.setLocalReference(mFilePath);
		} else {
			tmpAttachment.setLocalReference(getFilePathFromURI(data.getData(), MediaStore.Audio.Media.DATA));
		}
		// The base handler then rejects files over 4 MB before the listener sees the attachment.
		tmpAttachment.setUploadingStatus(Attachment.UploadStatus.NEEDS_UPLOAD);
		mFilePath = null;
		return tmpAttachment;
	}

	@Override
	protected String getAttachmentFolderName() {
		return FOLDER_NAME;
	}

	@Override
	protected String getAttachmentFileExtension() {
		return FILE_EXTENSION;
	}

	
	/**
	 * An custom ArrayAdapter to display icons and texts
	 * 
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

		/** The list of images to be displayed in the dialog */
		private List<Integer> images;


		/**
		 * @param aContext
		 * @param aObjects
		 * @param aImageIds
		 */
		public ArrayAdapterWithIcon(Context aContext, List<String> aObjects, List<Integer> aImageIds) {
			// select_dialog_item supplies the text1 TextView that getView decorates.
			super(aContext, android.R.layout.select_dialog_item, aObjects);
			images = aImageIds;
		}

		/**
		 * @param aContext
		 * @param aObjects
		 * @param aImageIds
		 */
		public ArrayAdapterWithIcon(Context aContext, String[] aObjects, Integer[] aImageIds) {
			super(aContext, android.R.layout.select_dialog_item, aObjects);
			// images needs at least as many entries as options, since getView indexes it by row
			// position.
			images = Arrays.asList(aImageIds);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
			// Converts 12 dp to pixels for the screen density, e.g. 24 px at density 2.0,
			// truncating any fraction.
			textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
			return view;
		}

	}

}

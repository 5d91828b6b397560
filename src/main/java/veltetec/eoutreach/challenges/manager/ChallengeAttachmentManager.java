/*
 * Lets a user attach one of their challenges to a chat message, and decides which actions a
 * challenge attachment offers. grabAttachment opens the challenge list in pick mode, and the
 * picked Challenge comes back in the result Intent. handleGrabbedAttachment turns it into an
 * attachment whose content is the challenge's JSON, tagged with the sender's subscription id.
 * getActions later checks that source id against the current user, and checks any local reference
 * against stored challenges, to choose between View and Save.
 */
package veltetec.eoutreach.challenges.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.actions.ForwardAction;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentListener;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentManager;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.Profile;

import java.util.ArrayList;

import org.json.JSONException;

import veltetec.eoutreach.R;
import veltetec.eoutreach.attachment.actions.ChallengeSaveAction;
import veltetec.eoutreach.attachment.actions.ChallengeViewAction;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.view.UserChallengesActivity;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

public class ChallengeAttachmentManager extends AttachmentManager {

	/**
	 * request code for challenge picker
	 */
	private static final int PICK_CHALLENGE_REQUEST_CODE = 0;

	public ChallengeAttachmentManager(AttachmentType attachmentType) {
		super(attachmentType);
	}

	@Override
	protected Attachment handleGrabbedAttachment(int requestCode, Intent data) {
		if (mTracker != null) {
			mTracker.trackEvent(mActivity.getResources().getString(
					R.string.ga_attachement), mActivity.getResources()
					.getString(R.string.ga_add_attachement), mActivity
					.getResources().getString(R.string.ga_challenge));
		}
		String mMySubscriptionID = null;
		Profile userProfile = MyServices2Controller.getInstance()
				.getMyServices2Manager().getMyProfileObject();
		if (userProfile != null) {
			mMySubscriptionID = userProfile.getSubscriptionId();
		}

		// This key must match the one the picker activity uses when it sets its result.
		Challenge pickedChallenge = (Challenge) data
				.getSerializableExtra("picked-chalenge");

		Attachment attachment = new Attachment(mAttachmentType);
		// Stays null when no profile is loaded, and then getActions cannot match the attachment to
		// its sender.
		attachment.setSourceID(mMySubscriptionID);
		// The challenge JSON is stored inside the attachment itself, so no upload is marked as
		// needed.
		attachment.setUploadingStatus(Attachment.UploadStatus.NO_UPLOAD_REQUIRED);
		try {
			attachment.setContent(SynchronizationManager.createChallengeJSON(pickedChallenge).toString());
		} catch (JSONException e) {
			e.printStackTrace();
			// A challenge that fails to serialize yields a null attachment, not one with empty
			// content.
			attachment = null;
		}
		
		return attachment;
	}

	@Override
	protected void handleAttachmentCancelled() {
		return;
	}

	@Override
	public void grabAttachment(Activity activity,
			AttachmentListener attachmentListener) {
		super.grabAttachment(activity, attachmentListener);
		Intent i = new Intent(activity,
				UserChallengesActivity.class);
		// Puts UserChallengesActivity in picker mode, and its result comes back with request code
		// 0.
		i.putExtra("pick-challenge", true);
		activity.startActivityForResult(i, PICK_CHALLENGE_REQUEST_CODE);
	}

	@Override
	public ArrayList<Action> getActions(Context context,
			Attachment inAttachment) {
		ChallengesManager mChallengesManager = (ChallengesManager) MyServices2Controller
				.getInstance().getCustomManager("user_challenges_manager");
		ArrayList<Action> actions = new ArrayList<Action>();
		String mMySubscriptionID = null;
		Profile userProfile = MyServices2Controller.getInstance()
				.getMyServices2Manager().getMyProfileObject();
		if (userProfile != null) {
			mMySubscriptionID = userProfile.getSubscriptionId();
		}
		// Forward is offered for every challenge attachment and is always listed first.
		ForwardAction forwardAction = new ForwardAction();
		actions.add(forwardAction);
		// Offers View if the current user sent this attachment or its local reference still names
		// a stored challenge, and Save otherwise. For example, a challenge received from someone
		// else gives Forward and Save. Once ChallengeSaveAction stores the returned id as the
		// local reference, it gives Forward and View for as long as challengeById finds that id.
		if ((mMySubscriptionID != null && inAttachment.getSourceID() != null && inAttachment
				.getSourceID().equals(mMySubscriptionID))
				|| (inAttachment.getLocalReference() != null && mChallengesManager
						.challengeById(inAttachment.getLocalReference()) != null)) {
			ChallengeViewAction viewAction = new ChallengeViewAction();
			actions.add(viewAction);
		} else {
			ChallengeSaveAction saveAction = new ChallengeSaveAction();
			actions.add(saveAction);
		}
		return actions;
	}

	/**
	 * The content is inline JSON text, and neither a file extension nor a folder is given.
	 */
	@Override
	protected String getAttachmentFileExtension() {
		return null;
	}

	@Override
	protected String getAttachmentFolderName() {
		return null;
	}

}

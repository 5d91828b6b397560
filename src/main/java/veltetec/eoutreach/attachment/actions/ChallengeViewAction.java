/*
 * Offers a View action for a challenge attachment in chat: it rebuilds the Challenge from the
 * attachment's JSON content, picks the id to show, and opens UserChallengesAddEditViewActivity in
 * view mode. The id comes from the attachment's local reference when one is set, which
 * ChallengeSaveAction.onActivityResult fills in after a save. Otherwise it comes from the
 * challenge's client reference number.
 */
package veltetec.eoutreach.attachment.actions;

import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.chat.actions.ActionImpl;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewActivity;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewFragment;

public class ChallengeViewAction extends ActionImpl {

	@Override
	protected int getActionImageDefaultImageId() {
		return 0;
	}

	@Override
	protected String getActionImageThemeKey() {
		return null;
	}

	@Override
	public String actionName(Context context) {
		return context.getString(R.string.view);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity,
			ChatManager chatManager, ChatMessageEntity messageWithAttachment) {
		Attachment attachment = messageWithAttachment.getAttachment();
		try {
			// retrive the challege object
			JSONObject jsonObjectChallenge = new JSONObject(attachment.getContent());
			Challenge challenge = new Challenge().allocChallenge(jsonObjectChallenge);
			
			String mChallegeId = null;
			// The local reference wins, so a challenge saved from this attachment opens under the
			// id that the save screen returned.
			if (attachment.getLocalReference() != null) {
				mChallegeId = attachment.getLocalReference();
			} else {
				// get id from challenge client ref number
				mChallegeId = challenge.getClientRefNumber();
			}
			Intent i = new Intent(activity,
					UserChallengesAddEditViewActivity.class);
			i.putExtra("challenge-id", mChallegeId);
			i.putExtra("view-mode",
					UserChallengesAddEditViewFragment.ActivityMode.VIEW
							.getValue());
			activity.startActivity(i);
		} catch (JSONException e) {
			// Content that is not valid JSON is only logged, and no screen is opened.
			e.printStackTrace();
		}
	}
}

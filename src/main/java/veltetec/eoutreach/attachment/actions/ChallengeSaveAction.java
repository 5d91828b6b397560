package veltetec.eoutreach.attachment.actions;

import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.chat.actions.ActionImpl;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.model.DateLocalized;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewActivity;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewFragment;
import veltetec.eoutreach.controller.YBappUtils;

/**
 * Chat attachment action that opens a shared challenge in add mode so the user can save a copy;
 * the saved id is remembered on the attachment.
 */
public class ChallengeSaveAction extends ActionImpl {

	/**
	 * saving challenge request code
	 */
	public static final int SAVE_CHALLENGE_REQUEST_CODE = 5;

	/**
	 * challenge attachment
	 */
	private Attachment mAttachment;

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
		return context.getString(R.string.save);
	}

	@Override
	public void invokeAction(MyServices2BaseActivity activity,
			ChatManager chatManager, ChatMessageEntity messageWithAttachment) {
		EMEGATracker mTracker = MyServices2Controller.getInstance()
				.getEMEGATracker();
		if (mTracker != null) {
			mTracker.trackEvent(
					activity.getResources().getString(R.string.ga_attachement),
					activity.getResources()
							.getString(R.string.ga_download_attachement));
		}
		mAttachment = messageWithAttachment.getAttachment();
		try {
			// retrive challenge object
			JSONObject jsonObjectChallenge = new JSONObject(
					mAttachment.getContent());
			Challenge challenge = new Challenge()
					.allocChallenge(jsonObjectChallenge);

			// check if challenge start date is before system date
			// the current date is formatted and parsed again to clear time
			// information to get only daily comparison
			boolean changeStartAndEnddate = isDateBofreCurrentDay(challenge, "dd-MMM-yyyy");

			// if the start date is before the current day, then change it's
			// start date to be start from the next day and change it's number
			// of days according to the start date change
			if (changeStartAndEnddate) {
				// New start is tomorrow, derived from the current time.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				// The days left from the new start day to the unchanged end day.
				int days = YBappUtils.getDaysBetweenDates(YBappUtils.getDateWithoutTime(calendar.getTime()),
						challenge.getEndDate());
				// The displayed text and the stored value are both tomorrow.
				challenge.setStartDate(new DateLocalized(MyServices2Utils
						.getDateWithFormat(calendar.getTime(), "dd-MMM-yyyy"),
						calendar.getTime()));
				challenge.setNumberOfDays(days);
			}
			Intent i = new Intent(activity,
					UserChallengesAddEditViewActivity.class);
			i.putExtra("challenge_object", challenge);
			i.putExtra("view-mode",
					UserChallengesAddEditViewFragment.ActivityMode.ADD.getValue());
			activity.startActivityForResult(i, SAVE_CHALLENGE_REQUEST_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor returns the saved challenge id; storing it as the local reference lets later
		// lookups find the saved challenge.
		if (data != null && data.getStringExtra("challenge-id") != null) {
			// mAttachment is set only in invokeAction, so this relies on that having run on the
			// same instance.
			mAttachment.setLocalReference(data
					.getStringExtra("challenge-id"));
		}
	}

	private boolean isDateBofreCurrentDay(Challenge challenge, String mFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(mFormat);
		Date todayWithoutTime = null;
		try {
			// Formatting then parsing drops the time, giving midnight of today in the default time
			// zone.
			todayWithoutTime = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing failed, todayWithoutTime is null here and before() throws.
		if (challenge.getStartDate().getValue()
				.before(todayWithoutTime)) {
			return true;
		}
		return false;
	}

}

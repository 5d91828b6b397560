package veltetec.eoutreach.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentListener;
import com.selvetor.android.myservices2.chat.attachments.managers.AttachmentManager;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengeAttachmentManager;
import veltetec.eoutreach.challenges.view.UserChallengesActivity;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewActivity;

/**
 * A challenge as a chat attachment, as far as it runs without the chat: picking one of the user's
 * challenges to send, and saving then viewing one received from a friend.
 */
@RunWith(NewProcessPerTest.class)
public class ChallengeAttachmentTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void pickedChallengeBecomesTheAttachment() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		// Whatever activity is on top after login acts as the chat screen that grabAttachment
		// starts from.
		Activity chat = app.current();
		AttachmentManager manager = challengeAttachmentManager();
		List<Attachment> ready = new ArrayList<>();
		// The listener only collects what it gets. A cancel would leave the list empty and fail
		// the size check.
		manager.grabAttachment(chat, new AttachmentListener() {
			@Override
			public void attachmentReady(Attachment attachment) {
				ready.add(attachment);
			}

			@Override
			public void attachmentCancelled() {
			}
		});

		// the challenges list in pick mode returns the tapped challenge
		UserChallengesActivity picker = app.runUntilOnTop(UserChallengesActivity.class, 5000);
		// Tapping a challenge in pick mode finishes the list with that challenge as its result.
		AppDriver.clickText(app.current().getWindow().getDecorView(), "Quiet time");
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed to the manager by hand, since the chat
		// screen was never the caller.
		manager.onActivityResult(0, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		assertEquals(1, ready.size());
		JSONObject content = new JSONObject(ready.get(0).getContent());
		assertEquals("Quiet time", content.getString("title"));
		assertEquals("Did you keep your quiet time today?", content.getString("question"));
		// The attachment's source is the user's own subscription id from the profile.
		assertEquals(MyServices2Controller.getInstance().getMyServices2Manager().getMyProfileObject().getSubscriptionId(),
				ready.get(0).getSourceID());
	}

	@Test
	public void receivedChallengeIsSavedThenViewed() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		MyServices2BaseActivity chat = (MyServices2BaseActivity) app.current();
		AttachmentManager manager = challengeAttachmentManager();
		// a friend's challenge with no reminder, started three days ago for ten days
		Calendar started = Calendar.getInstance();
		started.add(Calendar.DATE, -3);
		// The start date is sent as yyyyMMdd followed by a zero time of day, under the "value"
		// key.
		String day = new SimpleDateFormat("yyyyMMdd").format(started.getTime());
		Attachment received = new Attachment(manager.getAttachmentType());
		received.setSourceID("friend-subscription");
		received.setContent("{\"title\":\"Psalm a day\",\"description\":\"Read one psalm.\",\"question\":\"Did you read a psalm?\","
				+ "\"number_of_days\":10,\"is_user_challenge\":true,\"client_reference_number\":\"challenge-1\","
				+ "\"start_date\":{\"localized\":\"en\",\"value\":\"" + day + "000000\"}}");
		// The message only carries the attachment for the actions, which receive it in
		// invokeAction.
		ChatMessageEntity message = new ChatMessageEntity();
		message.setAttachment(received);

		List<Action> actions = manager.getActions(chat, received);
		// Before the attachment is saved, its second action is Save.
		assertEquals(List.of("Forward", "Save"), names(chat, actions));
		Action save = actions.get(1);
		save.invokeAction(chat, null, message);

		// it starts tomorrow instead and keeps its end day
		UserChallengesAddEditViewActivity add = app.runUntilOnTop(UserChallengesAddEditViewActivity.class, 5000);
		// For example, if today is the 10th, the challenge started on the 7th, so the add screen
		// must show the 11th as its start and the 17th as its end.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		Calendar end = (Calendar) started.clone();
		end.add(Calendar.DATE, 10);
		SimpleDateFormat shown = new SimpleDateFormat("dd-MMM-yyyy");
		assertTrue(app.describe(), app.visibleTexts().containsAll(List.of("Add challenge", "Psalm a day", "Did you read a psalm?",
				shown.format(tomorrow.getTime()), shown.format(end.getTime()))));
		add.findViewById(R.id.reminder_time).performClick();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 20:30 is expected back as "08:30 PM" on the add screen, once a step has let the dialog's
		// callback update it.
		timePicker.updateTime(20, 30);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
		assertTrue(app.visibleTexts().contains("08:30 PM"));
		add.mSaveButton.performClick();
		// Saving asks for confirmation in a dialog, and the tap on its "Save" row finishes the add
		// screen.
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save");
		assertTrue(add.isFinishing());
		// The add screen's result goes to the Save action by hand. After that, the attachment's
		// local reference is the id of the saved challenge.
		save.onActivityResult(5, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		String savedId = received.getLocalReference();
		assertNotNull(AppDriver.challengesManager().challengeById(savedId));

		// once saved, the attachment offers to view it
		actions = manager.getActions(chat, received);
		// Once there is a local reference, the second action turns from Save into View.
		assertEquals(List.of("Forward", "View"), names(chat, actions));
		app.step();
		actions.get(1).invokeAction(chat, null, message);
		app.runUntilOnTop(UserChallengesAddEditViewActivity.class, 5000);
		assertTrue(app.describe(), app.visibleTexts().containsAll(List.of("Challenge details", "Psalm a day")));
	}

	/**
	 * The challenge attachments' manager, made as the chat makes it from res/xml/allowed_attachments.xml
	 * (content sent inline, object type 2); the stand-in's configuration has the chat off.
	 */
	private static AttachmentManager challengeAttachmentManager() {
		AttachmentType type = new AttachmentType();
		// The file type and object type are set to match the challenge entry of the app's allowed
		// attachments.
		type.setFileType(4);
		type.setObjectType(2);
		return new ChallengeAttachmentManager(type);
	}

	/**
	 * Each action's name is read with the activity, as the chat would show it.
	 */
	private static List<String> names(Activity activity, List<Action> actions) {
		List<String> names = new ArrayList<>();
		for (Action action : actions) {
			names.add(action.actionName(activity));
		}
		return names;
	}
}

/*
 * Logs the demo user in on day 1 and opens the Bible tab, waiting until the server records day 1
 * as last opened. The test then builds a MyDayQuestionFragment from the pager's selected day and
 * registers it in the pager's fragment map at the current item. It also commits the fragment into
 * the menu container so that its list is on screen. An open-ended answer typed in the dialog must
 * reach the day object, the list row and the synchronization queue. After a synchronization it
 * must be on the server, with the queue emptied. A multiple-choice pick must be queued and must
 * survive the synchronization manager reloading its file.
 */
package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.model.QuestionAnswer;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * Answering a day's question in MyDayQuestionFragment with the answer dialog. The app's pager builds no question
 * page, so the test hosts the fragment in the day's screen as the page the pager shows, where the answer dialog's
 * result is delivered; the answer is saved and reaches the server with the synchronization. An option picked for a
 * multiple-choice question is queued the same way and kept in the synchronization's file.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayQuestionTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void answerTheDaysQuestion() {
		AppDriver app = AppDriver.logInToDayCard(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		app.current().findViewById(R.id.bible_layout).performClick();
		MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		// opening the user's day sends it as read first
		assertTrue(app.runUntil(() -> AppDriver.server("get_my_days&days_count=1").get("last_opened_day_order").getAsInt() == 1, 10000));
		MyDayViewPagerFragment pager = AppDriver.pager(day);
		MyDay today = pager.getSelectedDay();
		// Both setters run before the commit below, so the fragment holds its questions and day
		// when its view is created.
		MyDayQuestionFragment questions = new MyDayQuestionFragment();
		questions.setQuestion(today.getQuestions());
		questions.setSelectedDay(today);
		// Replacing the entry for the pager's current item in mAllFragements is what lets the
		// dialog's answer be delivered to this fragment.
		pager.mAllFragements.put(pager.getPager().getCurrentItem(), questions);
		// commitNow runs the transaction at once, so getView() below is already set.
		day.getSupportFragmentManager().beginTransaction().add(R.id.menu_fragment_container, questions).commitNow();
		app.run(300);

		ListView list = questions.getView().findViewById(android.R.id.list);
		View row = AppDriver.row(list, 0);
		assertEquals("What does the shepherd give?", ((TextView) row.findViewById(R.id.question)).getText().toString());
		// Row 0 is the open-ended question; clicking it opens the answer dialog, read back as the
		// latest dialog.
		row.performClick();
		Dialog answer = ShadowDialog.getLatestDialog();
		assertTrue(answer.isShowing());
		((EditText) answer.findViewById(R.id.questionAnswerET)).setText("Rest for my soul");
		answer.findViewById(R.id.ok_button).performClick();
		app.run(300);

		// The answer is written into the same MyDay object that the test holds as today, so no
		// reload is needed to see it.
		assertEquals("Rest for my soul", today.getQuestions().get(0).getAnswer());
		View answered = AppDriver.row(list, 0);
		assertEquals("Rest for my soul", ((TextView) answered.findViewById(R.id.openEndedAnswer)).getText().toString());
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance()
				.getCustomManager("synchronization_manager");
		// The queue is read by index here: the open-ended answer is the first entry and keeps the
		// question id q501.
		QuestionAnswer queued = sync.getUserDataObject().getQuestionAnswers().get(0);
		assertEquals("q501", queued.getQuestionId());
		assertEquals("Rest for my soul", queued.getAnswer());
		app.synchronize();
		assertTrue(app.runUntil(() -> "Rest for my soul".equals(answerOnServer()), 10000));
		// Waiting for the queue to empty shows that the upload finished and was accounted for, not
		// merely that the server already has the answer.
		assertTrue("upload done", app.runUntil(() -> sync.getUserDataObject().getQuestionAnswers().isEmpty(), 10000));
		// Closes the screen left on top after synchronizing, so the day's pager is in front again
		// for the next step.
		app.current().finish();
		app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);

		// the multiple-choice question: the option picked is queued too, and kept in the synchronization's file
		View choice = AppDriver.row(list, 1);
		assertEquals("Where does he lead me?", ((TextView) choice.findViewById(R.id.question)).getText().toString());
		// The option is picked by clicking its text in the row; no dialog is involved, unlike the
		// open-ended question.
		AppDriver.clickText(choice, "To green pastures");
		app.run(300);
		assertEquals("To green pastures", today.getQuestions().get(1).getAnswer());
		// queuedAnswer looks the answer up by question id, because the queue may hold other
		// entries besides this one.
		assertEquals("To green pastures", queuedAnswer(sync, "q5012"));
		// read back from synchronize_cache.dat, as the app does when it starts again
		assertTrue("the synchronization's file is read back", sync.loadPersistentDataFromFile());
		assertEquals("To green pastures", queuedAnswer(sync, "q5012"));
	}

	/** The answer to the question that the synchronization has queued, or null. */
	private static String queuedAnswer(SynchronizationManager sync, String questionId) {
		// Linear search over the queued answers. The first entry with a matching id wins, and an
		// empty queue or no match returns null.
		for (QuestionAnswer answer : sync.getUserDataObject().getQuestionAnswers()) {
			if (questionId.equals(answer.getQuestionId())) {
				return answer.getAnswer();
			}
		}
		return null;
	}

	/** The answer the server keeps for the signed-in user to day 1's question (get_my_day), or null. */
	private static String answerOnServer() {
		// Takes the first question of day 501's question_list; a missing answer field yields null
		// rather than an exception.
		JsonObject question = AppDriver.server("get_my_day&day_id=501").getAsJsonObject("my_days").getAsJsonArray("my_day_list")
				.get(0).getAsJsonObject().getAsJsonArray("question_list").get(0).getAsJsonObject();
		return question.has("answer") ? question.get("answer").getAsString() : null;
	}
}

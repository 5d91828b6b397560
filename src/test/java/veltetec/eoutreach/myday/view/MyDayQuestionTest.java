package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.model.QuestionAnswer;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;
import veltetec.eoutreach.synchronize.view.SynchronizationActivity;

/**
 * Answering a day's question in MyDayQuestionFragment with the answer dialog. The app's pager builds no question
 * page, so the test hosts the fragment in the day's screen as the page the pager shows, where the answer dialog's
 * result is delivered; the answer is saved and reaches the server with the synchronization.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayQuestionTest {

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void answerTheDaysQuestion() throws Exception {
		AppDriver app = logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		app.current().findViewById(R.id.bible_layout).performClick();
		MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		MyDayViewPagerFragment pager = (MyDayViewPagerFragment) day.getSupportFragmentManager()
				.findFragmentByTag("main_fragement_tag");
		MyDay today = pager.getSelectedDay();
		MyDayQuestionFragment questions = new MyDayQuestionFragment();
		questions.setQuestion(today.getQuestions());
		questions.setSelectedDay(today);
		pager.mAllFragements.put(pager.getPager().getCurrentItem(), questions);
		day.getSupportFragmentManager().beginTransaction().add(R.id.menu_fragment_container, questions).commitNow();
		app.run(300);

		ListView list = questions.getView().findViewById(android.R.id.list);
		View row = list.getChildAt(0) != null ? list.getChildAt(0) : list.getAdapter().getView(0, null, list);
		assertEquals("What does the shepherd give?", ((TextView) row.findViewById(R.id.question)).getText().toString());
		row.performClick();
		Dialog answer = ShadowDialog.getLatestDialog();
		assertTrue(answer.isShowing());
		((EditText) answer.findViewById(R.id.questionAnswerET)).setText("Rest for my soul");
		answer.findViewById(R.id.ok_button).performClick();
		app.run(300);

		assertEquals("Rest for my soul", today.getQuestions().get(0).getAnswer());
		View answered = list.getChildAt(0) != null ? list.getChildAt(0) : list.getAdapter().getView(0, null, list);
		assertEquals("Rest for my soul", ((TextView) answered.findViewById(R.id.openEndedAnswer)).getText().toString());
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance()
				.getCustomManager("synchronization_manager");
		QuestionAnswer queued = sync.getUserDataObject().getQuestionAnswers().get(0);
		assertEquals("q501", queued.getQuestionId());
		assertEquals("Rest for my soul", queued.getAnswer());
		app.open(new Intent("veltetec.eoutreach.2609"));
		app.run(300);
		assertTrue(app.describe(), app.current() instanceof SynchronizationActivity);
		assertTrue(app.runUntil(() -> "Rest for my soul".equals(answerOnServer()), 10000));
	}

	/** The answer the server keeps for the signed-in user to day 1's question (get_my_day), or null. */
	private static String answerOnServer() {
		try {
			String token = RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", 0)
					.getString("token", null);
			HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl()
					+ "/api.axd?method=get_my_day&day_id=501").openConnection();
			connection.setRequestProperty("token", token);
			try (InputStream in = connection.getInputStream()) {
				JsonObject question = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject().getAsJsonObject("my_days").getAsJsonArray("my_day_list").get(0)
						.getAsJsonObject().getAsJsonArray("question_list").get(0).getAsJsonObject();
				return question.has("answer") ? question.get("answer").getAsString() : null;
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Boots the app and logs the user in, until the day card is on top; closes the tips of the day it shows. */
	private static AppDriver logIn(String user, String password) {
		AppDriver app = AppDriver.start();
		app.runUntilOnTop(LoginActivity.class, 60000);
		app.logIn(user, password);
		app.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		while (app.runUntil(() -> app.current() instanceof TipPopupActivity, 3000)) {
			app.current().onBackPressed();
			app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		}
		return app;
	}
}

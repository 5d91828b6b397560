package veltetec.eoutreach.synchronize.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.utils.model.DateLocalized;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.model.QuestionAnswer;
import veltetec.eoutreach.model.UserData;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.myday.view.MyDayViewPagerActivity;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * Synchronisation from the app's start: reading the current day uploads the day order on its own; the
 * Synchronize link's screen uploads what the user did (as one request group), the server stand-in keeps
 * it, and the app empties its queue and takes the server's bookmark ids.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

	/** Each test starts with the server stand-in's own data and leaves it so: what the app sends stays with it. */
	@Before
	@After
	public void freshServer() {
		BackendServer.stop();
	}

	@Test
	public void readingTheDayAndTheSyncScreenUploadTheUsersData() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity home = app.runUntilOnTop(MyDayDetailsActivity.class, 20000);
		assertEquals(0, myDays().getInt("last_opened_day_order"));

		// reading the current day for the first time uploads its order
		home.findViewById(R.id.bible_layout).performClick();
		app.runUntilOnTop(MyDayViewPagerActivity.class, 5000);
		assertTrue("day order uploaded", app.runUntil(() -> myDays().optInt("last_opened_day_order") == 1, 10000));
		app.current().finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 5000);

		// what the user does, queued the way the day card and the other screens queue it
		home.findViewById(R.id.fav_icon).performClick();
		SynchronizationManager sync = (SynchronizationManager) MyServices2Controller.getInstance().getCustomManager("synchronization_manager");
		MyDaysManager days = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		sync.addNote("501", "Rest by still waters");
		sync.addQuestion(new QuestionAnswer("q501", "Rest"));
		MyDayBookmark bookmark = new MyDayBookmark();
		bookmark.setMyDayID("501");
		bookmark.setContent("He restoreth my soul");
		bookmark.setSourceContentID("b501");
		bookmark.setType(MyDayBookmark.MyDayBookmarkType.BIBLE);
		days.addBookmark(bookmark);
		Challenge challenge = new Challenge();
		challenge.setTitle("Morning walk");
		challenge.setQuestion("Did you walk?");
		challenge.setStartDate(new DateLocalized("today", new Date()));
		challenge.setNumberOfDays(3);
		challenge.setClientRefNumber("challenge-1");
		challenge.setId("challenge-1");
		challenge.setIsUserChallenge(true);
		challenge.updateChallengeState();
		challenge.addYesSelection();
		sync.addChallenge(challenge);

		// the side menu's Synchronize link
		openLink(app, "207");
		SynchronizationActivity screen = app.runUntilOnTop(SynchronizationActivity.class, 5000);
		assertTrue(app.visibleTexts().contains(screen.getString(R.string.upload_user_data)));
		assertTrue("upload done", app.runUntil(() -> sync.getUserDataObject().getmNoteList().isEmpty(), 10000));

		JSONObject day = myDays().getJSONObject("my_days").getJSONArray("my_day_list").getJSONObject(0);
		assertEquals("Rest by still waters", day.getString("note"));
		assertTrue(day.getBoolean("is_favorite"));
		assertEquals("Rest", day.getJSONArray("question_list").getJSONObject(0).getString("answer"));
		JSONObject stored = myDays().getJSONObject("my_days").getJSONArray("bookmark_list").getJSONObject(0);
		assertEquals("He restoreth my soul", stored.getString("content"));
		JSONArray challenges = server("get_user_challenges").getJSONArray("user_challenges");
		JSONObject mine = challenges.getJSONObject(challenges.length() - 1);
		assertEquals("Morning walk", mine.getString("title"));
		assertEquals(1, mine.getJSONObject("challenge_results").getInt("succeeded_count"));

		// the app emptied its queue and took the server's id for the bookmark
		UserData queue = sync.getUserDataObject();
		assertTrue(queue.getQuestionAnswers().isEmpty() && queue.getUserChallenges().isEmpty()
				&& queue.getmFavoritStatus().isEmpty() && queue.getmBookmarksList().isEmpty());
		assertEquals(stored.getString("id"), ((MyDayBookmark) days.getBookmarksList().getEntities().get(0)).getId());
	}

	/** Opens a link of the side menu the way its rows do. */
	private static void openLink(AppDriver app, String id) {
		Activity current = app.current();
		((MyServices2ApplicationClass) current.getApplication()).handleLinkSelection(null, "Menu",
				MyServices2Controller.getInstance().getLinksManager().getLink(id), current, false);
		app.step();
	}

	private static JSONObject myDays() {
		return server("get_my_days&retrieval_direction=0&days_count=1&day_order=1");
	}

	/** Asks the server stand-in, with the app's session, what it keeps for the user. */
	private static JSONObject server(String method) {
		try {
			String token = MyServices2Controller.getInstance().getApplicationContext()
					.getSharedPreferences("shared-preferences", Context.MODE_PRIVATE).getString("token", null);
			HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=" + method).openConnection();
			connection.setRequestProperty("token", token);
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

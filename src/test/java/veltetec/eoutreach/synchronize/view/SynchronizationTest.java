/*
 * Starts the logged-in app and checks that opening the day's Bible section moves the server's last
 * opened day order from 0 to 1. It then queues a favourite, a note, an answer, a bookmark and a
 * challenge with one yes, and opens the Synchronize screen. The server's state is read back
 * through AppDriver.server and myDays, and the app's queue through the managers that
 * MyServices2Controller hands out by name. A second round toggles the favourite back, syncs, and
 * reloads the queue from its file to show that nothing stays pending.
 */
package veltetec.eoutreach.synchronize.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.model.DateLocalized;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
 * it, and the app empties its queue (also in the file it loads its queue from on start) and takes the
 * server's bookmark ids.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

	/** Each test starts with the server stand-in's own data and leaves it so: what the app sends stays with it. */
	@Before
	@After
	public void freshServer() {
		AppDriver.stop();
	}

	@Test
	public void readingTheDayAndTheSyncScreenUploadTheUsersData() {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity home = app.runUntilOnTop(MyDayDetailsActivity.class, 20000);
		// The day starts unopened on the server (order 0), so the later 1 can only come from the
		// app.
		assertEquals(0, myDays().get("last_opened_day_order").getAsInt());

		// reading the current day for the first time uploads its order
		home.findViewById(R.id.bible_layout).performClick();
		app.runUntilOnTop(MyDayViewPagerActivity.class, 5000);
		// Polled because the upload happens after the pager opens and before any sync screen, so
		// reading alone must send it.
		assertTrue("day order uploaded", app.runUntil(() -> myDays().get("last_opened_day_order").getAsInt() == 1, 10000));
		app.current().finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 5000);

		// what the user does, queued the way the day card and the other screens queue it
		home.findViewById(R.id.fav_icon).performClick();
		// These are the manager instances the app itself uses, fetched by their registered names,
		// so what is added here sits in the same queue the sync screen uploads.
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
		// One yes answer, which the server must later report as succeeded_count 1.
		challenge.addYesSelection();
		sync.addChallenge(challenge);

		// the side menu's Synchronize link
		app.openLink("207");
		SynchronizationActivity screen = app.runUntilOnTop(SynchronizationActivity.class, 5000);
		assertTrue(app.visibleTexts().contains(screen.getString(R.string.upload_user_data)));
		// The note list emptying marks the end of the upload; the other queues are checked further
		// down.
		assertTrue("upload done", app.runUntil(() -> sync.getUserDataObject().getmNoteList().isEmpty(), 10000));

		JsonObject day = myDays().getAsJsonObject("my_days").getAsJsonArray("my_day_list").get(0).getAsJsonObject();
		assertEquals("Rest by still waters", day.get("note").getAsString());
		assertTrue(day.get("is_favorite").getAsBoolean());
		assertEquals("Rest", day.getAsJsonArray("question_list").get(0).getAsJsonObject().get("answer").getAsString());
		JsonObject stored = myDays().getAsJsonObject("my_days").getAsJsonArray("bookmark_list").get(0).getAsJsonObject();
		assertEquals("He restoreth my soul", stored.get("content").getAsString());
		JsonArray challenges = AppDriver.server("get_user_challenges").getAsJsonArray("user_challenges");
		// The challenge just sent is taken to be the last entry of the server's user_challenges.
		JsonObject mine = challenges.get(challenges.size() - 1).getAsJsonObject();
		assertEquals("Morning walk", mine.get("title").getAsString());
		assertEquals(1, mine.getAsJsonObject("challenge_results").get("succeeded_count").getAsInt());

		// the app emptied its queue and took the server's id for the bookmark
		UserData queue = sync.getUserDataObject();
		assertTrue(queue.getQuestionAnswers().isEmpty() && queue.getUserChallenges().isEmpty()
				&& queue.getmFavoritStatus().isEmpty() && queue.getmBookmarksList().isEmpty());
		// The bookmark was queued without an id; after the sync, the app's first bookmark must
		// carry the id the server stored it under.
		assertEquals(stored.get("id").getAsString(), ((MyDayBookmark) days.getBookmarksList().getEntities().get(0)).getId());

		// a second sync, with no day order pending any more: the emptied queue is saved too, so the
		// saved queue the app loads when it starts again holds nothing to upload
		app.current().finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 5000);
		home.findViewById(R.id.fav_icon).performClick();
		// Tapping the favourite icon again queues exactly one change, which this sync must upload
		// and clear, leaving the day no longer a favourite on the server.
		assertEquals(1, sync.getUserDataObject().getmFavoritStatus().size());
		app.openLink("207");
		app.runUntilOnTop(SynchronizationActivity.class, 5000);
		assertTrue("second upload done", app.runUntil(() -> sync.getUserDataObject().getmFavoritStatus().isEmpty(), 10000));
		assertFalse(myDays().getAsJsonObject("my_days").getAsJsonArray("my_day_list").get(0).getAsJsonObject().get("is_favorite").getAsBoolean());
		// Loading the queue from its file, as the app does on start, must give no pending
		// favourite, which holds only if the emptied queue was written back.
		sync.loadPersistentDataFromFile();
		assertTrue("nothing pending after a restart", sync.getUserDataObject().getmFavoritStatus().isEmpty());
	}

	private static JsonObject myDays() {
		// Asks for one day from order 0; the test reads its last_opened_day_order and, under
		// my_days, the day list and the bookmark list.
		return AppDriver.server("get_my_days&retrieval_direction=0&days_count=1&day_order=0");
	}
}

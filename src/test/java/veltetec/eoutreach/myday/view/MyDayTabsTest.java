package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;

/**
 * The day's tabs (Bible, verse, prayer and saying, meditation, media) opened from the card's tiles: the current day
 * is marked read on its first opening, which uploads the user's data; the text zooms; the Bible's "more details"
 * link opens the passage's page; the Bible translation can be switched.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayTabsTest {

	private static final int[] TILES = { R.id.bible_layout, R.id.verse_layout, R.id.quotes_layout, R.id.meditation_layout,
			R.id.media_layout };

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void tilesOpenTheTabsAndTheFirstOpeningMarksTheDayRead() throws Exception {
		// john read two days on another phone, so day 3 is his day now
		upload(signIn("john", "hope77"), "{\"last_opened_day_order\":2}");
		AppDriver app = logIn("john", "hope77");
		Activity card = app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (3)"), 20000));
		assertEquals(2, lastOpenedDayOnServer());
		String[] tabs = card.getResources().getStringArray(R.array.myday_list);

		for (int i = 0; i < TILES.length; i++) {
			card.findViewById(TILES[i]).performClick();
			MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
			assertEquals(i, pager(day).getPager().getCurrentItem());
			String header = String.format("%s (%s) - %s", card.getString(R.string.day), 3, tabs[i]);
			assertTrue(app.visibleTexts() + "", app.visibleTexts().contains(header));
			if (i == 0) {
				// the first opening of the user's day marks it read, and the upload reaches the server
				assertTrue(app.runUntil(() -> lastOpenedDayOnServer() == 3, 10000));
				View bible = pager(day).mAllFragements.get(0).getView();
				TextView text = bible.findViewById(R.id.content_text_view);
				assertTrue(text.getText().toString().startsWith("Be careful for nothing"));
				float size = text.getTextSize();
				bible.findViewById(R.id.zoomin_image_view).performClick();
				assertEquals(size * 1.2f, text.getTextSize(), 0.01f);
				bible.findViewById(R.id.zoomout_image_view).performClick();
				bible.findViewById(R.id.zoomout_image_view).performClick();
				assertEquals(size / 1.2f, text.getTextSize(), 0.01f);

				bible.findViewById(R.id.more_details_image_view).performClick();
				WebLinkAcivity page = app.runUntilOnTop(WebLinkAcivity.class, 10000);
				LinkEntity link = (LinkEntity) page.getIntent().getSerializableExtra("link");
				assertEquals(BackendServer.baseUrl() + "/web/passage.html?day=503",
						((WebContent) link.getLinkContent()).getFullURLString());
				assertTrue(app.visibleTexts().contains("Philippians 4:6-7"));
				page.finish();
				app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
			}
			day.finish();
			app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		}
	}

	@Test
	public void switchTheBibleTranslation() throws Exception {
		AppDriver app = logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		app.current().findViewById(R.id.bible_layout).performClick();
		MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		View bible = pager(day).mAllFragements.get(0).getView();
		assertTrue(texts(bible).contains("KJV"));

		View translate = day.findViewById(R.id.translate_layout);
		assertEquals(View.VISIBLE, translate.getVisibility());
		translate.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(List.of("KJV", "WEB")));
		click(dialog.getWindow().getDecorView(), "WEB");
		dialog.findViewById(R.id.apply_button).performClick();
		app.run(200);

		assertTrue(texts(bible).contains("WEB"));
		assertTrue(((TextView) bible.findViewById(R.id.content_text_view)).getText().toString()
				.startsWith("Yahweh is my shepherd"));
	}

	private static MyDayViewPagerFragment pager(MyDayViewPagerActivity day) {
		return (MyDayViewPagerFragment) day.getSupportFragmentManager().findFragmentByTag("main_fragement_tag");
	}

	/** Signs the user in on the server stand-in as another phone of the user would; returns the session token. */
	private static String signIn(String user, String password) throws Exception {
		BackendServer.start();
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=login")
				.openConnection();
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.get("token").getAsString();
		}
	}

	/** Uploads what the user did on that other phone (upload_user_data). */
	private static void upload(String token, String userData) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl()
				+ "/api.axd?method=upload_user_data").openConnection();
		connection.setRequestProperty("token", token);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("user_data=" + userData).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
	}

	/** The last day the signed-in user opened, as the server keeps it (get_my_days). */
	private static int lastOpenedDayOnServer() {
		try {
			String token = RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", 0)
					.getString("token", null);
			HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl()
					+ "/api.axd?method=get_my_days&days_count=1").openConnection();
			connection.setRequestProperty("token", token);
			try (InputStream in = connection.getInputStream()) {
				JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject();
				return reply.get("last_opened_day_order").getAsInt();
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

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

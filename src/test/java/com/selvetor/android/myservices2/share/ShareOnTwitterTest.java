/*
 * Checks the tweet flow: after the prompt is confirmed, the app opens a sign-in page. The test
 * follows that page's redirect itself and opens the callback URI to return to
 * TwitterSharingActivity. The posted tweet is then checked both as a toast and in BackendServer's
 * record of tweets. The browser intent is started from a worker thread, so nextStartedActivity
 * polls while idling the main looper. The second test stops the server after login to get the
 * access-failure message.
 */
package com.selvetor.android.myservices2.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selvetor.android.myservices2.share.view.SharingActivity;
import com.selvetor.android.myservices2.share.view.TwitterSharingActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * Sharing a day on Twitter (TwitterSharingManager with twitter4j, whose endpoints twitter4j.properties
 * points at the server stand-in): the user signs in to Twitter in the browser, comes back to the app
 * through TwitterSharingActivity and the tweet is posted; without the server the app says it could not
 * get access.
 */
@RunWith(NewProcessPerTest.class)
public class ShareOnTwitterTest {

	/**
	 * The expected tweet has a blank line before the signature, where the SMS body has a single
	 * newline.
	 */
	private static final String DAY_TWEET = "Day 1\n\"The Lord is my shepherd\"\n\nOverall rating: not rated yet\n"
			+ "Shared from the eOutreach app.\n\nSent from the eOutreach app";

	@After
	public void stopServer() {
		// Stopping here keeps one test's server state out of the next test.
		AppDriver.stop();
	}

	@Test
	public void dayIsTweetedAfterSigningInToTwitter() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity day = shareDayOnTwitter(app);

		// the app opens Twitter's sign-in page in the browser
		Intent browser = nextStartedActivity(day, 10000);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The sign-in address carries the request token the app obtained from the server.
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://127.0.0.1:18080/oauth/authenticate?oauth_token="));
		// the user signs in there, and the browser follows the page back to the app's callback address
		String callback = signInPage(browser.getDataString());
		// The redirect goes to the app's own callback scheme, carrying the token back.
		assertTrue(callback, callback.startsWith("x-oauthflow-twitter://veltetec.eoutreach?oauth_token="));
		// The BROWSABLE category matches how a browser would hand the link to the app.
		Activity back = app.open(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(back instanceof TwitterSharingActivity);
		// the callback screen brings the sharing screen back (CLEAR_TOP | SINGLE_TOP: the day on top, not a new one)
		assertEquals(day.getIntent().getComponent(), shadowOf(back).getNextStartedActivity().getComponent());

		// The toast is the app's signal that the status update succeeded.
		assertTrue(app.runUntil(() -> "Your tweet has been posted.".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// The server recorded exactly one tweet, with the day's text.
		assertEquals(Arrays.asList(DAY_TWEET), BackendServer.start().tweets());
		assertTrue(app.current() == day);
	}

	@Test
	public void withoutTheServerTheAppCannotGetAccessFromTwitter() {
		AppDriver app = AppDriver.startLoggedIn();
		// The server is stopped after login, so only the token request fails.
		BackendServer.stop();
		shareDayOnTwitter(app);
		assertTrue(app.runUntil(() -> "Failed to get access from Twitter.".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** Picks Twitter on the day's sharing screen and confirms the tweet. */
	private static MyDayDetailsActivity shareDayOnTwitter(AppDriver app) {
		MyDayDetailsActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		day.findViewById(R.id.share_icon).performClick();
		AppDriver.pickSharingMethod(app.runUntilOnTop(SharingActivity.class, 5000), "Twitter");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to tweet this?", String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return day;
	}

	/**
	 * The activity the app starts from a worker thread, taken before the driver would open it (no browser
	 * runs here); the main looper runs meanwhile.
	 */
	private static Intent nextStartedActivity(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls until an activity start is recorded or the wall-clock limit passes.
		while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			// Idling the main looper runs callbacks the worker posted, and the short sleep gives
			// the worker thread time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** What the browser does on the sign-in page: the address the page sends it on to. */
	private static String signInPage(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// Redirects are not followed, so the 302 and its Location reach the test; the callback
		// scheme could not be fetched anyway.
		connection.setInstanceFollowRedirects(false);
		try {
			assertEquals(302, connection.getResponseCode());
			return connection.getHeaderField("Location");
		} finally {
			// Disconnecting in finally frees the connection even when the status check fails.
			connection.disconnect();
		}
	}
}

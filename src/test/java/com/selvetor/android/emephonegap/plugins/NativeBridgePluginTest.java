/*
 * Checks the native bridge that a web link's page talks to, calling it through the same exec path
 * the page's script uses. openRadio starts a logged-in app, opens link 769, and stores the app
 * driver and the page's CordovaWebView in fields. exec needs those fields, so every test calls
 * openRadio first. Each exec call gets a callback id made of the service name and a running count.
 * The expired-token test rebuilds that id to pick the late answer out of the script the page last
 * evaluated.
 */
package com.selvetor.android.emephonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;

/**
 * The native bridge of a web link's page (NativeBridgePlugin, called as cordova.exec calls it): the page
 * asks for the user's credentials and its link and sets the screen's titles; an expired token makes the
 * app sign in again and answer the page with the new credentials.
 */
@RunWith(NewProcessPerTest.class)
public class NativeBridgePluginTest {

	private AppDriver mApp;
	private CordovaWebView mPage;
	/**
	 * Counts exec calls within a test: the first call's id is NativeBridge1, the second
	 * NativeBridge2, and so on.
	 */
	private int mCalls;

	@After
	public void stopServer() {
		// Stops what AppDriver started, after every test, whether it passed or failed.
		AppDriver.stop();
	}

	@Test
	public void pageGetsTheCredentialsAndItsLinkAndSetsTheTitles() throws Exception {
		WebLinkAcivity web = openRadio();

		JSONObject credentials = new JSONObject(exec("NativeBridge", "credentialsRequired", "[]"));
		assertEquals("Basic ZGVtbzpkZW1vMTIz", credentials.getString("authorization")); // demo:demo123
		assertTrue(credentials.getString("controlFields"), credentials.getString("controlFields").matches(".*&token=[0-9a-f]{32}&.*"));
		assertEquals("http://127.0.0.1:18080", credentials.getString("baseServerUrl"));
		assertEquals("ter", credentials.getString("terminal"));
		assertTrue(credentials.getBoolean("isFirstLogin"));
		// A second request in the same session must report isFirstLogin as false, so the flag is
		// true only in the first answer.
		assertEquals(false, new JSONObject(exec("NativeBridge", "credentialsRequired", "[]")).getBoolean("isFirstLogin"));

		JSONObject link = new JSONObject(exec("NativeBridge", "webLinkRequired", "[]"));
		assertEquals("769", link.getString("id"));
		assertEquals("http://127.0.0.1:18080/web/radio.html", link.getJSONObject("url").getJSONArray("value").getJSONObject(0).getString("text"));

		// setScreenParameters answers nothing, so exec returns null. The two titles must land in
		// the activity's title views, and with toolbarViewMode 0 the grid view must be gone.
		assertNull(exec("NativeBridge", "setScreenParameters", "[{\"title\":\"Radio live\",\"subTitle\":\"Morning prayer\",\"toolbarViewMode\":0}]"));
		assertEquals("Radio live", ((TextView) web.findViewById(R.id.title_text_view)).getText().toString());
		assertEquals("Morning prayer", ((TextView) web.findViewById(R.id.sub_title_text_view)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.gridview).getVisibility());
	}

	@Test
	public void expiredTokenSignsInAgainAndAnswersWithTheNewCredentials() throws Exception {
		openRadio();
		String oldToken = new JSONObject(exec("NativeBridge", "credentialsRequired", "[]")).getString("controlFields");

		exec("NativeBridge", "expiredToken", "[]");
		// exec has already raised mCalls, so this is the expiredToken call's own id. With
		// credentialsRequired as call 1, it is the quoted "NativeBridge2", which the late answer
		// must carry.
		String id = "\"NativeBridge" + mCalls + "\"";
		// the app signs in again in the background, then answers the page
		assertTrue(mApp.runUntil(() -> String.valueOf(shadowOf(mPage).getLastEvaluatedJavascript()).contains(id), 10000));
		String answer = shadowOf(mPage).getLastEvaluatedJavascript();
		// The slice starts just past the id and the six characters of ",true,", and drops the
		// script's last two characters, leaving only the JSON object the success callback got.
		JSONObject credentials = new JSONObject(answer.substring(answer.indexOf(id + ",true,") + id.length() + 6, answer.length() - 2));
		assertTrue(credentials.getString("controlFields").matches(".*&token=[0-9a-f]{32}&.*"));
		// Signing in again must hand out a token different from the one read before it expired.
		assertTrue(!oldToken.equals(credentials.getString("controlFields")));
		// The new sign-in must keep the web link screen on top.
		assertTrue(mApp.current() instanceof WebLinkAcivity);
	}

	/** Opens the side menu's web link "Radio" (from the server's configuration) the way the side menu does. */
	private WebLinkAcivity openRadio() {
		mApp = AppDriver.startLoggedIn();
		mApp.openLink("769");
		WebLinkAcivity web = mApp.runUntilOnTop(WebLinkAcivity.class, 10000);
		mPage = AppDriver.find(web.getWindow().getDecorView(), CordovaWebView.class);
		assertEquals("http://127.0.0.1:18080/web/radio.html", shadowOf(mPage).getLastLoadedUrl());
		return web;
	}

	/** The page's cordova.exec; returns what its success callback got (JSON), or null when it got nothing. */
	private String exec(String service, String action, String args) {
		// The pre-increment makes the id used here equal to "service" plus the value mCalls holds
		// once the call returns.
		return AppDriver.exec(mPage, service + (++mCalls), service, action, args);
	}
}

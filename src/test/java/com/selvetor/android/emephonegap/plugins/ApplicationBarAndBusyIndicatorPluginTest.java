/*
 * Drives the application bar and busy indicator plugins from a real web link page, as its script
 * would. Each test runs in its own process (NewProcessPerTest) and calls openRadio first:
 * openRadio starts the app signed in, opens the link, waits for the web screen and keeps its
 * CordovaWebView in mPage. exec gives every call a fresh callback id, the service name plus a
 * counter, so a reply can be matched to the call that caused it. Replies are read back as the last
 * JavaScript the page evaluated. The server is stopped after every test.
 */
package com.selvetor.android.emephonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;

/**
 * A web link's page using the screen's application bar (ApplicationBarPlugin: buttons shown from the
 * page, their clicks reported back, the bar hidden) and the busy indicator (BusyIndicatorPlugin: a
 * progress dialog shown, cancelled by the user or hidden by the page), called as cordova.exec calls them.
 */
@RunWith(NewProcessPerTest.class)
public class ApplicationBarAndBusyIndicatorPluginTest {

	private AppDriver mApp;
	private CordovaWebView mPage;
	/**
	 * Incremented before each call, so the first call in a test gets suffix 1; reading it right
	 * after exec gives the id of that call.
	 */
	private int mCalls;

	@After
	public void stopServer() {
		// Runs after every test, failing ones included, so the next test starts its own server.
		AppDriver.stop();
	}

	@Test
	public void applicationBarShowsThePageButtonsReportsTheirClicksHidesAndShowsAgain() {
		WebLinkAcivity web = openRadio();
		// Two buttons with ids 7001 and 7002. Showing answers nothing, which is why the result is
		// null.
		assertNull(exec("ApplicationBar", "showApplicationBar", "[{\"id\":7001,\"iconUrl\":\"/images/play.png\"},{\"id\":7002,\"iconUrl\":\"/images/stop.png\"}]"));
		ViewGroup bar = web.findViewById(R.id.footer_content_layout);
		assertEquals(2, bar.getChildCount());
		// Taken right after the show call, so it names that call's callback id.
		String showCall = "ApplicationBar" + mCalls;

		((ViewGroup) bar.findViewById(7002)).getChildAt(0).performClick();
		// A click is answered on the show call's id, not on a new one, and the reply carries the
		// clicked id 7002.
		assertEquals("cordova.callbackFromNative(\"" + showCall + "\",true,7002,true);", shadowOf(mPage).getLastEvaluatedJavascript());

		assertNull(exec("ApplicationBar", "hideApplicationBar", "[]"));
		assertEquals(View.GONE, bar.getVisibility());
		// The last reply is kept so the next step can show that nothing new was sent.
		String lastAnswer = shadowOf(mPage).getLastEvaluatedJavascript();
		((ViewGroup) bar.findViewById(7001)).getChildAt(0).performClick();
		// A click on a hidden bar sends nothing to the page.
		assertEquals(lastAnswer, shadowOf(mPage).getLastEvaluatedJavascript());

		// shown again, the bar comes back with the page's new buttons
		assertNull(exec("ApplicationBar", "showApplicationBar", "[{\"id\":7003,\"iconUrl\":\"/images/play.png\"}]"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		// One child, not three: showing the bar again replaces the old buttons instead of adding
		// to them.
		assertEquals(1, bar.getChildCount());
		assertEquals(7003, bar.getChildAt(0).getId());
	}

	@Test
	public void busyIndicatorIsCancelledByTheUserOrHiddenByThePage() {
		openRadio();
		// The options travel as a JSON string inside the argument array (JSONObject.quote), not as
		// a nested object.
		assertNull(exec("BusyIndicator", "showLoading", "[" + JSONObject.quote("{\"message\":\"Loading the programme\",\"isCancelable\":true}") + "]"));
		String showCall = "BusyIndicator" + mCalls;
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Loading the programme", shadowOf(progress).getMessage().toString());
		progress.cancel();
		// step runs the app's pending work, so the cancel reply is delivered before it is checked.
		mApp.step();
		// The user's cancel is answered on the show call's id with a null result.
		assertEquals("cordova.callbackFromNative(\"" + showCall + "\",true,null);", shadowOf(mPage).getLastEvaluatedJavascript());

		assertNull(exec("BusyIndicator", "showLoading", "[" + JSONObject.quote("{\"message\":\"Saving\",\"isCancelable\":false}") + "]"));
		Dialog second = ShadowDialog.getLatestDialog();
		// Each show builds a new dialog; this one cannot be cancelled, so only hideLoading closes
		// it.
		assertTrue(second != progress && second.isShowing());
		assertNull(exec("BusyIndicator", "hideLoading", "[]"));
		assertFalse(second.isShowing());
	}

	/** Opens the side menu's web link "Radio" (from the server's configuration) the way the side menu does. */
	private WebLinkAcivity openRadio() {
		mApp = AppDriver.startLoggedIn();
		mApp.openLink("769");
		WebLinkAcivity web = mApp.runUntilOnTop(WebLinkAcivity.class, 10000);
		mPage = AppDriver.find(web.getWindow().getDecorView(), CordovaWebView.class);
		// Confirms the link opened the radio page from the test server before any plugin is
		// called.
		assertEquals("http://127.0.0.1:18080/web/radio.html", shadowOf(mPage).getLastLoadedUrl());
		return web;
	}

	/** The page's cordova.exec; returns what its success callback got (JSON), or null when it got nothing. */
	private String exec(String service, String action, String args) {
		// The call number is baked into the callback id, such as "ApplicationBar3" for the third
		// call in a test.
		return AppDriver.exec(mPage, service + (++mCalls), service, action, args);
	}
}

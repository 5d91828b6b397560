/*
 * Calls a web link page's navigation actions and its invalid-login action through the same exec
 * path a page's script uses, then checks what the screen does. openRadio must run first because it
 * stores the app driver and the page view that exec uses. Each exec gets its own callback id from
 * a running count.
 */
package com.selvetor.android.emephonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;
import com.selvetor.android.myservices2.core.view.LoginActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;

/**
 * A web link's page driving its screen (NavigationPlugin, NativeBridgePlugin.invalidLogin, called as
 * cordova.exec calls them): the page says it has loaded, or shows its error, and goes back; an invalid
 * login sends the user to the login screen.
 */
@RunWith(NewProcessPerTest.class)
public class NavigationAndInvalidLoginPluginTest {

	private AppDriver mApp;
	private CordovaWebView mPage;
	private int mCalls;

	@After
	public void stopServer() {
		// Stops what AppDriver started, after every test, whether it passed or failed.
		AppDriver.stop();
	}

	@Test
	public void pageLoadedShowsThePageOrItsMessageAndGoBackLeavesTheScreen() {
		WebLinkAcivity web = openRadio();
		// A null message means the page loaded without error: nothing comes back, and the page
		// view stays visible.
		assertNull(exec("Navigation", "pageLoaded", "[null]"));
		assertEquals(View.VISIBLE, mPage.getVisibility());

		// A message instead of null shows an alert dialog holding that text.
		exec("Navigation", "pageLoaded", "[\"The programme could not be loaded.\"]");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertTrue(AppDriver.texts(alert).contains("The programme could not be loaded."));

		exec("Navigation", "goBack", "[]");
		// One more step of the app lets the finish that goBack asked for take effect before the
		// checks.
		mApp.step();
		// Either state is accepted, because after one step the activity may be finishing or
		// already destroyed.
		assertTrue(web.isFinishing() || web.isDestroyed());
		assertFalse(mApp.current() instanceof WebLinkAcivity);
	}

	@Test
	public void invalidLoginTakesTheUserToTheLoginScreen() {
		WebLinkAcivity web = openRadio();
		assertNull(exec("NativeBridge", "invalidLogin", "[]"));
		// The invalid login must end the web screen and bring up the login screen within five
		// seconds, with its message view shown.
		LoginActivity login = mApp.runUntilOnTop(LoginActivity.class, 5000);
		assertTrue(web.isFinishing() || web.isDestroyed());
		assertEquals(View.VISIBLE, login.findViewById(R.id.message).getVisibility());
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
		return AppDriver.exec(mPage, service + (++mCalls), service, action, args);
	}
}

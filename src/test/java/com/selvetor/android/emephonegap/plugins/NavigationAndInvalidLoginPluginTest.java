package com.selvetor.android.emephonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.sidemenu.SliderLink;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;

/**
 * A web link's page driving its screen (NavigationPlugin, NativeBridgePlugin.invalidLogin, called as
 * cordova.exec calls them): the page says it has loaded, or shows its error, and goes back; an invalid
 * login sends the user to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndInvalidLoginPluginTest {

	private AppDriver mApp;
	private CordovaWebView mPage;
	private int mCalls;

	@Test
	public void pageLoadedShowsThePageOrItsMessageAndGoBackLeavesTheScreen() {
		WebLinkAcivity web = openRadio();
		assertNull(exec("Navigation", "pageLoaded", "[null]"));
		assertEquals(View.VISIBLE, mPage.getVisibility());

		exec("Navigation", "pageLoaded", "[\"The programme could not be loaded.\"]");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertTrue(texts(alert.getWindow().getDecorView()).contains("The programme could not be loaded."));

		exec("Navigation", "goBack", "[]");
		mApp.step();
		assertTrue(web.isFinishing() || web.isDestroyed());
		assertFalse(mApp.current() instanceof WebLinkAcivity);
	}

	@Test
	public void invalidLoginTakesTheUserToTheLoginScreen() {
		WebLinkAcivity web = openRadio();
		assertNull(exec("NativeBridge", "invalidLogin", "[]"));
		LoginActivity login = mApp.runUntilOnTop(LoginActivity.class, 5000);
		assertTrue(web.isFinishing() || web.isDestroyed());
		assertEquals(View.VISIBLE, login.findViewById(R.id.message).getVisibility());
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Opens the side menu's web link "Radio" (from the server's configuration) the way the side menu does. */
	private WebLinkAcivity openRadio() {
		mApp = AppDriver.startLoggedIn();
		SliderLink slider = MyServices2Controller.getInstance().getConfigurationManager().getSliderLink();
		LinkEntity radio = MyServices2Controller.getInstance().getLinksManager().getLink("769");
		((MyServices2ApplicationClass) mApp.current().getApplication()).handleLinkSelection(slider.getLinkEntity().getId(),
				slider.getLinkEntity().getDisplayName(true), radio, mApp.current(), true);
		WebLinkAcivity web = mApp.runUntilOnTop(WebLinkAcivity.class, 10000);
		mPage = find(web.getWindow().getDecorView());
		assertEquals("http://127.0.0.1:18080/web/radio.html", shadowOf(mPage).getLastLoadedUrl());
		return web;
	}

	/** The page's cordova.exec; returns what its success callback got (JSON), or null when it got nothing. */
	private String exec(String service, String action, String args) {
		String id = service + (++mCalls);
		bridge().exec(service, action, id, args);
		String js = shadowOf(mPage).getLastEvaluatedJavascript();
		String prefix = "cordova.callbackFromNative(" + JSONObject.quote(id) + ",true,";
		return js != null && js.startsWith(prefix) ? js.substring(prefix.length(), js.length() - 2) : null;
	}

	/** The object cordova.js calls (window._cordovaNative). */
	private CordovaWebView.ExposedJsApi bridge() {
		return (CordovaWebView.ExposedJsApi) shadowOf(mPage).getJavascriptInterface("_cordovaNative");
	}

	private static CordovaWebView find(View view) {
		if (view instanceof CordovaWebView) {
			return (CordovaWebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CordovaWebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

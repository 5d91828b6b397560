/*
 * Compares what the manager's proxy parses from BackendServer's check_for_updates and
 * get_application_theme replies with the raw JSON of the same methods fetched directly by standIn.
 * Each test sends a request with a new Listener, which stores the parsed reply, or an error
 * string, in mAnswers under the method name. await polls until that entry appears, idling the main
 * looper between polls. The comparison relies on the server giving both calls the same reply.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.core.theme.BaseThemeList;
import com.selvetor.android.myservices2.core.theme.ColorTheme;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.utils.model.VersionInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;

/**
 * The updates and theme replies of the server stand-in, fetched by the app's manager and read by
 * MyServices2Utils.parseUpdatesJSON and parseApplicationThemeJSON (through the proxy), agree with the
 * JSON the stand-in sends.
 */
@RunWith(NewProcessPerTest.class)
public class UpdatesAndThemeParsingTest {

	/**
	 * Every Listener instance writes here, being an inner class. The test thread reads it while
	 * polling.
	 */
	private final Map<String, Object> mAnswers = new ConcurrentHashMap<>();
	private MyServices2Manager mManager;

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
		// Manager requests are made only after the controller reports its contents initialized.
		awaitUntil(() -> MyServices2Controller.getInstance().isContentsInitialized());
		mManager = MyServices2Controller.getInstance().getMyServices2Manager();
	}

	@Test
	public void checkForUpdatesGivesTheConfigurationTheLinksTheirRevisionsAndTheVersion() throws Exception {
		// a first check: the app knows no revision yet
		mManager.checkForUpdates(null, null, null, new Listener(), null);
		// The cast assumes success. An error is stored as a String and would fail here with
		// ClassCastException.
		HashMap<?, ?> updates = (HashMap<?, ?>) await("check_for_updates");
		JSONObject sent = standIn("check_for_updates");

		Configuration configuration = (Configuration) updates.get("configuration");
		JSONObject sentConfiguration = sent.getJSONObject("configuration");
		// Link ids are compared as strings on both sides.
		assertEquals(sentConfiguration.getJSONObject("launcher_link").getString("id"), configuration.getLauncherLink().getId());
		assertEquals(sentConfiguration.getJSONObject("slider_link").getJSONObject("link").getString("id"),
				configuration.getSliderLink().getId());
		assertEquals(sentConfiguration.getInt("configuration_revision"), configuration.getConfigRevision());
		// The links revision is checked twice: inside the parsed link list and as its own entry in
		// the reply map.
		assertEquals(sent.getInt("links_revision"), ((LinksBaseEntityList) updates.get("link_list")).getRevesion());
		// The int is boxed and compared with equals, so the parsed entry must be an Integer, not a
		// Long or a String.
		assertEquals(sent.getInt("links_revision"), updates.get("links_revision"));
		assertEquals(sent.getInt("slider_links_revision"), updates.get("slider_links_revision"));
		VersionInfo version = (VersionInfo) updates.get("application_version");
		assertEquals(sent.getJSONObject("application_version").getBoolean("is_latest"), version.isLatest());
		assertEquals(sent.getJSONObject("application_version").getString("latest_version_url"), version.getVersionUrl());
	}

	@Test
	public void theApplicationThemeGivesTheThemeListsTheDefaultStylesAndTheRevision() throws Exception {
		mManager.getApplicationTheme(new Listener());
		Object reply = await("get_application_theme");
		// Checking the type first puts an error string into the failure message instead of a
		// ClassCastException.
		assertTrue("get_application_theme: " + reply, reply instanceof HashMap);
		HashMap<?, ?> theme = (HashMap<?, ?>) reply;
		JSONObject sent = standIn("get_application_theme");

		Map<?, ?> lists = (Map<?, ?>) theme.get("application_themes");
		JSONArray colors = sent.getJSONObject("application_themes").getJSONArray("color_list");
		// Each color sent is looked up by code and must match its packed ARGB value. For example,
		// alpha 255 with red, green and blue 0 gives 0xFF000000.
		for (int i = 0; i < colors.length(); i++) {
			JSONObject c = colors.getJSONObject(i);
			ColorTheme color = (ColorTheme) ((BaseThemeList) lists.get("color_list")).findThemeByCode(c.getString("code"));
			assertEquals(Color.argb(c.getInt("alpha"), c.getInt("red"), c.getInt("green"), c.getInt("blue")), color.getColor());
		}
		// Only the first style in the list is compared.
		JSONObject s = sent.getJSONObject("application_themes").getJSONArray("style_list").getJSONObject(0);
		StyleTheme style = (StyleTheme) ((BaseThemeList) lists.get("style_list")).findThemeByCode(s.getString("code"));
		assertEquals(s.getString("background_code"), style.getBackgroundCode());
		assertEquals(s.getString("primary_font_code"), style.getPrimaryFontCode());
		JSONObject sentDefaults = sent.getJSONObject("default_theme");
		Map<?, ?> defaults = (Map<?, ?>) theme.get("default_theme");
		assertEquals(sentDefaults.getJSONObject("default_styles").getString("header"),
				((Map<?, ?>) defaults.get("default_styles")).get("header"));
		// Only the number of default images is compared, not their contents.
		assertEquals(sentDefaults.getJSONObject("default_images").length(), ((Map<?, ?>) defaults.get("default_images")).size());
		// getString makes this a String comparison, so the parsed revision must be stored as a
		// String.
		assertEquals(sent.getString("application_theme_revision"), theme.get("application_theme_revision"));
	}

	/** The stand-in's reply to an open method, asked directly. */
	private static JSONObject standIn(String method) throws Exception {
		// The call is made without a token. The reply is turned from Gson into org.json through
		// its JSON text.
		return new JSONObject(AppDriver.call(null, method, null).toString());
	}

	private Object await(String method) {
		awaitUntil(() -> mAnswers.containsKey(method));
		return mAnswers.get(method);
	}

	private static void awaitUntil(java.util.function.BooleanSupplier condition) {
		// 20-second limit; between polls the main looper is idled and the thread sleeps 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Keeps each parsed reply by method name; an error is kept as its code. */
	private class Listener implements EMERequestUIListener {
		public void requestWillStart(EMERequestMethodID methodID) {
		}

		public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
			// A failed request also ends await, but as "error <code>", so the casts in the tests
			// fail instead of waiting out the timeout.
			mAnswers.put(methodID.getMethodName(), errorInfo == null ? response : "error " + errorInfo.getErrorCode());
		}

		public boolean shouldScheduleRequrestUpdate(EMERequestMethodID methodID, String cacheKey) {
			return false;
		}

		public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache) {
		}

		public void notfiyDataRetrievedFromCache(EMERequestMethodID methodID, String cacheKey) {
		}

		public boolean shouldNotifyRequestListenerWithResponse(EMERequestMethodID methodID) {
			return true;
		}
	}
}

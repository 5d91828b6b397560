package com.selvetor.android.myservices2.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.view.SettingsActivity;

/**
 * Choosing the content locales from the settings: the screen lists the user's locales and the
 * offered ones, and saving two with the second active stores them on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupLocaleTest {

	/** The test changes the demo user's locales on the server: it starts and leaves a fresh one. */
	@Before
	@After
	public void freshServer() {
		BackendServer.stop();
	}

	@Test
	public void chosenLocalesAndActiveOneAreSaved() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		pickInSideMenu(app, "Settings");
		app.runUntilOnTop(SettingsActivity.class, 10000).findViewById(R.id.activeLocale).performClick();

		SetupLocaleActivity setup = app.runUntilOnTop(SetupLocaleActivity.class, 10000);
		LinearLayout boxes = (LinearLayout) setup.findViewById(R.id.localeCB);
		assertTrue(app.describe(), app.runUntil(() -> boxes.getChildCount() == 3, 30000));
		List<String> labels = new ArrayList<>();
		for (CheckBox box : views(boxes, CheckBox.class)) {
			labels.add(box.getText().toString() + (box.isChecked() ? " [x]" : ""));
		}
		assertEquals("[English (" + setup.getString(R.string.active) + ") [x], العربية, Français]", labels.toString());

		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		setup.findViewById(R.id.nextBtn).performClick();
		Dialog active = ShadowDialog.getLatestDialog();
		List<RadioButton> choices = views(active.getWindow().getDecorView(), RadioButton.class);
		assertEquals(2, choices.size());
		choices.get(1).setChecked(true);
		active.findViewById(R.id.apply_button).performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof MyDayDetailsActivity, 40000));

		JsonObject login = serverCall("login", "Basic " + Base64.getEncoder().encodeToString("demo:demo123".getBytes(StandardCharsets.UTF_8)), null);
		JsonObject mine = serverCall("get_my_locales", null, login.get("token").getAsString());
		List<String> ids = new ArrayList<>();
		for (JsonElement locale : mine.getAsJsonArray("locale_list")) {
			ids.add(locale.getAsJsonObject().get("id").getAsString());
		}
		assertEquals("[1, 2]", ids.toString());
		assertEquals("2", mine.get("active_locale_id").getAsString());
	}

	/** A call a second client makes to the server stand-in. */
	private static JsonObject serverCall(String method, String authorization, String token) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=" + method).openConnection();
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization);
		}
		if (token != null) {
			connection.setRequestProperty("token", token);
		}
		try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** Opens the side menu with the header button and taps the row showing the text, scrolling the menu's list to it. */
	private static void pickInSideMenu(AppDriver app, String text) {
		MyServices2BaseActivity screen = (MyServices2BaseActivity) app.current();
		screen.findViewById(R.id.sidemenu_button).performClick();
		app.runUntil(screen.getSlidingMenu()::isMenuShowing, 5000);
		ExpandableListView list = views(screen.getSlidingMenu(), ExpandableListView.class).get(0);
		for (int i = 0; row(list, text) == null && i < list.getCount(); i++) {
			list.setSelection(i);
			app.run(100);
		}
		row(list, text).performClick();
	}

	/** The clickable row that shows the text, or null. */
	private static View row(View root, String text) {
		for (TextView view : views(root, TextView.class)) {
			if (text.equals(view.getText().toString())) {
				View row = view;
				while (row != null && !row.hasOnClickListeners()) {
					row = row.getParent() instanceof View ? (View) row.getParent() : null;
				}
				return row;
			}
		}
		return null;
	}

	private static <T> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}

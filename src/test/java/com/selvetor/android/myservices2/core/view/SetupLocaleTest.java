/*
 * Opens locale setup from the settings screen and saves a new choice. The screen adds one checkbox
 * per locale once the server's list arrives. The first box is labelled active and checked, and the
 * test ticks a second one. The confirm dialog offers a radio button for each checked locale, and
 * choosing the second makes it the active one. A direct get_my_locales call then checks what the
 * server stored.
 */
package com.selvetor.android.myservices2.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;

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
		AppDriver.stop();
	}

	@Test
	public void chosenLocalesAndActiveOneAreSaved() {
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		app.pickInSideMenu("Settings");
		app.runUntilOnTop(SettingsActivity.class, 10000).findViewById(R.id.activeLocale).performClick();

		SetupLocaleActivity setup = app.runUntilOnTop(SetupLocaleActivity.class, 10000);
		LinearLayout boxes = (LinearLayout) setup.findViewById(R.id.localeCB);
		// Three boxes appear only after the locale lists have loaded.
		assertTrue(app.describe(), app.runUntil(() -> boxes.getChildCount() == 3, 30000));
		List<String> labels = new ArrayList<>();
		for (CheckBox box : AppDriver.views(boxes, CheckBox.class)) {
			labels.add(box.getText().toString() + (box.isChecked() ? " [x]" : ""));
		}
		// A box's label gets " [x]" when it is checked, so the string also shows which locales
		// start out chosen.
		assertEquals("[English (" + setup.getString(R.string.active) + ") [x], العربية, Français]", labels.toString());

		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		setup.findViewById(R.id.nextBtn).performClick();
		Dialog active = ShadowDialog.getLatestDialog();
		List<RadioButton> choices = AppDriver.views(active.getWindow().getDecorView(), RadioButton.class);
		// The dialog lists only the checked locales, here two.
		assertEquals(2, choices.size());
		choices.get(1).setChecked(true);
		active.findViewById(R.id.apply_button).performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof MyDayDetailsActivity, 40000));

		JsonObject mine = AppDriver.call(AppDriver.signIn("demo", "demo123"), "get_my_locales", null);
		List<String> ids = new ArrayList<>();
		for (JsonElement locale : mine.getAsJsonArray("locale_list")) {
			ids.add(locale.getAsJsonObject().get("id").getAsString());
		}
		// Locales 1 and 2 are stored in that order, with the second one active.
		assertEquals("[1, 2]", ids.toString());
		assertEquals("2", mine.get("active_locale_id").getAsString());
	}
}

package com.selvetor.android.myservices2.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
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

/**
 * The profile link of the side menu: the screen shows the user's profile, changes the password, and
 * saves a new display name with a picture from the gallery; the server then holds all three.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** The test changes the demo user on the server: it starts and leaves a fresh one. */
	@Before
	@After
	public void freshServer() {
		BackendServer.stop();
	}

	@Test
	public void profileShowsAndSavesNameImageAndPassword() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		pickInSideMenu(app, "Profile");
		ProfileActivity profile = app.runUntilOnTop(ProfileActivity.class, 10000);
		assertTrue(app.describe(), app.runUntil(() -> "Demo User".equals(text(profile, R.id.profile_display_name_text)), 30000));
		assertEquals("demo@example.org", text(profile, R.id.profile_email_text));
		assertEquals("Cairo", text(profile, R.id.profile_governorate_text));

		profile.findViewById(R.id.profile_change_password_button).performClick();
		List<EditText> fields = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(AppDriver.DEMO_PASSWORD);
		fields.get(1).setText("still-waters");
		fields.get(2).setText("still-waters");
		button(ShadowDialog.getLatestDialog(), profile.getString(R.string.ok_btn)).performClick();
		String changed = profile.getString(R.string.password_changed_successfuly);
		assertTrue("no confirmation", app.runUntil(() -> dialogShows(changed), 10000));
		button(ShadowDialog.getLatestDialog(), profile.getString(R.string.ok_btn)).performClick();

		// the picture comes back from the gallery the image view opens
		profile.findViewById(R.id.profile_image).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(profile.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		((EditText) profile.findViewById(R.id.profile_display_name_text)).setText("Demo Walker");
		profile.findViewById(R.id.profile_save_button).performClick();
		app.runUntil(() -> app.current() instanceof MyDayDetailsActivity, 40000);

		JsonObject login = serverCall("login", "Basic " + Base64.getEncoder().encodeToString(("demo:still-waters").getBytes(StandardCharsets.UTF_8)), null);
		assertEquals(login.toString(), "0", login.get("error_code").getAsString());
		JsonObject saved = serverCall("get_my_profile", null, login.get("token").getAsString());
		assertEquals("Demo Walker", saved.get("display_name").getAsString());
		JsonObject image = saved.getAsJsonObject("image");
		assertTrue(image.toString(), image.get("url").getAsString().contains("/uploads/"));
		assertEquals(40, image.get("width").getAsInt());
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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(view.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	private static View button(Dialog dialog, String text) {
		for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
			if (view.hasOnClickListeners() && text.equals(view.getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no button " + text);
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

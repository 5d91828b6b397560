/*
 * Drives the profile screen from the side menu, then checks the saved result on the server with a
 * fresh sign-in. The test waits for the loaded profile, changes the password through the dialog
 * and confirms the success message. It then answers the gallery pick itself with a generated PNG,
 * renames the user and saves. The final get_my_profile call signs in with the new password, so it
 * also proves the password change was stored.
 */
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
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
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
		AppDriver.stop();
	}

	@Test
	public void profileShowsAndSavesNameImageAndPassword() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		app.pickInSideMenu("Profile");
		ProfileActivity profile = app.runUntilOnTop(ProfileActivity.class, 10000);
		// The profile arrives from the server after the screen opens, so the display name is
		// awaited before the other fields are read.
		assertTrue(app.describe(), app.runUntil(() -> "Demo User".equals(text(profile, R.id.profile_display_name_text)), 30000));
		assertEquals("demo@example.org", text(profile, R.id.profile_email_text));
		assertEquals("Cairo", text(profile, R.id.profile_governorate_text));

		profile.findViewById(R.id.profile_change_password_button).performClick();
		// The dialog's three fields in layout order: the current password, the new one and its
		// confirmation.
		List<EditText> fields = AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(AppDriver.DEMO_PASSWORD);
		fields.get(1).setText("still-waters");
		fields.get(2).setText("still-waters");
		AppDriver.button(ShadowDialog.getLatestDialog(), profile.getString(R.string.ok_btn)).performClick();
		String changed = profile.getString(R.string.password_changed_successfuly);
		// Success is a second dialog with the password-changed text; its OK is pressed next.
		assertTrue("no confirmation", app.runUntil(() -> dialogShows(changed), 10000));
		AppDriver.button(ShadowDialog.getLatestDialog(), profile.getString(R.string.ok_btn)).performClick();

		// the picture comes back from the gallery the image view opens
		profile.findViewById(R.id.profile_image).performClick();
		// Tapping the image only starts an ACTION_PICK intent; no gallery runs, so the test
		// delivers the result below.
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(profile.getCacheDir(), "picked.png");
		// A 40 by 30 bitmap, so the width of 40 read back from the server shows that this picture
		// was stored.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult hands the file's URI to the profile screen as an OK pick result.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		((EditText) profile.findViewById(R.id.profile_display_name_text)).setText("Demo Walker");
		profile.findViewById(R.id.profile_save_button).performClick();
		// Saving returns to the day card; waiting for it means the upload and the save have ended.
		app.runUntil(() -> app.current() instanceof MyDayDetailsActivity, 40000);

		JsonObject saved = AppDriver.call(AppDriver.signIn("demo", "still-waters"), "get_my_profile", null);
		assertEquals("Demo Walker", saved.get("display_name").getAsString());
		JsonObject image = saved.getAsJsonObject("image");
		// A url under /uploads/ shows that the server stored the picture as an upload.
		assertTrue(image.toString(), image.get("url").getAsString().contains("/uploads/"));
		assertEquals(40, image.get("width").getAsInt());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && AppDriver.texts(dialog).contains(text);
	}
}

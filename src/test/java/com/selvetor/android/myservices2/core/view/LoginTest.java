/*
 * Logs in twice from the login screen, first with a wrong password and then as the demo user. The
 * failure must show in the sliding status view on the same screen, and a tap on it opens the
 * server's message in a dialog. The dialogTexts helper reads that dialog. The demo login must end
 * on the day card showing day 1's title.
 */
package com.selvetor.android.myservices2.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.utils.ui.StatusUpdateSlidingView;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * Logging in from the login screen the app opens at start: a wrong password shows the server's
 * message, the demo user's password leads through the forced updates to the launcher link.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void wrongPasswordShowsServerMessageThenDemoUserReachesLauncherLink() {
		AppDriver app = AppDriver.start();
		LoginActivity login = app.runUntilOnTop(LoginActivity.class, 40000);

		app.logIn("john", "not-the-password");
		StatusUpdateSlidingView status = (StatusUpdateSlidingView) login.findViewById(R.id.notifications_loading);
		// The status view turns visible only once the server's refusal has arrived.
		assertTrue("no failure shown", app.runUntil(() -> status.getVisibility() == View.VISIBLE, 15000));
		// the refusal stays on the same login screen, with the typed name
		assertSame(login, app.current());
		assertEquals("john", ((TextView) login.findViewById(R.id.username_email_text)).getText().toString());
		// startsWith, because the server's own text may follow the failed-to-login label.
		assertTrue(status.getStatusTextView().getText().toString().startsWith(login.getString(R.string.failed_to_login)));
		status.performClick();
		// One step lets the click's dialog appear before its texts are read.
		app.step();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("Wrong user name or password"));
		ShadowDialog.getLatestDialog().dismiss();

		app.logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		MyDayDetailsActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 45000);
		// The day card may already be on top before its content loads, so the title is awaited
		// separately.
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().contains("The Lord is my shepherd"), 15000));
		assertEquals(day, app.current());
	}

	/**
	 * Returns an empty list when no dialog exists or the latest one is closed, so a failed check
	 * prints [] instead of throwing.
	 */
	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? AppDriver.texts(dialog) : List.of();
	}
}

package com.selvetor.android.myservices2.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * About, exit and logout from the launcher link's screen: About checks the version with the server,
 * exit closes every screen (the next start goes straight back in with the kept session), logout
 * drops the session and shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutLogoutTest {

	@Test
	public void aboutChecksVersionExitClosesAppLogoutReturnsToLogin() {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);

		app.pickInSideMenu("About");
		AboutActivity about = app.runUntilOnTop(AboutActivity.class, 5000);
		assertTrue(app.visibleTexts().toString(), ((TextView) about.findViewById(R.id.version)).getText().toString().contains("1.0"));
		about.findViewById(R.id.check_for_updates).performClick();
		String latest = about.getString(R.string.your_version_is_the_latest_version);
		assertTrue("no version answer", app.runUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()), 10000));
		about.onBackPressed();
		app.runUntil(() -> app.current() == day, 5000);

		day.onBackPressed();
		assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains(day.getString(R.string.app_exit)));
		AppDriver.button(ShadowDialog.getLatestDialog(), day.getString(R.string.ok_btn)).performClick();
		// a tip popup the boot opened under the day card is no app screen that the exit closes
		assertTrue(app.describe(), app.runUntil(() -> app.current() == null || app.current() instanceof TipPopupActivity, 5000));

		Application application = RuntimeEnvironment.getApplication();
		// leaving the splash before it ends opens nothing later
		app.open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
		app.current().onBackPressed();
		app.run(3000);
		assertTrue(app.describe(), app.current() == null || app.current() instanceof TipPopupActivity);

		app.open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
		MyDayDetailsActivity again = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		SharedPreferences credentials = again.getSharedPreferences("shared-preferences", Activity.MODE_PRIVATE);
		assertNotNull(credentials.getString("token", null));

		app.pickInSideMenu("Logout");
		app.runUntilOnTop(LoginActivity.class, 10000);
		assertNull(credentials.getString("token", null));
		assertNull(credentials.getString("password", null));
		assertEquals(AppDriver.DEMO_USER, credentials.getString("username", null));

		// leaving the login screen and launching again shows the login screen, not an ended session
		app.current().onBackPressed();
		app.runUntil(() -> !(app.current() instanceof LoginActivity), 5000);
		app.open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
		LoginActivity login = app.runUntilOnTop(LoginActivity.class, 30000);
		app.run(2000);
		assertSame(login, app.current());
		assertFalse(app.visibleTexts().contains("Your session has ended. Please log in again."));
	}
}

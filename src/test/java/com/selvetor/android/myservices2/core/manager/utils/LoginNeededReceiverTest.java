/*
 * Checks the silent re-login with AppDriver. Starting logged in, it reads the token from
 * "shared-preferences" and has the manager broadcast a session-expired change. It then waits until
 * a different token is stored and the manager reports authenticated. Finally it checks that the
 * home screen is still on top and that the new token is accepted by the server for get_my_profile.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager.AuthenticationState;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * When the session expires the app logs in again by itself (LoginNeededReceiver on NEED_LOGIN) with
 * the stored credentials: a new session, no login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginNeededReceiverTest {

	@Test
	public void expiredSessionLogsInAgainSilently() {
		AppDriver app = AppDriver.startLoggedIn();
		Activity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		SharedPreferences credentials = day.getSharedPreferences("shared-preferences", Activity.MODE_PRIVATE);
		// The token stored at login must exist, or the comparison with the new one would prove
		// nothing.
		String oldToken = credentials.getString("token", null);
		assertNotNull(oldToken);

		// what the managers do when the server answers "session expired"
		MyServices2Manager manager = MyServices2Controller.getInstance().getMyServices2Manager();
		manager.sendAuthenticationChangeBroadcast(false, AuthenticationState.AUTHENTICATION_STATE_SESSION_EXPIRED);
		// Both conditions are needed: a changed token alone could be stored before the manager
		// counts as authenticated.
		assertTrue("no new session", app.runUntil(() -> {
			String token = credentials.getString("token", null);
			return token != null && !token.equals(oldToken) && manager.isUserAuthenticated();
		}, 15000));
		// The home screen still being on top shows that no login screen replaced it.
		assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof MyDayDetailsActivity, 20000));
		String newToken = credentials.getString("token", null);
		assertNotEquals(oldToken, newToken);
		// A direct server call with the new token proves the server accepts it as a live session.
		JsonObject profile = AppDriver.call(newToken, "get_my_profile", null);
		assertEquals("Demo User", profile.get("display_name").getAsString());
	}
}

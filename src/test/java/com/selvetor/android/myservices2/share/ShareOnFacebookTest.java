/*
 * Checks sharing a day on Facebook through SharingActivity and its confirm dialog.
 * shareDayOnFacebook boots the app, picks Facebook and accepts the prompt, and each test then
 * waits for the final alert. Whether an AccessToken is set before the share decides the result:
 * none ends in "cancelled", a current token ends in "Shared".
 */
package com.selvetor.android.myservices2.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.AccessToken;
import com.selvetor.android.myservices2.share.view.SharingActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * Sharing a day on Facebook (FBSharingManager) through the Facebook stand-in: confirmed by the user, the
 * share ends cancelled when nobody is logged in to Facebook and is done for a logged-in user.
 */
@RunWith(NewProcessPerTest.class)
public class ShareOnFacebookTest {

	@After
	public void stopServer() {
		// Stopping here keeps one test's server state out of the next test.
		AppDriver.stop();
	}

	@Test
	public void dayShareIsCancelledWhenNobodyIsLoggedInToFacebook() {
		AppDriver app = shareDayOnFacebook();
		// No access token was set, so the share ends cancelled.
		assertTrue(app.runUntil(() -> "Facebook sharing was cancelled.".equals(latestAlertMessage()), 5000));
	}

	@Test
	public void dayIsSharedOnFacebookByTheLoggedInUser() {
		// The token is set before the share starts: it has public_profile permission and expires
		// an hour from now, so it is still valid while the test runs.
		AccessToken.setCurrentAccessToken(new AccessToken(Arrays.asList("public_profile"), new Date(System.currentTimeMillis() + 3600000)));
		AppDriver app = shareDayOnFacebook();
		assertTrue(app.runUntil(() -> "Shared on Facebook.".equals(latestAlertMessage()), 5000));
	}

	/** Boots, picks Facebook on the day's sharing screen and confirms. */
	private static AppDriver shareDayOnFacebook() {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		day.findViewById(R.id.share_icon).performClick();
		AppDriver.pickSharingMethod(app.runUntilOnTop(SharingActivity.class, 5000), "Facebook");
		// The dialog is taken before its button is pressed; the message check reads the same
		// latest dialog.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to share this on Facebook?", latestAlertMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return app;
	}

	private static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert is showing, so the polls keep waiting through dismissed
		// dialogs.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}

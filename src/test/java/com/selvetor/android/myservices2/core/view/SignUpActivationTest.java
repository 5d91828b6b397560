/*
 * Signs up a new user from the login screen and activates the account with the code the server
 * sent. The country picker is opened with a touch, and its first row is picked. The number,
 * password and confirmation are then typed and submitted. The activation screen must show the full
 * number, country code included. The code is read from the server by that number before and after
 * a resend, and the account is activated with the newer code.
 */
package com.selvetor.android.myservices2.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;

/**
 * A new user signs up with a mobile number from the login screen, gets the activation code by SMS
 * (and a new one on "resend"), activates the account and goes on to the profile step.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivationTest {

	/** The test adds an account on the server: it starts and leaves a fresh one. */
	@Before
	@After
	public void freshServer() {
		AppDriver.stop();
	}

	@Test
	public void signUpSendsCodeAndActivationVerifiesIt() {
		AppDriver app = AppDriver.start();
		app.runUntilOnTop(LoginActivity.class, 40000).findViewById(R.id.signup_button).performClick();
		SignUpActivity signUp = app.runUntilOnTop(SignUpActivity.class, 5000);
		// The country picker needs the countries list, so the test waits until the manager holds
		// it.
		app.runUntil(() -> MyServices2Controller.getInstance().getMyServices2Manager().getCountriesObject() != null, 15000);

		// the country: tap the field and pick Egypt (20)
		View country = signUp.findViewById(R.id.country_code_sp);
		// A single ACTION_UP touch is what opens the country dialog; a click is not used.
		country.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		ListView countries = AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Row 0 of the dialog's list is picked, and the field must then read 20.
		countries.performItemClick(null, 0, 0);
		assertEquals("20", ((TextView) country).getText().toString());

		AppDriver.type(signUp, R.id.user_msisdn_text, "1005550199");
		AppDriver.type(signUp, R.id.password_alc_text, "walk2day");
		AppDriver.type(signUp, R.id.confirm_password_alc_text, "walk2day");
		signUp.findViewById(R.id.signup_button).performClick();

		ActivationActivity activation = app.runUntilOnTop(ActivationActivity.class, 20000);
		// The full number is the country code 20 followed by the typed number.
		String msisdn = "201005550199";
		// sentCode returns the last code the server sent to that number, or null when none is
		// pending.
		String code = BackendServer.start().sentCode(msisdn);
		assertNotNull("the server sent no code to " + msisdn, code);
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().toString().contains(msisdn));

		// "resend" asks for a new code, which replaces the first one
		activation.findViewById(R.id.resend_code_button).performClick();
		// The wait ends once the pending code differs from the first one, showing that the resend
		// replaced it.
		assertTrue("no new code", app.runUntil(() -> !code.equals(BackendServer.start().sentCode(msisdn)), 10000));
		AppDriver.type(activation, R.id.activation_code_text, BackendServer.start().sentCode(msisdn));
		activation.findViewById(R.id.activate_button).performClick();
		app.runUntilOnTop(ProfileActivity.class, 20000);
		// Null after activation means the server dropped the code once it was used.
		assertNull("the server did not take the code", BackendServer.start().sentCode(msisdn));
	}
}

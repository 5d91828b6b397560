/*
 * Checks the app's uncaught-exception handler with AppDriver. crashOnAThread throws on a new
 * thread so the exception reaches the handler. The test then checks the error screen, its dialog's
 * details and OK buttons, and that Robolectric's ShadowProcess recorded the process as killed. A
 * second crash wraps ControllerInitializationException as its cause and must restart the app
 * without the error screen. Killed processes are cleared before each crash, so wasKilled reflects
 * only that crash.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.core.view.MainActivity;
import com.selvetor.android.myservices2.core.view.UncoughtExceptionActivity;

import veltetec.eoutreach.AppDriver;

/**
 * The app's uncaught-exception handler: a crash on one of its threads opens the error screen (with
 * the details on demand, OK starts the app again) and ends the process; a crash caused by a screen
 * created before the controller was ready restarts the app at once.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void crashOpensErrorScreenAndControllerFailureRestartsApp() throws Exception {
		AppDriver app = AppDriver.start();
		// The login screen is the settled state of a fresh start, so crashes happen from a known
		// screen.
		app.runUntilOnTop(LoginActivity.class, 40000);
		ShadowProcess.clearKilledProcesses();

		crashOnAThread(new IllegalStateException("the worker broke"));
		UncoughtExceptionActivity error = app.runUntilOnTop(UncoughtExceptionActivity.class, 5000);
		// The process is marked killed even while the error screen is showing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(dialog).toString(), AppDriver.texts(dialog).contains(error.getString(R.string.error_general_message)));
		dialog.findViewById(R.id.error_details_button).performClick();
		// The exception's message appears in the dialog only after the details button is clicked.
		assertTrue(AppDriver.texts(dialog).toString(), AppDriver.texts(dialog).toString().contains("the worker broke"));
		dialog.findViewById(R.id.error_ok_button).performClick();
		// OK restarts the app, which passes through MainActivity and then settles on the login
		// screen as on a fresh start.
		app.runUntilOnTop(MainActivity.class, 5000);
		app.runUntilOnTop(LoginActivity.class, 20000);

		// Android reports a failing onCreate as "Unable to start activity", caused by its exception
		ShadowProcess.clearKilledProcesses();
		// Only the cause is ControllerInitializationException; the outer message copies Android's
		// wording for a failing onCreate.
		crashOnAThread(new RuntimeException("Unable to start activity", new ControllerInitializationException()));
		app.runUntilOnTop(MainActivity.class, 5000);
		// Even after the restart, the error screen must not be on top.
		assertTrue(app.describe(), !(app.current() instanceof UncoughtExceptionActivity));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * join makes the crash and the handler's work finish on that thread before the test checks for
	 * screens.
	 */
	private static void crashOnAThread(RuntimeException exception) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw exception;
		});
		thread.start();
		thread.join();
	}
}

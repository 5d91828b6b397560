/*
 * Starts the logged-in app, calls the home screen's radio action directly, and checks that
 * RadioActivity shows "Radio" with a WebView whose last loaded URL ends in /web/radio.html. It
 * then calls home on the radio screen and expects that screen not to be finishing.
 */
package veltetec.eoutreach.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The radio action of the base activity opens the radio link (769) of the server stand-in's configuration
 * in the app's radio screen, which plays the radio page and stays open when going home closes the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/** Each test starts with the server stand-in's own data and leaves it so: what the app sends stays with it. */
	@Before
	@After
	public void freshServer() {
		AppDriver.stop();
	}

	@Test
	public void radioOpensTheRadioPageAndKeepsPlaying() {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity home = app.runUntilOnTop(MyDayDetailsActivity.class, 20000);
		home.radio(null);
		RadioActivity radio = app.runUntilOnTop(RadioActivity.class, 5000);
		assertTrue(app.describe(), app.visibleTexts().contains("Radio"));
		WebView page = AppDriver.find(radio.getWindow().getDecorView(), WebView.class);
		// The URL is the failure message, so a wrong page shows what was loaded.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/web/radio.html"));

		// going home closes the other screens; the radio keeps playing
		radio.home(null);
		// The wait's result is not asserted; only the radio screen staying open is.
		app.runUntil(() -> app.current() instanceof MyDayDetailsActivity, 5000);
		assertFalse(radio.isFinishing());
	}
}

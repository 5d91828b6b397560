/*
 * Checks the tip popup shown after sign-in under two server-sent display strategies, and the tips
 * archive reached from the More screen. Each test runs in its own process and stops the driver's
 * server afterwards, so the once-a-day state of one test does not reach the other. Every wait for
 * a popup goes through shownTip, which reads the lifecycle registry directly, so the result does
 * not depend on which screen is on top.
 */
package com.selvetor.android.myservices2.tip.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.view.MenuLinkActivity;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;


import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The tip of the day popup after sign-in, by the display strategy the server sends with the login
 * reply (the demo user's: once a day; maria's: every 0 minutes), and the tips archive
 * (get_archived_tips) from the "More" menu.
 */
// a tall screen, so that the side menu and the menus lay out every row
@Config(qualifiers = "h1600dp")
@RunWith(NewProcessPerTest.class)
public class TipOfTheDayTest {

	/**
	 * The first tip both test users get; each test checks it in the first popup.
	 */
	private static final String TODAYS_TIP = "Read today's passage slowly, twice.";

	@After
	public void stopServer() {
		// Runs even when an assertion fails, so the server started by the test never outlives it.
		AppDriver.stop();
	}

	@Test
	public void onceADayTipAndArchive() {
		AppDriver app = AppDriver.startLoggedIn();
		// The popup opens asynchronously after login, so its appearance is polled for up to 20
		// seconds.
		assertTrue(app.runUntil(() -> shownTip() != null, 20000));
		TipPopupActivity popup = shownTip();
		assertTrue(AppDriver.findText(popup.getWindow().getDecorView(), TODAYS_TIP) != null);
		popup.findViewById(R.id.tip_close_btn).performClick();
		MyServices2BaseActivity home = app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		// shownTip skips finishing activities, so null here means the close took effect.
		assertTrue(app.runUntil(() -> shownTip() == null, 5000));

		// signed in again the same day: no popup
		home.getSlidingMenu().showMenu(false);
		AppDriver.clickText(home.getWindow().getDecorView(), home.getString(R.string.logout));
		app.runUntilOnTop(LoginActivity.class, 20000);
		app.logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		MyServices2BaseActivity homeAgain = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		// Runs the app for two seconds so that a popup due to appear would have shown before the
		// assertion that none did.
		app.run(2000);
		assertNull(shownTip());

		// the archive lists the earlier days' tips
		homeAgain.getSlidingMenu().showMenu(false);
		AppDriver.clickText(homeAgain.getWindow().getDecorView(), "More");
		MenuLinkActivity more = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		// The More screen loads its links after it opens, so the test waits for the archive row
		// before clicking it.
		assertTrue(app.runUntil(() -> AppDriver.findText(more.getWindow().getDecorView(), "Tips Archive") != null, 10000));
		AppDriver.clickText(more.getWindow().getDecorView(), "Tips Archive");
		app.runUntilOnTop(ArchiveTipActivity.class, 10000);
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("Keep a notebook for the questions the readings raise."),
				10000));
	}

	@Test
	public void everyNMinutesShowsTheNextTip() {
		AppDriver app = AppDriver.start();
		app.runUntilOnTop(LoginActivity.class, 20000);
		// Signs in as the second test user, whose strategy repeats tips every 0 minutes instead of
		// once a day.
		app.logIn("maria", "grace2024");
		assertTrue(app.runUntil(() -> shownTip() != null, 30000));
		TipPopupActivity first = shownTip();
		assertTrue(AppDriver.findText(first.getWindow().getDecorView(), TODAYS_TIP) != null);
		first.findViewById(R.id.tip_close_btn).performClick();
		// maria's strategy shows the next of today's tips 0 minutes after the last one closed
		assertTrue(app.runUntil(() -> shownTip() != null && shownTip() != first, 10000));
		TipPopupActivity next = shownTip();
		assertTrue(AppDriver.findText(next.getWindow().getDecorView(), "Pray for one person by name today.") != null);
		next.findViewById(R.id.tip_close_btn).performClick();
		// After the second tip closes, two seconds with no new popup show that no further tip
		// follows.
		app.run(2000);
		assertNull(shownTip());
	}

	/**
	 * The tip popup that is open. It is looked up among all activities: the app starts it together
	 * with the home screen, and the driver may put it under that screen.
	 */
	private static TipPopupActivity shownTip() {
		// Stages are walked in enum order and the first match wins; DESTROYED and finishing
		// instances are skipped so a closed popup never counts.
		for (Stage stage : Stage.values()) {
			for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
				if (activity instanceof TipPopupActivity && !activity.isFinishing() && stage != Stage.DESTROYED) {
					return (TipPopupActivity) activity;
				}
			}
		}
		return null;
	}
}

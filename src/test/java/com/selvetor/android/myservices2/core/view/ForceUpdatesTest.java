/*
 * Follows a first login through the forced-updates screen and checks what it loaded. The server's
 * request log is sliced from its size before the login, so only calls made by this login count.
 * The controller's managers are then asked for links, days and today's verse. A second login as
 * another user goes through the updates screen again. Its spinner is grabbed by a lifecycle
 * callback the moment the screen is created, to check the animation built from the theme fetched
 * before.
 */
package com.selvetor.android.myservices2.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ImageManager;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;

/**
 * The forced updates after the first login: the screen runs check_for_updates and every manager's
 * content update as one group, reports the update and goes on to the launcher link with the links,
 * days and verses in place.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdatesTest {

	@Test
	public void firstLoginLoadsLinksAndEveryManagersContentAndTheNextShowsTheThemesLoadingAnimation() {
		AppDriver app = AppDriver.start();
		app.runUntilOnTop(LoginActivity.class, 40000);
		// Recording the log size now lets the loop below read only the requests made from this
		// login onward.
		List<BackendServer.Received> received = BackendServer.start().received();
		int before = received.size();
		app.logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		ForceUpdatesActivity updates = app.runUntilOnTop(ForceUpdatesActivity.class, 20000);
		TextView loading = (TextView) updates.findViewById(R.id.loading_text);
		// Either message passes, since the screen may be showing the update check or the
		// first-time loading text at that moment.
		assertTrue(loading.getText().toString(), app.runUntil(() -> loading.getText().toString().equals(updates.getString(R.string.check_for_updates_message))
				|| loading.getText().toString().equals(updates.getString(R.string.first_time_loading)), 5000));

		app.runUntilOnTop(MyDayDetailsActivity.class, 40000);
		assertEquals(updates.getString(R.string.successful_update), ShadowToast.getTextOfLatestToast());
		MyServices2Controller controller = MyServices2Controller.getInstance();
		MyServices2Manager manager = controller.getMyServices2Manager();
		// After one successful run the manager no longer asks for a forced update check.
		assertFalse(manager.forceCheckForUpdates());
		assertNotNull("check_for_updates brought no links", controller.getLinksManager().getLink("201"));
		assertEquals("Verse of the Day", controller.getLinksManager().getLink("202").getDisplayName(true));
		assertNotNull(((MyDaysManager) controller.getCustomManager("mydays_manager")).getDayWithOrder(1));
		assertNotNull(((VerseOfDayManager) controller.getCustomManager("verse_of_day_manager")).getTodayVerse());
		List<String> methods = new ArrayList<>();
		for (BackendServer.Received call : received.subList(before, received.size())) {
			methods.add(call.mParams.get("method"));
		}
		// containsAll checks only that these calls happened, not their order or any other calls.
		assertTrue(methods.toString(), methods.containsAll(Arrays.asList("login", "check_for_updates", "get_my_days", "get_verse_of_the_day")));

		// at the next login, of another user, the updates screen shows the loading animation of the theme
		// fetched before: the frames cut from the theme's strip
		app.pickInSideMenu("Logout");
		app.runUntilOnTop(LoginActivity.class, 10000);
		// the screen may be done within one turn of the app: its spinner is taken as it is created
		List<View> spinners = new ArrayList<>();
		// A dynamic proxy implements ActivityLifecycleCallbacks so that only one callback needs
		// handling; every call returns null, which is fine since all these callbacks return void.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					// onActivityPostCreated runs right after the screen's onCreate, before it can
					// finish and go away.
					if (method.getName().equals("onActivityPostCreated") && args[0] instanceof ForceUpdatesActivity) {
						spinners.add(((Activity) args[0]).findViewById(R.id.loading_progress));
					}
					return null;
				}));
		// Another user's login runs the forced updates again, so the updates screen is created
		// once more.
		app.logIn("maria", "grace2024");
		// The view's background is read only after the screen has been captured; get(0) would
		// throw on an empty list.
		app.runUntil(() -> !spinners.isEmpty(), 20000);
		AnimationDrawable spinner = (AnimationDrawable) spinners.get(0).getBackground();
		// The frame count and the first frame's height must equal ImageManager's constants,
		// showing the frames came from the theme's strip.
		assertEquals(ImageManager.LOADING_IMAGES_COUNT, spinner.getNumberOfFrames());
		assertEquals(ImageManager.LOADING_IMAGE_HEIGHT, ((BitmapDrawable) spinner.getFrame(0)).getBitmap().getHeight());
		assertEquals(View.VISIBLE, spinners.get(0).getVisibility());
	}
}

package veltetec.eoutreach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.view.AuthenticationFlowBaseActivity;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.sidemenu.SliderLink;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import stubs.server.BackendServer;
import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.myday.view.MyDayViewPagerActivity;
import veltetec.eoutreach.myday.view.MyDayViewPagerFragment;
import veltetec.eoutreach.synchronize.view.SynchronizationActivity;

/**
 * Runs the app under Robolectric the way Android would: starts the server stand-in, launches the manifest's
 * launcher activity, and starts each activity the app asks for (explicit or resolved from its action) while the
 * main looper runs and the app's worker threads answer.
 */
public class AppDriver {

	/**
	 * Only open() pushes and step() pops. current(), leaveAndReturn() and rotate() all read the
	 * last entry, so they need a non-empty stack.
	 */
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

	public static AppDriver start() {
		BackendServer.start();
		AppDriver driver = new AppDriver();
		Application app = RuntimeEnvironment.getApplication();
		driver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return driver;
	}

	/**
	 * Ends a test's run: closes the app's chat connection, which would otherwise keep retrying against the
	 * stopped server into the next test, then stops the server stand-in.
	 */
	public static void stop() {
		// Checked for null so that a run in which the controller holds no chat manager still
		// reaches stopping the server.
		ChatManager chat = MyServices2Controller.getInstance().getChatManager();
		if (chat != null) {
			chat.closeSRConnection();
		}
		BackendServer.stop();
	}

	/** Starts the activity the intent names or resolves to, on top of the others. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		// An intent with only an action is resolved through the package manager. The intent is
		// then copied with the resolved component, so the built activity sees an explicit intent
		// and the caller's intent stays unchanged.
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new IllegalStateException("no activity for " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent = new Intent(intent).setComponent(component);
		}
		try {
			// The class is loaded by the name the manifest or intent gives. A name that cannot be
			// loaded ends in IllegalStateException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			// The old top is paused and stopped before the new activity is set up, so only the
			// newly pushed activity ends in the resumed state.
			if (!mStack.isEmpty()) {
				mStack.get(mStack.size() - 1).pause().stop();
			}
			mStack.add(controller);
			// setup() takes the new activity through create, start, post-create, resume and
			// visible before open returns it.
			controller.setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user leaves the app for a moment (the home key) and comes back to the activity on top. */
	public void leaveAndReturn() {
		// A step runs while the top activity is stopped, so messages posted in that state are
		// handled before it restarts.
		mStack.get(mStack.size() - 1).pause().stop();
		step();
		mStack.get(mStack.size() - 1).restart().resume();
		step();
	}

	/** The device is turned: the activity on top is created again from the state it saved. */
	public Activity rotate() {
		// After recreate() the controller refers to the new instance, which is why current()
		// returns the recreated activity.
		mStack.get(mStack.size() - 1).recreate();
		step();
		return current();
	}

	/** Runs the app until the condition holds or the time is up; returns the condition's last value. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		// Each loop steps before it tests, so even with zero millis the app gets one step and the
		// condition one check. The condition is tested before the deadline, so a condition that
		// turns true on the last step still wins.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the app for a while. */
	public void run(long millis) {
		// The condition is never true, so this always runs for the full time, and runUntil's false
		// result is dropped.
		runUntil(() -> false, millis);
	}

	/** Runs the app until an activity of the given class is on top. */
	public <T extends Activity> T runUntilOnTop(Class<T> type, long millis) {
		runUntil(() -> type.isInstance(current()), millis);
		// Checked again after runUntil, because a timeout returns quietly. The error names the
		// activity actually on top and its texts.
		if (!type.isInstance(current())) {
			throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + describe());
		}
		return type.cast(current());
	}

	/** One turn: the main looper's due messages, then the activities started or finished meanwhile. */
	public void step() {
		// The main looper is idled first, so clicks and callbacks already posted can start
		// activities or finish them before the stack is updated.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// The looper is idled after each open, because the new activity's creation can post work
		// or start yet another activity, and this loop then picks that up.
		while ((next = nextStarted(app)) != null) {
			open(next);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Going from the top down keeps the lower indexes valid while entries are removed. For
		// example, with [A, B] and B finishing, B is removed, paused, stopped and destroyed, then
		// A is restarted and resumed. If A is finishing too, it is the top at index 0 and gets
		// destroyed without anything beneath it to resume.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = mStack.get(i);
			if (controller.get().isFinishing() || controller.get().isDestroyed()) {
				boolean top = i == mStack.size() - 1;
				mStack.remove(i);
				// An activity that is already destroyed is only dropped from the stack. Only the
				// top entry was resumed, so only it is paused and stopped before destroy.
				if (!controller.get().isDestroyed()) {
					if (top) {
						controller.pause().stop();
					}
					controller.destroy();
				}
				if (top && i > 0) {
					mStack.get(i - 1).restart().resume();
				}
			}
		}
	}

	/**
	 * The application's queue is checked first, then each activity from the top down. Each
	 * getNextStartedActivity call consumes the intent it returns, so step() opens every started
	 * intent exactly once.
	 */
	private Intent nextStarted(Application app) {
		Intent next = shadowOf(app).getNextStartedActivity();
		for (int i = mStack.size() - 1; next == null && i >= 0; i--) {
			next = shadowOf(mStack.get(i).get()).getNextStartedActivity();
		}
		return next;
	}

	/** Types the user name and password into the login screen on top and presses "Log in". */
	public void logIn(String user, String password) {
		// The login screen must be the top activity. The click only starts the login, so the
		// caller has to run the app afterwards for the result to arrive.
		Activity login = current();
		((TextView) login.findViewById(R.id.username_email_text)).setText(user);
		((TextView) login.findViewById(R.id.password_alc_text)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Boots the app and logs in with the stand-in's demo user, until the launcher link's screen shows. */
	public static AppDriver startLoggedIn() {
		// The login screen may follow splash or other launcher screens, so the driver waits up to
		// twenty seconds for it.
		AppDriver app = start();
		app.runUntilOnTop(LoginActivity.class, 20000);
		app.logIn(DEMO_USER, DEMO_PASSWORD);
		// The only end condition is that the top activity no longer belongs to the authentication
		// flow. A timeout here is not reported.
		app.runUntil(() -> !(app.current() instanceof AuthenticationFlowBaseActivity), 30000);
		return app;
	}

	/** The demo user of the stand-in's data. */
	public static final String DEMO_USER = "demo";
	public static final String DEMO_PASSWORD = "demo123";

	/** The activity on top, or null. */
	public Activity current() {
		// This is the controller's current instance, which after rotate() is the recreated
		// activity.
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** The texts the top activity shows. */
	public List<String> visibleTexts() {
		// With an empty stack this gives an empty list rather than null, so describe() and
		// assertions on the texts still work.
		return current() == null ? new ArrayList<>() : texts(current().getWindow().getDecorView());
	}

	/**
	 * Used as the message of failed assertions: the top activity's class name, or "nothing",
	 * followed by its visible texts.
	 */
	public String describe() {
		return (current() == null ? "nothing" : current().getClass().getName()) + " " + visibleTexts();
	}

	/** Boots the app and logs the user in, until the day card is on top; closes the tips of the day it shows. */
	public static AppDriver logInToDayCard(String user, String password) {
		AppDriver app = start();
		app.runUntilOnTop(LoginActivity.class, 60000);
		app.logIn(user, password);
		app.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		// Tips are closed one at a time. Each wait for a tip lasts up to three seconds, so this
		// returns about three seconds after the last tip has gone. onBackPressed finishes the tip,
		// and step() then pops it off the stack.
		while (app.runUntil(() -> app.current() instanceof TipPopupActivity, 3000)) {
			app.current().onBackPressed();
			app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		}
		return app;
	}

	// ------------------------------------------------------------------ screens the app reaches

	/** Opens the side menu with the header button and taps the row showing the text, scrolling the menu's list to it. */
	public void pickInSideMenu(String text) {
		// The top activity must be a MyServices2BaseActivity, because the sliding menu and its
		// first ExpandableListView are reached through it.
		MyServices2BaseActivity screen = (MyServices2BaseActivity) current();
		screen.findViewById(R.id.sidemenu_button).performClick();
		runUntil(screen.getSlidingMenu()::isMenuShowing, 5000);
		scrollTo(find(screen.getSlidingMenu(), ExpandableListView.class), text).performClick();
	}

	/** Scrolls the list until the row showing the text is laid out; returns that row (see row), or null. */
	public View scrollTo(ListView list, String text) {
		// The text is looked for before each scroll. Each scroll selects the next position and
		// lets the list lay out for 100 ms. For a three-row list this goes check, select 0, check,
		// select 1, check, select 2, and then the final check.
		for (int i = 0; i < list.getCount(); i++) {
			View found = row(list, text);
			if (found != null) {
				return found;
			}
			list.setSelection(i);
			run(100);
		}
		return row(list, text);
	}

	/** Opens the side menu, its "More" menu, and there the link with the given name. */
	public void openMoreLink(String name) {
		current().findViewById(R.id.sidemenu_button).performClick();
		run(300);
		ExpandableListView list = current().findViewById(R.id.expandable_side_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Group rows are made straight from the adapter with no view to reuse, so a group that
			// is not laid out is still found, and its click goes to that fresh view.
			View row = adapter.getGroupView(i, false, null, list);
			if (findText(row, "More") != null) {
				row.performClick();
			}
		}
		// The link shows only once the "More" group is open, so the driver waits for its text
		// before the tap.
		waitFor(name);
		click(findText(name));
	}

	/** Opens a link of the side menu the way its rows do (under the slider link), and lets the app take it up. */
	public void openLink(String id) {
		// The link is handed to the application with the slider link's entity as its parent, as a
		// side menu row would. The step opens any activity that the selection started.
		SliderLink slider = MyServices2Controller.getInstance().getConfigurationManager().getSliderLink();
		((MyServices2ApplicationClass) current().getApplication()).handleLinkSelection(slider.getLinkEntity().getId(),
				slider.getLinkEntity().getDisplayName(true), MyServices2Controller.getInstance().getLinksManager().getLink(id),
				current(), true);
		step();
	}

	/** Runs the app's synchronization screen (the Synchronize link's action). */
	public void synchronize() {
		// The action is resolved through the package manager inside open(). The assertion fails
		// with describe() if the synchronization screen is not on top after 300 ms.
		open(new Intent("veltetec.eoutreach.2609"));
		run(300);
		assertTrue(describe(), current() instanceof SynchronizationActivity);
	}

	/** The pager fragment of a day's tabs screen. */
	public static MyDayViewPagerFragment pager(MyDayViewPagerActivity day) {
		// Gives null if no fragment with that tag has been added to the activity.
		return (MyDayViewPagerFragment) day.getSupportFragmentManager().findFragmentByTag("main_fragement_tag");
	}

	/** Taps the row of the sharing method with the given name on the sharing screen. */
	public static void pickSharingMethod(Activity sharing, String name) {
		ListView list = sharing.findViewById(R.id.sharing_list);
		// Rows are made from the adapter rather than taken from the laid-out list, so a method
		// that is scrolled out of view is still found. The first row whose name matches is
		// clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.contentEquals(((TextView) row.findViewById(R.id.list_item_name_text)).getText())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no sharing method " + name);
	}

	/** The app's challenges manager. */
	public static ChallengesManager challengesManager() {
		// The manager is looked up under its key in the controller and cast. Any other type there
		// fails with ClassCastException.
		return (ChallengesManager) MyServices2Controller.getInstance().getCustomManager("user_challenges_manager");
	}

	/** The challenge of that title the challenges manager holds. */
	public static Challenge challenge(String title) {
		// Returns the first challenge whose title equals the given one, exactly and
		// case-sensitively. If none matches, it fails with an AssertionError.
		for (Challenge challenge : challengesManager().getChallenges()) {
			if (title.equals(challenge.getTitle())) {
				return challenge;
			}
		}
		throw new AssertionError("no challenge " + title);
	}

	// ------------------------------------------------------------------ views

	/** The views of the type under the root (the root too), in layout order. */
	public static <T> List<T> views(View root, Class<T> type) {
		// The order is depth-first, each parent before its children. Unlike findText and texts,
		// hidden views are included.
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The first view of the type under the root (the root too), or null. */
	public static <T> T find(View root, Class<T> type) {
		// The whole tree is collected before the first match is taken.
		List<T> found = views(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first text view under the root that shows the text, leaving out hidden views with what they hold; or null. */
	public static TextView findText(View root, String text) {
		// A view that is not VISIBLE (INVISIBLE or GONE) cuts off its whole subtree. The text must
		// match in full, not as part of a longer text.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text view showing the text in the dialog on top while it shows, else in the top activity (see findText); or null. */
	public TextView findText(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog is searched only while it is showing, so a dismissed dialog never
		// hides the activity's texts. The fallback needs an activity on top.
		TextView found = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text) : null;
		return found != null ? found : findText(current().getWindow().getDecorView(), text);
	}

	/** Runs the app until the dialog or activity on top shows the text (see findText). */
	public void waitFor(String text) {
		// Waits at most thirty seconds. On failure the message shows what the top activity holds.
		assertTrue("no " + text + " in " + describe(), runUntil(() -> findText(text) != null, 30000));
	}

	/** The texts the text views under the root show, leaving out empty ones and hidden views with what they hold. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	/** The texts the dialog shows (see texts(View)). */
	public static List<String> texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are skipped, so layouts with blank labels add no "" entries.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The clickable row that shows the text: the first text view showing it, or its nearest parent, with a click listener; or null. */
	public static View row(View root, String text) {
		for (TextView view : views(root, TextView.class)) {
			if (text.equals(view.getText().toString())) {
				View row = view;
				// The walk goes up until it meets a view with a click listener. It gives null when
				// it passes the top of the view tree, whose parent is not a View, without finding
				// one. Only the first text view with the text is tried.
				while (row != null && !row.hasOnClickListeners()) {
					row = row.getParent() instanceof View ? (View) row.getParent() : null;
				}
				return row;
			}
		}
		return null;
	}

	/** The list's row at the position, as the list shows it (or as its adapter makes it, when it is not laid out). */
	public static View row(ListView list, int position) {
		// Children of a ListView are indexed from the first visible position. With first visible 5
		// and position 7 the row is child 2. A position outside the laid-out range gets a fresh
		// view from the adapter that is not attached to the list.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** The dialog's view with a click listener that shows the text (its button). */
	public static View button(Dialog dialog, String text) {
		// Only a text view that has a click listener of its own counts, so a label showing the
		// same text as a button is passed over.
		for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
			if (view.hasOnClickListeners() && text.equals(view.getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Clicks what shows the text under the root, hidden views too (a closed side menu's row): of the text views
	 * showing it, the first that takes a click itself, through a parent, or as a list's row. A view takes the click
	 * when it has a click listener or is a compound button (a radio button checks itself); a list's row gets the
	 * list's item click.
	 */
	public static void clickText(View root, String text) {
		for (TextView shown : views(root, TextView.class)) {
			if (!text.equals(shown.getText().toString())) {
				continue;
			}
			// On each view, its own click comes before its place in a list, so a row's clickable
			// button wins over the list's item click. When no view on the way up takes a click,
			// the next text view with the text is tried.
			for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
				if (view.hasOnClickListeners() || view instanceof CompoundButton) {
					view.performClick();
					return;
				}
				if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
					return;
				}
			}
		}
		// The message lists only the visible texts, even though hidden views were searched.
		throw new AssertionError("nothing to click shows " + text + ": " + texts(root));
	}

	/**
	 * A tap on the view: the click of the view or of its first clickable parent, or else the item click of the
	 * list holding it; then the app runs a moment.
	 */
	public void click(View view) {
		assertNotNull(describe(), view);
		// The walk stops at the first clickable view, at a list's row (a child of an AdapterView),
		// or at the top of the tree.
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		// A row that is not clickable itself gets the list's item click, with the row's position
		// and item id. In every other case performClick runs, even on a top view that is not
		// clickable.
		if (!view.isClickable() && view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		// The 200 ms run lets the click's handlers, and any activity they start, take effect
		// before the caller checks.
		run(200);
	}

	/** Types the text into the activity's text field of the id. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Calls a plug-in of the web page as the page's cordova.exec does (through window._cordovaNative), under the
	 * callback id; returns what the page's success callback then got (see answer).
	 */
	public static String exec(CordovaWebView page, String callbackId, String service, String action, String args) {
		((CordovaWebView.ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative")).exec(service, action,
				callbackId, args);
		// The answer is read right after exec returns, so a plugin result that is sent later is
		// not seen here.
		return answer(page, callbackId);
	}

	/** What the page's success callback of the callback id got at last (JSON), or null when the page's last answer is another. */
	public static String answer(CordovaWebView page, String callbackId) {
		// Only the last evaluated JavaScript is looked at, so any later evaluation hides the
		// callback. A callback with the failure flag, or for another id, gives null.
		String js = shadowOf(page).getLastEvaluatedJavascript();
		// The id is quoted as a JSON string, so the prefix matches the callback text exactly. What
		// lies between the prefix and the final two characters is returned as the success JSON.
		String prefix = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ",true,";
		return js != null && js.startsWith(prefix) ? js.substring(prefix.length(), js.length() - 2) : null;
	}

	// ------------------------------------------------------------------ the server stand-in

	/** The calls of the method the server stand-in answered so far, oldest first. */
	public static List<BackendServer.Received> calls(String method) {
		List<BackendServer.Received> calls = new ArrayList<>();
		for (BackendServer.Received call : BackendServer.start().received()) {
			if (method.equals(call.mParams.get("method"))) {
				calls.add(call);
			}
		}
		return calls;
	}

	/**
	 * Signs the user in on the server stand-in as another device of the user would (starting the stand-in if need
	 * be); returns the session token.
	 */
	public static String signIn(String user, String password) {
		BackendServer.start();
		// The credentials go in as HTTP Basic, base64 of "user:password" in UTF-8, and the token
		// field of the reply is the session.
		return reply("login", "Authorization",
				"Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)), null)
				.get("token").getAsString();
	}

	/**
	 * Calls a method of the server stand-in with the session's token (and a body), each when given, as another
	 * device of the user would; checks that it answered without error and returns its reply.
	 */
	public static JsonObject call(String token, String method, String body) {
		// With a null token, no token header is sent. With a null body, nothing is written and the
		// request stays a GET.
		return reply(method, "token", token, body);
	}

	/** Uploads what the user did on another device (upload_user_data). */
	public static void upload(String token, String userData) {
		call(token, "upload_user_data", "user_data=" + userData);
	}

	/** The server stand-in's reply to a method, called with the app's session (see call). */
	public static JsonObject server(String method) {
		// The token is the one the app stored in its "shared-preferences" file. Before a login it
		// is null, and the call goes out without a token.
		return call(RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", 0).getString("token", null),
				method, null);
	}

	private static JsonObject reply(String method, String header, String value, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=" + method)
					.openConnection();
			if (value != null) {
				connection.setRequestProperty(header, value);
			}
			if (body != null) {
				// Turning on output makes HttpURLConnection send the request as a POST with the
				// body.
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// getInputStream throws IOException for an error HTTP status, and that becomes the
			// AssertionError below.
			try (InputStream in = connection.getInputStream()) {
				JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				// A reply is accepted only when its error_code is "0". Otherwise the whole reply
				// becomes the assertion message.
				assertEquals(reply.toString(), "0", reply.get("error_code").getAsString());
				return reply;
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * An activity's managed dialogs as Android runs them, where Robolectric's own shadow differs: a dialog shown with
	 * arguments comes from onCreateDialog(int, Bundle), each showing is prepared again (onPrepareDialog), and
	 * removeDialog dismisses the dialog it drops.
	 */
	@Implements(Activity.class)
	public static class ShadowManagedDialogs extends ShadowActivity {
		/**
		 * Dialogs are kept per activity, since each activity has its own shadow, and are keyed by
		 * the dialog id. An entry stays until removeDialog is called.
		 */
		private final Map<Integer, Dialog> mDialogs = new HashMap<>();

		@Override
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Dialog dialog = mDialogs.get(id);
			if (dialog == null) {
				dialog = ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				// When onCreateDialog gives null, nothing is cached, so the next showDialog with
				// that id asks again.
				if (dialog == null) {
					return false;
				}
				mDialogs.put(id, dialog);
			}
			// onPrepareDialog runs on every showing, including for a cached dialog, with the
			// arguments of this call.
			ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
					ClassParameter.from(Bundle.class, args));
			dialog.show();
			return true;
		}

		@Override
		@Implementation
		protected void dismissDialog(int id) {
			// An id that was never shown is rejected. A dismissed dialog stays cached, so the next
			// showDialog reuses it after preparing it again.
			if (!mDialogs.containsKey(id)) {
				throw new IllegalArgumentException("no dialog " + id);
			}
			mDialogs.get(id).dismiss();
		}

		@Override
		@Implementation
		protected void removeDialog(int id) {
			// An unknown id is ignored. A removed dialog is dismissed, and the next showDialog
			// creates it anew.
			Dialog dialog = mDialogs.remove(id);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}

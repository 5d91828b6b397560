package veltetec.eoutreach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.BackendServer;

/**
 * Runs the app under Robolectric the way Android would: starts the server stand-in, launches the manifest's
 * launcher activity, and starts each activity the app asks for (explicit or resolved from its action) while the
 * main looper runs and the app's worker threads answer.
 */
public class AppDriver {

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

	public static AppDriver start() {
		BackendServer.start();
		AppDriver driver = new AppDriver();
		Application app = RuntimeEnvironment.getApplication();
		driver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return driver;
	}

	/** Starts the activity the intent names or resolves to, on top of the others. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new IllegalStateException("no activity for " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent = new Intent(intent).setComponent(component);
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			if (!mStack.isEmpty()) {
				mStack.get(mStack.size() - 1).pause().stop();
			}
			mStack.add(controller);
			controller.setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the app until the condition holds or the time is up; returns the condition's last value. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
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
		runUntil(() -> false, millis);
	}

	/** Runs the app until an activity of the given class is on top. */
	public <T extends Activity> T runUntilOnTop(Class<T> type, long millis) {
		runUntil(() -> type.isInstance(current()), millis);
		if (!type.isInstance(current())) {
			throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + describe());
		}
		return type.cast(current());
	}

	/** One turn: the main looper's due messages, then the activities started or finished meanwhile. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = nextStarted(app)) != null) {
			open(next);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = mStack.get(i);
			if (controller.get().isFinishing() || controller.get().isDestroyed()) {
				boolean top = i == mStack.size() - 1;
				mStack.remove(i);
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

	private Intent nextStarted(Application app) {
		Intent next = shadowOf(app).getNextStartedActivity();
		for (int i = mStack.size() - 1; next == null && i >= 0; i--) {
			next = shadowOf(mStack.get(i).get()).getNextStartedActivity();
		}
		return next;
	}

	/** Types the user name and password into the login screen on top and presses "Log in". */
	public void logIn(String user, String password) {
		Activity login = current();
		((TextView) login.findViewById(R.id.username_email_text)).setText(user);
		((TextView) login.findViewById(R.id.password_alc_text)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Boots the app and logs in with the stand-in's demo user, until the launcher link's screen shows. */
	public static AppDriver startLoggedIn() {
		AppDriver app = start();
		app.runUntilOnTop(com.selvetor.android.myservices2.core.view.LoginActivity.class, 20000);
		app.logIn(DEMO_USER, DEMO_PASSWORD);
		app.runUntil(() -> !(app.current() instanceof com.selvetor.android.myservices2.core.view.AuthenticationFlowBaseActivity), 30000);
		return app;
	}

	/** The demo user of the stand-in's data. */
	public static final String DEMO_USER = "demo";
	public static final String DEMO_PASSWORD = "demo123";

	/** The activity on top, or null. */
	public Activity current() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** The texts the top activity shows. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		if (current() != null) {
			collect(current().getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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

	public String describe() {
		return (current() == null ? "nothing" : current().getClass().getName()) + " " + visibleTexts();
	}
}

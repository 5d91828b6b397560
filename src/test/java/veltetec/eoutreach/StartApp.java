package veltetec.eoutreach;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the server stand-in, launches the app from its launcher intent, lets it
 * boot against the server, prints the screen it reached and writes a PNG of it to target/start-screen.png.
 * Not part of the normal test run (its name is no test's name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = AppDriver.start();
		app.runUntil(() -> app.current() instanceof com.selvetor.android.myservices2.core.view.LoginActivity, 20000);
		System.out.println("SCREEN: " + app.describe());
		// If the login screen never showed, the login is skipped and the app just keeps running.
		if (app.current() instanceof com.selvetor.android.myservices2.core.view.LoginActivity) {
			// The start.user, start.password and start.millis system properties override the demo
			// login and the twenty-second run.
			app.logIn(System.getProperty("start.user", AppDriver.DEMO_USER), System.getProperty("start.password", AppDriver.DEMO_PASSWORD));
		}
		app.run(Long.getLong("start.millis", 20000));
		System.out.println("SCREEN: " + app.describe());
		View root = app.current().getWindow().getDecorView();
		// A window that was never laid out has zero width or height, which Bitmap.createBitmap
		// rejects, so each side is at least one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

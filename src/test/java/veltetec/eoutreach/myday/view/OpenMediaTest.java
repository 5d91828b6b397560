package veltetec.eoutreach.myday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * A day's media opened from the card's video tile and from the media tab: OpenMediaActivity shows the media it is
 * handed (an image, downloaded from the server).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void openTheDaysMediaFromTheCardAndFromTheMediaTab() throws Exception {
		AppDriver app = logIn(AppDriver.DEMO_USER, AppDriver.DEMO_PASSWORD);
		MyDayDetailsActivity card = (MyDayDetailsActivity) app.current();
		assertTrue(app.runUntil(() -> app.visibleTexts().contains("My Day (1)"), 20000));
		View play = card.findViewById(R.id.play_imageview);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		OpenMediaActivity media = app.runUntilOnTop(OpenMediaActivity.class, 10000);
		assertTrue(app.visibleTexts().containsAll(List.of("Green pastures", "A quiet field")));
		ImageView image = media.findViewById(R.id.media_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(app.runUntil(() -> image.getDrawable() != null, 10000));
		media.finish();
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		card.findViewById(R.id.media_layout).performClick();
		MyDayViewPagerActivity day = app.runUntilOnTop(MyDayViewPagerActivity.class, 10000);
		View page = ((MyDayViewPagerFragment) day.getSupportFragmentManager().findFragmentByTag("main_fragement_tag"))
				.mAllFragements.get(MyDaysManager.MEDIA).getView();
		ListView list = page.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0) != null ? list.getChildAt(0) : list.getAdapter().getView(0, null, list);
		row.performClick();
		app.runUntilOnTop(OpenMediaActivity.class, 10000);
		assertTrue(app.visibleTexts().containsAll(List.of("Green pastures", "A quiet field")));
	}

	/** Boots the app and logs the user in, until the day card is on top; closes the tips of the day it shows. */
	private static AppDriver logIn(String user, String password) {
		AppDriver app = AppDriver.start();
		app.runUntilOnTop(LoginActivity.class, 60000);
		app.logIn(user, password);
		app.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		while (app.runUntil(() -> app.current() instanceof TipPopupActivity, 3000)) {
			app.current().onBackPressed();
			app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		}
		return app;
	}
}

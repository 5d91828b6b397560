package com.selvetor.android.myservices2.core.link.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.core.view.NotImplementedActivity;
import com.selvetor.android.myservices2.notifications.view.NotificationPopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * Links of each type opened from the side menu and from the "More" menu: an internal web page in
 * the app, an external one in the browser, an HTML text, a service (dial, SMS, e-mail), an
 * application launcher (its download page when it is not installed), an RSS feed (not
 * implemented), the notifications link; and a link's long-press description. The web, HTML and
 * service screens come back when the system re-creates them. An HTML-list menu shows
 * its items; a custom link whose type has no screen opens the not-implemented screen.
 */
// a tall screen, so that the side menu and the menus lay out every row
@Config(qualifiers = "h1600dp")
@RunWith(NewProcessPerTest.class)
public class LinkTypesTest {

	private static final String SERVER = BackendServer.baseUrl();

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void eachLinkTypeOpensWhatItShould() {
		AppDriver app = AppDriver.startLoggedIn();
		MyServices2BaseActivity home = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);

		// side menu: an internal web link and the notifications link
		clickInSideMenu(home, "Radio");
		// the page asks for the location: the user is asked first, and a refusal reaches the page
		WebLinkAcivity radio = app.runUntilOnTop(WebLinkAcivity.class, 10000);
		List<Boolean> answers = new ArrayList<>();
		shadowOf(AppDriver.find(radio.getWindow().getDecorView(), WebView.class)).getWebChromeClient()
				.onGeolocationPermissionsShowPrompt(SERVER, (origin, allow, retain) -> answers.add(allow));
		assertTrue(answers.isEmpty());
		AppDriver.button(ShadowDialog.getLatestDialog(), "Cancel").performClick();
		assertEquals(List.of(false), answers);
		// the system re-creates the screen (a rotation): it comes back without failing
		radio.recreate();
		app.runUntilOnTop(WebLinkAcivity.class, 10000).finish();
		home = app.runUntilOnTop(MyDayDetailsActivity.class, 10000);
		clickInSideMenu(home, "Notifications");
		app.runUntilOnTop(NotificationPopupActivity.class, 10000).finish();
		home = app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		// the lazy "More" menu
		clickInSideMenu(home, "More");
		MenuLinkActivity more = app.runUntilOnTop(MenuLinkActivity.class, 10000);
		clickWhenShown(app, more, "About eOutreach");
		app.runUntilOnTop(HTMLLinkActivity.class, 10000);
		assertTrue(app.visibleTexts().stream().anyMatch(text -> text.contains("eOutreach brings a short reading")));
		// re-created by the system, the HTML screen shows its text again
		app.current().recreate();
		app.step();
		assertTrue(app.describe(), app.visibleTexts().stream().anyMatch(text -> text.contains("eOutreach brings a short reading")));
		app.current().finish();
		app.runUntilOnTop(MenuLinkActivity.class, 10000);

		clickWhenShown(app, more, "eOutreach on the Web");
		assertView(shadowOf(more).getNextStartedActivity(), SERVER + "/web/download.html");

		clickWhenShown(app, more, "Bible Reader");
		assertView(shadowOf(more).getNextStartedActivity(), SERVER + "/web/download.html");

		clickWhenShown(app, more, "News Feed");
		app.runUntilOnTop(NotImplementedActivity.class, 10000).finish();
		app.runUntilOnTop(MenuLinkActivity.class, 10000);

		// a service: its expressions dial, send an SMS with the value asked for, write an e-mail
		clickWhenShown(app, more, "Church Office");
		ServiceDetailsActiviy service = app.runUntilOnTop(ServiceDetailsActiviy.class, 10000);
		assertTrue(app.visibleTexts().contains("How would you like to reach us?"));
		AppDriver.clickText(service.getWindow().getDecorView(), "Call the office");
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0221234567", dial.getDataString());
		AppDriver.clickText(service.getWindow().getDecorView(), "Send a prayer request");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		AppDriver.find(ask.getWindow().getDecorView(), EditText.class).setText("for my family");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog hands the click on through the main looper
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(service).getNextStartedActivity();
		assertEquals("smsto:5000", sms.getDataString());
		assertEquals("PRAY for my family", sms.getStringExtra("sms_body"));
		AppDriver.clickText(service.getWindow().getDecorView(), "Write to the office");
		Intent mail = shadowOf(service).getNextStartedActivity();
		assertEquals("mailto:office@eoutreach.example", mail.getDataString());
		assertEquals("Hello from eOutreach", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// re-created by the system, the service screen shows its expressions again
		service.recreate();
		app.step();
		assertTrue(app.describe(), app.visibleTexts().contains("Call the office"));
		app.current().finish();
		app.runUntilOnTop(MenuLinkActivity.class, 10000);

		// a long press offers the link's details
		assertTrue(app.runUntil(() -> AppDriver.findText(more.getWindow().getDecorView(), "Church Office") != null, 10000));
		longPress(more.getWindow().getDecorView(), "Church Office");
		app.step();
		Dialog actions = ShadowDialog.getLatestDialog();
		AppDriver.clickText(actions.getWindow().getDecorView(), "Details");
		app.step();
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.findText(details.getWindow().getDecorView(), "Call, text or write to the church office.") != null);
	}

	@Test
	public void htmlListMenuShowsItsItemsAndLinkTypesWithoutAScreenOpenTheNotImplementedScreen() {
		AppDriver app = AppDriver.startLoggedIn();
		clickInSideMenu(app.runUntilOnTop(MyDayDetailsActivity.class, 30000), "More");
		MenuLinkActivity more = app.runUntilOnTop(MenuLinkActivity.class, 10000);

		clickWhenShown(app, more, "Reflections");
		assertTrue(app.describe(), app.runUntil(() -> app.current() != more, 10000));
		MenuLinkActivity reflections = (MenuLinkActivity) app.current();
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().contains("Be still, and know that I am God."), 10000));
		WebView html = AppDriver.find(reflections.getWindow().getDecorView(), WebView.class);
		assertEquals("<p>Give thanks in all circumstances.</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
		reflections.finish();
		app.runUntil(() -> app.current() == more, 5000);

		// an unknown custom type, and the types the app names but has no screen for
		clickWhenShown(app, more, "Coming Soon");
		app.runUntilOnTop(NotImplementedActivity.class, 10000);
		for (String type : new String[] { "1", "4", "2605", "2606", "2614" }) {
			assertEquals(NotImplementedActivity.class.getName(),
					more.getPackageManager().resolveActivity(new Intent("veltetec.eoutreach." + type), 0).activityInfo.name);
		}
	}

	private static void assertView(Intent intent, String url) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	/** Clicks the text once the activity shows it (a menu lays its rows out again after a refresh). */
	private static void clickWhenShown(AppDriver app, Activity activity, String text) {
		assertTrue(text, app.runUntil(() -> AppDriver.findText(activity.getWindow().getDecorView(), text) != null, 10000));
		AppDriver.clickText(activity.getWindow().getDecorView(), text);
	}

	private static void clickInSideMenu(MyServices2BaseActivity activity, String text) {
		activity.getSlidingMenu().showMenu(false);
		AppDriver.clickText(activity.getWindow().getDecorView(), text);
	}

	private static void longPress(View root, String text) {
		View row = AppDriver.findText(root, text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
	}
}

/*
 * Checks the share flow for the day screen and the verse screen. The item's share handler opens
 * SharingActivity, AppDriver.pickSharingMethod picks a row, and the resulting intent is read from
 * the originating activity's shadow rather than started. Each test runs in its own process
 * (NewProcessPerTest) and stops the server afterwards. The expected bodies show how each method
 * formats the same day: newlines for SMS, "<br />" for the share sheet.
 */
package com.selvetor.android.myservices2.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.share.view.SharingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;
import veltetec.eoutreach.verse.view.VerseOfTheDayActivity;

/**
 * Sharing an item from its screen through the sharing screen (the methods of the server's configuration):
 * by SMS, by e-mail and through the phone's share sheet, each with the content the item builds for it.
 */
@RunWith(NewProcessPerTest.class)
public class ShareBySmsEmailAndShareSheetTest {

	@After
	public void stopServer() {
		// Stopping here keeps one test's server state out of the next test.
		AppDriver.stop();
	}

	@Test
	public void dayIsSharedBySmsWithTheAppSignature() {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		day.findViewById(R.id.share_icon).performClick();
		SharingActivity sharing = app.runUntilOnTop(SharingActivity.class, 5000);
		// The rows and their order come from the server's configuration, read from each row's name
		// text.
		assertEquals(Arrays.asList("SMS", "Email", "Facebook", "Twitter", "Other apps"), rows(sharing));

		AppDriver.pickSharingMethod(sharing, "SMS");
		// The intent is recorded on the day screen, the activity the share started from.
		Intent sms = shadowOf(day).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The day's text is followed by the signature line that the SMS method appends.
		assertEquals("Day 1\n\"The Lord is my shepherd\"\n\nOverall rating: not rated yet\nShared from the eOutreach app.\n"
				+ "Sent from the eOutreach app", sms.getStringExtra("sms_body"));
		app.step();
		// After one step the sharing screen has closed and the day screen is back on top.
		assertTrue(app.current() == day);
	}

	@Test
	public void verseIsSharedByEmailAndDayThroughTheShareSheet() {
		AppDriver app = AppDriver.startLoggedIn();
		MyDayDetailsActivity day = app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		day.findViewById(R.id.share_icon).performClick();
		AppDriver.pickSharingMethod(app.runUntilOnTop(SharingActivity.class, 5000), "Other apps");
		Intent chooser = shadowOf(day).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("The Lord is my shepherd", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the start is checked; this method writes "<br />" where SMS writes a newline.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Day 1<br />\"The Lord is my shepherd\"<br /><br />"));
		app.step();

		// The link leads to the verse screen awaited below.
		app.openLink("202");
		VerseOfTheDayActivity verse = app.runUntilOnTop(VerseOfTheDayActivity.class, 10000);
		// Running 2 s lets the verse load before sharing.
		app.run(2000);
		// Calls the screen's share handler directly, passing no view.
		verse.share(null);
		AppDriver.pickSharingMethod(app.runUntilOnTop(SharingActivity.class, 5000), "Email");
		Intent mail = shadowOf(verse).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Message of the day-"));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// the verse and its reference on two lines, then the signature and the app's download address
		assertTrue(text, text.matches("(?s)[^\\n<]+\\n[^\\n<]+\\n\\nSent from the eOutreach app\\nhttp://127\\.0\\.0\\.1:18080/web/download\\.html\\s*"));
	}

	private static List<String> rows(Activity sharing) {
		ListView list = sharing.findViewById(R.id.sharing_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds every row, so rows off screen are read too.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_name_text)).getText().toString());
		}
		return names;
	}
}

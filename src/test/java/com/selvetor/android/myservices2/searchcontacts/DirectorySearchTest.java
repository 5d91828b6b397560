/*
 * Drives the directory search from the side menu, then checks the requests each screen sends. The
 * search dialog is filled through searchFor; the first page comes with a request with more=false,
 * and "More results" continues it through a cookie the server set. The details screen's icons are
 * checked by the intents they start, taken by started. The manager link fetches a contact by id
 * with the same Basic credentials as the search. The last step checks that a keyword with "&"
 * arrives intact.
 */
package com.selvetor.android.myservices2.searchcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.searchcontacts.view.SearchContactDetailsActivity;
import com.selvetor.android.myservices2.searchcontacts.view.SearchContactsActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The directory from the side menu's "More" link: a keyword search paged with "more", a person's
 * details with dial, SMS, e-mail and add to contacts, the manager's details fetched by id, and a
 * keyword with an ampersand sent whole.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorySearchTest {

	/**
	 * Set at the start of the test; the helpers reach the activity on top through it.
	 */
	private AppDriver mApp;

	@Test
	public void searchPagesDetailsAndManager() {
		mApp = AppDriver.startLoggedIn();
		mApp.runUntilOnTop(MyDayDetailsActivity.class, 60000);
		mApp.openMoreLink("Directory");
		mApp.runUntilOnTop(SearchContactsActivity.class, 5000);

		// an empty keyword asks nothing of the directory
		searchFor("");
		// Time is left for a request to go out, so the empty call list below means none was sent,
		// not none yet.
		mApp.run(1500);
		assertTrue(AppDriver.calls("search_contacts").isEmpty());

		// The search dialog is opened again, because the empty search closed it.
		mApp.click(mApp.current().findViewById(R.id.search_layout));
		searchFor("example");
		mApp.waitFor("Peter Aziz");
		assertTrue(mApp.visibleTexts().containsAll(List.of("Nabil Saad", "Hana Mikhail")));
		// This contact belongs to the second page, so the first answer must not contain it.
		assertFalse(mApp.visibleTexts().contains("Mona Hanna"));
		BackendServer.Received first = AppDriver.calls("search_contacts").get(0);
		assertEquals("/ldapapi.axd", first.mPath);
		assertEquals("example", first.mParams.get("search_keyword"));
		assertEquals("false", first.mParams.get("more"));
		// Basic scheme: base64 of the account's name and password joined by a colon.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("demo:demo123".getBytes(StandardCharsets.UTF_8)),
				first.mHeaders.getFirst("Authorization"));

		// the next page continues the search the server's cookie names
		mApp.click(mApp.findText("More results"));
		// The count label changes once the second page has been added to the list.
		mApp.waitFor("6 contacts");
		ListView list = (ListView) mApp.current().findViewById(android.R.id.list);
		// Only laid-out rows count as visible, so the list is scrolled to reach the last ones,
		// then back to the top.
		list.setSelection(list.getCount() - 1);
		mApp.waitFor("Marc Youssef");
		assertTrue(mApp.visibleTexts().containsAll(List.of("Mona Hanna", "Sara Nabil")));
		list.setSelection(0);
		mApp.waitFor("Hana Mikhail");
		BackendServer.Received next = AppDriver.calls("search_contacts").get(1);
		assertEquals("true", next.mParams.get("more"));
		// The second request carries the cursor cookie from the first answer; the header text is
		// the failure message.
		assertTrue(String.valueOf(next.mHeaders.getFirst("Cookie")), String.valueOf(next.mHeaders.getFirst("Cookie")).contains("dir_cursor="));

		mApp.click(mApp.findText("Hana Mikhail"));
		mApp.runUntilOnTop(SearchContactDetailsActivity.class, 5000);
		mApp.waitFor("Nabil Saad");
		assertTrue(mApp.visibleTexts().toString(), mApp.visibleTexts().containsAll(List.of("Editor", "201002000002", "hana@example.org", "Mona Hanna", "Sara Nabil")));
		// Each icon is checked by the intent its tap starts, with the number or address as the
		// URI.
		assertEquals("tel:201002000002", started(R.id.contact_dial_image1).getDataString());
		assertEquals("smsto:201002000002", started(R.id.contact_msg_image1).getDataString());
		assertEquals("mailto:hana@example.org", started(R.id.contact_msg_image4).getDataString());
		Intent add = started(R.id.add_to_contact_layout);
		assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
		assertEquals("Hana Mikhail", add.getStringExtra(ContactsContract.Intents.Insert.NAME));

		// the manager is fetched by id
		mApp.click(mApp.findText("Nabil Saad"));
		// The manager's screen is known to be up when a member of that team shows; the wait's
		// result is not asserted.
		mApp.runUntil(() -> mApp.findText("Peter Aziz") != null, 30000);
		BackendServer.Received manager = AppDriver.calls("get_contact").get(0);
		assertEquals("/ldapapi.axd", manager.mPath);
		// The manager is fetched by the contact id "c1", not found by a new keyword search.
		assertEquals("c1", manager.mParams.get("id"));
		assertEquals(first.mHeaders.getFirst("Authorization"), manager.mHeaders.getFirst("Authorization"));
		assertTrue(mApp.visibleTexts().toString(), mApp.visibleTexts().containsAll(List.of("Director", "Hana Mikhail", "Peter Aziz")));

		// back on the list, a keyword with an ampersand reaches the directory whole
		while (!(mApp.current() instanceof SearchContactsActivity)) {
			mApp.current().finish();
			mApp.step();
		}
		// The call count before the search marks where the new request will sit in the list.
		int searches = AppDriver.calls("search_contacts").size();
		mApp.click(mApp.current().findViewById(R.id.search_layout));
		searchFor("R&D");
		assertTrue(mApp.runUntil(() -> AppDriver.calls("search_contacts").size() > searches, 10000));
		// The whole keyword must arrive; an unencoded "&" would split it into two parameters.
		assertEquals("R&D", AppDriver.calls("search_contacts").get(searches).mParams.get("search_keyword"));
	}

	// ------------------------------------------------------------------ driving helpers

	/** Types the keyword into the search dialog on top and presses OK. */
	private void searchFor(String keyword) {
		// The dialog is awaited, since it may still be opening after the click.
		assertTrue(mApp.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first EditText in the dialog takes the keyword.
		AppDriver.find(dialog.getWindow().getDecorView(), EditText.class).setText(keyword);
		mApp.click(AppDriver.findText(dialog.getWindow().getDecorView(), "OK"));
	}

	/** The activity the view's tap starts, taken before the driver would start it. */
	private Intent started(int id) {
		View view = mApp.current().findViewById(id);
		assertNotNull(view);
		view.performClick();
		// The intent is taken from the shadow's queue, so no dialer, messaging or mail app has to
		// run.
		Intent intent = shadowOf(mApp.current()).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}
}

/*
 * Calls the contact-us and notify-contacts requests directly, on ContactUsManager and YBappManager
 * fetched by name from MyServices2Controller. Each call gets a Reply listener that records its
 * outcome. The test waits with app.runUntil until that listener reports completion, then checks
 * the method id and the error. The sign-up notice is verified by reading the other user's messages
 * with that user's own session through AppDriver.call.
 */
package veltetec.eoutreach.contactus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.manager.YBappManager;

/**
 * Contact us and notify contacts upon sign-up: no screen calls them, so they are called as the public calls
 * of the managers the application class registers, for the signed-in user, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsAndNotifyContactsTest {

	/** Each test starts with the server stand-in's own data and leaves it so: what the app sends stays with it. */
	@Before
	@After
	public void freshServer() {
		// Annotated with both @Before and @After, so AppDriver.stop runs on both sides of each
		// test.
		AppDriver.stop();
	}

	@Test
	public void contactUsReachesTheTeamAndSignUpNotifiesContacts() {
		AppDriver app = AppDriver.startLoggedIn();
		ContactUsManager contactUs = (ContactUsManager) MyServices2Controller.getInstance().getCustomManager("contact_us_manager");
		YBappManager ybapp = (YBappManager) MyServices2Controller.getInstance().getCustomManager("ybapp_manager");

		Reply sent = new Reply();
		contactUs.contactUs("Thanks", "The readings help me every morning", sent);
		// The request completes later, so the test polls mDone for up to 10 seconds before reading
		// the other fields.
		assertTrue(app.runUntil(() -> sent.mDone, 10000));
		assertEquals(YBappMethodIds.CONTACT_US, sent.mMethod);
		assertNull(sent.mError);
		Reply empty = new Reply();
		// A null message must still complete the request, and the reply must carry an error info
		// rather than throw.
		contactUs.contactUs("Thanks", null, empty);
		assertTrue(app.runUntil(() -> empty.mDone, 10000));
		assertNotNull("the server wants a message", empty.mError);

		// Maria (201009876543) is told that the demo user joined
		Reply notified = new Reply();
		// Both numbers go in one comma-separated string. Only the first is checked below, through
		// the messages the other user receives.
		ybapp.sendNotifyContactsUponSignUp("201009876543,201000000000", notified);
		assertTrue(app.runUntil(() -> notified.mDone, 10000));
		assertNull(notified.mError);
		assertTrue(messagesOf("maria", "grace2024").contains("Demo User joined eOutreach"));
	}

	/** The messages the server stand-in keeps for another user, read with that user's own session. */
	private static String messagesOf(String user, String password) {
		return AppDriver.call(AppDriver.signIn(user, password), "get_messages", null).toString();
	}

	/** What a request's listener was told. */
	private static final class Reply implements EMERequestUIListener {
		/**
		 * volatile because requestCompleted may set the flag on a different thread from the one
		 * polling it.
		 */
		volatile boolean mDone;
		EMERequestMethodID mMethod;
		EMEServerErrorInfo mError;

		@Override
		public void requestWillStart(EMERequestMethodID methodID) {
		}

		@Override
		public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
			// The method and error are written before the volatile mDone, so once the poll sees
			// mDone the two fields are visible too.
			mMethod = methodID;
			mError = errorInfo;
			mDone = true;
		}

		@Override
		public boolean shouldScheduleRequrestUpdate(EMERequestMethodID methodID, String cacheKey) {
			// false, so no scheduled update of the request is asked for.
			return false;
		}

		@Override
		public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache) {
		}

		@Override
		public void notfiyDataRetrievedFromCache(EMERequestMethodID methodID, String cacheKey) {
		}

		@Override
		public boolean shouldNotifyRequestListenerWithResponse(EMERequestMethodID methodID) {
			// true, so the listener asks to receive the response in requestCompleted.
			return true;
		}
	}
}

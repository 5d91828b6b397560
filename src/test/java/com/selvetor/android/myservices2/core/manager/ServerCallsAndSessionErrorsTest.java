/*
 * Runs the app's MyServices2Manager and MyDaysManager against BackendServer through a local
 * HttpServer relay, which records each request and passes it on, so the tests can check request
 * lines, headers and bodies. startRelay points both managers' proxies at the relay's port, and
 * each test calls signIn first so a session token exists. Setting mExpireOnce makes the relay
 * answer the next request for that method with a session-expired reply instead of passing it on.
 * runUntil polls a condition and runs the Robolectric main looper between polls. The shared
 * Listener records every answer by method name, so the tests can wait for a method's answer and
 * then inspect it.
 */
package com.selvetor.android.myservices2.core.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import veltetec.eoutreach.NewProcessPerTest;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * The app's managers talking to the server stand-in through a recording relay: the requests its proxies
 * build (path, method= and parameters, headers, body), and what the managers do when the server refuses the
 * session (invalid token: credentials cleared and the login screen; expired session: silent login and the
 * request sent again).
 */
@RunWith(NewProcessPerTest.class)
public class ServerCallsAndSessionErrorsTest {

	/** A 1x1 PNG picture. */
	private static final byte[] PICTURE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/**
	 * Every request the relay received, in arrival order. The relay's handler writes it on the
	 * HttpServer's own thread while the test thread reads it, so a copy-on-write list is used.
	 */
	private final List<Sent> mSent = new CopyOnWriteArrayList<>();
	/**
	 * One listener serves every request in a test, so a second answer for the same method replaces
	 * the first in its maps.
	 */
	private final Listener mListener = new Listener();
	/** A method the relay answers once with the stand-in's session-expired reply instead of passing it on. */
	private volatile String mExpireOnce;
	private HttpServer mRelay;
	private MyServices2Manager mManager;
	private MyDaysManager mMyDays;

	@Before
	public void startRelay() throws Exception {
		// BackendServer must be up before any manager request reaches the relay, because the relay
		// forwards each request to its base URL when the request arrives.
		BackendServer.start();
		// Port 0 lets the system pick a free port on loopback. The proxies learn the chosen port
		// below.
		mRelay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context catches every path, so both /api.axd and /imageupload.axd calls pass
		// through the relay.
		mRelay.createContext("/", this::relay);
		mRelay.start();
		MyServices2Controller controller = MyServices2Controller.getInstance();
		mManager = controller.getMyServices2Manager();
		// The custom manager registered as "mydays_manager" has its own proxy, so it is redirected
		// separately below.
		mMyDays = (MyDaysManager) controller.getCustomManager("mydays_manager");
		String port = String.valueOf(mRelay.getAddress().getPort());
		// A manager whose proxy was not redirected would bypass the relay, and its requests would
		// never appear in mSent.
		mManager.getDefaultProxy().setNormalServerPort(port);
		mMyDays.getDefaultProxy().setNormalServerPort(port);
	}

	/** Gets the configuration and logs the demo user in through the manager, as the login screen does. */
	private void signIn() {
		// Requests are only made once the controller reports that its contents are initialized.
		runUntil(MyServices2Controller.getInstance()::isContentsInitialized);
		mManager.getConfiguration(mListener);
		awaitAnswer("get_configuration");
		// The four revision strings appear in the login query in this order, as links_revision=1,
		// application_theme_revision=5, slider_links_revision=3 and configuration_revision=3.
		mManager.login("demo", "demo123", null, "1", "5", "3", "3", mListener, null);
		awaitAnswer("login");
		// The listener stores a null error code when errorInfo was null, so null here means the
		// login succeeded.
		assertNull(mListener.mErrors.get("login"));
	}

	@After
	public void stopRelay() {
		// A delay of 0 stops the relay at once, without waiting for open exchanges.
		mRelay.stop(0);
	}

	@Test
	public void requestsCarryTheCredentialsTheTokenAndTheBody() {
		signIn();
		Sent login = sent("login", 0);
		assertEquals("GET /api.axd?method=login&links_revision=1&application_theme_revision=5&slider_links_revision=3"
				+ "&configuration_revision=3", login.mLine);
		// Login authenticates with HTTP Basic: the Base64 of "demo:demo123" after the word Basic.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("demo:demo123".getBytes()), login.header("Authorization"));
		assertEquals(Locale.getDefault().getLanguage(), login.header("lang"));
		// No token exists before login, so the login request must not carry one.
		assertNull(login.header("token"));

		mManager.getMyProfile(mListener);
		awaitAnswer("get_my_profile");
		mManager.updateProfileImage(false, PICTURE, mListener);
		awaitAnswer("update_profile_image");

		// The login answer is a map, and its "token" entry is the session token that later
		// requests must send.
		String token = (String) ((HashMap<?, ?>) mListener.mResponses.get("login")).get("token");
		Sent profile = sent("get_my_profile", 0);
		assertEquals("GET /api.axd?method=get_my_profile", profile.mLine);
		assertEquals(token, profile.header("token"));
		// After login the token alone identifies the session, and the Basic credentials are no
		// longer sent.
		assertNull(profile.header("Authorization"));
		Sent upload = sent("update_profile_image", 0);
		// The upload uses its own endpoint and POST. The remove=false parameter follows the first
		// argument of updateProfileImage.
		assertEquals("POST /imageupload.axd?method=update_profile_image&remove=false", upload.mLine);
		assertEquals(token, upload.header("token"));
		// The relay keeps the raw request body, so the picture bytes must arrive unchanged.
		assertArrayEquals(PICTURE, upload.mBody);
		assertNull(mListener.mErrors.get("update_profile_image"));
	}

	@Test
	public void anInvalidTokenClearsTheCredentialsAndOpensTheLoginScreen() {
		signIn();
		// the server forgets its sessions: the app's token is unknown to it
		BackendServer.stop();
		BackendServer.start();
		mManager.getMyProfile(mListener);
		awaitAnswer("get_my_profile");

		// This is the error code the listener receives when the server rejects the token.
		assertEquals("17", mListener.mErrors.get("get_my_profile"));
		// Robolectric records activities started on the application; the next one must be the
		// login screen.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(mManager.hasUserCredintials());
		assertNull(mManager.getPassword());
		assertNull(mManager.getDefaultProxy().getToken());
	}

	@Test
	public void anExpiredSessionIsRenewedSilentlyAndTheRequestSentAgain() {
		signIn();
		// the app brings its links, theme and web package up to date, as at its first login, so the silent
		// login forces no updates
		mManager.forceUpdates(true, true, mListener, null);
		// The test treats the theme answer as the end of forceUpdates before it records the token.
		awaitAnswer("get_application_theme");
		mManager.updateWebPackageVersion();
		String oldToken = mManager.getDefaultProxy().getToken();

		mExpireOnce = "get_my_days";
		// The index where this request's traffic begins; only requests after it are examined
		// below.
		int expired = mSent.size();
		mMyDays.getMyDays(MyDaysManager.INVALID_MYDAY_ORDER, MyDaysManager.MyDayRetriveDirection.FORWARD.getValue(),
				MyDaysManager.DEFAULT_MYDAYS_COUNT, null, mListener);
		awaitAnswer("get_my_days");

		List<Sent> after = new ArrayList<>();
		// Only get_my_days and login requests are kept, so any other calls made during the silent
		// login do not shift the expected order.
		for (Sent sent : mSent.subList(expired, mSent.size())) {
			if (sent.mName.matches("get_my_days|login")) {
				after.add(sent);
			}
		}
		// The expected order is the refused get_my_days with the old token, then a login with
		// Basic credentials, then the same get_my_days again with a new token.
		assertEquals(3, after.size());
		// Identical request lines mean the retry resends the same path and query as the refused
		// call.
		assertEquals(after.get(0).mLine, after.get(2).mLine);
		assertEquals("login", after.get(1).mName);
		assertEquals(oldToken, after.get(0).header("token"));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("demo:demo123".getBytes()), after.get(1).header("Authorization"));
		assertNotNull(after.get(2).header("token"));
		assertNotEquals(oldToken, after.get(2).header("token"));
		// the listener hears of the request once, answered, and no screen opens
		assertEquals(1, mListener.count("get_my_days"));
		assertNull(mListener.mErrors.get("get_my_days"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Passes a request on to the stand-in (or answers it as an expired session) and records it. */
	private void relay(HttpExchange exchange) throws IOException {
		// The body is read once up front, so it can be both recorded and forwarded.
		byte[] body = exchange.getRequestBody().readAllBytes();
		Sent sent = new Sent(exchange, body);
		mSent.add(sent);
		byte[] reply;
		// When mExpireOnce is null, equals is false and the request is forwarded as usual. A
		// request without a query has the name "" and never matches.
		if (sent.mName.equals(mExpireOnce)) {
			// Clearing the field first means only the first matching request is refused, so the
			// retry after the silent login is forwarded.
			mExpireOnce = null;
			// The refusal is carried in the JSON body with status 200, like the server's other
			// errors, rather than in the HTTP status.
			reply = "{\"error_code\":\"18\",\"error_msg\":\"Your session has expired\",\"error_details\":\"\"}"
					.getBytes(StandardCharsets.UTF_8);
		} else {
			// The same path and query are sent to BackendServer with the same HTTP method.
			HttpURLConnection server = (HttpURLConnection) new URL(BackendServer.baseUrl() + exchange.getRequestURI())
					.openConnection();
			server.setRequestMethod(exchange.getRequestMethod());
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				// Host, Content-Length, Connection and Transfer-Encoding are left to
				// HttpURLConnection, which sets them for the new connection. Only the first value
				// of each other header is forwarded.
				if (!header.getKey().matches("(?i)host|content-length|connection|transfer-encoding")) {
					server.setRequestProperty(header.getKey(), header.getValue().get(0));
				}
			}
			// Output is only enabled when there is a body, because HttpURLConnection turns a GET
			// into a POST once its output stream is used.
			if (body.length > 0) {
				server.setDoOutput(true);
				server.getOutputStream().write(body);
			}
			reply = server.getInputStream().readAllBytes();
		}
		// The reply always goes out with status 200 and the exact length of the bytes from
		// BackendServer or of the refusal.
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The index-th request of the given method the relay received. */
	private Sent sent(String name, int index) {
		// Requests are matched on their parsed method= value, not on their path, so index counts
		// calls of that method on any endpoint.
		List<Sent> matching = new ArrayList<>();
		for (Sent sent : mSent) {
			if (sent.mName.equals(name)) {
				matching.add(sent);
			}
		}
		// On failure the message lists every recorded request through Sent.toString, which shows
		// the request line.
		assertTrue(name + " #" + index + " not sent: " + mSent, matching.size() > index);
		return matching.get(index);
	}

	private void awaitAnswer(String name) {
		// The wait ends when the listener's requestCompleted has added this method name.
		runUntil(() -> mListener.mAnswers.contains(name));
	}

	private void runUntil(BooleanSupplier condition) {
		// Each wait has a 20-second limit. On timeout the assertion reports what was sent and what
		// was answered.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; sent " + mSent + ", answered " + mListener.mAnswers, System.currentTimeMillis() < end);
			// Idling the main looper runs everything queued on it, so work posted there can
			// finish.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the relay, BackendServer and network threads time to make
				// progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A request as the relay received it. */
	private static final class Sent {
		/** "METHOD /path?query" */
		final String mLine;
		/** its method= */
		final String mName;
		/**
		 * A copy of the headers as HttpServer delivered them. Key spelling may differ from what
		 * the app sent, so lookups ignore case.
		 */
		final Map<String, List<String>> mHeaders;
		final byte[] mBody;

		Sent(HttpExchange exchange, byte[] body) {
			mLine = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			String query = exchange.getRequestURI().getRawQuery();
			// The regex keeps the value of method= only when it is the first query parameter. For
			// example, "method=login&links_revision=1" gives "login". A query that does not start
			// with method= has no match and is kept whole.
			mName = query == null ? "" : query.replaceAll("^method=([^&]*).*$", "$1");
			mHeaders = new HashMap<>(exchange.getRequestHeaders());
			mBody = body;
		}

		/**
		 * Returns the first value of the first header whose name matches ignoring case, or null
		 * when the header is absent.
		 */
		String header(String name) {
			for (Map.Entry<String, List<String>> header : mHeaders.entrySet()) {
				if (header.getKey().equalsIgnoreCase(name)) {
					return header.getValue().get(0);
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return mLine;
		}
	}

	/** Keeps what each request's listener was told, by method name. */
	private static final class Listener implements EMERequestUIListener {
		/**
		 * Answer names in arrival order. This list is what the test thread polls, so it is
		 * thread-safe, while the two maps below are plain HashMaps.
		 */
		final List<String> mAnswers = new CopyOnWriteArrayList<>();
		final Map<String, Object> mResponses = new HashMap<>();
		final Map<String, String> mErrors = new HashMap<>();

		public void requestWillStart(EMERequestMethodID methodID) {
		}

		/**
		 * mAnswers is written last, so by the time awaitAnswer sees the name, the response and the
		 * error code are already stored.
		 */
		public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
			mResponses.put(methodID.getMethodName(), response);
			// A null errorInfo is stored as a null code, which the tests read as success.
			mErrors.put(methodID.getMethodName(), errorInfo == null ? null : errorInfo.getErrorCode());
			mAnswers.add(methodID.getMethodName());
		}

		int count(String name) {
			int count = 0;
			for (String answer : mAnswers) {
				count += answer.equals(name) ? 1 : 0;
			}
			return count;
		}

		/**
		 * Returning false asks for no scheduled cache refreshes, so only the requests the tests
		 * make reach the relay.
		 */
		public boolean shouldScheduleRequrestUpdate(EMERequestMethodID methodID, String cacheKey) {
			return false;
		}

		public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache) {
		}

		public void notfiyDataRetrievedFromCache(EMERequestMethodID methodID, String cacheKey) {
		}

		/**
		 * Returning true makes sure every response reaches requestCompleted.
		 */
		public boolean shouldNotifyRequestListenerWithResponse(EMERequestMethodID methodID) {
			return true;
		}
	}
}

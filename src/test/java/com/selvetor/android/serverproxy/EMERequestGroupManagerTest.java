/*
 * Runs a three-request group through EMEServerManager against a JDK HttpServer on a free local
 * port and records every step into one synchronized event list: the server logs each request it
 * receives, RecordingListener logs each completed request, and the group listener logs start and
 * completion. Because the server records "sent x" only when a request arrives, the exact event
 * order shows each request going out after the previous one's completion was reported. LocalProxy
 * points the framework's HTTP proxy at that server and turns the JSON reply into its value string.
 * The main looper is pumped by hand so its callbacks run.
 */
package com.selvetor.android.serverproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A request group sent through EMEServerManager to a server on 127.0.0.1: the requests go out one
 * after the other, each only after the previous one ended, and the group listener is told at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class EMERequestGroupManagerTest {

	/**
	 * Method ids for the group; the lower-cased enum name is both the URL's method parameter and
	 * the prefix of the listener's events, e.g. FIRST gives first.
	 */
	enum Method implements EMERequestMethodID {
		FIRST, SECOND, THIRD;

		public String getMethodName() {
			return name().toLowerCase();
		}

		public int getMethodValue() {
			return ordinal();
		}
	}

	/**
	 * Written from the server's thread and from the test's thread, hence the synchronized list;
	 * the final assertion compares the whole sequence.
	 */
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer mServer;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress for the proxy.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/api.axd", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The query is exactly method=name, so removing the prefix leaves the name, e.g.
				// method=second gives second.
				String method = exchange.getRequestURI().getQuery().replace("method=", "");
				mEvents.add("sent " + method);
				// For second the body is {"value":"second answered"}, which parsePayload reduces
				// to the string the listener logs.
				byte[] body = ("{\"value\":\"" + method + " answered\"}").getBytes(StandardCharsets.UTF_8);
				// The length is the byte count of the UTF-8 body, so the client reads exactly that
				// many bytes.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server without waiting for open exchanges.
		mServer.stop(0);
	}

	@Test
	public void aGroupSendsItsRequestsInOrderAndTellsItsListenerAtTheEnd() throws Exception {
		final HashMap<EMERequestMethodID, Object> groupResponses = new HashMap<EMERequestMethodID, Object>();
		// The subclass gives the failure and response hooks fixed behaviour, so only the listeners
		// add events.
		EMEServerManager manager = new EMEServerManager(new LocalProxy(mServer.getAddress().getPort())) {
			protected boolean handleRequestFailure(EMEServerRequest request) {
				return true;
			}

			protected void processResponse(EMEServerRequest request) {
			}
		};
		EMERequestUIListener requestListener = new RecordingListener();

		// Requests dispatched after beginRequestGroup are held in the group; the empty event list
		// checks that none reached the server before dispatchCurrentRequestGroup.
		manager.beginRequestGroup("sync");
		for (Method method : Method.values()) {
			manager.dispatchRequest(new EMEServerRequest(method), requestListener);
		}
		assertTrue(mEvents.isEmpty());
		boolean dispatched = manager.dispatchCurrentRequestGroup(new EMEGroupUIListener() {
			// Always true, so no request of the group is skipped.
			public boolean shouldSendNextReuest(String groupName, EMERequestMethodID methodID) {
				return true;
			}

			public void requestGroupWillStart(String groupName) {
				mEvents.add("group " + groupName + " starts");
			}

			public void requestGroupCompleted(String groupName, HashMap<EMERequestMethodID, Object> responses,
					HashMap<EMERequestMethodID, EMEServerErrorInfo> errors) {
				// Keeps the responses for the check on THIRD after the wait.
				groupResponses.putAll(responses);
				mEvents.add("group " + groupName + " completed");
			}
		});
		assertTrue(dispatched);

		// Robolectric does not run the main looper by itself, so the loop idles it every 10 ms
		// until the group completes or 20 seconds pass.
		long end = System.currentTimeMillis() + 20000;
		while (!mEvents.contains("group sync completed") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals(Arrays.asList("group sync starts",
				"sent first", "first completed: first answered",
				"sent second", "second completed: second answered",
				"sent third", "third completed: third answered",
				"group sync completed"), mEvents);
		// The group's response map holds the parsed payload for each method id.
		assertEquals("third answered", groupResponses.get(Method.THIRD));
	}

	private class RecordingListener implements EMERequestUIListener {
		public void requestWillStart(EMERequestMethodID methodID) {
		}

		public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
			// Logs the payload, or the error code when errorInfo is set, so a failed request would
			// change the sequence.
			mEvents.add(methodID.getMethodName() + " completed: " + (errorInfo == null ? response : errorInfo.getErrorCode()));
		}

		public boolean shouldScheduleRequrestUpdate(EMERequestMethodID methodID, String cacheKey) {
			// False, so no cache updates are scheduled and the events stay limited to the three
			// requests.
			return false;
		}

		public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache) {
		}

		public void notfiyDataRetrievedFromCache(EMERequestMethodID methodID, String cacheKey) {
		}

		public boolean shouldNotifyRequestListenerWithResponse(EMERequestMethodID methodID) {
			// True, so requestCompleted receives each response.
			return true;
		}
	}

	/** The HTTP proxy of the framework, pointed at the local server; the payload is its "value". */
	private static class LocalProxy extends EMEHTTPServerProxy {
		LocalProxy(int port) {
			// createRequestURL below builds the URL without these three strings.
			super("1", "ter", "service");
			setServerIP("127.0.0.1");
			// createRequestURL reads the IP and this port back through getServerAddress.
			setNormalServerPort(String.valueOf(port));
		}

		public String methodNameForMethodID(EMERequestMethodID methodID) {
			return methodID.getMethodName();
		}

		protected String createRequestURL(EMEServerRequest request) {
			return "http://" + getServerAddress() + "/api.axd?method=" + methodNameForMethodID(request.getMethodID());
		}

		public void prepareServerConnection(EMEServerConnection connection, EMEServerRequest request) {
		}

		/**
		 * The whole body is parsed as JSON; a body that is not JSON makes the constructor throw.
		 */
		public Object parseHTTPBody(String responseData, EMEServerErrorInfo errorInfo) throws Exception {
			return new JSONObject(responseData);
		}

		protected EMEServerErrorInfo checkRequestHeadersForErrors(HttpResponse response) {
			return null;
		}

		public Object parsePayload(Object payloadData, EMEServerRequest request) throws Exception {
			// Takes the value field, e.g. "third answered", which becomes the response given to
			// the listeners and to the group map.
			return ((JSONObject) payloadData).getString("value");
		}
	}
}

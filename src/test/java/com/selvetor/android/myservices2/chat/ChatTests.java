/*
 * Shared driving code for the chat tests. Peer logs a second user in over HTTP and joins the chat
 * hub, recording every callback so a test can wait until a message arrives. PhoneBook answers the
 * phone's contact queries with fixed rows, and subclasses can override its query. The view helpers
 * walk an activity's view tree to find the first visible text by prefix and to tap whatever reacts
 * to it. openChatLink combines these helpers to reach the chat screen through the side menu.
 */
package com.selvetor.android.myservices2.chat;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import com.selvetor.android.myservices2.R;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;

/**
 * Driving helpers of the chat tests: a second chat user, the phone's address book, and finding and
 * tapping what a screen shows.
 */
public final class ChatTests {

	private ChatTests() {
	}

	/**
	 * A second chat user: signs in to the server stand-in over HTTP and joins its chat hub with
	 * the SignalR client stand-in, the way another phone would, keeping the callbacks it gets.
	 */
	public static class Peer {

		/**
		 * The peer's chat user id, used as the first part of every client reference number it
		 * sends.
		 */
		public final String mId;
		private final HubConnection mConnection = new HubConnection(BackendServer.baseUrl());
		private final HubProxy mHub = mConnection.createHubProxy("chat_hub");
		/** The callbacks received, each as "method args-json". */
		public final List<String> mCallbacks = new CopyOnWriteArrayList<>();

		public Peer(String user, String password, String id) throws Exception {
			mId = id;
			// Login is a request with a Basic header of user:password. The reply's token field
			// then becomes a header on every hub request.
			HttpURLConnection login = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/api.axd?method=login").openConnection();
			login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			try (InputStream in = login.getInputStream()) {
				String token = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("token").getAsString();
				mConnection.setCredentials(request -> request.addHeader("token", token));
			}
			// Every handler is subscribed before the connection starts, so no callback that
			// arrives right after joining is lost. Each callback is stored as the method name, a
			// space, and the arguments as Arrays.toString writes them.
			for (String method : new String[] { "receive_chat_messages", "update_messages_status", "update_presence_status", "peer_started_typing", "peer_stopped_typing" }) {
				mHub.subscribe(method).addReceivedHandler(args -> mCallbacks.add(method + " " + Arrays.toString(args)));
			}
			// Starting is awaited, so the constructor returns only once the peer has joined, or
			// throws after ten seconds.
			await(mConnection.start(new ServerSentEventsTransport((message, level) -> { })));
		}

		/** Invokes a hub method and returns its reply. */
		public JsonObject invoke(String method, Object... args) throws Exception {
			return await(mHub.invoke(JsonObject.class, method, args));
		}

		/** Sends a text to a user the way the app does (URL-encoded text, a client reference number). */
		public JsonObject send(String toId, String text) throws Exception {
			return send(toId, text, null);
		}

		/** Sends a text, or an attachment (as the app's Attachment writes it), to a user. */
		public JsonObject send(String toId, String text, JsonObject attachment) throws Exception {
			// The reference number joins sender id, receiver id and System.nanoTime, for example
			// 1003_1001_ followed by the time, so two sends to the same user still differ.
			JsonObject message = JsonParser.parseString("{\"destination\":{\"type\":\"2\",\"id\":\"" + toId + "\"},\"client_reference_number\":\""
					+ mId + "_" + toId + "_" + System.nanoTime() + "\"}").getAsJsonObject();
			// URLEncoder turns spaces into plus signs, so a test looking for the text in callbacks
			// must search the encoded form, such as Read+Psalm+23+tonight.
			message.addProperty("text", text == null ? null : URLEncoder.encode(text, "UTF-8"));
			message.add("attachment", attachment);
			JsonArray messages = new JsonArray();
			messages.add(message);
			return invoke("send_chat_messages", messages);
		}

		/** Whether a callback of the method whose arguments hold the text came. */
		public boolean got(String method, String text) {
			// A plain substring test over the stored callbacks, so the text may match anywhere in
			// the arguments, not only in a message body.
			return mCallbacks.stream().anyMatch(c -> c.startsWith(method + " ") && c.contains(text));
		}

		private static <T> T await(SignalRFuture<T> future) throws Exception {
			CompletableFuture<T> result = new CompletableFuture<>();
			// Bridges the SignalR future to a CompletableFuture: success completes it, an error
			// fails it, and get waits at most ten seconds before throwing a timeout.
			future.done(result::complete).onError(result::completeExceptionally);
			return result.get(10, TimeUnit.SECONDS);
		}

		public void stop() {
			mConnection.stop();
		}
	}

	/** The phone's address book: Maria (a chat user) and someone without the app. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same two rows of name and number, whatever its URI, selection
			// or arguments.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			cursor.addRow(new Object[] { "Maria from church", "20 100 987-6543" });
			cursor.addRow(new Object[] { "Plumber", "0123456" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Only query returns data; getType, insert, delete and update answer null or zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the side menu, its lazy "More" menu, and there the "Chat" link. */
	public static void openChatLink(AppDriver app) {
		// Opens the side menu and waits 300 ms for it before reading its list.
		app.current().findViewById(R.id.sidemenu_button).performClick();
		app.run(300);
		ExpandableListView list = (ExpandableListView) app.current().findViewById(R.id.expandable_side_list_view);
		// Each group row is built by the adapter and clicked if it shows More, which opens the
		// lazy menu.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
			if (find(row, "More") != null) {
				row.performClick();
			}
		}
		// the link is the menu's last: the list is scrolled to its end until the link shows
		app.runUntil(() -> {
			// This runs on every poll, so a list that grew since the previous pass is moved to its
			// new last item.
			for (ListView menu : views(app.current().getWindow().getDecorView(), ListView.class)) {
				menu.setSelection(menu.getCount() - 1);
			}
			return find(app.current(), "Chat") != null;
		}, 20000);
		// Throws an AssertionError if Chat never showed within the wait.
		tap(app.current(), "Chat");
	}

	/**
	 * Collects views depth-first, parent before children, root included. Hidden views are kept
	 * too, unlike find.
	 */
	public static <T> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The shown text view whose text starts with the text, or null. */
	public static View find(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree, so nothing under it is matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches by prefix, so "Read Psalm" finds "Read Psalm 23 tonight". The first match in
		// depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Taps what shows the text: the text itself, the first parent that takes clicks, or its list row. */
	public static void tap(View root, String text) {
		View target = find(root, text);
		if (target == null) {
			throw new AssertionError("nothing shows " + text);
		}
		// Climbs until it reaches a view with a click listener, a direct child of an AdapterView,
		// or the top of the view tree. It stops at a list row because rows are clicked through
		// their list.
		while (!target.hasOnClickListeners() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		// A list row without its own listener is clicked through performItemClick with its adapter
		// position, the way a tap on a list delivers it.
		if (!target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) target.getParent();
			list.performItemClick(target, list.getPositionForView(target), 0);
		} else {
			target.performClick();
		}
	}
}

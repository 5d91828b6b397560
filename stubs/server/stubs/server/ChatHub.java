/*
 * Stand-in for the chat hub of the app's backend: the SignalR hub "chat_hub" that the app's chat
 * (ChatProxyImpl, through the SignalR client stand-in under stubs/java) talks to. No such server can
 * be had here, so this one serves the protocol described at the top of
 * microsoft/aspnet/signalr/client/hubs/HubConnection.java on the server stand-in's HttpServer:
 * GET /signalr/connect opens a connection's event stream, POST /signalr/send invokes a hub method,
 * POST /signalr/abort ends a connection's stream. It relays chat messages, delivery and read
 * receipts, typing and presence between the connected users and keeps the messages (in memory
 * only) for the users who fetch them later. A connection belongs to the user whose session its
 * "token" header names, the way the HTTP methods find their user; the hub's state is guarded by
 * the store's lock, like theirs.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The hub "chat_hub". Its methods (the app's ChatServerMethodId) reply with the error_code of the
 * app's EMEServerResponse and the data of the app's response classes; its callbacks (the app's
 * ChatClientMethodId) carry the chat models as the app's Gson reads them.
 */
final class ChatHub {

	static final String HUB_NAME = "chat_hub";

	/** The app's ChatMessageStatus.MessageStatus SENT. */
	private static final int STATUS_SENT = 1;
	/** The app's ChatMessageDestEntity.DestType GROUP and SUBSCRIPTION. */
	private static final int DEST_GROUP = 1;
	private static final int DEST_SUBSCRIPTION = 2;
	/** The app's ChatMessageSourceEntity.SourceType SUBSCRIPTION. */
	private static final int SOURCE_SUBSCRIPTION = 1;
	/** The app's ChatPresenceStatus.StatusType. */
	private static final int OFFLINE = 0;
	private static final int ONLINE = 1;

	/** An open event stream and what its user did on it. */
	private static final class Connection {
		final String mId;
		final String mToken;
		/** null when the token named no live session: the connection then only gets errors */
		final String mUserId;
		final String mLang;
		final HttpExchange mExchange;
		final OutputStream mOut;
		/** The user whose chat is open on this connection; it is told of that user's presence. */
		String mCurrentPeer;
		/** The users this connection said it is typing to. */
		final Set<String> mTypingTo = new HashSet<>();
		boolean mClosed;

		Connection(String id, String token, String userId, String lang, HttpExchange exchange) {
			mId = id;
			mToken = token;
			mUserId = userId;
			mLang = lang;
			mExchange = exchange;
			mOut = exchange.getResponseBody();
		}
	}

	/** A sent message. */
	private static final class Message {
		final int mId;
		final String mSenderId;
		final boolean mToGroup;
		/** The users it was sent to (a group's members when it was sent). */
		final List<String> mRecipients;
		/** The message as the recipients read it, less its status. */
		final JsonObject mJson;
		/** The recipient's status of a one-to-one message; group messages stay sent. */
		int mStatus = STATUS_SENT;
		Date mStatusDate = new Date();

		Message(int id, String senderId, boolean toGroup, List<String> recipients, JsonObject json) {
			mId = id;
			mSenderId = senderId;
			mToGroup = toGroup;
			mRecipients = recipients;
			mJson = json;
		}
	}

	/** A callback to write on a connection once the store's lock is released. */
	private static final class Event {
		final Connection mTo;
		final String mData;

		Event(Connection to, String data) {
			mTo = to;
			mData = data;
		}
	}

	private final Store mStore;
	private final Map<String, Connection> mConnections = new LinkedHashMap<>();
	/** The events made but not written yet, oldest first (guarded by the store's lock). */
	private final List<Event> mOutbox = new ArrayList<>();
	/** All the sent messages; a message's id is its position plus one. */
	private final List<Message> mMessages = new ArrayList<>();

	private ChatHub(Store store) {
		mStore = store;
	}

	/**
	 * Serves the hub on the server: adds the contexts /signalr/connect, /signalr/send and
	 * /signalr/abort.
	 */
	static ChatHub register(HttpServer server, Store store) {
		ChatHub hub = new ChatHub(store);
		server.createContext("/signalr/connect", hub::connect);
		server.createContext("/signalr/send", hub::send);
		server.createContext("/signalr/abort", hub::abort);
		return hub;
	}

	// ----------------------------------------------------------------------------------------
	// The protocol
	// ----------------------------------------------------------------------------------------

	/**
	 * Opens the stream: its first event gives the connection id, the second is the callback
	 * receive_connect_response, which refuses a token without a live session. The handler returns
	 * with the stream open; later events are written on it by the threads that make them.
	 */
	private void connect(HttpExchange exchange) throws IOException {
		String token = header(exchange, "token");
		String lang = header(exchange, "lang") != null ? header(exchange, "lang") : "en";
		exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(200, 0);
		List<Event> events = new ArrayList<>();
		Connection connection;
		JsonObject response;
		synchronized (mStore) {
			connection = new Connection(mStore.newToken(), token, sessionUser(token), lang, exchange);
			if (connection.mUserId != null) {
				response = ok();
				response.addProperty("connection_id", connection.mId);
			} else {
				response = sessionError(token);
			}
		}
		JsonObject hello = new JsonObject();
		hello.addProperty("C", connection.mId);
		// Events from other threads wait until the first two are written.
		synchronized (connection) {
			synchronized (mStore) {
				boolean wasOnline = connection.mUserId != null && isOnline(connection.mUserId);
				mConnections.put(connection.mId, connection);
				if (connection.mUserId != null && !wasOnline) {
					presenceChanged(connection.mUserId, events);
				}
				mOutbox.addAll(events);
			}
			write(connection, hello.toString());
			write(connection, callback("receive_connect_response", response));
		}
		deliver();
	}

	/** Invokes a hub method: {"H","M","A","I"} in, {"I","R"} or {"I","E"} out. */
	private void send(HttpExchange exchange) throws IOException {
		Map<String, String> query = BackendServer.Call.parseQuery(exchange.getRequestURI().getRawQuery());
		JsonObject invocation = JsonParser.parseString(new String(BackendServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		JsonObject reply = new JsonObject();
		reply.add("I", invocation.get("I"));
		List<Event> events = new ArrayList<>();
		synchronized (mStore) {
			Connection connection = mConnections.get(query.get("connectionId"));
			if (connection == null) {
				reply.addProperty("E", "Unknown connection");
			} else if (!HUB_NAME.equals(Wire.str(invocation, "H"))) {
				reply.addProperty("E", "Unknown hub: " + Wire.str(invocation, "H"));
			} else {
				JsonArray args = invocation.has("A") ? invocation.getAsJsonArray("A") : new JsonArray();
				try {
					reply.add("R", invoke(connection, Wire.str(invocation, "M"), args, events));
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply.addProperty("E", String.valueOf(e.getMessage()));
				}
			}
			mOutbox.addAll(events);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		deliver();
	}

	/** Ends a connection's stream (the client's stop). */
	private void abort(HttpExchange exchange) throws IOException {
		Map<String, String> query = BackendServer.Call.parseQuery(exchange.getRequestURI().getRawQuery());
		Connection connection;
		synchronized (mStore) {
			connection = mConnections.get(query.get("connectionId"));
		}
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
		if (connection != null) {
			close(connection);
		}
	}

	/**
	 * Forgets the connection and ends its stream. When it was its user's last one, the user goes
	 * offline; the users it was typing to are told it stopped.
	 */
	private void close(Connection connection) {
		List<Event> events = new ArrayList<>();
		synchronized (mStore) {
			if (mConnections.remove(connection.mId) != null && connection.mUserId != null) {
				for (String peer : connection.mTypingTo) {
					for (Connection to : connectionsOf(peer)) {
						events.add(new Event(to, callback("peer_stopped_typing", Wire.prim(connection.mUserId))));
					}
				}
				if (!isOnline(connection.mUserId)) {
					mStore.state(connection.mUserId).mLastSeen = System.currentTimeMillis();
					presenceChanged(connection.mUserId, events);
				}
			}
			mOutbox.addAll(events);
		}
		synchronized (connection) {
			connection.mClosed = true;
			try {
				connection.mOut.close();
			} catch (IOException e) {
				// the client is gone already
			}
			connection.mExchange.close();
		}
		deliver();
	}

	/** Writes one event; a connection that can't be written to any more is closed. */
	private void write(Connection connection, String data) {
		boolean failed = false;
		synchronized (connection) {
			if (connection.mClosed) {
				return;
			}
			try {
				connection.mOut.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
				connection.mOut.flush();
			} catch (IOException e) {
				failed = true;
			}
		}
		if (failed) {
			close(connection);
		}
	}

	/**
	 * Writes the waiting events in the order they were made (under the store's lock), so events of
	 * different requests reach a client in that order too.
	 */
	private void deliver() {
		synchronized (mOutbox) {
			while (true) {
				Event event;
				synchronized (mStore) {
					if (mOutbox.isEmpty()) {
						return;
					}
					event = mOutbox.remove(0);
				}
				write(event.mTo, event.mData);
			}
		}
	}

	private static String callback(String method, JsonElement... args) {
		JsonObject event = new JsonObject();
		event.addProperty("H", HUB_NAME);
		event.addProperty("M", method);
		JsonArray jsonArgs = new JsonArray();
		for (JsonElement arg : args) {
			jsonArgs.add(arg);
		}
		event.add("A", jsonArgs);
		return event.toString();
	}

	private static String header(HttpExchange exchange, String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null || value.isEmpty() ? null : value;
	}

	// ----------------------------------------------------------------------------------------
	// Users (under the store's lock)
	// ----------------------------------------------------------------------------------------

	/**
	 * The user of the token's session when it has not run out; like the HTTP methods, this keeps
	 * the session alive and marks the user seen.
	 */
	private String sessionUser(String token) {
		Store.Session session = token == null ? null : mStore.mSessions.get(token);
		long now = System.currentTimeMillis();
		if (session == null || session.mExpiresAt < now) {
			return null;
		}
		session.mLastSeen = now;
		session.mExpiresAt = now + Long.parseLong(mStore.setting("session_minutes")) * 60_000L;
		mStore.state(session.mUserId).mLastSeen = now;
		return session.mUserId;
	}

	/** The error reply for a token without a live session: expired, or unknown. */
	private JsonObject sessionError(String token) {
		boolean expired = token != null && mStore.mSessions.containsKey(token);
		JsonObject error = new JsonObject();
		error.addProperty("error_code", Integer.parseInt(expired ? Wire.SESSION_EXPIRED : Wire.INVALID_TOKEN));
		error.addProperty("error_msg", expired ? "Your session has expired" : "Please sign in again");
		return error;
	}

	private List<Connection> connectionsOf(String userId) {
		List<Connection> connections = new ArrayList<>();
		for (Connection connection : mConnections.values()) {
			if (userId.equals(connection.mUserId)) {
				connections.add(connection);
			}
		}
		return connections;
	}

	/** Online while the user has a connection to the hub. */
	private boolean isOnline(String userId) {
		return !connectionsOf(userId).isEmpty();
	}

	/** A presence status as the app's ChatPresenceStatus reads it. */
	private JsonObject presence(String userId) {
		JsonObject status = new JsonObject();
		status.addProperty("subscription_id", userId);
		boolean online = isOnline(userId);
		status.addProperty("status", online ? ONLINE : OFFLINE);
		long lastSeen = mStore.state(userId).mLastSeen;
		if (!online && lastSeen > 0) {
			status.addProperty("last_seen_in_minutes", (System.currentTimeMillis() - lastSeen) / 60000.0);
		}
		return status;
	}

	/** Tells the connections that have the user's chat open of the user's presence. */
	private void presenceChanged(String userId, List<Event> events) {
		for (Connection connection : mConnections.values()) {
			if (userId.equals(connection.mCurrentPeer) && !userId.equals(connection.mUserId)) {
				events.add(new Event(connection, callback("update_presence_status", presence(userId))));
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// The hub methods (under the store's lock)
	// ----------------------------------------------------------------------------------------

	private JsonObject invoke(Connection connection, String method, JsonArray args, List<Event> events) {
		String userId = sessionUser(connection.mToken);
		if (connection.mUserId == null || !connection.mUserId.equals(userId)) {
			return sessionError(connection.mToken);
		}
		switch (String.valueOf(method)) {
		case "get_chat_messages":
			return getChatMessages(connection, args.get(0).getAsString());
		case "send_chat_messages":
			return sendChatMessages(connection, args.get(0).getAsJsonArray(), events);
		case "update_messages_status":
			return updateMessagesStatus(connection, args.get(0).getAsJsonArray(), events);
		case "get_messages_status":
			return getMessagesStatus(connection, args.get(0).getAsString());
		case "get_presence_status":
			return getPresenceStatus(args.get(0).getAsString());
		case "set_current_peer":
			return setCurrentPeer(connection, args.get(0).getAsString());
		case "started_typing":
			return typing(connection, args.get(0).getAsString(), true, events);
		case "stopped_typing":
			return typing(connection, args.get(0).getAsString(), false, events);
		default:
			throw new IllegalArgumentException("Unknown method: " + method);
		}
	}

	private static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("error_code", 0);
		return reply;
	}

	private static List<String> ids(String csv) {
		List<String> ids = new ArrayList<>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** The message of the id, or null. */
	private Message message(int id) {
		return id >= 1 && id <= mMessages.size() ? mMessages.get(id - 1) : null;
	}

	/** A message status as the app's ChatMessageStatus reads it; the peer is the other side. */
	private static JsonObject status(Message message, String peerId, String lang) {
		JsonObject status = new JsonObject();
		status.addProperty("message_id", String.valueOf(message.mId));
		status.addProperty("peer_id", peerId);
		status.addProperty("status", message.mStatus);
		status.add("date", Wire.date(message.mStatusDate, Wire.CHAT_DATE_TIME, lang));
		return status;
	}

	/** A message as its recipients read it, with its current status. */
	private static JsonObject received(Message message, String lang) {
		JsonObject json = message.mJson.deepCopy();
		json.add("message_status", status(message, message.mSenderId, lang));
		return json;
	}

	/**
	 * The users a message to the destination goes to, or null when it can't be delivered: an
	 * unknown user or one who blocked the sender, a group that is gone or that the sender is not
	 * in.
	 */
	private List<String> recipients(String senderId, int destinationType, String destinationId) {
		List<String> recipients = new ArrayList<>();
		if (destinationType == DEST_SUBSCRIPTION) {
			if (destinationId == null || destinationId.equals(senderId) || mStore.userById(destinationId) == null
					|| mStore.state(destinationId).mBlocked.contains(senderId)) {
				return null;
			}
			recipients.add(destinationId);
		} else if (destinationType == DEST_GROUP) {
			JsonObject group = destinationId == null ? null : mStore.mGroups.get(destinationId);
			if (group == null || Wire.bool(group, "deleted") || !group.getAsJsonArray("members").contains(Wire.prim(senderId))) {
				return null;
			}
			for (JsonElement member : group.getAsJsonArray("members")) {
				if (!member.getAsString().equals(senderId)) {
					recipients.add(member.getAsString());
				}
			}
		} else {
			return null;
		}
		return recipients;
	}

	/** The messages sent to the caller after the given message id ("-1": all of them). */
	private JsonObject getChatMessages(Connection connection, String lastReceivedMessageId) {
		int last = Integer.parseInt(lastReceivedMessageId.trim());
		JsonArray messages = new JsonArray();
		for (Message message : mMessages) {
			if (message.mId > last && message.mRecipients.contains(connection.mUserId)) {
				messages.add(received(message, connection.mLang));
			}
		}
		JsonObject reply = ok();
		reply.add("chat_message_list", messages);
		return reply;
	}

	/**
	 * Gives each deliverable message its id and source, keeps it and pushes it to its recipients'
	 * connections (receive_chat_messages); the reply maps the client reference numbers to the ids
	 * and lists those of the messages that could not be delivered.
	 */
	private JsonObject sendChatMessages(Connection connection, JsonArray messages, List<Event> events) {
		String senderId = connection.mUserId;
		JsonArray crnIds = new JsonArray();
		JsonArray undelivered = new JsonArray();
		Map<Connection, JsonArray> pushes = new LinkedHashMap<>();
		for (JsonElement element : messages) {
			JsonObject json = element.getAsJsonObject().deepCopy();
			String crn = Wire.str(json, "client_reference_number");
			JsonObject destination = json.getAsJsonObject("destination");
			List<String> recipients = recipients(senderId, destination.get("type").getAsInt(), Wire.str(destination, "id"));
			if (recipients == null) {
				undelivered.add(crn);
				continue;
			}
			Message message = new Message(mMessages.size() + 1, senderId, destination.get("type").getAsInt() == DEST_GROUP, recipients, json);
			json.addProperty("id", message.mId);
			// content sent inline (a contact, say) was never uploaded, so it gets its id here
			if (json.get("attachment") instanceof JsonObject && !json.getAsJsonObject("attachment").has("attachment_id")) {
				json.getAsJsonObject("attachment").addProperty("attachment_id", Integer.parseInt(mStore.newId("")));
			}
			JsonObject source = new JsonObject();
			source.addProperty("type", SOURCE_SUBSCRIPTION);
			source.addProperty("id", senderId);
			json.add("source", source);
			json.remove("message_status");
			mMessages.add(message);

			JsonObject pair = new JsonObject();
			pair.addProperty("crn", crn);
			pair.addProperty("id", message.mId);
			crnIds.add(pair);
			for (String recipient : recipients) {
				for (Connection to : connectionsOf(recipient)) {
					pushes.computeIfAbsent(to, k -> new JsonArray()).add(received(message, to.mLang));
				}
			}
		}
		for (Map.Entry<Connection, JsonArray> push : pushes.entrySet()) {
			events.add(new Event(push.getKey(), callback("receive_chat_messages", push.getValue())));
		}
		JsonObject reply = ok();
		reply.add("crn_id_map", crnIds);
		reply.add("blocked_message_crn_list", undelivered);
		return reply;
	}

	/**
	 * A recipient's receipts (delivered, read): a one-to-one message's status moves forward only,
	 * and each change is pushed to the sender's connections (update_messages_status).
	 */
	private JsonObject updateMessagesStatus(Connection connection, JsonArray statuses, List<Event> events) {
		Map<Connection, JsonArray> pushes = new LinkedHashMap<>();
		for (JsonElement element : statuses) {
			JsonObject status = element.getAsJsonObject();
			Message message = message(status.get("message_id").getAsInt());
			if (message == null || message.mToGroup || !message.mRecipients.contains(connection.mUserId)) {
				continue;
			}
			int newStatus = status.get("status").getAsInt();
			if (newStatus > message.mStatus) {
				message.mStatus = newStatus;
				message.mStatusDate = new Date();
				for (Connection to : connectionsOf(message.mSenderId)) {
					pushes.computeIfAbsent(to, k -> new JsonArray()).add(status(message, connection.mUserId, to.mLang));
				}
			}
		}
		for (Map.Entry<Connection, JsonArray> push : pushes.entrySet()) {
			events.add(new Event(push.getKey(), callback("update_messages_status", push.getValue())));
		}
		return ok();
	}

	/** The statuses of the caller's one-to-one messages of the ids. */
	private JsonObject getMessagesStatus(Connection connection, String messageIds) {
		JsonArray statuses = new JsonArray();
		for (String id : ids(messageIds)) {
			Message message = message(Integer.parseInt(id));
			if (message != null && !message.mToGroup && message.mSenderId.equals(connection.mUserId)) {
				statuses.add(status(message, message.mRecipients.get(0), connection.mLang));
			}
		}
		JsonObject reply = ok();
		reply.add("messages_statuses", statuses);
		return reply;
	}

	private JsonObject getPresenceStatus(String userIds) {
		JsonArray statuses = new JsonArray();
		for (String id : ids(userIds)) {
			if (mStore.userById(id) != null) {
				statuses.add(presence(id));
			}
		}
		JsonObject reply = ok();
		reply.add("presence_status_list", statuses);
		return reply;
	}

	/**
	 * Notes whose chat is open on the connection ("" for none) and answers with that user's
	 * presence. Its online status does not expire: every change is pushed while the chat is open.
	 */
	private JsonObject setCurrentPeer(Connection connection, String peerId) {
		connection.mCurrentPeer = peerId.isEmpty() ? null : peerId;
		JsonObject reply = ok();
		if (connection.mCurrentPeer != null && mStore.userById(peerId) != null) {
			for (Map.Entry<String, JsonElement> field : presence(peerId).entrySet()) {
				reply.add(field.getKey(), field.getValue());
			}
			reply.addProperty("online_status_expires", false);
		}
		return reply;
	}

	/** Tells the peer's connections that the caller started or stopped typing to them. */
	private JsonObject typing(Connection connection, String peerId, boolean started, List<Event> events) {
		// Typing is shown in one-to-one chats only, so a group id is not relayed.
		if (mStore.userById(peerId) != null) {
			if (started) {
				connection.mTypingTo.add(peerId);
			} else {
				connection.mTypingTo.remove(peerId);
			}
			for (Connection to : connectionsOf(peerId)) {
				events.add(new Event(to, callback(started ? "peer_started_typing" : "peer_stopped_typing", Wire.prim(connection.mUserId))));
			}
		}
		return ok();
	}
}

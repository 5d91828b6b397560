/*
 * Stand-in for the app's backend server (the HTTP service the app's proxies call: MyServices2ProxyImpl,
 * YBappProxyImp, ChatGroupsProxyImpl, MyServices2CoreProxy and the chat attachment upload). No such
 * server can be had here, so this small one answers every method the app sends, from the data file
 * beside it (data.json) and from what clients sent while it runs. It uses only the JDK's
 * com.sun.net.httpserver and Gson, listens on 127.0.0.1:18080 (res/xml/settings.xml points the app
 * there) and is compiled with the tests, which start it in-process.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The server: HTTP on the paths the app uses (/api.axd, /miapi.axd, /trapi.axd, /tfdapi.axd,
 * /ldapapi.axd, /imageupload.axd), "method=" picks the handler; the files it hands out (/images/,
 * /uploads/, /web/, /webpackage/) and Twitter's API ({@link TwitterApi}) come from the same port.
 * {@link #start()} is idempotent, {@link #stop()} ends it.
 */
public final class BackendServer {

	/** The port res/xml/settings.xml gives the app. */
	public static final int PORT = 18080;
	public static final String HOST = "127.0.0.1";

	/** One method of the protocol. */
	interface Handler {
		JsonObject handle(Call call) throws Wire.ApiError;
	}

	/** A method served on one path; open methods need no session token. */
	private static final class Route {
		final Handler mHandler;
		final boolean mOpen;

		Route(Handler handler, boolean open) {
			mHandler = handler;
			mOpen = open;
		}
	}

	/**
	 * Key of the running server in the JVM-wide system properties: a test sandbox has its own class
	 * loader (and so its own {@link #sRunning}), and the port is one per machine.
	 */
	private static final String RUNNING_KEY = "stubs.server.http";

	private static BackendServer sRunning;

	private final Store mStore;
	private final HttpServer mHttpServer;
	private final ExecutorService mExecutor;
	private final Map<String, Route> mRoutes = new HashMap<>();
	/** Twitter's API, for the app's Twitter sharing. */
	private final TwitterApi mTwitter;
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

	private BackendServer(Store store) throws IOException {
		mStore = store;
		AccountMethods.register(this, store);
		ContentMethods.register(this, store);
		OutreachMethods.register(this, store);
		ServicesMethods.register(this, store);
		ChatMethods.register(this, store);

		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
		for (String path : new String[] { "/api.axd", "/miapi.axd", "/trapi.axd", "/tfdapi.axd", "/ldapapi.axd", "/imageupload.axd" }) {
			mHttpServer.createContext(path, this::serveMethod);
		}
		mHttpServer.createContext("/images/", this::serveImage);
		mHttpServer.createContext("/uploads/", this::serveUpload);
		mHttpServer.createContext("/web/", this::servePage);
		mHttpServer.createContext(WebPackageFiles.PATH, this::serveWebPackage);
		ChatHub.register(mHttpServer, store);
		mTwitter = TwitterApi.register(mHttpServer, store);
		mExecutor = Executors.newFixedThreadPool(4, task -> {
			Thread thread = new Thread(task, "server-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		mHttpServer.setExecutor(mExecutor);
	}

	/**
	 * Starts the server on 127.0.0.1:{@value #PORT} unless it already runs; returns the running one. One
	 * started from another class loader gives way to this one.
	 */
	public static synchronized BackendServer start() {
		if (sRunning == null) {
			Object other = System.getProperties().get(RUNNING_KEY);
			if (other instanceof HttpServer) {
				((HttpServer) other).stop(0);
			}
			try {
				BackendServer server = new BackendServer(Store.load());
				server.mHttpServer.start();
				System.getProperties().put(RUNNING_KEY, server.mHttpServer);
				sRunning = server;
			} catch (Exception e) {
				throw new IllegalStateException("server stand-in could not start on port " + PORT, e);
			}
		}
		return sRunning;
	}

	/** Stops the running server; what clients sent is dropped with it. */
	public static synchronized void stop() {
		if (sRunning != null) {
			System.getProperties().remove(RUNNING_KEY, sRunning.mHttpServer);
			sRunning.mHttpServer.stop(0);
			sRunning.mExecutor.shutdownNow();
			sRunning = null;
		}
	}

	/** The address the app reaches the server at. */
	public static String baseUrl() {
		return "http://" + HOST + ":" + PORT;
	}

	/** The verification code last "sent by SMS" to a number (what a user would read on the phone). */
	public String sentCode(String msisdn) {
		synchronized (mStore) {
			for (Map.Entry<String, String> e : mStore.mSentCodes.entrySet()) {
				if (Store.sameNumber(e.getKey(), msisdn)) {
					return e.getValue();
				}
			}
			return null;
		}
	}

	/** The texts posted to the Twitter stand-in so far, oldest first. */
	public java.util.List<String> tweets() {
		return mTwitter.statuses();
	}

	/** One method call the server answered: where it came, its query, headers and the reply. */
	public static final class Received {
		public final String mPath;
		public final Map<String, String> mParams;
		public final Headers mHeaders;
		public final String mReply;

		Received(Call call, String reply) {
			mPath = call.mPath;
			mParams = call.mParams;
			mHeaders = call.mHeaders;
			mReply = reply;
		}
	}

	private final java.util.List<Received> mReceived = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The method calls answered so far, oldest first. */
	public java.util.List<Received> received() {
		return mReceived;
	}

	/** Runs the server until the process ends. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server stand-in listening on " + baseUrl());
		Thread.currentThread().join();
	}

	void on(String path, String method, boolean open, Handler handler) {
		mRoutes.put(path + "?" + method, new Route(handler, open));
	}

	private void serveMethod(HttpExchange exchange) throws IOException {
		JsonObject reply;
		Call call = null;
		try {
			call = new Call(exchange, readAll(exchange.getRequestBody()));
			reply = dispatch(call);
		} catch (Wire.ApiError e) {
			reply = Wire.error(e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Wire.error(new Wire.ApiError(Wire.INVALID_PARAMETER, "Request could not be processed", String.valueOf(e)));
		}
		String json = mGson.toJson(reply);
		if (call != null) {
			mReceived.add(new Received(call, json));
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (call != null) {
			exchange.getResponseHeaders().putAll(call.mResponseHeaders);
		}
		send(exchange, body);
	}

	private JsonObject dispatch(Call call) throws Wire.ApiError {
		if (call.mMethod == null) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "No method given");
		}
		Route route = mRoutes.get(call.mPath + "?" + call.mMethod);
		if (route == null) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown method: " + call.mMethod, "on " + call.mPath);
		}
		synchronized (mStore) {
			attachSession(call, route.mOpen);
			JsonObject reply = route.mHandler.handle(call);
			if (!reply.has("error_code")) {
				reply.addProperty("error_code", "0");
			}
			return reply;
		}
	}

	/**
	 * Finds the signed-in user of the call's token. A missing or unknown token is refused with the
	 * invalid-token code, an outlived one with the session-expired code; open methods take the user
	 * when the token is good and go on without one otherwise.
	 */
	private void attachSession(Call call, boolean open) throws Wire.ApiError {
		String token = call.header("token");
		Store.Session session = token == null ? null : mStore.mSessions.get(token);
		long now = System.currentTimeMillis();
		if (session != null && session.mExpiresAt < now) {
			mStore.mSessions.remove(token);
			if (!open) {
				throw new Wire.ApiError(Wire.SESSION_EXPIRED, "Your session has expired");
			}
			session = null;
		}
		if (session == null) {
			if (!open) {
				throw new Wire.ApiError(Wire.INVALID_TOKEN, "Please sign in again");
			}
			return;
		}
		session.mLastSeen = now;
		session.mExpiresAt = now + sessionMillis();
		call.mToken = token;
		call.mUser = mStore.userById(session.mUserId);
		mStore.state(session.mUserId).mLastSeen = now;
	}

	long sessionMillis() {
		return Long.parseLong(mStore.setting("session_minutes")) * 60_000L;
	}

	/** Opens a session for the user and returns its token. */
	String openSession(JsonObject user) {
		String token = mStore.newToken();
		Store.Session session = new Store.Session(user.get("id").getAsString());
		session.mLastSeen = System.currentTimeMillis();
		session.mExpiresAt = session.mLastSeen + sessionMillis();
		mStore.mSessions.put(token, session);
		mStore.state(session.mUserId).mLastSeen = session.mLastSeen;
		return token;
	}

	/** Whether the user has a session that has not run out. */
	boolean isOnline(String userId) {
		long now = System.currentTimeMillis();
		for (Store.Session session : mStore.mSessions.values()) {
			if (session.mUserId.equals(userId) && session.mExpiresAt >= now) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A picture for the name: a gradient from colours derived from the name, in the asked size; a theme
	 * image in the size the theme gives it (a loading strip is cut into frames of that size).
	 */
	private void serveImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length()).replaceFirst("\\.png$", "");
		Map<String, String> query = Call.parseQuery(exchange.getRequestURI().getRawQuery());
		int width = clamp(query.get("w"), 200);
		int height = clamp(query.get("h"), 200);
		for (JsonElement e : mStore.object("theme").getAsJsonObject("application_themes").getAsJsonArray("image_list")) {
			if (name.equals(Wire.str(e.getAsJsonObject(), "name"))) {
				width = e.getAsJsonObject().get("width").getAsInt();
				height = e.getAsJsonObject().get("height").getAsInt();
			}
		}
		int hash = name.hashCode();
		Color from = new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.45f, 0.85f));
		Color to = new Color(Color.HSBtoRGB(((hash >> 8) & 0xff) / 255f, 0.55f, 0.55f));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, from, width, height, to));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, png.toByteArray());
	}

	private static int clamp(String value, int otherwise) {
		try {
			return Math.max(1, Math.min(1024, Integer.parseInt(value)));
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** An image or attachment a client uploaded. */
	private void serveUpload(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring("/uploads/".length());
		Store.Upload upload;
		synchronized (mStore) {
			upload = mStore.mUploads.get(id);
		}
		if (upload == null) {
			sendStatus(exchange, 404);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(upload.mBytes));
		exchange.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + upload.mName + "\"");
		send(exchange, upload.mBytes);
	}

	static String contentType(byte[] bytes) {
		if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
			return "image/png";
		}
		if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	/** A page of the data file's "web_pages". */
	private void servePage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/web/".length());
		JsonObject pages = mStore.object("web_pages");
		if (pages == null || !pages.has(name)) {
			sendStatus(exchange, 404);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		send(exchange, pages.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
	}

	/** The zip of the data file's "web_package" for its version. */
	private void serveWebPackage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(WebPackageFiles.PATH.length());
		JsonObject webPackage = mStore.object("web_package");
		if (webPackage == null || !name.equals(Wire.str(webPackage, "version") + ".zip")) {
			sendStatus(exchange, 404);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		send(exchange, WebPackageFiles.zip(webPackage));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void sendStatus(HttpExchange exchange, int status) throws IOException {
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** One request: its method, parameters, headers and body, and the user of its session. */
	static final class Call {
		final String mPath;
		final String mMethod;
		final Map<String, String> mParams;
		final Headers mHeaders;
		final byte[] mBody;
		/** http://host:port the client addressed, for the links this server hands out. */
		final String mBase;
		final Headers mResponseHeaders = new Headers();
		JsonObject mUser;
		String mToken;

		Call(HttpExchange exchange, byte[] body) {
			mPath = exchange.getHttpContext().getPath();
			mParams = parseQuery(exchange.getRequestURI().getRawQuery());
			mMethod = mParams.get("method");
			mHeaders = exchange.getRequestHeaders();
			mBody = body;
			String host = mHeaders.getFirst("Host");
			mBase = "http://" + (host != null ? host : HOST + ":" + PORT);
		}

		/**
		 * The app puts values in the query as they are (not form encoded; the URI only quotes what is
		 * illegal), so only %XX escapes are decoded and a '+' stays a '+'.
		 */
		static Map<String, String> parseQuery(String rawQuery) {
			Map<String, String> params = new LinkedHashMap<>();
			if (rawQuery == null) {
				return params;
			}
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(percentDecode(key), percentDecode(value));
			}
			return params;
		}

		private static String percentDecode(String s) {
			byte[] raw = s.getBytes(StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < raw.length; i++) {
				if (raw[i] == '%' && i + 2 < raw.length) {
					int hi = Character.digit(raw[i + 1], 16);
					int lo = Character.digit(raw[i + 2], 16);
					if (hi >= 0 && lo >= 0) {
						out.write(hi * 16 + lo);
						i += 2;
						continue;
					}
				}
				out.write(raw[i]);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}

		String param(String name) {
			String value = mParams.get(name);
			return value == null || value.isEmpty() ? null : value;
		}

		String required(String name) throws Wire.ApiError {
			String value = param(name);
			if (value == null) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Missing parameter: " + name);
			}
			return value;
		}

		int number(String name, int otherwise) throws Wire.ApiError {
			String value = param(name);
			if (value == null) {
				return otherwise;
			}
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Invalid number: " + name, value);
			}
		}

		boolean flag(String name) {
			return Boolean.parseBoolean(param(name));
		}

		String header(String name) {
			String value = mHeaders.getFirst(name);
			return value == null || value.isEmpty() ? null : value;
		}

		/** The caller's language (the "lang" header). */
		String lang() {
			String lang = header("lang");
			return lang == null ? "en" : lang;
		}

		/** The value of a "key=value" body; the value is sent raw (it may hold '=' and '&'). */
		String bodyField(String name) {
			if (mBody == null || mBody.length == 0) {
				return null;
			}
			String body = new String(mBody, StandardCharsets.UTF_8);
			return body.startsWith(name + "=") ? body.substring(name.length() + 1) : null;
		}

		/** user and password of an "Authorization: Basic" header, or null. */
		String[] basicCredentials() {
			String value = header("Authorization");
			if (value == null || !value.regionMatches(true, 0, "Basic ", 0, 6)) {
				return null;
			}
			try {
				String decoded = new String(Base64.getMimeDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = decoded.indexOf(':');
				return colon < 0 ? null : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		/** The signed-in user; only open methods run without one. */
		JsonObject user() throws Wire.ApiError {
			if (mUser == null) {
				throw new Wire.ApiError(Wire.INVALID_TOKEN, "Please sign in again");
			}
			return mUser;
		}

		String userId() throws Wire.ApiError {
			return user().get("id").getAsString();
		}

		String cookie(String name) {
			String header = header("Cookie");
			if (header == null) {
				return null;
			}
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
			return null;
		}
	}
}

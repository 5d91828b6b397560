/*
 * Stand-in for Twitter's API: the part the app's TwitterSharingManager calls through twitter4j (OAuth
 * 1.0a sign-in and a status update). Twitter is a sign-in service that can't be had here, so the server
 * stand-in answers it plainly on its own port; src/test/resources/twitter4j.properties points twitter4j's
 * endpoints here, never at the real host.
 *
 *   POST /oauth/request_token         signed with the consumer key; answers a request token for the
 *                                     oauth_callback it names
 *   GET  /oauth/authenticate?oauth_token=T
 *                                     the sign-in page the app opens in the browser: the stand-in's user
 *                                     approves at once and the page sends the browser back to the
 *                                     callback with oauth_token and oauth_verifier
 *   POST /oauth/access_token          signed with the request token and its verifier; answers the access
 *                                     token
 *   POST /1.1/statuses/update.json    signed with the access token; posts "status" (a repeated status of
 *                                     the same account is refused with 403, as Twitter does)
 *
 * Every call's HMAC-SHA1 signature is checked against the consumer secret of the app's configuration
 * (data.json, sharing method 3) and the token's secret.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Twitter's OAuth and status endpoints, with the tokens handed out and the statuses posted while the
 * server runs.
 */
final class TwitterApi {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** A token with its secret: a request token (callback, verifier) or an access token (account). */
	private static final class Token {
		final String mSecret;
		String mCallback;
		String mVerifier;
		long mUserId;

		Token(String secret) {
			mSecret = secret;
		}
	}

	private final Store mStore;
	private final Map<String, Token> mRequestTokens = new HashMap<>();
	private final Map<String, Token> mAccessTokens = new HashMap<>();
	/** The statuses posted, oldest first, each as its account's screen name and text. */
	private final List<String[]> mStatuses = new ArrayList<>();
	private long mNextId = 1;

	private TwitterApi(Store store) {
		mStore = store;
	}

	static TwitterApi register(HttpServer server, Store store) {
		TwitterApi api = new TwitterApi(store);
		server.createContext("/oauth/request_token", api::requestToken);
		server.createContext("/oauth/authenticate", api::authenticate);
		server.createContext("/oauth/access_token", api::accessToken);
		server.createContext("/1.1/statuses/update.json", api::updateStatus);
		return api;
	}

	/** The texts posted so far, oldest first. */
	synchronized List<String> statuses() {
		List<String> texts = new ArrayList<>();
		for (String[] status : mStatuses) {
			texts.add(status[1]);
		}
		return texts;
	}

	private synchronized void requestToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = signed(exchange, null);
		if (oauth == null || oauth.get("oauth_callback") == null) {
			error(exchange, 401, 32, "Could not authenticate you.");
			return;
		}
		String token = mStore.newToken();
		Token request = new Token(mStore.newToken());
		request.mCallback = oauth.get("oauth_callback");
		mRequestTokens.put(token, request);
		form(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + request.mSecret + "&oauth_callback_confirmed=true");
	}

	private synchronized void authenticate(HttpExchange exchange) throws IOException {
		String token = BackendServer.Call.parseQuery(exchange.getRequestURI().getRawQuery()).get("oauth_token");
		Token request = token == null ? null : mRequestTokens.get(token);
		if (request == null) {
			error(exchange, 401, 89, "Invalid or expired token.");
			return;
		}
		request.mVerifier = mStore.newCode();
		String callback = request.mCallback + (request.mCallback.contains("?") ? "&" : "?") + "oauth_token=" + token
				+ "&oauth_verifier=" + request.mVerifier;
		exchange.getResponseHeaders().set("Location", callback);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private synchronized void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = signed(exchange, mRequestTokens);
		Token request = oauth == null ? null : mRequestTokens.get(oauth.get("oauth_token"));
		if (request == null || request.mVerifier == null || !request.mVerifier.equals(oauth.get("oauth_verifier"))) {
			error(exchange, 401, 89, "Invalid or expired token.");
			return;
		}
		mRequestTokens.remove(oauth.get("oauth_token"));
		String token = mStore.newToken();
		Token access = new Token(mStore.newToken());
		access.mUserId = 7000 + mNextId++;
		mAccessTokens.put(token, access);
		form(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + access.mSecret + "&user_id=" + access.mUserId
				+ "&screen_name=" + screenName(access));
	}

	private synchronized void updateStatus(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = signed(exchange, mAccessTokens);
		Token access = oauth == null ? null : mAccessTokens.get(oauth.get("oauth_token"));
		String status = oauth == null ? null : oauth.get("status");
		if (access == null) {
			error(exchange, 401, 89, "Invalid or expired token.");
			return;
		}
		if (status == null || status.trim().isEmpty()) {
			error(exchange, 400, 170, "Missing required parameter: status.");
			return;
		}
		for (String[] posted : mStatuses) {
			if (posted[0].equals(screenName(access)) && posted[1].equals(status)) {
				error(exchange, 403, 187, "Status is a duplicate.");
				return;
			}
		}
		mStatuses.add(new String[] { screenName(access), status });
		JsonObject user = new JsonObject();
		user.addProperty("id", access.mUserId);
		user.addProperty("id_str", String.valueOf(access.mUserId));
		user.addProperty("screen_name", screenName(access));
		JsonObject tweet = new JsonObject();
		long id = mNextId++;
		tweet.addProperty("id", id);
		tweet.addProperty("id_str", String.valueOf(id));
		tweet.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
		tweet.addProperty("text", status);
		tweet.add("user", user);
		// The tweet carries only id, id_str, created_at, text and a user with id, id_str and
		// screen_name; a real tweet object has many more fields, so a reader of other fields finds
		// none here.
		send(exchange, 200, "application/json;charset=utf-8", tweet.toString());
	}

	private static String screenName(Token access) {
		return "user" + access.mUserId;
	}

	/**
	 * The call's OAuth and request parameters when its signature holds: signed with the app's consumer
	 * secret and, when tokens is given, with the secret of the token it names from there. Null otherwise.
	 */
	private Map<String, String> signed(HttpExchange exchange, Map<String, Token> tokens) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<>();
		Matcher m = OAUTH_PARAM.matcher(header);
		while (m.find()) {
			params.put(m.group(1), decode(m.group(2)));
		}
		List<String[]> signedParams = new ArrayList<>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
				signedParams.add(new String[] { e.getKey(), e.getValue() });
			}
		}
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(BackendServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		for (String pairs : new String[] { query, body }) {
			if (pairs == null || pairs.isEmpty()) {
				continue;
			}
			for (String pair : pairs.split("&")) {
				String[] kv = pair.split("=", 2);
				String key = decode(kv[0]);
				String value = kv.length > 1 ? decode(kv[1]) : "";
				signedParams.add(new String[] { key, value });
				params.put(key, value);
			}
		}
		String consumerKey = twitterParameter("consumer_key");
		if (consumerKey == null || !consumerKey.equals(params.get("oauth_consumer_key"))) {
			return null;
		}
		String tokenSecret = "";
		if (tokens != null) {
			Token token = tokens.get(params.get("oauth_token"));
			if (token == null) {
				return null;
			}
			tokenSecret = token.mSecret;
		}
		Collections.sort(signedParams, (a, b) -> a[0].equals(b[0]) ? encode(a[1]).compareTo(encode(b[1])) : encode(a[0]).compareTo(encode(b[0])));
		StringBuilder normalized = new StringBuilder();
		for (String[] p : signedParams) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(encode(p[0])).append('=').append(encode(p[1]));
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		String url = "http://" + (host != null ? host : BackendServer.HOST + ":" + BackendServer.PORT) + exchange.getRequestURI().getRawPath();
		String base = exchange.getRequestMethod().toUpperCase(Locale.ROOT) + "&" + encode(url) + "&" + encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(twitterParameter("consumer_secret")) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
			return expected.equals(params.get("oauth_signature")) ? params : null;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A parameter of the Twitter sharing method in the app's configuration. */
	private String twitterParameter(String key) {
		synchronized (mStore) {
			JsonArray methods = mStore.object("configuration").getAsJsonObject("sharing_configuration").getAsJsonArray("sharing_method_list");
			for (JsonElement method : methods) {
				JsonObject m = method.getAsJsonObject();
				if (Wire.integer(m, "method", -1) == 3 && m.has("parameter_list")) {
					for (JsonElement p : m.getAsJsonArray("parameter_list")) {
						if (key.equals(Wire.str(p.getAsJsonObject(), "key"))) {
							return Wire.str(p.getAsJsonObject(), "value");
						}
					}
				}
			}
			return null;
		}
	}

	/** RFC 3986 percent-encoding, as OAuth signs. */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject reply = new JsonObject();
		reply.add("errors", errors);
		send(exchange, status, "application/json;charset=utf-8", reply.toString());
	}

	private static void form(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, "text/html;charset=utf-8", body);
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

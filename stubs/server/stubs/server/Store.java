package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's data: the data file read at start (users, configuration, links, days, ...) and what
 * clients sent while it runs (sessions, ratings, uploaded user data, message statuses, images,
 * groups, attachments), kept in memory only.
 */
final class Store {

	/** Name of the data file beside this class. */
	static final String DATA_FILE = "data.json";

	/** A signed-in client. */
	static final class Session {
		final String mUserId;
		long mExpiresAt;
		long mLastSeen;

		Session(String userId) {
			mUserId = userId;
		}
	}

	/** What one user uploaded or changed. */
	static final class UserState {
		final Map<String, Boolean> mFavorites = new HashMap<>();
		final Map<String, String> mNotes = new HashMap<>();
		final Map<String, String> mAnswers = new HashMap<>();
		/** Server id to bookmark. */
		final Map<String, JsonObject> mBookmarks = new LinkedHashMap<>();
		/** Server id to user challenge. */
		final Map<String, JsonObject> mChallenges = new LinkedHashMap<>();
		/** Challenge id (or client reference number) to its result counts. */
		final Map<String, JsonObject> mResults = new HashMap<>();
		final Map<String, Integer> mMessageStatus = new HashMap<>();
		/** Messages addressed to this user only (for example sign-up notices). */
		final List<JsonObject> mMessages = new ArrayList<>();
		final Set<String> mBlocked = new HashSet<>();
		final Set<String> mMutedGroups = new HashSet<>();
		JsonObject mImage;
		long mLastSeen;
	}

	/** A stored upload (profile or group image, chat attachment). */
	static final class Upload {
		final byte[] mBytes;
		final String mName;

		Upload(byte[] bytes, String name) {
			mBytes = bytes;
			mName = name;
		}
	}

	final JsonObject mData;
	final JsonObject mSettings;
	final List<JsonObject> mUsers = new ArrayList<>();
	final Map<String, Session> mSessions = new HashMap<>();
	final Map<String, UserState> mStates = new HashMap<>();
	/** Day id to (user id to rate). */
	final Map<String, Map<String, Integer>> mRatings = new HashMap<>();
	final Map<String, Upload> mUploads = new HashMap<>();
	final Map<String, JsonObject> mGroups = new LinkedHashMap<>();
	/** Msisdn to the verification code last sent to it. */
	final Map<String, String> mSentCodes = new HashMap<>();
	/** Directory cookie to the search it pages: keyword and next offset. */
	final Map<String, Object[]> mDirectoryCursors = new HashMap<>();
	final List<JsonObject> mContactUs = new ArrayList<>();
	final long mStartedAt = System.currentTimeMillis();
	private final SecureRandom mRandom = new SecureRandom();
	private int mNextId = 1;

	Store(JsonObject data) {
		mData = data;
		mSettings = data.getAsJsonObject("settings");
		for (JsonElement user : data.getAsJsonArray("users")) {
			mUsers.add(user.getAsJsonObject().deepCopy());
		}
	}

	/**
	 * Reads the data file: the path in the system property "stubs.server.data" when set, else the
	 * file beside the sources (from the working directory or from the compiled classes), else the
	 * class path.
	 */
	static Store load() throws Exception {
		String configured = System.getProperty("stubs.server.data");
		List<File> candidates = new ArrayList<>();
		if (configured != null) {
			candidates.add(new File(configured));
		}
		candidates.add(new File("stubs/server/stubs/server/" + DATA_FILE));
		File classes = classesDirectory();
		if (classes != null) {
			// target/test-classes -> project root
			candidates.add(new File(classes.getParentFile().getParentFile(), "stubs/server/stubs/server/" + DATA_FILE));
		}
		for (File file : candidates) {
			if (file.isFile()) {
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					return new Store(JsonParser.parseReader(reader).getAsJsonObject());
				}
			}
		}
		try (InputStream in = Store.class.getResourceAsStream(DATA_FILE)) {
			if (in == null) {
				throw new IllegalStateException("server data file " + DATA_FILE + " not found");
			}
			return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
		}
	}

	private static File classesDirectory() {
		try {
			return new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException | RuntimeException e) {
			return null;
		}
	}

	JsonArray array(String key) {
		JsonElement e = mData.get(key);
		return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
	}

	JsonObject object(String key) {
		return mData.getAsJsonObject(key);
	}

	String setting(String key) {
		return Wire.str(mSettings, key);
	}

	synchronized String newId(String prefix) {
		return prefix + (mNextId++);
	}

	String newToken() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		return token.toString();
	}

	String newCode() {
		return String.format("%04d", mRandom.nextInt(10000));
	}

	UserState state(String userId) {
		return mStates.computeIfAbsent(userId, k -> new UserState());
	}

	JsonObject userById(String id) {
		for (JsonObject user : mUsers) {
			if (user.get("id").getAsString().equals(id)) {
				return user;
			}
		}
		return null;
	}

	JsonObject userByName(String username) {
		for (JsonObject user : mUsers) {
			if (username != null && username.equalsIgnoreCase(Wire.str(user, "username"))) {
				return user;
			}
		}
		return null;
	}

	/** The user whose number matches: compared on digits only, ignoring a leading country code. */
	JsonObject userByMsisdn(String msisdn) {
		for (JsonObject user : mUsers) {
			if (sameNumber(Wire.str(user, "msisdn"), msisdn)) {
				return user;
			}
		}
		return null;
	}

	static boolean sameNumber(String a, String b) {
		String x = digits(a);
		String y = digits(b);
		if (x.length() < 7 || y.length() < 7) {
			return false;
		}
		String shorter = x.length() < y.length() ? x : y;
		String longer = x.length() < y.length() ? y : x;
		// "01001234567" and "201001234567" are the same number
		return longer.endsWith(shorter.replaceFirst("^0+", ""));
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** Day of the data by id. */
	JsonObject day(String id) {
		for (JsonElement e : array("days")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Link of the data by id. */
	JsonObject link(String id) {
		for (JsonElement e : array("links")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}

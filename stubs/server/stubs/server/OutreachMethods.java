package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The app's own methods: the days (get_my_days, get_my_day), their rating (rate_day,
 * get_day_overall_rate), the verse of the day, the challenges, the upload of what the user did
 * (upload_user_data), contact_us and notify_contacts_upon_sign_up.
 */
final class OutreachMethods {

	/** Retrieval directions of get_my_days (MyDaysManager.MyDayRetriveDirection). */
	static final int FORWARD = 0;
	static final int BACKWARD = 1;
	/** Most verses one get_verse_of_the_day call hands out. */
	static final int MAX_VERSES = 366;

	private final Store mStore;

	private OutreachMethods(Store store) {
		mStore = store;
	}

	static void register(BackendServer server, Store store) {
		OutreachMethods m = new OutreachMethods(store);
		server.on("/api.axd", "get_my_days", false, m::getMyDays);
		server.on("/api.axd", "get_my_day", false, m::getMyDay);
		server.on("/api.axd", "rate_day", false, m::rateDay);
		server.on("/api.axd", "get_day_overall_rate", false, m::getDayOverallRate);
		server.on("/api.axd", "get_verse_of_the_day", false, m::getVerseOfTheDay);
		server.on("/api.axd", "get_user_challenges", false, m::getUserChallenges);
		server.on("/api.axd", "upload_user_data", false, m::uploadUserData);
		server.on("/api.axd", "contact_us", false, m::contactUs);
		server.on("/api.axd", "notify_contacts_upon_sign_up", false, m::notifyContactsUponSignUp);
	}

	/** The day the user is on: the one after the last day the user opened. */
	static int currentDayOrder(JsonObject user) {
		return Wire.integer(user, "last_opened_day_order", 0) + 1;
	}

	private List<JsonObject> days() {
		List<JsonObject> days = new ArrayList<>();
		for (JsonElement e : mStore.array("days")) {
			days.add(e.getAsJsonObject());
		}
		days.sort((a, b) -> Integer.compare(a.get("order").getAsInt(), b.get("order").getAsInt()));
		return days;
	}

	/**
	 * Days the user has reached, by order and direction: forward the days after "day_order" (without
	 * one, the last "days_count" days up to the user's day), backward the "days_count" days before it.
	 */
	private JsonObject getMyDays(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		int current = currentDayOrder(user);
		int count = call.number("days_count", 30);
		int direction = call.number("retrieval_direction", FORWARD);
		if (count <= 0 || (direction != FORWARD && direction != BACKWARD)) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Invalid days request");
		}
		int from = call.number("day_order", -1);
		List<JsonObject> chosen = new ArrayList<>();
		List<JsonObject> reached = new ArrayList<>();
		for (JsonObject day : days()) {
			if (day.get("order").getAsInt() <= current) {
				reached.add(day);
			}
		}
		if (direction == FORWARD) {
			int start = from >= 0 ? from + 1 : current - count + 1;
			for (JsonObject day : reached) {
				if (day.get("order").getAsInt() >= start && chosen.size() < count) {
					chosen.add(day);
				}
			}
		} else {
			int before = from >= 0 ? from : current + 1;
			for (int i = reached.size() - 1; i >= 0 && chosen.size() < count; i--) {
				if (reached.get(i).get("order").getAsInt() < before) {
					chosen.add(0, reached.get(i));
				}
			}
		}
		return daysReply(call, user, chosen);
	}

	/** One day by id (a search result the user opens). */
	private JsonObject getMyDay(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		JsonObject day = mStore.day(call.required("day_id"));
		if (day == null || day.get("order").getAsInt() > currentDayOrder(user)) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown day", call.param("day_id"));
		}
		List<JsonObject> one = new ArrayList<>();
		one.add(day);
		return daysReply(call, user, one);
	}

	/** The MyDaysLocalized reply: the days with the user's marks, their challenges and bookmarks. */
	private JsonObject daysReply(BackendServer.Call call, JsonObject user, List<JsonObject> days) {
		String userId = Wire.str(user, "id");
		Store.UserState state = mStore.state(userId);
		JsonArray dayList = new JsonArray();
		JsonArray challenges = new JsonArray();
		JsonArray bookmarks = new JsonArray();
		for (JsonObject day : days) {
			String dayId = day.get("id").getAsString();
			dayList.add(day(call, day, state, userId));
			for (JsonElement c : mStore.array("system_challenges")) {
				if (dayId.equals(Wire.str(c.getAsJsonObject(), "start_day_id"))) {
					challenges.add(systemChallenge(c.getAsJsonObject(), state));
				}
			}
			for (JsonObject bookmark : state.mBookmarks.values()) {
				if (dayId.equals(Wire.str(bookmark, "my_day_id"))) {
					bookmarks.add(bookmark.deepCopy());
				}
			}
		}
		JsonObject myDays = new JsonObject();
		myDays.add("my_day_list", dayList);
		myDays.add("challenge_list", challenges);
		myDays.add("bookmark_list", bookmarks);
		JsonObject reply = Wire.ok();
		String locale = call.param("locale_id");
		reply.addProperty("locale_id", locale != null ? locale : Wire.str(user, "active_locale_id"));
		reply.add("my_days", myDays);
		reply.addProperty("last_opened_day_order", Wire.integer(user, "last_opened_day_order", 0));
		return reply;
	}

	private JsonObject day(BackendServer.Call call, JsonObject day, Store.UserState state, String userId) {
		String dayId = day.get("id").getAsString();
		JsonObject o = new JsonObject();
		o.add("id", day.get("id"));
		o.add("title", day.get("title"));
		o.add("order", day.get("order"));
		o.add("bible", passage(call, day.get("bible")));
		o.add("verse", Wire.copy(day.get("verse")));
		o.add("prayer_and_saying", Wire.copy(day.get("prayer_and_saying")));
		JsonArray questions = new JsonArray();
		for (JsonElement q : day.getAsJsonArray("question_list")) {
			JsonObject question = q.getAsJsonObject().deepCopy();
			String answer = state.mAnswers.get(Wire.str(question, "id"));
			if (answer != null) {
				question.addProperty("answer", answer);
			}
			questions.add(question);
		}
		o.add("question_list", questions);
		JsonArray media = new JsonArray();
		for (JsonElement m : day.getAsJsonArray("media_list")) {
			JsonObject item = m.getAsJsonObject().deepCopy();
			item.addProperty("link", Wire.url(call.mBase, Wire.str(item, "link")));
			item.add("thumbnail", Wire.image(call.mBase, Wire.str(item, "thumbnail"), 160, 120));
			media.add(item);
		}
		o.add("media_list", media);
		o.add("meditation_list", Wire.copy(day.get("meditation_list")));
		String note = state.mNotes.get(dayId);
		if (note != null) {
			o.addProperty("note", note);
		}
		o.addProperty("is_favorite", Boolean.TRUE.equals(state.mFavorites.get(dayId)));
		// a day nobody rated carries no overall rate: the app asks get_day_overall_rate for it
		if (!ratings(dayId).isEmpty()) {
			o.addProperty("rate", overallRate(dayId));
		}
		Integer myRate = ratings(dayId).get(userId);
		if (myRate != null) {
			o.addProperty("my_rate", myRate);
		}
		o.add("background", Wire.image(call.mBase, Wire.str(day, "background"), 480, 320));
		return o;
	}

	/** A copy of the passage with the links of its scriptures made absolute. */
	private static JsonElement passage(BackendServer.Call call, JsonElement passage) {
		JsonElement copy = Wire.copy(passage);
		if (copy != null && copy.isJsonObject() && copy.getAsJsonObject().has("scriptures")) {
			for (JsonElement scripture : copy.getAsJsonObject().getAsJsonArray("scriptures")) {
				String url = Wire.str(scripture.getAsJsonObject(), "url");
				if (url != null) {
					scripture.getAsJsonObject().addProperty("url", Wire.url(call.mBase, url));
				}
			}
		}
		return copy;
	}

	private Map<String, Integer> ratings(String dayId) {
		return mStore.mRatings.computeIfAbsent(dayId, k -> new java.util.HashMap<>());
	}

	/** The rounded average of every user's rate of the day (0 when nobody rated it). */
	private int overallRate(String dayId) {
		Map<String, Integer> rates = ratings(dayId);
		if (rates.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (int rate : rates.values()) {
			sum += rate;
		}
		return (int) Math.round(sum / rates.size());
	}

	private JsonObject rateReply(String dayId) {
		JsonObject reply = Wire.ok();
		reply.addProperty("day_id", dayId);
		reply.addProperty("overall_rate", overallRate(dayId));
		return reply;
	}

	/** Keeps the user's rate (1 to 5) of a reached day and answers with the new average. */
	private JsonObject rateDay(BackendServer.Call call) throws Wire.ApiError {
		JsonObject day = reachedDay(call);
		int rate = call.number("rate", -1);
		if (rate < 1 || rate > 5) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "A rate is from 1 to 5", String.valueOf(rate));
		}
		String dayId = day.get("id").getAsString();
		ratings(dayId).put(call.userId(), rate);
		return rateReply(dayId);
	}

	private JsonObject getDayOverallRate(BackendServer.Call call) throws Wire.ApiError {
		return rateReply(reachedDay(call).get("id").getAsString());
	}

	private JsonObject reachedDay(BackendServer.Call call) throws Wire.ApiError {
		JsonObject day = mStore.day(call.required("day_id"));
		if (day == null || day.get("order").getAsInt() > currentDayOrder(call.user())) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown day", call.param("day_id"));
		}
		return day;
	}

	/**
	 * "verse_count" verses from "start_date" (today when absent), one per day; the verse of a date is
	 * the same for every call (the data's verses in turn, by day number).
	 */
	private JsonObject getVerseOfTheDay(BackendServer.Call call) throws Wire.ApiError {
		Date start = Wire.parseDate(call.param("start_date"));
		start = Wire.startOfDay(start != null ? start : new Date());
		int count = call.number("verse_count", 1);
		if (count < 0 || count > MAX_VERSES) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Invalid verse count", String.valueOf(count));
		}
		JsonArray pool = mStore.array("verses_of_the_day");
		JsonArray list = new JsonArray();
		for (int i = 0; i < count; i++) {
			Date date = Wire.addDays(start, i);
			JsonObject verse = pool.get((int) Math.floorMod(Wire.epochDay(date), (long) pool.size())).getAsJsonObject();
			String id = Wire.str(verse, "id") + "-" + Wire.format(date, Wire.DATE);
			JsonObject scripture = new JsonObject();
			scripture.addProperty("id", id + "-s");
			scripture.addProperty("translation", "KJV");
			scripture.add("content", verse.get("content"));
			scripture.addProperty("rtl", false);
			JsonArray scriptures = new JsonArray();
			scriptures.add(scripture);
			JsonObject passage = new JsonObject();
			passage.addProperty("id", id + "-p");
			passage.add("reference", verse.get("reference"));
			passage.add("scriptures", scriptures);
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.add("passage", passage);
			o.add("date", Wire.date(date, call.lang()));
			list.add(o);
		}
		JsonObject reply = Wire.ok();
		reply.add("verse_list", list);
		return reply;
	}

	private JsonObject systemChallenge(JsonObject c, Store.UserState state) {
		JsonObject o = c.deepCopy();
		JsonObject day = mStore.day(Wire.str(c, "start_day_id"));
		if (day != null) {
			o.addProperty("start_day_order", day.get("order").getAsString());
		}
		o.addProperty("is_user_challenge", false);
		JsonObject results = state.mResults.get(Wire.str(c, "id"));
		if (results != null) {
			o.add("challenge_results", results.deepCopy());
		}
		return o;
	}

	/**
	 * The user's own challenges and the challenges of the days the user reached, with the results the
	 * user uploaded; those with a start date only when their days meet the from..to range.
	 */
	private JsonObject getUserChallenges(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		Store.UserState state = mStore.state(Wire.str(user, "id"));
		Date from = Wire.parseDate(call.param("from"));
		Date to = Wire.parseDate(call.param("to"));
		JsonArray list = new JsonArray();
		for (JsonElement e : mStore.array("system_challenges")) {
			JsonObject day = mStore.day(Wire.str(e.getAsJsonObject(), "start_day_id"));
			if (day != null && day.get("order").getAsInt() <= currentDayOrder(user)) {
				list.add(systemChallenge(e.getAsJsonObject(), state));
			}
		}
		for (JsonObject c : state.mChallenges.values()) {
			if (inRange(c, from, to)) {
				JsonObject o = c.deepCopy();
				JsonObject results = state.mResults.get(Wire.str(c, "id"));
				if (results == null) {
					results = state.mResults.get(Wire.str(c, "client_reference_number"));
				}
				if (results != null) {
					o.add("challenge_results", results.deepCopy());
				}
				list.add(o);
			}
		}
		JsonObject reply = Wire.ok();
		reply.add("user_challenges", list);
		return reply;
	}

	private static boolean inRange(JsonObject challenge, Date from, Date to) throws Wire.ApiError {
		if (!challenge.has("start_date") || !challenge.get("start_date").isJsonObject()) {
			return true;
		}
		Date start = Wire.parseDate(Wire.str(challenge.getAsJsonObject("start_date"), "value"));
		Date end = Wire.addDays(start, Math.max(1, Wire.integer(challenge, "number_of_days", 1)));
		return (from == null || end.after(from)) && (to == null || !start.after(to));
	}

	/**
	 * Keeps what the body's "user_data" JSON carries (answers, favourites, notes, new user challenges,
	 * challenge results, bookmarks, last opened day) and answers with the server ids given to the new
	 * bookmarks and challenges by their client reference numbers.
	 */
	private JsonObject uploadUserData(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		Store.UserState state = mStore.state(Wire.str(user, "id"));
		int lastOpened = call.number("last_opened_day_order", -1);
		JsonArray bookmarkIds = new JsonArray();
		JsonArray challengeIds = new JsonArray();
		String body = call.bodyField("user_data");
		if (body != null) {
			JsonObject data;
			try {
				data = JsonParser.parseString(body).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Malformed user_data", e.getMessage());
			}
			if (data.has("last_opened_day_order")) {
				lastOpened = Math.max(lastOpened, data.get("last_opened_day_order").getAsInt());
			}
			for (JsonElement e : array(data, "question_answers")) {
				JsonObject a = e.getAsJsonObject();
				state.mAnswers.put(Wire.str(a, "question_id"), Wire.str(a, "answer"));
			}
			for (JsonElement e : array(data, "days_favorite_status")) {
				JsonObject f = e.getAsJsonObject();
				state.mFavorites.put(Wire.str(f, "my_day_id"), Wire.bool(f, "favorite"));
			}
			for (JsonElement e : array(data, "user_notes")) {
				JsonObject n = e.getAsJsonObject();
				String note = Wire.str(n, "note");
				if (note == null || note.trim().isEmpty()) {
					state.mNotes.remove(Wire.str(n, "my_day_id"));
				} else {
					state.mNotes.put(Wire.str(n, "my_day_id"), note);
				}
			}
			for (JsonElement e : array(data, "user_challenges")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				String id = keep(state.mChallenges, c, "uc");
				c.addProperty("is_user_challenge", true);
				if (Wire.str(c, "client_reference_number") != null) {
					challengeIds.add(pair(Wire.str(c, "client_reference_number"), id));
				}
			}
			for (JsonElement e : array(data, "challenges_results")) {
				JsonObject r = e.getAsJsonObject().deepCopy();
				String key = Wire.str(r, "challenge_id") != null ? Wire.str(r, "challenge_id") : Wire.str(r, "challenge_client_reference_number");
				String crn = Wire.str(r, "challenge_client_reference_number");
				// results of a challenge sent in this same upload belong to its new server id
				for (JsonObject c : state.mChallenges.values()) {
					if (crn != null && crn.equals(Wire.str(c, "client_reference_number"))) {
						key = Wire.str(c, "id");
						r.addProperty("challenge_id", key);
					}
				}
				if (key != null) {
					state.mResults.put(key, r);
				}
			}
			for (JsonElement e : array(data, "bookmarks")) {
				JsonObject b = e.getAsJsonObject().deepCopy();
				if (Wire.integer(b, "operation_type", 0) == 1) {
					remove(state.mBookmarks, b);
					continue;
				}
				b.addProperty("operation_type", 0);
				String id = keep(state.mBookmarks, b, "bm");
				if (Wire.str(b, "client_reference_number") != null) {
					bookmarkIds.add(pair(Wire.str(b, "client_reference_number"), id));
				}
			}
		}
		if (lastOpened > Wire.integer(user, "last_opened_day_order", 0)) {
			user.addProperty("last_opened_day_order", lastOpened);
		}
		JsonObject reply = Wire.ok();
		reply.addProperty("last_opened_day_order", String.valueOf(Wire.integer(user, "last_opened_day_order", 0)));
		reply.add("bookmarks_crn_id_map", bookmarkIds);
		reply.add("user_challenges_crn_id_map", challengeIds);
		return reply;
	}

	private static JsonArray array(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	/**
	 * Stores an uploaded item under its server id: the one it carries, the one given before to its
	 * client reference number, or a new one.
	 */
	private String keep(Map<String, JsonObject> items, JsonObject item, String prefix) {
		String id = Wire.str(item, "id");
		String crn = Wire.str(item, "client_reference_number");
		if (id == null || !items.containsKey(id)) {
			id = null;
			for (JsonObject known : items.values()) {
				if (crn != null && crn.equals(Wire.str(known, "client_reference_number"))) {
					id = Wire.str(known, "id");
				}
			}
		}
		if (id == null) {
			id = mStore.newId(prefix);
		}
		item.addProperty("id", id);
		items.put(id, item);
		return id;
	}

	private static void remove(Map<String, JsonObject> items, JsonObject item) {
		String id = Wire.str(item, "id");
		String crn = Wire.str(item, "client_reference_number");
		items.values().removeIf(known -> (id != null && id.equals(Wire.str(known, "id")))
				|| (crn != null && crn.equals(Wire.str(known, "client_reference_number"))));
	}

	private static JsonObject pair(String crn, String id) {
		JsonObject o = new JsonObject();
		o.addProperty("crn", crn);
		o.addProperty("id", id);
		return o;
	}

	/** Keeps the message for the team (written to the server's log too). */
	private JsonObject contactUs(BackendServer.Call call) throws Wire.ApiError {
		String message = call.required("message");
		JsonObject entry = new JsonObject();
		String id = mStore.newId("cu");
		entry.addProperty("id", id);
		entry.addProperty("user_id", call.userId());
		entry.addProperty("subject", call.param("subject"));
		entry.addProperty("message", message);
		entry.addProperty("date", Wire.format(new Date(), Wire.DATE_TIME));
		mStore.mContactUs.add(entry);
		System.out.println("[server stand-in] contact us from " + call.userId() + ": " + call.param("subject") + " / " + message);
		JsonObject reply = Wire.ok();
		reply.addProperty("ticket_id", id);
		return reply;
	}

	/** Tells the users among the body's "msisdns" that this user joined, with a message of their own. */
	private JsonObject notifyContactsUponSignUp(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		String msisdns = call.bodyField("msisdns");
		if (msisdns == null) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Missing msisdns");
		}
		String name = Wire.str(user, "display_name") != null ? Wire.str(user, "display_name") : Wire.str(user, "username");
		int notified = 0;
		for (String msisdn : msisdns.split("[,;\\s]+")) {
			JsonObject friend = mStore.userByMsisdn(msisdn);
			if (friend == null || friend == user) {
				continue;
			}
			JsonObject message = new JsonObject();
			message.addProperty("id", mStore.newId("n"));
			message.addProperty("type", 0);
			message.addProperty("title", name + " joined eOutreach");
			message.addProperty("body", name + " is reading with you now. Say hello!");
			message.addProperty("date_ms", System.currentTimeMillis());
			mStore.state(Wire.str(friend, "id")).mMessages.add(message);
			notified++;
		}
		JsonObject reply = Wire.ok();
		reply.addProperty("notified_count", notified);
		return reply;
	}
}

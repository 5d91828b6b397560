/*
 * Static helpers that build the JSON reply pieces this stub server sends and read the values it
 * receives. ok() gives a reply with error_code "0", and error() copies an ApiError's code, message
 * and details into the reply. Other builders make localized-string objects (a default language
 * plus lang/text pairs), localized dates (a readable text in the caller's locale plus a
 * fixed-pattern value) and image details whose URL lies under the given base. parseDate tries
 * several patterns strictly and throws INVALID_PARAMETER when none fits. The day helpers use the
 * default time zone through Calendar.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The shapes the app's parsers read, built from the plain values of the data file: localized strings
 * ({"default","value":[{"lang","text"}]}), localized dates ({"localized","value"}), image details and
 * the error fields of every reply.
 */
final class Wire {

	/** Date pattern of the "value" of a localized date and of most date parameters. */
	static final String DATE_TIME = "yyyyMMddHHmmss";
	/** Date pattern of the chat models' dates (with the zone offset). */
	static final String CHAT_DATE_TIME = "yyyyMMddHHmmssZ";
	static final String DATE = "yyyyMMdd";

	/** Error codes the app knows (MyServices2Constants). */
	static final String INVALID_PARAMETER = "2";
	static final String AUTHENTICATION = "5";
	static final String INVALID_SUBSCRIBER = "6";
	static final String INVALID_TOKEN = "17";
	static final String SESSION_EXPIRED = "18";
	static final String ACCOUNT_ALREADY_EXISTS = "118";

	private Wire() {
	}

	/** A failed call: the reply carries error_code, error_msg and error_details. */
	static final class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final String mCode;
		final String mDetails;

		ApiError(String code, String message) {
			this(code, message, "");
		}

		ApiError(String code, String message, String details) {
			super(message);
			mCode = code;
			mDetails = details;
		}
	}

	static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("error_code", "0");
		return reply;
	}

	static JsonObject error(ApiError error) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error_code", error.mCode);
		reply.addProperty("error_msg", error.getMessage());
		reply.addProperty("error_details", error.mDetails);
		return reply;
	}

	/**
	 * Localized string from a data value: a plain string is English, an object maps language codes
	 * to texts. The default language is English when present.
	 */
	static JsonObject localized(JsonElement value) {
		JsonObject ls = new JsonObject();
		JsonArray texts = new JsonArray();
		String defaultLang = "en";
		if (value != null && value.isJsonObject()) {
			boolean hasEnglish = value.getAsJsonObject().has("en");
			for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
				if (!hasEnglish && texts.size() == 0) {
					defaultLang = e.getKey();
				}
				texts.add(text(e.getKey(), e.getValue().getAsString()));
			}
		} else if (value != null && !value.isJsonNull()) {
			texts.add(text("en", value.getAsString()));
		}
		ls.addProperty("default", defaultLang);
		ls.add("value", texts);
		return ls;
	}

	private static JsonObject text(String lang, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("lang", lang);
		o.addProperty("text", text);
		return o;
	}

	/** One text of a data value in the asked language, falling back to English, then to any. */
	static String pick(JsonElement value, String lang) {
		if (value == null || value.isJsonNull()) {
			return null;
		}
		if (!value.isJsonObject()) {
			return value.getAsString();
		}
		JsonObject texts = value.getAsJsonObject();
		if (lang != null && texts.has(lang)) {
			return texts.get(lang).getAsString();
		}
		if (texts.has("en")) {
			return texts.get("en").getAsString();
		}
		for (Map.Entry<String, JsonElement> e : texts.entrySet()) {
			return e.getValue().getAsString();
		}
		return null;
	}

	/** Localized date: "value" in the given pattern, "localized" readable in the caller's language. */
	static JsonObject date(Date date, String pattern, String lang) {
		JsonObject o = new JsonObject();
		o.addProperty("localized", new SimpleDateFormat("dd MMM yyyy HH:mm", locale(lang)).format(date));
		o.addProperty("value", new SimpleDateFormat(pattern, Locale.ENGLISH).format(date));
		return o;
	}

	static JsonObject date(Date date, String lang) {
		return date(date, DATE_TIME, lang);
	}

	static Locale locale(String lang) {
		return lang == null ? Locale.ENGLISH : new Locale(lang);
	}

	static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	/**
	 * Reads a date parameter the app sends: yyyyMMddHHmmss, yyyyMMdd, or either with a zone. Null when
	 * absent; an error when malformed.
	 */
	static Date parseDate(String text) throws ApiError {
		if (text == null || text.isEmpty()) {
			return null;
		}
		String digits = text.trim();
		String[] patterns = { CHAT_DATE_TIME, DATE_TIME, "yyyyMMddHHmm", DATE };
		for (String pattern : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
			f.setLenient(false);
			try {
				Date d = f.parse(digits);
				if (f.format(d).length() == digits.length()) {
					return d;
				}
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new ApiError(INVALID_PARAMETER, "Invalid date", text);
	}

	/** Midnight of the day of the given date. */
	static Date startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** Days since 1970-01-01 of the local calendar day of the date. */
	static long epochDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return java.time.LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay();
	}

	/** Image details of a picture this server renders at /images/&lt;name&gt;.png. */
	static JsonObject image(String base, String name, int width, int height) {
		JsonObject o = new JsonObject();
		o.addProperty("code", name);
		o.addProperty("name", name);
		o.addProperty("url", base + "/images/" + name + ".png?w=" + width + "&h=" + height);
		o.addProperty("width", width);
		o.addProperty("height", height);
		return o;
	}

	/** A data URL made absolute on this server when it is a path. */
	static String url(String base, String url) {
		return url != null && url.startsWith("/") ? base + url : url;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static int integer(JsonObject o, String key, int otherwise) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
	}

	static boolean bool(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	static JsonElement copy(JsonElement e) {
		return e == null ? null : e.deepCopy();
	}

	static JsonPrimitive prim(String s) {
		return new JsonPrimitive(s);
	}
}

package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Sign-in and account methods: login, sign_up, send_verification_code, verify_account, send_password,
 * change_password, get_my_profile, update_my_profile, update_profile_image, and the lists the profile
 * and locale screens pick from (get_countries, get_governorates, get_languages, get_locales,
 * get_my_locales, set_my_locales).
 */
final class AccountMethods {

	private final BackendServer mServer;
	private final Store mStore;

	private AccountMethods(BackendServer server, Store store) {
		mServer = server;
		mStore = store;
	}

	static void register(BackendServer server, Store store) {
		AccountMethods m = new AccountMethods(server, store);
		server.on("/api.axd", "login", true, m::login);
		server.on("/api.axd", "sign_up", true, m::signUp);
		server.on("/api.axd", "send_password", true, m::sendPassword);
		server.on("/api.axd", "get_countries", true, m::getCountries);
		server.on("/api.axd", "get_governorates", true, m::getGovernorates);
		server.on("/api.axd", "get_languages", true, m::getLanguages);
		server.on("/api.axd", "send_verification_code", false, m::sendVerificationCode);
		server.on("/api.axd", "verify_account", false, m::verifyAccount);
		server.on("/api.axd", "change_password", false, m::changePassword);
		server.on("/api.axd", "get_my_profile", false, m::getMyProfile);
		server.on("/api.axd", "update_my_profile", false, m::updateMyProfile);
		server.on("/imageupload.axd", "update_profile_image", false, m::updateProfileImage);
		server.on("/api.axd", "get_locales", false, m::getLocales);
		server.on("/api.axd", "get_my_locales", false, m::getMyLocales);
		server.on("/api.axd", "set_my_locales", false, m::setMyLocales);
	}

	private int authenticationMethod() {
		return Wire.integer(mStore.object("configuration"), "authentication_method", 0);
	}

	/**
	 * Checks the credentials the proxy puts in the headers: "Authorization: Basic user:password" in
	 * user-name mode, "msisdn"/"alc" in number mode; with neither, an anonymous configuration signs
	 * the device in as a guest.
	 */
	private JsonObject login(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user;
		String[] basic = call.basicCredentials();
		String msisdn = call.header("msisdn");
		if (basic != null) {
			user = mStore.userByName(basic[0]);
			if (user == null || !basic[1].equals(Wire.str(user, "password"))) {
				throw new Wire.ApiError(Wire.AUTHENTICATION, "Wrong user name or password");
			}
		} else if (msisdn != null) {
			user = mStore.userByMsisdn(msisdn);
			if (user == null || !String.valueOf(call.header("alc")).equals(Wire.str(user, "password"))) {
				throw new Wire.ApiError(Wire.AUTHENTICATION, "Wrong mobile number or password");
			}
		} else if (authenticationMethod() == 2) {
			user = guest(call);
		} else {
			throw new Wire.ApiError(Wire.AUTHENTICATION, "Please enter your user name and password");
		}
		return signedIn(call, user);
	}

	/** The guest user of the device (by its "uid" or "device_id" header), made on first use. */
	private JsonObject guest(BackendServer.Call call) {
		String device = call.header("uid") != null ? call.header("uid") : call.header("device_id");
		for (JsonObject user : mStore.mUsers) {
			if (device != null && device.equals(Wire.str(user, "guest_of"))) {
				return user;
			}
		}
		JsonObject user = newUser(call, mStore.newId("guest-"), null);
		user.addProperty("guest_of", device);
		user.addProperty("display_name", "Guest");
		return user;
	}

	private JsonObject newUser(BackendServer.Call call, String username, String password) {
		JsonObject user = new JsonObject();
		user.addProperty("id", mStore.newId("2"));
		user.addProperty("username", username);
		user.addProperty("password", password);
		String country = call.header("ctry_id");
		user.addProperty("country_id", country != null ? country : mStore.mData.get("default_country_id").getAsString());
		user.addProperty("primary_language_code", call.lang());
		user.addProperty("color", String.format("%06X", (username.hashCode() & 0x7f7f7f) | 0x303030));
		user.addProperty("last_opened_day_order", 0);
		JsonArray locales = new JsonArray();
		for (JsonElement e : mStore.array("locales")) {
			if (call.lang().equals(Wire.str(e.getAsJsonObject(), "language_code"))) {
				locales.add(e.getAsJsonObject().get("id"));
			}
		}
		if (locales.size() == 0) {
			locales.add(mStore.array("locales").get(0).getAsJsonObject().get("id"));
		}
		user.add("locale_ids", locales);
		user.add("active_locale_id", locales.get(0));
		user.addProperty("msisdn_verified", false);
		mStore.mUsers.add(user);
		return user;
	}

	/** The login reply: a new token and what the client has to refresh. */
	private JsonObject signedIn(BackendServer.Call call, JsonObject user) {
		JsonObject reply = Wire.ok();
		reply.addProperty("token", mServer.openSession(user));
		reply.addProperty("force_profile_update", Wire.str(user, "display_name") == null);
		reply.addProperty("force_msisdn_verification", Wire.str(user, "msisdn") != null && !Wire.bool(user, "msisdn_verified"));
		reply.addProperty("force_check_for_updates", ContentMethods.updatesPending(mStore, call));
		String themeRevision = call.param("application_theme_revision");
		reply.addProperty("force_theme_update", !mStore.mData.get("theme_revision").getAsString().equals(themeRevision));
		reply.add("today_tip_List", ContentMethods.tipsOfDay(mStore, call, new Date()));
		// a user may have a display strategy of their own
		JsonObject strategy = user.has("tip_display_strategy") ? user.getAsJsonObject("tip_display_strategy")
				: mStore.object("tip_display_strategy");
		reply.add("tip_display_strategy", strategy.deepCopy());
		return reply;
	}

	/**
	 * Creates the account from the header credentials and signs it in; an account with a mobile
	 * number gets its activation code by SMS.
	 */
	private JsonObject signUp(BackendServer.Call call) throws Wire.ApiError {
		String[] basic = call.basicCredentials();
		String username;
		String password;
		String msisdn = null;
		if (basic != null) {
			username = basic[0];
			password = basic[1];
			// the sign-up screen takes the mobile number as the user name
			if (username.matches("\\+?[0-9]{7,}")) {
				msisdn = username;
			}
		} else if (call.header("msisdn") != null && call.header("alc") != null) {
			msisdn = call.header("msisdn");
			username = Store.digits(msisdn);
			password = call.header("alc");
		} else {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Please enter a user name and a password");
		}
		if (username.trim().isEmpty() || password.isEmpty()) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Please enter a user name and a password");
		}
		if (mStore.userByName(username) != null || (msisdn != null && mStore.userByMsisdn(msisdn) != null)) {
			throw new Wire.ApiError(Wire.ACCOUNT_ALREADY_EXISTS, "This account already exists");
		}
		JsonObject user = newUser(call, username.trim(), password);
		if (msisdn != null) {
			user.addProperty("msisdn", msisdn);
			sendCode(msisdn);
		}
		return signedIn(call, user);
	}

	/** Gives the signed-in user the number and "sends" it a code (written to the server's log). */
	private JsonObject sendVerificationCode(BackendServer.Call call) throws Wire.ApiError {
		String msisdn = call.required("msisdn");
		if (Store.digits(msisdn).length() < 7) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Invalid mobile number", msisdn);
		}
		JsonObject owner = mStore.userByMsisdn(msisdn);
		JsonObject user = call.user();
		if (owner != null && owner != user) {
			throw new Wire.ApiError(Wire.ACCOUNT_ALREADY_EXISTS, "This number belongs to another account");
		}
		user.addProperty("msisdn", msisdn);
		user.addProperty("msisdn_verified", false);
		sendCode(msisdn);
		return Wire.ok();
	}

	/** "Sends" a new activation code by SMS (written to the server's log, kept for verify_account). */
	private void sendCode(String msisdn) {
		String code = mStore.newCode();
		mStore.mSentCodes.put(msisdn, code);
		System.out.println("[server stand-in] SMS to " + msisdn + ": your activation code is " + code);
	}

	private JsonObject verifyAccount(BackendServer.Call call) throws Wire.ApiError {
		String msisdn = call.required("msisdn");
		String code = call.required("activation_code");
		String sent = mServer.sentCode(msisdn);
		JsonObject user = call.user();
		if (sent == null || !sent.equals(code.trim()) || !Store.sameNumber(msisdn, Wire.str(user, "msisdn"))) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Wrong activation code");
		}
		user.addProperty("msisdn_verified", true);
		mStore.mSentCodes.values().remove(sent);
		return Wire.ok();
	}

	/** "Sends" the password to the account of the number (or user name): by SMS, else by e-mail. */
	private JsonObject sendPassword(BackendServer.Call call) throws Wire.ApiError {
		String who = call.required("msisdn");
		JsonObject user = mStore.userByMsisdn(who);
		if (user == null) {
			user = mStore.userByName(who);
		}
		if (user == null) {
			throw new Wire.ApiError(Wire.INVALID_SUBSCRIBER, "No account has this number");
		}
		int method = Wire.str(user, "msisdn") != null ? 0 : 1;
		System.out.println("[server stand-in] password of " + Wire.str(user, "username") + " sent by " + (method == 0 ? "SMS to " + Wire.str(user, "msisdn") : "e-mail"));
		JsonObject reply = Wire.ok();
		reply.addProperty("method", method);
		return reply;
	}

	private JsonObject changePassword(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		String old = call.required("old_password");
		String fresh = call.required("new_password");
		if (!old.equals(Wire.str(user, "password"))) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "The old password is not correct");
		}
		user.addProperty("password", fresh);
		return Wire.ok();
	}

	private JsonObject getMyProfile(BackendServer.Call call) throws Wire.ApiError {
		return profile(call, call.user());
	}

	/** The profile reply the app's Profile parser reads. */
	private JsonObject profile(BackendServer.Call call, JsonObject user) throws Wire.ApiError {
		JsonObject reply = Wire.ok();
		String lang = call.lang();
		reply.addProperty("subscription_id", Wire.str(user, "id"));
		reply.addProperty("display_name", Wire.str(user, "display_name"));
		if (user.has("gender")) {
			reply.addProperty("gender", user.get("gender").getAsInt());
		}
		if (Wire.str(user, "date_of_birth") != null) {
			reply.add("date_of_birth", Wire.date(Wire.parseDate(Wire.str(user, "date_of_birth")), lang));
		}
		reply.addProperty("msisdn", Wire.str(user, "msisdn"));
		reply.addProperty("email", Wire.str(user, "email"));
		JsonObject country = find("countries", "id", Wire.str(user, "country_id"));
		if (country != null) {
			reply.add("country", country(country, lang));
		}
		JsonObject governorate = find("governorates", "id", Wire.str(user, "governorate_id"));
		if (governorate != null) {
			reply.add("governorate", named(governorate, "id", lang));
		}
		reply.addProperty("status", Wire.str(user, "status"));
		reply.add("image", profileImage(call, user));
		reply.addProperty("primary_language_code", Wire.str(user, "primary_language_code"));
		reply.addProperty("secondary_language_code", Wire.str(user, "secondary_language_code"));
		reply.addProperty("color", Wire.str(user, "color"));
		return reply;
	}

	/** The uploaded picture, else an avatar drawn for the user. */
	private JsonObject profileImage(BackendServer.Call call, JsonObject user) {
		JsonObject image = mStore.state(Wire.str(user, "id")).mImage;
		return image != null ? image.deepCopy() : Wire.image(call.mBase, "avatar-" + Wire.str(user, "id"), 128, 128);
	}

	private JsonObject updateMyProfile(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		String name = call.param("display_name");
		if (name != null) {
			user.addProperty("display_name", name.trim());
		}
		if (call.param("gender") != null) {
			int gender = call.number("gender", 0);
			if (gender != 0 && gender != 1) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Invalid gender", String.valueOf(gender));
			}
			user.addProperty("gender", gender);
		}
		String birth = call.param("date_of_birth");
		if (birth != null) {
			Date date = Wire.parseDate(birth);
			if (date.after(new Date())) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "The date of birth is in the future");
			}
			user.addProperty("date_of_birth", Wire.format(date, Wire.DATE));
		}
		String countryId = call.param("country_id");
		if (countryId != null) {
			if (find("countries", "id", countryId) == null) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown country", countryId);
			}
			if (!countryId.equals(Wire.str(user, "country_id"))) {
				user.remove("governorate_id");
			}
			user.addProperty("country_id", countryId);
		}
		String governorateId = call.param("governorate_id");
		if (governorateId != null) {
			JsonObject governorate = find("governorates", "id", governorateId);
			if (governorate == null || !governorate.get("country_id").getAsString().equals(Wire.str(user, "country_id"))) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown governorate for the country", governorateId);
			}
			user.addProperty("governorate_id", governorateId);
		}
		String email = call.param("email");
		if (email != null) {
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Invalid e-mail address", email);
			}
			user.addProperty("email", email);
		}
		for (String key : new String[] { "primary_language_code", "secondary_language_code" }) {
			String code = call.param(key);
			if (code != null) {
				if (find("languages", "code", code) == null) {
					throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown language", code);
				}
				user.addProperty(key, code);
			}
		}
		String status = call.param("status");
		if (status != null) {
			user.addProperty("status", status);
		}
		return profile(call, user);
	}

	/** Stores the picture in the body (served at /uploads/), or drops it when "remove" is true. */
	private JsonObject updateProfileImage(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		Store.UserState state = mStore.state(Wire.str(user, "id"));
		if (call.flag("remove")) {
			state.mImage = null;
		} else {
			if (call.mBody.length == 0) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "No image was sent");
			}
			state.mImage = storeImage(mStore, call, call.mBody, "profile-" + Wire.str(user, "id"));
		}
		JsonObject reply = Wire.ok();
		reply.add("image", profileImage(call, user));
		return reply;
	}

	/** Keeps uploaded picture bytes and describes them as the app's image details. */
	static JsonObject storeImage(Store store, BackendServer.Call call, byte[] bytes, String name) throws Wire.ApiError {
		int width = 0;
		int height = 0;
		try {
			BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
			if (picture != null) {
				width = picture.getWidth();
				height = picture.getHeight();
			}
		} catch (Exception e) {
			// not a picture the JDK reads: kept with no size
		}
		if (width == 0 && BackendServer.contentType(bytes).startsWith("application")) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "The file is not a picture");
		}
		String id = store.newId("img");
		store.mUploads.put(id, new Store.Upload(bytes, name));
		JsonObject image = new JsonObject();
		image.addProperty("code", id);
		image.addProperty("name", name);
		image.addProperty("url", call.mBase + "/uploads/" + id);
		image.addProperty("width", width);
		image.addProperty("height", height);
		return image;
	}

	private JsonObject getCountries(BackendServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement e : mStore.array("countries")) {
			list.add(country(e.getAsJsonObject(), call.lang()));
		}
		JsonObject reply = Wire.ok();
		reply.add("country_list", list);
		reply.add("default_country_id", mStore.mData.get("default_country_id"));
		return reply;
	}

	private static JsonObject country(JsonObject country, String lang) {
		JsonObject o = named(country, "id", lang);
		o.add("dialing_code", country.get("dialing_code"));
		return o;
	}

	/** {key, name} with the name in the caller's language. */
	private static JsonObject named(JsonObject item, String key, String lang) {
		JsonObject o = new JsonObject();
		o.add(key, item.get(key));
		o.addProperty("name", Wire.pick(item.get("name"), lang));
		return o;
	}

	private JsonObject getGovernorates(BackendServer.Call call) throws Wire.ApiError {
		String countryId = call.required("country_id");
		if (find("countries", "id", countryId) == null) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown country", countryId);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : mStore.array("governorates")) {
			if (countryId.equals(Wire.str(e.getAsJsonObject(), "country_id"))) {
				list.add(named(e.getAsJsonObject(), "id", call.lang()));
			}
		}
		JsonObject reply = Wire.ok();
		reply.add("governorate_list", list);
		return reply;
	}

	private JsonObject getLanguages(BackendServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement e : mStore.array("languages")) {
			list.add(named(e.getAsJsonObject(), "code", call.lang()));
		}
		JsonObject reply = Wire.ok();
		reply.add("language_list", list);
		return reply;
	}

	/** Locales offered in the country and in the given languages (each filter only when given). */
	private JsonObject getLocales(BackendServer.Call call) {
		String countryId = call.param("country_id");
		String primary = call.param("primary_language_code");
		String secondary = call.param("secondary_language_code");
		JsonArray list = new JsonArray();
		for (JsonElement e : mStore.array("locales")) {
			JsonObject locale = e.getAsJsonObject();
			boolean inCountry = countryId == null || locale.getAsJsonArray("country_ids").contains(Wire.prim(countryId));
			String language = Wire.str(locale, "language_code");
			boolean inLanguage = (primary == null && secondary == null) || language.equals(primary) || language.equals(secondary);
			if (inCountry && inLanguage) {
				list.add(locale(locale));
			}
		}
		JsonObject reply = Wire.ok();
		reply.add("locale_list", list);
		return reply;
	}

	private static JsonObject locale(JsonObject locale) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "name", "description", "rtl" }) {
			o.add(key, locale.get(key));
		}
		return o;
	}

	private JsonObject getMyLocales(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		JsonArray list = new JsonArray();
		for (JsonElement id : user.getAsJsonArray("locale_ids")) {
			JsonObject locale = find("locales", "id", id.getAsString());
			if (locale != null) {
				list.add(locale(locale));
			}
		}
		JsonObject reply = Wire.ok();
		reply.add("locale_list", list);
		reply.add("active_locale_id", user.get("active_locale_id"));
		return reply;
	}

	private JsonObject setMyLocales(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		String list = call.param("locale_id_list");
		JsonArray ids = list == null ? user.getAsJsonArray("locale_ids").deepCopy() : new JsonArray();
		if (list != null) {
			for (String id : list.split(",")) {
				id = id.trim();
				if (id.isEmpty()) {
					continue;
				}
				if (find("locales", "id", id) == null) {
					throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown locale", id);
				}
				if (!ids.contains(Wire.prim(id))) {
					ids.add(id);
				}
			}
			if (ids.size() == 0) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Choose at least one locale");
			}
		}
		String active = call.param("active_locale_id");
		if (active == null) {
			active = ids.contains(user.get("active_locale_id")) ? Wire.str(user, "active_locale_id") : ids.get(0).getAsString();
		} else if (!ids.contains(Wire.prim(active))) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "The active locale is not one of the chosen locales", active);
		}
		user.add("locale_ids", ids);
		user.addProperty("active_locale_id", active);
		return Wire.ok();
	}

	private JsonObject find(String list, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : mStore.array(list)) {
			if (value.equals(Wire.str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}

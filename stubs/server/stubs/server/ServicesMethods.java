package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The company services: the medical network (/miapi.axd), the transportation guide (/trapi.axd) and
 * the directory (/ldapapi.axd: search_contacts, paged with "more" and a cookie, and get_contact).
 */
final class ServicesMethods {

	/** Cookie that keeps the place of a directory search between its pages. */
	static final String DIRECTORY_COOKIE = "dir_cursor";

	private final Store mStore;

	private ServicesMethods(Store store) {
		mStore = store;
	}

	static void register(BackendServer server, Store store) {
		ServicesMethods m = new ServicesMethods(store);
		server.on("/miapi.axd", "get_medical_network", false, m::getMedicalNetwork);
		server.on("/trapi.axd", "get_transportation_guide", false, m::getTransportationGuide);
		server.on("/ldapapi.axd", "search_contacts", false, m::searchContacts);
		server.on("/ldapapi.axd", "get_contact", false, m::getContact);
	}

	/** The client's revision, or null when it has none yet (none given, or 0). */
	private static Integer revision(BackendServer.Call call, String name) throws Wire.ApiError {
		int value = call.number(name, 0);
		return value <= 0 ? null : value;
	}

	/** Whether a revisioned item goes to a client at the given revision. */
	private static boolean changed(JsonObject item, Integer clientRevision) {
		return clientRevision == null ? !Wire.bool(item, "deleted") : Wire.integer(item, "rev", 0) > clientRevision;
	}

	/**
	 * The lists asked for by the include_* flags, and the medical entities changed after the client's
	 * revision (deleted ones as such).
	 */
	private JsonObject getMedicalNetwork(BackendServer.Call call) throws Wire.ApiError {
		JsonObject network = mStore.object("medical_network");
		Integer clientRevision = revision(call, "revision");
		JsonObject reply = Wire.ok();
		if (call.flag("include_regions")) {
			reply.add("region_list", regions(network.getAsJsonArray("region_list")));
		}
		if (call.flag("include_service_groups")) {
			JsonArray groups = new JsonArray();
			for (JsonElement e : network.getAsJsonArray("service_group_list")) {
				JsonObject g = coded(e.getAsJsonObject());
				g.add("icon", Wire.image(call.mBase, "group-" + Wire.str(g, "code"), 96, 96));
				groups.add(g);
			}
			reply.add("service_group_list", groups);
		}
		if (call.flag("include_service_types")) {
			reply.add("service_type_list", codedList(network.getAsJsonArray("service_type_list")));
		}
		if (call.flag("include_specialties")) {
			reply.add("specialty_list", codedList(network.getAsJsonArray("specialty_list")));
		}
		JsonArray entities = new JsonArray();
		int latest = 0;
		for (JsonElement e : network.getAsJsonArray("medical_entity_list")) {
			JsonObject entity = e.getAsJsonObject();
			latest = Math.max(latest, Wire.integer(entity, "rev", 0));
			if (changed(entity, clientRevision)) {
				entities.add(medicalEntity(entity));
			}
		}
		JsonObject medicalEntities = new JsonObject();
		medicalEntities.addProperty("medical_entities_revision", Math.max(latest, Wire.integer(network, "revision", 0)));
		medicalEntities.add("medical_entity_list", entities);
		reply.add("medical_entities", medicalEntities);
		return reply;
	}

	private static JsonObject coded(JsonObject item) {
		JsonObject o = new JsonObject();
		o.add("code", item.get("code"));
		o.add("name", Wire.localized(item.get("name")));
		return o;
	}

	private static JsonArray codedList(JsonArray items) {
		JsonArray list = new JsonArray();
		for (JsonElement e : items) {
			list.add(coded(e.getAsJsonObject()));
		}
		return list;
	}

	private static JsonArray regions(JsonArray items) {
		JsonArray list = new JsonArray();
		for (JsonElement e : items) {
			JsonObject region = e.getAsJsonObject();
			JsonObject o = coded(region);
			o.addProperty("type", Wire.integer(region, "type", 0));
			if (region.has("sub_region_list")) {
				o.add("sub_region_list", regions(region.getAsJsonArray("sub_region_list")));
			}
			list.add(o);
		}
		return list;
	}

	private static JsonObject medicalEntity(JsonObject entity) {
		JsonObject o = coded(entity);
		JsonObject data = entity.getAsJsonObject("address");
		JsonObject address = new JsonObject();
		if (data.has("description")) {
			address.add("description", Wire.localized(data.get("description")));
		}
		for (String key : new String[] { "city_code", "governorate_code", "telephone1", "telephone2", "fax", "gps_location" }) {
			if (data.has(key)) {
				address.add(key, data.get(key).deepCopy());
			}
		}
		o.add("address", address);
		o.add("service_group_code", entity.get("service_group_code"));
		o.add("service_type_code", entity.get("service_type_code"));
		if (entity.has("specialty_code_list")) {
			o.add("specialty_code_list", entity.get("specialty_code_list").deepCopy());
		}
		o.addProperty("operation", Wire.bool(entity, "deleted") ? 1 : 0);
		return o;
	}

	/** Premises, and the routes and rounds changed after the client's guide revision. */
	private JsonObject getTransportationGuide(BackendServer.Call call) throws Wire.ApiError {
		JsonObject guide = mStore.object("transportation_guide");
		Integer clientRevision = revision(call, "transportation_guide_revision");
		String lang = call.lang();
		JsonObject reply = Wire.ok();
		int latest = Wire.integer(guide, "revision", 0);
		reply.add("premises_list", codedList(guide.getAsJsonArray("premises_list")));
		JsonArray routes = new JsonArray();
		for (JsonElement e : guide.getAsJsonArray("route_list")) {
			JsonObject route = e.getAsJsonObject();
			latest = Math.max(latest, Wire.integer(route, "rev", 0));
			if (changed(route, clientRevision)) {
				JsonObject o = new JsonObject();
				o.add("code", route.get("code"));
				o.add("destination", Wire.localized(route.get("destination")));
				o.add("driver_name", route.get("driver_name"));
				o.add("driver_mobile_number", route.get("driver_mobile_number"));
				o.addProperty("operation", Wire.bool(route, "deleted") ? 1 : 0);
				routes.add(o);
			}
		}
		JsonArray rounds = new JsonArray();
		for (JsonElement e : guide.getAsJsonArray("round_list")) {
			JsonObject round = e.getAsJsonObject();
			latest = Math.max(latest, Wire.integer(round, "rev", 0));
			if (changed(round, clientRevision)) {
				JsonObject o = new JsonObject();
				o.add("code", round.get("code"));
				o.add("route_code", round.get("route_code"));
				o.addProperty("direction", Wire.integer(round, "direction", 0));
				o.add("premises_code", round.get("premises_code"));
				o.add("time", Wire.date(timeToday(Wire.str(round, "time")), lang));
				JsonArray points = new JsonArray();
				for (JsonElement p : round.getAsJsonArray("pickup_points")) {
					JsonObject point = new JsonObject();
					point.add("name", Wire.localized(p.getAsJsonObject().get("name")));
					point.add("time", Wire.date(timeToday(Wire.str(p.getAsJsonObject(), "time")), lang));
					points.add(point);
				}
				o.add("pickup_points", points);
				o.addProperty("operation", Wire.bool(round, "deleted") ? 1 : 0);
				rounds.add(o);
			}
		}
		reply.addProperty("transportation_guide_revision", latest);
		reply.add("route_list", routes);
		reply.add("round_list", rounds);
		return reply;
	}

	/** "HHmm" of the data as a time today. */
	private static Date timeToday(String hhmm) {
		Calendar c = Calendar.getInstance();
		c.setTime(Wire.startOfDay(new Date()));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(2, 4)));
		return c.getTime();
	}

	/**
	 * The directory takes the user's own credentials again (the Authorization header, or msisdn and
	 * alc); an anonymous configuration sends none and goes on the session alone.
	 */
	private void checkDirectoryCredentials(BackendServer.Call call) throws Wire.ApiError {
		JsonObject user = call.user();
		String[] basic = call.basicCredentials();
		if (basic != null) {
			if (!basic[0].equalsIgnoreCase(Wire.str(user, "username")) || !basic[1].equals(Wire.str(user, "password"))) {
				throw new Wire.ApiError(Wire.AUTHENTICATION, "The directory refused your user name or password");
			}
		} else if (call.header("msisdn") != null) {
			if (!Store.sameNumber(call.header("msisdn"), Wire.str(user, "msisdn")) || !String.valueOf(call.header("alc")).equals(Wire.str(user, "password"))) {
				throw new Wire.ApiError(Wire.AUTHENTICATION, "The directory refused your number or password");
			}
		} else if (Wire.integer(mStore.object("configuration"), "authentication_method", 0) != 2) {
			throw new Wire.ApiError(Wire.AUTHENTICATION, "The directory needs your credentials");
		}
	}

	/**
	 * A page of the people matching "search_keyword" (everyone without one). "more" continues the
	 * search the cookie names; a new search sets the cookie.
	 */
	private JsonObject searchContacts(BackendServer.Call call) throws Wire.ApiError {
		checkDirectoryCredentials(call);
		String keyword = call.param("search_keyword");
		keyword = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		int pageSize = Integer.parseInt(mStore.setting("directory_page_size"));
		int offset = 0;
		String cursorId = call.cookie(DIRECTORY_COOKIE);
		Object[] cursor = cursorId == null ? null : mStore.mDirectoryCursors.get(cursorId);
		if (call.flag("more") && cursor != null && keyword.equals(cursor[0])) {
			offset = (Integer) cursor[1];
		} else {
			cursorId = mStore.newToken();
			cursor = new Object[] { keyword, 0 };
			mStore.mDirectoryCursors.put(cursorId, cursor);
			call.mResponseHeaders.add("Set-Cookie", DIRECTORY_COOKIE + "=" + cursorId + "; Path=/ldapapi.axd");
		}
		List<JsonObject> matches = new ArrayList<>();
		for (JsonElement e : mStore.array("directory_contacts")) {
			JsonObject c = e.getAsJsonObject();
			String text = (fullName(c) + " " + Wire.str(c, "user_name") + " " + Wire.str(c, "department") + " "
					+ Wire.str(c, "position") + " " + Wire.str(c, "email")).toLowerCase(Locale.ROOT);
			if (text.contains(keyword)) {
				matches.add(c);
			}
		}
		JsonArray page = new JsonArray();
		for (int i = offset; i < matches.size() && i < offset + pageSize; i++) {
			page.add(contact(matches.get(i)));
		}
		cursor[1] = offset + page.size();
		JsonObject reply = Wire.ok();
		reply.add("contact_list", page);
		reply.addProperty("has_more", offset + page.size() < matches.size());
		return reply;
	}

	private JsonObject getContact(BackendServer.Call call) throws Wire.ApiError {
		checkDirectoryCredentials(call);
		String id = call.required("id");
		JsonObject c = directoryContact(id);
		if (c == null) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown contact", id);
		}
		JsonObject reply = contact(c);
		reply.addProperty("error_code", "0");
		return reply;
	}

	private JsonObject directoryContact(String id) {
		for (JsonElement e : mStore.array("directory_contacts")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String fullName(JsonObject c) {
		StringBuilder name = new StringBuilder();
		for (String key : new String[] { "first_name", "second_name", "last_name" }) {
			String part = Wire.str(c, key);
			if (part != null && !part.isEmpty()) {
				name.append(name.length() > 0 ? " " : "").append(part);
			}
		}
		return name.toString();
	}

	/** A person with links to the manager and to the people reporting to them. */
	private JsonObject contact(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "user_name", "first_name", "second_name", "last_name", "position", "company", "department",
				"location", "mobile", "work_telephone", "home_telephone", "email", "address" }) {
			o.add(key, c.get(key));
		}
		o.addProperty("full_name", fullName(c));
		JsonObject manager = Wire.str(c, "manager_id") == null ? null : directoryContact(Wire.str(c, "manager_id"));
		if (manager != null) {
			o.add("manager", contactLink(manager));
		}
		JsonArray reporters = new JsonArray();
		for (JsonElement e : mStore.array("directory_contacts")) {
			if (c.get("id").getAsString().equals(Wire.str(e.getAsJsonObject(), "manager_id"))) {
				reporters.add(contactLink(e.getAsJsonObject()));
			}
		}
		o.add("direct_reporters", reporters);
		return o;
	}

	private static JsonObject contactLink(JsonObject c) {
		JsonObject link = new JsonObject();
		link.add("id", c.get("id"));
		link.addProperty("name", fullName(c));
		return link;
	}
}

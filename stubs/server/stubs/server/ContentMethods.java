/*
 * Serves application content from the Store's data: links, configuration, theme, search over days,
 * tips, notification messages and holidays, each handler turning stored JSON into reply objects.
 * Links form a tree by parent_id: subtree walks it from a root and goes into menus that are
 * neither lazy nor deleted, revision takes the highest rev over that walk, and changedLinks keeps
 * the links newer than the client's revision, so check_for_updates, get_sub_links and
 * updatesPending agree on what counts as changed. A missing or negative revision parameter becomes
 * null, which gets every live link and the whole configuration. Messages merge the stored list,
 * dated back from mStore.mStartedAt, with those pushed to the user, newest first, and
 * updateMessagesStatus never lowers a stored status.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Application content: get_configuration, get_sub_links, check_for_updates (links, side-menu links
 * and configuration by revision, the web package by version), get_application_theme, search, and the
 * tips, notification messages and holidays (get_archived_tips, get_messages, update_messages_status,
 * get_unread_messages_count, get_year_holidays).
 */
final class ContentMethods {

	/** Message status codes (MessageStatus.MessageStatusEnum). */
	static final int STATUS_SENT = 1;
	static final int STATUS_READ = 4;

	private final Store mStore;

	private ContentMethods(Store store) {
		mStore = store;
	}

	static void register(BackendServer server, Store store) {
		ContentMethods m = new ContentMethods(store);
		server.on("/api.axd", "get_configuration", true, m::getConfiguration);
		server.on("/api.axd", "get_application_theme", true, m::getApplicationTheme);
		server.on("/api.axd", "check_for_updates", true, m::checkForUpdates);
		server.on("/api.axd", "get_sub_links", false, m::getSubLinks);
		server.on("/api.axd", "search", false, m::search);
		server.on("/tfdapi.axd", "get_archived_tips", false, m::getArchivedTips);
		server.on("/api.axd", "get_messages", false, m::getMessages);
		server.on("/api.axd", "update_messages_status", false, m::updateMessagesStatus);
		server.on("/api.axd", "get_unread_messages_count", false, m::getUnreadMessagesCount);
		server.on("/api.axd", "get_year_holidays", false, m::getYearHolidays);
	}

	// ----------------------------------------------------------------------------------------
	// Links, revisions, configuration
	// ----------------------------------------------------------------------------------------

	/** The link in the shape LinkEntity reads; a deleted one only says so. */
	static JsonObject link(JsonObject l, String base) {
		JsonObject o = new JsonObject();
		o.add("id", l.get("id"));
		o.add("parent_id", l.get("parent_id"));
		if (Wire.bool(l, "deleted")) {
			o.addProperty("operation_type", 1);
			return o;
		}
		o.addProperty("operation_type", 0);
		o.addProperty("order", Wire.integer(l, "order", 0));
		JsonObject content = new JsonObject();
		content.add("id", l.get("id"));
		content.add("name", Wire.localized(l.get("name")));
		if (l.has("short_name")) {
			content.add("short_name", Wire.localized(l.get("short_name")));
		}
		if (l.has("description")) {
			content.add("description", Wire.localized(l.get("description")));
		}
		String kind = Wire.str(l, "kind");
		switch (kind) {
		case "web":
			o.addProperty("type", 0);
			JsonObject url = new JsonObject();
			url.addProperty("en", Wire.url(base, Wire.str(l, "url")));
			content.add("url", Wire.localized(url));
			content.addProperty("type", Wire.bool(l, "internal") ? "0" : "1");
			content.addProperty("enable_zoom", true);
			// a page of the web package the app has downloaded, addressed by its path in the package
			content.addProperty("local", Wire.bool(l, "local"));
			o.add("web_content", content);
			break;
		case "html":
			o.addProperty("type", 1);
			content.add("content", Wire.localized(l.get("html")));
			content.addProperty("type", Wire.integer(l, "html_type", 1));
			if (l.has("summary")) {
				content.add("summary", Wire.localized(l.get("summary")));
			}
			o.add("html_content", content);
			break;
		case "menu":
			o.addProperty("type", 3);
			content.addProperty("layout", String.valueOf(Wire.integer(l, "layout", 0)));
			content.addProperty("icons", String.valueOf(Wire.bool(l, "icons")));
			content.addProperty("lazy", String.valueOf(Wire.bool(l, "lazy")));
			o.add("menu_content", content);
			break;
		case "service":
			o.addProperty("type", 2);
			content.addProperty("alias", Wire.str(l, "alias"));
			content.addProperty("type", Wire.integer(l, "service_type", 0));
			content.addProperty("allow_edit", false);
			content.addProperty("shortcut", false);
			content.add("expressions_prompt", Wire.localized(l.get("prompt")));
			JsonArray expressions = new JsonArray();
			for (JsonElement e : l.getAsJsonArray("expressions")) {
				expressions.add(expression(e.getAsJsonObject()));
			}
			content.add("expressions", expressions);
			o.add("service_content", content);
			break;
		case "application":
			o.addProperty("type", 5);
			content.add("application_package", l.get("package"));
			for (String key : new String[] { "download_url", "website" }) {
				if (l.has(key)) {
					JsonObject address = new JsonObject();
					address.addProperty("en", Wire.url(base, Wire.str(l, key)));
					content.add(key, Wire.localized(address));
				}
			}
			o.add("application_content", content);
			break;
		case "rss":
			o.addProperty("type", 6);
			content.addProperty("url", Wire.url(base, Wire.str(l, "url")));
			o.add("rss_content", content);
			break;
		default:
			o.addProperty("type", 4);
			content.addProperty("type", String.valueOf(Wire.integer(l, "custom_type", 0)));
			o.add("custom_content", content);
			break;
		}
		if (l.has("keywords")) {
			o.add("search_keywords", l.get("keywords"));
		}
		return o;
	}

	/** A service expression in the shape ExpressionInfo reads (method 0 dial, 1 SMS, 2 URL, 3 e-mail). */
	private static JsonObject expression(JsonObject x) {
		JsonObject o = new JsonObject();
		o.add("code", x.get("code"));
		o.add("name", Wire.localized(x.get("name")));
		o.add("dial_string", Wire.localized(x.has("dial") ? x.get("dial") : new JsonPrimitive("")));
		o.add("method", x.get("method"));
		if (x.has("action")) {
			o.add("action_name", Wire.localized(x.get("action")));
		}
		if (x.has("email")) {
			JsonObject email = x.getAsJsonObject("email");
			JsonObject details = new JsonObject();
			details.add("to", Wire.localized(email.get("to")));
			details.add("subject", Wire.localized(email.get("subject")));
			details.add("body", Wire.localized(email.get("body")));
			o.add("email_details", details);
		}
		return o;
	}

	/**
	 * The links under a root that one list of the app holds: the children, and the children of
	 * menus that are not lazy (a lazy menu's children come with get_sub_links).
	 */
	List<JsonObject> subtree(String rootId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : mStore.array("links")) {
			JsonObject l = e.getAsJsonObject();
			if (rootId.equals(Wire.str(l, "parent_id"))) {
				found.add(l);
				if ("menu".equals(Wire.str(l, "kind")) && !Wire.bool(l, "lazy") && !Wire.bool(l, "deleted")) {
					found.addAll(subtree(l.get("id").getAsString()));
				}
			}
		}
		return found;
	}

	/** Revision of a list: the newest change of the root or of a link in it. */
	int revision(String rootId) {
		int revision = Wire.integer(mStore.link(rootId), "rev", 0);
		for (JsonObject l : subtree(rootId)) {
			revision = Math.max(revision, Wire.integer(l, "rev", 0));
		}
		return revision;
	}

	/**
	 * The links of a list the client has to apply: changed after its revision (all live links when it
	 * has none; deletions only when it has an older revision).
	 */
	private JsonArray changedLinks(String rootId, Integer clientRevision, String base) {
		JsonArray list = new JsonArray();
		for (JsonObject l : subtree(rootId)) {
			boolean deleted = Wire.bool(l, "deleted");
			if (clientRevision == null ? !deleted : Wire.integer(l, "rev", 0) > clientRevision) {
				list.add(link(l, base));
			}
		}
		return list;
	}

	private static Integer revisionParam(BackendServer.Call call, String name) throws Wire.ApiError {
		int value = call.number(name, -1);
		return value < 0 ? null : value;
	}

	String launcherId() {
		return mStore.mData.get("launcher_link_id").getAsString();
	}

	String sliderId() {
		return Wire.str(mStore.object("slider"), "link_id");
	}

	/** Whether a client with the call's revisions has links, side-menu links or configuration to fetch. */
	static boolean updatesPending(Store store, BackendServer.Call call) {
		ContentMethods m = new ContentMethods(store);
		try {
			Integer links = revisionParam(call, "links_revision");
			Integer slider = revisionParam(call, "slider_links_revision");
			Integer config = revisionParam(call, "configuration_revision");
			return links == null || links < m.revision(m.launcherId())
					|| (m.sliderId() != null && (slider == null || slider < m.revision(m.sliderId())))
					|| config == null || config < store.mData.get("configuration_revision").getAsInt()
					|| WebPackageFiles.isNewFor(store.object("web_package"), call.param("web_package_version"));
		} catch (Wire.ApiError e) {
			return true;
		}
	}

	private JsonObject getConfiguration(BackendServer.Call call) {
		JsonObject reply = configuration(call);
		reply.addProperty("error_code", "0");
		return reply;
	}

	/** The configuration with its launcher and side-menu links, revision and chat hub address. */
	private JsonObject configuration(BackendServer.Call call) {
		JsonObject config = mStore.object("configuration").deepCopy();
		for (JsonElement resource : config.getAsJsonArray("resource_list")) {
			JsonObject r = resource.getAsJsonObject();
			r.add("value", Wire.localized(r.get("value")));
		}
		for (JsonElement method : config.getAsJsonObject("sharing_configuration").getAsJsonArray("sharing_method_list")) {
			JsonArray parameters = method.getAsJsonObject().getAsJsonArray("parameter_list");
			for (int i = 0; parameters != null && i < parameters.size(); i++) {
				JsonObject p = parameters.get(i).getAsJsonObject();
				p.add("value", Wire.localized(p.get("value")));
			}
		}
		config.add("launcher_link", link(mStore.link(launcherId()), call.mBase));
		JsonObject sliderData = mStore.object("slider");
		if (sliderData != null) {
			JsonObject slider = new JsonObject();
			slider.add("link", link(mStore.link(sliderId()), call.mBase));
			for (String key : new String[] { "enable_search", "expand_menu_link", "collapsed", "custom_style", "show_title" }) {
				slider.add(key, sliderData.get(key));
			}
			config.add("slider_link", slider);
		}
		config.add("chat_enabled", mStore.mData.get("chat_enabled"));
		// the chat hub is served by this server too
		String authority = call.mBase.substring("http://".length());
		int colon = authority.lastIndexOf(':');
		JsonObject chat = new JsonObject();
		chat.addProperty("ip", colon < 0 ? authority : authority.substring(0, colon));
		chat.addProperty("secured", false);
		chat.addProperty("secured_port", "443");
		chat.addProperty("unsecured_port", colon < 0 ? "80" : authority.substring(colon + 1));
		config.add("messaging_chat_address", chat);
		config.add("configuration_revision", mStore.mData.get("configuration_revision"));
		return config;
	}

	private JsonObject getApplicationTheme(BackendServer.Call call) {
		JsonObject reply = mStore.object("theme").deepCopy();
		// the images are served by this server
		for (JsonElement image : reply.getAsJsonObject("application_themes").getAsJsonArray("image_list")) {
			JsonObject o = image.getAsJsonObject();
			o.addProperty("url", Wire.url(call.mBase, Wire.str(o, "url")));
		}
		reply.add("application_theme_revision", mStore.mData.get("theme_revision"));
		reply.addProperty("error_code", "0");
		return reply;
	}

	/**
	 * What changed since the client's revisions: links of the home list and of the side menu, the
	 * configuration when newer, and the version information for the client's "version" header.
	 */
	private JsonObject checkForUpdates(BackendServer.Call call) throws Wire.ApiError {
		Integer links = revisionParam(call, "links_revision");
		Integer slider = revisionParam(call, "slider_links_revision");
		Integer config = revisionParam(call, "configuration_revision");
		JsonObject reply = Wire.ok();
		JsonArray list = changedLinks(launcherId(), links, call.mBase);
		if (sliderId() != null) {
			list.addAll(changedLinks(sliderId(), slider, call.mBase));
		}
		reply.addProperty("slider_links_revision", sliderId() != null ? revision(sliderId()) : -1);
		reply.add("link_list", list);
		reply.addProperty("links_revision", revision(launcherId()));
		int configRevision = mStore.mData.get("configuration_revision").getAsInt();
		if (config == null || config < configRevision) {
			reply.add("configuration", configuration(call));
		}
		reply.addProperty("configuration_revision", configRevision);
		reply.add("application_version", versionInfo(call));
		if (WebPackageFiles.isNewFor(mStore.object("web_package"), call.param("web_package_version"))) {
			reply.add("web_package", WebPackageFiles.announcement(mStore.object("web_package")));
		}
		return reply;
	}

	private JsonObject versionInfo(BackendServer.Call call) {
		JsonObject data = mStore.object("application_version");
		String latest = Wire.str(data, "latest_version");
		String current = call.header("version");
		JsonObject info = new JsonObject();
		info.addProperty("latest_version", latest);
		info.addProperty("latest_version_url", Wire.url(call.mBase, Wire.str(data, "latest_version_url")));
		// a client that names no version number is not told to update
		info.addProperty("is_latest", current == null || !current.matches(".*[0-9].*") || compareVersions(current, latest) >= 0);
		info.addProperty("is_discontinued", Wire.bool(data, "is_discontinued"));
		info.addProperty("user_message", Wire.pick(data.get("user_message"), call.lang()));
		return info;
	}

	/** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** Links of a menu (a lazy one) changed after the client's revision of it. */
	private JsonObject getSubLinks(BackendServer.Call call) throws Wire.ApiError {
		String parentId = call.required("parent_id");
		JsonObject parent = mStore.link(parentId);
		if (parent == null || !"menu".equals(Wire.str(parent, "kind")) || Wire.bool(parent, "deleted")) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown menu", parentId);
		}
		JsonObject reply = Wire.ok();
		reply.add("link_list", changedLinks(parentId, revisionParam(call, "links_revision"), call.mBase));
		reply.addProperty("links_revision", revision(parentId));
		return reply;
	}

	// ----------------------------------------------------------------------------------------
	// Search on server
	// ----------------------------------------------------------------------------------------

	/**
	 * Searches the days the user has reached, up to the day order the client names, in the parts of a
	 * day: 0 title, 1 Bible passage, 2 verse, 3 prayer, 4 media, 5 meditation, 6 questions.
	 */
	private JsonObject search(BackendServer.Call call) throws Wire.ApiError {
		String keyword = call.required("search_keyword").trim().toLowerCase(Locale.ROOT);
		String contentType = call.param("content_type");
		int upTo = call.number("last_opened_day_order", Integer.MAX_VALUE);
		int reached = OutreachMethods.currentDayOrder(call.user());
		JsonArray results = new JsonArray();
		if (contentType == null || "0".equals(contentType)) {
			for (JsonElement e : mStore.array("days")) {
				JsonObject day = e.getAsJsonObject();
				int order = day.get("order").getAsInt();
				if (order > reached || order > upTo) {
					continue;
				}
				String[] parts = dayParts(day);
				for (int sub = 0; sub < parts.length; sub++) {
					int at = parts[sub].toLowerCase(Locale.ROOT).indexOf(keyword);
					if (keyword.isEmpty() || at < 0) {
						continue;
					}
					JsonObject item = new JsonObject();
					item.addProperty("id", day.get("id").getAsString() + "-" + sub);
					item.add("title", day.get("title"));
					item.addProperty("phrase", phrase(parts[sub], at, keyword.length()));
					item.add("content_id", day.get("id"));
					item.addProperty("content_type", "0");
					item.addProperty("sub_content_type", sub);
					results.add(item);
				}
			}
		}
		JsonObject reply = Wire.ok();
		reply.add("search_result_list", results);
		return reply;
	}

	private static String[] dayParts(JsonObject day) {
		String[] parts = new String[7];
		parts[0] = Wire.str(day, "title");
		parts[1] = passageText(day.getAsJsonObject("bible"));
		parts[2] = passageText(day.getAsJsonObject("verse"));
		parts[3] = day.has("prayer_and_saying") ? Wire.str(day.getAsJsonObject("prayer_and_saying"), "content") : "";
		StringBuilder media = new StringBuilder();
		for (JsonElement m : day.getAsJsonArray("media_list")) {
			media.append(Wire.str(m.getAsJsonObject(), "title")).append(". ").append(Wire.str(m.getAsJsonObject(), "description")).append(". ");
		}
		parts[4] = media.toString();
		StringBuilder meditations = new StringBuilder();
		for (JsonElement m : day.getAsJsonArray("meditation_list")) {
			meditations.append(Wire.str(m.getAsJsonObject(), "content")).append(' ');
		}
		parts[5] = meditations.toString();
		StringBuilder questions = new StringBuilder();
		for (JsonElement q : day.getAsJsonArray("question_list")) {
			questions.append(Wire.str(q.getAsJsonObject(), "title")).append(' ');
		}
		parts[6] = questions.toString();
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i] == null ? "" : parts[i];
		}
		return parts;
	}

	private static String passageText(JsonObject passage) {
		if (passage == null) {
			return "";
		}
		StringBuilder text = new StringBuilder(String.valueOf(Wire.str(passage, "reference"))).append(' ');
		for (JsonElement s : passage.getAsJsonArray("scriptures")) {
			text.append(Wire.str(s.getAsJsonObject(), "content")).append(' ');
		}
		return text.toString();
	}

	/** A few words around the match. */
	private static String phrase(String text, int at, int length) {
		int from = Math.max(0, at - 40);
		int to = Math.min(text.length(), at + length + 40);
		return (from > 0 ? "..." : "") + text.substring(from, to).trim() + (to < text.length() ? "..." : "");
	}

	// ----------------------------------------------------------------------------------------
	// Tips
	// ----------------------------------------------------------------------------------------

	/** A tip's date: its "days_ago" before today, at eight in the morning. */
	private static Date tipDate(JsonObject tip, Date today) {
		Calendar c = Calendar.getInstance();
		c.setTime(Wire.addDays(Wire.startOfDay(today), -Wire.integer(tip, "days_ago", 0)));
		c.set(Calendar.HOUR_OF_DAY, 8);
		return c.getTime();
	}

	private static JsonObject tip(JsonObject tip, Date date, BackendServer.Call call) {
		JsonObject o = new JsonObject();
		o.add("code", tip.get("code"));
		o.add("text", Wire.localized(tip.get("text")));
		if (tip.has("url")) {
			JsonObject url = new JsonObject();
			url.addProperty("en", Wire.url(call.mBase, Wire.str(tip, "url")));
			o.add("url", Wire.localized(url));
		}
		o.add("date", Wire.date(date, call.lang()));
		o.add("image", Wire.image(call.mBase, "tip-" + Wire.str(tip, "code"), 160, 160));
		return o;
	}

	/** The tips dated on the given day (the login reply's "today_tip_List"). */
	static JsonArray tipsOfDay(Store store, BackendServer.Call call, Date day) {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array("tips")) {
			Date date = tipDate(e.getAsJsonObject(), new Date());
			if (Wire.epochDay(date) == Wire.epochDay(day)) {
				list.add(tip(e.getAsJsonObject(), date, call));
			}
		}
		return list;
	}

	/** Tips dated before "before_date" (or up to now), newest first, at most "num_of_tip". */
	private JsonObject getArchivedTips(BackendServer.Call call) throws Wire.ApiError {
		Date before = Wire.parseDate(call.param("before_date"));
		int count = call.number("num_of_tip", Integer.MAX_VALUE);
		Date now = new Date();
		List<Object[]> dated = new ArrayList<>();
		for (JsonElement e : mStore.array("tips")) {
			Date date = tipDate(e.getAsJsonObject(), now);
			if (before == null ? !date.after(now) : date.before(before)) {
				dated.add(new Object[] { date, e.getAsJsonObject() });
			}
		}
		dated.sort(Comparator.comparing((Object[] t) -> (Date) t[0]).reversed());
		JsonArray list = new JsonArray();
		for (int i = 0; i < dated.size() && i < count; i++) {
			list.add(tip((JsonObject) dated.get(i)[1], (Date) dated.get(i)[0], call));
		}
		JsonObject reply = Wire.ok();
		reply.add("tips_list", list);
		return reply;
	}

	// ----------------------------------------------------------------------------------------
	// Notification messages
	// ----------------------------------------------------------------------------------------

	/** The messages a user sees: everyone's from the data file, then the ones sent to the user. */
	private List<JsonObject> messagesOf(String userId) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : mStore.array("messages")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			m.addProperty("date_ms", mStore.mStartedAt - Wire.integer(m, "hours_ago", 0) * 3_600_000L);
			all.add(m);
		}
		for (JsonObject m : mStore.state(userId).mMessages) {
			JsonObject copy = m.deepCopy();
			copy.addProperty("pushed", true);
			all.add(copy);
		}
		all.sort(Comparator.comparingLong((JsonObject m) -> m.get("date_ms").getAsLong()).reversed());
		return all;
	}

	private int status(String userId, JsonObject message) {
		Integer status = mStore.state(userId).mMessageStatus.get(message.get("id").getAsString());
		return status == null ? STATUS_SENT : status;
	}

	private JsonObject message(JsonObject m, int status, BackendServer.Call call) {
		String lang = call.lang();
		JsonObject o = new JsonObject();
		o.add("id", m.get("id"));
		o.add("type", m.get("type"));
		o.add("title", Wire.localized(m.get("title")));
		o.add("body", Wire.localized(m.get("body")));
		o.add("date", Wire.date(new Date(m.get("date_ms").getAsLong()), lang));
		o.addProperty("status", status);
		if (m.has("event")) {
			JsonObject event = m.getAsJsonObject("event");
			JsonObject content = new JsonObject();
			content.add("title", Wire.localized(event.get("title")));
			if (event.has("description")) {
				content.add("description", Wire.localized(event.get("description")));
			}
			if (event.has("location")) {
				content.add("location", Wire.localized(event.get("location")));
			}
			Date day = Wire.startOfDay(new Date(mStore.mStartedAt));
			content.add("from_date", Wire.date(Wire.addDays(day, Wire.integer(event, "from_days", 0)), lang));
			content.add("to_date", Wire.date(Wire.addDays(day, Wire.integer(event, "to_days", 0)), lang));
			o.add("content", content);
		} else if (m.has("more")) {
			JsonObject more = m.getAsJsonObject("more");
			JsonObject content = new JsonObject();
			JsonObject url = new JsonObject();
			url.addProperty("en", Wire.url(call.mBase, Wire.str(more, "url")));
			content.add("url", Wire.localized(url));
			content.add("more_description", Wire.localized(more.get("more_description")));
			o.add("content", content);
		}
		return o;
	}

	/**
	 * A page of messages, newest first: of one type when "type" is given, only unread ones when
	 * "unread_only", only newer (direction 0) or older (1) than the message "id" when given.
	 */
	private JsonObject getMessages(BackendServer.Call call) throws Wire.ApiError {
		String userId = call.userId();
		int count = call.number("count", 20);
		int direction = call.number("retrieval_direction", 0);
		String type = call.param("type");
		boolean unreadOnly = call.flag("unread_only");
		boolean includePushed = call.param("include_pushed_messages") == null || call.flag("include_pushed_messages");
		List<JsonObject> all = messagesOf(userId);
		Long anchor = null;
		String anchorId = call.param("id");
		for (JsonObject m : all) {
			if (m.get("id").getAsString().equals(anchorId)) {
				anchor = m.get("date_ms").getAsLong();
			}
		}
		List<JsonObject> page = new ArrayList<>();
		for (JsonObject m : all) {
			long date = m.get("date_ms").getAsLong();
			if ((type != null && !type.equals(m.get("type").getAsString()))
					|| (unreadOnly && status(userId, m) == STATUS_READ)
					|| (!includePushed && m.has("pushed"))
					|| (anchor != null && (direction == 1 ? date >= anchor : date <= anchor))) {
				continue;
			}
			page.add(m);
		}
		JsonArray list = new JsonArray();
		for (int i = 0; i < page.size() && i < count; i++) {
			list.add(message(page.get(i), status(userId, page.get(i)), call));
		}
		JsonObject reply = Wire.ok();
		reply.add("message_list", list);
		reply.addProperty("has_more", page.size() > count);
		return reply;
	}

	/** Stores the statuses in the body's "messages_status" {"message_status_list":[...]}. */
	private JsonObject updateMessagesStatus(BackendServer.Call call) throws Wire.ApiError {
		String userId = call.userId();
		String body = call.bodyField("messages_status");
		if (body == null) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Missing messages_status");
		}
		JsonArray statuses;
		try {
			statuses = com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("message_status_list");
		} catch (RuntimeException e) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Malformed messages_status", e.getMessage());
		}
		Map<String, Integer> stored = mStore.state(userId).mMessageStatus;
		int updated = 0;
		for (JsonElement e : statuses) {
			JsonObject s = e.getAsJsonObject();
			String id = s.has("message_id") ? Wire.str(s, "message_id") : Wire.str(s, "id");
			if (id == null || !s.has("status")) {
				continue;
			}
			int status = s.get("status").getAsInt();
			Integer before = stored.get(id);
			// a status never goes back (read stays read)
			if (before == null || status > before) {
				stored.put(id, status);
			}
			updated++;
		}
		JsonObject reply = Wire.ok();
		reply.addProperty("updated_count", updated);
		return reply;
	}

	private JsonObject getUnreadMessagesCount(BackendServer.Call call) throws Wire.ApiError {
		String userId = call.userId();
		int unread = 0;
		for (JsonObject m : messagesOf(userId)) {
			if (status(userId, m) != STATUS_READ) {
				unread++;
			}
		}
		JsonObject reply = Wire.ok();
		reply.addProperty("count", unread);
		return reply;
	}

	// ----------------------------------------------------------------------------------------
	// Holidays
	// ----------------------------------------------------------------------------------------

	/** The holidays of the asked year (this year when none is given), in date order. */
	private JsonObject getYearHolidays(BackendServer.Call call) throws Wire.ApiError {
		int year = call.number("year", Calendar.getInstance().get(Calendar.YEAR));
		if (year < 1900 || year > 2200) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Invalid year", String.valueOf(year));
		}
		List<Object[]> dated = new ArrayList<>();
		for (JsonElement e : mStore.array("holidays")) {
			JsonObject h = e.getAsJsonObject();
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, h.get("month").getAsInt() - 1, h.get("day").getAsInt());
			dated.add(new Object[] { c.getTime(), h });
		}
		dated.sort(Comparator.comparing((Object[] t) -> (Date) t[0]));
		JsonArray list = new JsonArray();
		for (Object[] t : dated) {
			JsonObject h = (JsonObject) t[1];
			Date start = (Date) t[0];
			JsonObject o = new JsonObject();
			o.add("id", h.get("id"));
			o.add("name", Wire.localized(h.get("name")));
			if (h.has("description")) {
				o.add("description", Wire.localized(h.get("description")));
			}
			o.add("start_date", Wire.date(start, call.lang()));
			o.add("end_date", Wire.date(Wire.addDays(start, Wire.integer(h, "days", 1) - 1), call.lang()));
			list.add(o);
		}
		JsonObject reply = Wire.ok();
		reply.addProperty("year", year);
		reply.add("holiday_list", list);
		return reply;
	}
}

/*
 * Serves the chat's HTTP calls from the in-memory Store: register binds each method name on
 * /api.axd (the group picture on /imageupload.axd) to a handler, and each handler takes a
 * BackendServer.Call and either returns a JSON reply built on Wire.ok() or throws Wire.ApiError.
 * Users become contact objects through contact, which reads the viewer's blocked set and the
 * user's stored image from Store.state, so one user can look different to different callers.
 * Groups are mutable JsonObjects in mStore.mGroups that the handlers change in place. memberGroup
 * and adminGroup check membership, deletion and admin rights before any change, and group renders
 * a group for the caller with its members, mute flag and creation date.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The chat's HTTP side: finding the app's users among phone contacts (synchronize_contacts,
 * get_users), blocking, the chat groups, presence, the group picture and chat attachments.
 */
final class ChatMethods {

	private final BackendServer mServer;
	private final Store mStore;

	private ChatMethods(BackendServer server, Store store) {
		mServer = server;
		mStore = store;
	}

	static void register(BackendServer server, Store store) {
		ChatMethods m = new ChatMethods(server, store);
		server.on("/api.axd", "synchronize_contacts", false, m::synchronizeContacts);
		server.on("/api.axd", "get_users", false, m::getUsers);
		server.on("/api.axd", "change_friend_block_status", false, m::changeFriendBlockStatus);
		server.on("/api.axd", "create_group", false, m::createGroup);
		server.on("/api.axd", "edit_group", false, m::editGroup);
		server.on("/api.axd", "delete_group", false, m::deleteGroup);
		server.on("/api.axd", "leave_group", false, m::leaveGroup);
		server.on("/api.axd", "add_friends_to_group", false, m::addFriendsToGroup);
		server.on("/api.axd", "remove_members_from_group", false, m::removeMembersFromGroup);
		server.on("/api.axd", "get_my_groups", false, m::getMyGroups);
		server.on("/api.axd", "get_group", false, m::getGroup);
		server.on("/api.axd", "change_group_mute_status", false, m::changeGroupMuteStatus);
		server.on("/api.axd", "get_presence_status", false, m::getPresenceStatus);
		server.on("/imageupload.axd", "upload_group_image", false, m::uploadGroupImage);
		server.on("/api.axd", "upload_attachment", false, m::uploadAttachment);
	}

	/** A user as the chat's contact model reads it, seen by the viewer (who may have blocked them). */
	private JsonObject contact(BackendServer.Call call, JsonObject user, String viewerId) throws Wire.ApiError {
		String id = Wire.str(user, "id");
		JsonObject summary = new JsonObject();
		summary.addProperty("id", id);
		summary.addProperty("display_name", Wire.str(user, "display_name") != null ? Wire.str(user, "display_name") : Wire.str(user, "username"));
		summary.addProperty("gender", Wire.integer(user, "gender", 0));
		summary.addProperty("color", Wire.str(user, "color") != null ? Wire.str(user, "color") : "808080");
		summary.addProperty("blocked", mStore.state(viewerId).mBlocked.contains(id));
		if (Wire.str(user, "date_of_birth") != null) {
			summary.add("date_of_birth", Wire.date(Wire.parseDate(Wire.str(user, "date_of_birth")), Wire.CHAT_DATE_TIME, call.lang()));
		}
		summary.addProperty("status", Wire.str(user, "status"));
		JsonObject image = mStore.state(id).mImage;
		summary.add("image", image != null ? image.deepCopy() : Wire.image(call.mBase, "avatar-" + id, 128, 128));
		JsonObject o = new JsonObject();
		o.addProperty("msisdn", Wire.str(user, "msisdn") != null ? Wire.str(user, "msisdn") : "");
		o.add("contact_user_summary", summary);
		return o;
	}

	private static String[] list(String csv) {
		return csv == null ? new String[0] : csv.split("[,;\\s]+");
	}

	/**
	 * The app's users among the body's phone numbers ("msisdns=n1,n2,..."), each with the number as
	 * it was sent: the app finds the phone book's name by that number.
	 */
	private JsonObject synchronizeContacts(BackendServer.Call call) throws Wire.ApiError {
		String me = call.userId();
		Map<JsonObject, String> found = new LinkedHashMap<>();
		for (String msisdn : list(call.bodyField("msisdns"))) {
			JsonObject user = mStore.userByMsisdn(msisdn);
			if (user != null && !me.equals(Wire.str(user, "id"))) {
				found.putIfAbsent(user, msisdn);
			}
		}
		JsonArray contacts = new JsonArray();
		for (Map.Entry<JsonObject, String> user : found.entrySet()) {
			JsonObject contact = contact(call, user.getKey(), me);
			contact.addProperty("msisdn", user.getValue());
			contacts.add(contact);
		}
		JsonObject reply = Wire.ok();
		reply.add("synchronized_contacts", contacts);
		return reply;
	}

	/** The users of the body's ids ("ids=a,b,..."). */
	private JsonObject getUsers(BackendServer.Call call) throws Wire.ApiError {
		String me = call.userId();
		JsonArray users = new JsonArray();
		for (String id : list(call.bodyField("ids"))) {
			JsonObject user = mStore.userById(id);
			if (user != null) {
				users.add(contact(call, user, me));
			}
		}
		JsonObject reply = Wire.ok();
		reply.add("user_list", users);
		return reply;
	}

	private JsonObject changeFriendBlockStatus(BackendServer.Call call) throws Wire.ApiError {
		String friend = call.required("friend_id");
		if (mStore.userById(friend) == null) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown user", friend);
		}
		if (call.flag("block")) {
			mStore.state(call.userId()).mBlocked.add(friend);
		} else {
			mStore.state(call.userId()).mBlocked.remove(friend);
		}
		return Wire.ok();
	}

	// ----------------------------------------------------------------------------------------
	// Groups
	// ----------------------------------------------------------------------------------------

	private JsonObject groupReply(BackendServer.Call call, JsonObject group) throws Wire.ApiError {
		JsonObject reply = group(call, group);
		reply.addProperty("error_code", "0");
		return reply;
	}

	/** A group as ChatGroup reads it, for the calling member. */
	private JsonObject group(BackendServer.Call call, JsonObject group) throws Wire.ApiError {
		String me = call.userId();
		JsonObject o = new JsonObject();
		o.add("id", group.get("id"));
		o.add("name", group.get("name"));
		o.add("description", group.get("description"));
		JsonArray members = new JsonArray();
		for (JsonElement id : group.getAsJsonArray("members")) {
			JsonObject user = mStore.userById(id.getAsString());
			if (user != null) {
				members.add(contact(call, user, me));
			}
		}
		o.add("members", members);
		o.add("admin_id", group.get("admin_id"));
		if (group.has("image")) {
			o.add("image", group.get("image").deepCopy());
		}
		o.addProperty("muted", mStore.state(me).mMutedGroups.contains(group.get("id").getAsString()));
		o.addProperty("deleted", Wire.bool(group, "deleted"));
		o.add("creation_date", Wire.date(new Date(group.get("created_ms").getAsLong()), Wire.CHAT_DATE_TIME, call.lang()));
		return o;
	}

	private static boolean isMember(JsonObject group, String userId) {
		return group.getAsJsonArray("members").contains(Wire.prim(userId));
	}

	/** A group the caller belongs to (or belonged to when it was deleted). */
	private JsonObject memberGroup(BackendServer.Call call) throws Wire.ApiError {
		String id = call.required("group_id");
		JsonObject group = mStore.mGroups.get(id);
		if (group == null || !isMember(group, call.userId())) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown group", id);
		}
		return group;
	}

	/** A live group the caller administers. */
	private JsonObject adminGroup(BackendServer.Call call) throws Wire.ApiError {
		JsonObject group = memberGroup(call);
		if (Wire.bool(group, "deleted")) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "The group was deleted");
		}
		if (!call.userId().equals(Wire.str(group, "admin_id"))) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Only the group's admin can do this");
		}
		return group;
	}

	private JsonObject createGroup(BackendServer.Call call) throws Wire.ApiError {
		String name = call.required("name").trim();
		JsonObject group = new JsonObject();
		String id = mStore.newId("g");
		group.addProperty("id", id);
		group.addProperty("name", name);
		group.addProperty("description", call.param("description"));
		group.addProperty("admin_id", call.userId());
		JsonArray members = new JsonArray();
		members.add(call.userId());
		group.add("members", members);
		group.addProperty("deleted", false);
		group.addProperty("created_ms", System.currentTimeMillis());
		mStore.mGroups.put(id, group);
		return groupReply(call, group);
	}

	private JsonObject editGroup(BackendServer.Call call) throws Wire.ApiError {
		JsonObject group = adminGroup(call);
		if (call.param("name") != null) {
			group.addProperty("name", call.param("name").trim());
		}
		if (call.param("description") != null) {
			group.addProperty("description", call.param("description"));
		}
		return groupReply(call, group);
	}

	private JsonObject deleteGroup(BackendServer.Call call) throws Wire.ApiError {
		adminGroup(call).addProperty("deleted", true);
		return Wire.ok();
	}

	/** Takes the caller out; an admin who leaves hands the group to the next member. */
	private JsonObject leaveGroup(BackendServer.Call call) throws Wire.ApiError {
		JsonObject group = memberGroup(call);
		String me = call.userId();
		JsonArray members = group.getAsJsonArray("members");
		members.remove(Wire.prim(me));
		if (members.size() == 0) {
			group.addProperty("deleted", true);
		} else if (me.equals(Wire.str(group, "admin_id"))) {
			group.add("admin_id", members.get(0));
		}
		return Wire.ok();
	}

	private JsonObject addFriendsToGroup(BackendServer.Call call) throws Wire.ApiError {
		JsonObject group = adminGroup(call);
		JsonArray members = group.getAsJsonArray("members");
		for (String id : list(call.required("friends_ids"))) {
			if (mStore.userById(id) == null) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Unknown user", id);
			}
			if (!members.contains(Wire.prim(id))) {
				members.add(id);
			}
		}
		return groupReply(call, group);
	}

	private JsonObject removeMembersFromGroup(BackendServer.Call call) throws Wire.ApiError {
		JsonObject group = adminGroup(call);
		JsonArray members = group.getAsJsonArray("members");
		for (String id : list(call.required("members_ids"))) {
			if (id.equals(call.userId())) {
				throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Leave the group instead of removing yourself");
			}
			members.remove(Wire.prim(id));
		}
		return groupReply(call, group);
	}

	private JsonObject getMyGroups(BackendServer.Call call) throws Wire.ApiError {
		JsonArray groups = new JsonArray();
		for (JsonObject group : mStore.mGroups.values()) {
			if (isMember(group, call.userId())) {
				groups.add(group(call, group));
			}
		}
		JsonObject reply = Wire.ok();
		reply.add("group_list", groups);
		return reply;
	}

	private JsonObject getGroup(BackendServer.Call call) throws Wire.ApiError {
		return groupReply(call, memberGroup(call));
	}

	private JsonObject changeGroupMuteStatus(BackendServer.Call call) throws Wire.ApiError {
		JsonObject group = memberGroup(call);
		Set<String> muted = mStore.state(call.userId()).mMutedGroups;
		if (call.flag("mute")) {
			muted.add(group.get("id").getAsString());
		} else {
			muted.remove(group.get("id").getAsString());
		}
		return groupReply(call, group);
	}

	/** Online while the user has a live session; otherwise the minutes since the user was last seen. */
	private JsonObject getPresenceStatus(BackendServer.Call call) throws Wire.ApiError {
		call.user();
		JsonArray statuses = new JsonArray();
		long now = System.currentTimeMillis();
		for (String id : list(call.param("ids"))) {
			if (mStore.userById(id) == null) {
				continue;
			}
			JsonObject status = new JsonObject();
			status.addProperty("subscription_id", id);
			boolean online = mServer.isOnline(id);
			status.addProperty("status", online ? 1 : 0);
			long lastSeen = mStore.state(id).mLastSeen;
			if (!online && lastSeen > 0) {
				status.addProperty("last_seen_in_minutes", (now - lastSeen) / 60000.0);
			}
			statuses.add(status);
		}
		JsonObject reply = Wire.ok();
		reply.add("presence_status_list", statuses);
		return reply;
	}

	private JsonObject uploadGroupImage(BackendServer.Call call) throws Wire.ApiError {
		JsonObject group = memberGroup(call);
		if (call.mBody.length == 0) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "No image was sent");
		}
		JsonObject image = AccountMethods.storeImage(mStore, call, call.mBody, "group-" + group.get("id").getAsString());
		group.add("image", image);
		JsonObject reply = Wire.ok();
		reply.add("image", image.deepCopy());
		return reply;
	}

	/** Keeps a chat attachment (served at /uploads/) and answers with its id and address. */
	private JsonObject uploadAttachment(BackendServer.Call call) throws Wire.ApiError {
		call.user();
		int type = call.number("type", -1);
		if (type < 0) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "Missing parameter: type");
		}
		if (call.mBody.length == 0) {
			throw new Wire.ApiError(Wire.INVALID_PARAMETER, "No file was sent");
		}
		String number = mStore.newId("");
		String id = "att" + number;
		String name = call.param("file_name") != null ? call.param("file_name") : id;
		mStore.mUploads.put(id, new Store.Upload(call.mBody, name));
		JsonObject attachment = new JsonObject();
		attachment.addProperty("attachment_id", Integer.parseInt(number));
		attachment.addProperty("type", type);
		attachment.addProperty("url", call.mBase + "/uploads/" + id);
		if (BackendServer.contentType(call.mBody).startsWith("image/")) {
			JsonObject thumbnail = AccountMethods.storeImage(mStore, call, call.mBody, name);
			attachment.add("thumbnail", thumbnail);
		}
		JsonObject reply = Wire.ok();
		reply.add("attachment", attachment);
		return reply;
	}
}

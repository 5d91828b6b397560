/*
 * Exercises chat groups in two roles in one run. First, Maria signs in directly against the stub
 * server, creates a group and adds the app user, whose member view is then checked and who leaves
 * the group. Next, the app user creates a group, adds and removes a friend, renames the group and
 * deletes it. Every UI step is followed by a runUntil poll on the visible texts, and then by a
 * look at the last recorded backend call of that method, so each call's parameters are checked
 * only after its screen has settled. The helpers share the driver's notion of the current activity
 * and open a group's info screen the same way each time.
 */
package com.selvetor.android.myservices2.chatgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.ChatTests;
import com.selvetor.android.myservices2.chat.view.ChatActivity;
import com.selvetor.android.myservices2.chat.view.ChatScreenActivity;
import com.selvetor.android.myservices2.chatgroups.view.ChatGroupAddEditActivity;
import com.selvetor.android.myservices2.chatgroups.view.ChatGroupAddFriendsActivity;
import com.selvetor.android.myservices2.chatgroups.view.ChatGroupInfoActivity;

import stubs.server.BackendServer;
import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * Chat groups from the chat home's groups tab: a member leaves another user's group; the user
 * creates a group, adds a phone contact who uses the app, removes her, renames the group and
 * deletes it. The group info screen, reached from the group's conversation, shows the members
 * with their presence and the actions of the user's role.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupsTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void memberLeavesAGroupAndAdminCreatesEditsAndDeletesOne() {
		// Maria's group, with the user in it
		String maria = AppDriver.signIn("maria", "grace2024");
		// The group is created through the server before the app starts, so the app finds it
		// already there.
		String choir = AppDriver.call(maria, "create_group&name=Choir&description=Sunday%20songs", null).get("id").getAsString();
		// 1001 is the app user, added as a plain member so that the member view is what gets
		// checked.
		AppDriver.call(maria, "add_friends_to_group&friends_ids=1001&group_id=" + choir, null);
		AppDriver app = AppDriver.startLoggedIn();
		Robolectric.setupContentProvider(ChatTests.PhoneBook.class, ContactsContract.AUTHORITY);
		app.runUntilOnTop(MyDayDetailsActivity.class, 30000);
		ChatTests.openChatLink(app);
		ChatActivity chat = app.runUntilOnTop(ChatActivity.class, 10000);
		// The tab indicator's child tagged 2 is the one that brings up "Chat - Groups".
		chat.findViewById(R.id.chat_tab_indicator).findViewWithTag(2).performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().containsAll(List.of("Chat - Groups", "Choir", "Sunday songs")), 10000));

		// a member sees both members online, and may leave but not edit
		ChatGroupInfoActivity info = openInfo(app, "Choir");
		// Exactly two "online" texts are expected, one for each member.
		assertTrue(app.describe(), app.runUntil(() -> Collections.frequency(app.visibleTexts(), "online") == 2, 5000));
		// As a member the user must see none of the owner's buttons.
		assertFalse(info.mDeleteGroupButton.isShown() || info.mAddButton.isShown() || info.mEditButton.isShown());
		info.mLeaveGroupButton.performClick();
		AppDriver.button(ShadowDialog.getLatestDialog(), "OK").performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof ChatActivity && !app.visibleTexts().contains("Choir"), 10000));
		// The id is searched with its quotes, so that a longer number containing 1001 cannot
		// match.
		assertFalse(AppDriver.call(maria, "get_group&group_id=" + choir, null).toString().contains("\"1001\""));
		// the chat home it returns to opens on the groups tab, with its add button
		assertTrue(app.describe(), app.runUntil(() -> ((ChatActivity) app.current()).mAddButton.isShown(), 5000));

		// the user creates a group
		((ChatActivity) app.current()).mAddButton.performClick();
		ChatGroupAddEditActivity add = app.runUntilOnTop(ChatGroupAddEditActivity.class, 5000);
		assertTrue(app.describe(), app.visibleTexts().contains("Add group"));
		// Index 0 is the name and 1 the description, counting only shown fields.
		fields(add).get(0).setText("Prayer team");
		fields(add).get(1).setText("We pray on Fridays");
		add.mSaveButton.performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof ChatActivity && app.visibleTexts().contains("Prayer team"), 10000));
		assertEquals("We pray on Fridays", last("create_group").get("description"));
		info = openInfo(app, "Prayer team");
		// The new group's info shows the user as its owner and its only member.
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().containsAll(List.of("Owned by Demo User", "Demo User", "online")), 5000));

		// adds a friend from the contacts who use the app
		info.mAddButton.performClick();
		ChatGroupAddFriendsActivity friends = app.runUntilOnTop(ChatGroupAddFriendsActivity.class, 5000);
		friends.mRefreshButton.performClick();
		// Refresh must make a second synchronize_contacts call, on top of the one the chat home
		// made, before Maria is listed.
		assertTrue(app.describe(), app.runUntil(() -> AppDriver.calls("synchronize_contacts").size() > 1 && app.visibleTexts().contains("Maria from church"), 10000));
		// The first check box is taken as Maria's row.
		AppDriver.views(friends.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
		friends.mSaveButton.performClick();
		// The finished friends screen's result is handed to the info screen by hand, with its
		// result code and intent; run(300) lets the return settle first.
		app.runUntilOnTop(ChatGroupInfoActivity.class, 5000);
		app.run(300);
		shadowOf(info).receiveResult(friends.getIntent(), shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		assertTrue(app.describe(), app.runUntil(() -> app.visibleTexts().contains("Maria from church"), 5000));
		assertEquals("1002", last("add_friends_to_group").get("friends_ids"));

		// removes her with a long press on her row
		View row = AppDriver.findText(info.getWindow().getDecorView(), "Maria from church");
		// Climbs from the text to the nearest long-clickable ancestor, the row that carries the
		// remove action.
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		AppDriver.button(ShadowDialog.getLatestDialog(), "OK").performClick();
		assertTrue(app.describe(), app.runUntil(() -> !app.visibleTexts().contains("Maria from church"), 5000));
		assertEquals("1002", last("remove_members_from_group").get("members_ids"));

		// renames the group
		info.mEditButton.performClick();
		ChatGroupAddEditActivity edit = app.runUntilOnTop(ChatGroupAddEditActivity.class, 5000);
		assertTrue(app.describe(), app.visibleTexts().containsAll(List.of("Edit group", "Prayer team", "We pray on Fridays")));
		fields(edit).get(0).setText("Friday prayers");
		edit.mSaveButton.performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof ChatActivity && app.visibleTexts().contains("Friday prayers"), 10000));
		assertEquals("Friday prayers", last("edit_group").get("name"));

		// and deletes it
		openInfo(app, "Friday prayers").mDeleteGroupButton.performClick();
		AppDriver.button(ShadowDialog.getLatestDialog(), "OK").performClick();
		assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof ChatActivity && !app.visibleTexts().contains("Friday prayers"), 10000));
		// Exactly one delete_group call across the whole run.
		assertEquals(1, AppDriver.calls("delete_group").size());
	}

	/** Opens the group's conversation from the groups tab and its info from the options. */
	private static ChatGroupInfoActivity openInfo(AppDriver app, String group) {
		// Taps the group's row in whatever activity the driver has on top, then waits 300 ms for
		// the options popup before reading it.
		ChatTests.tap(app.current(), group);
		app.runUntilOnTop(ChatScreenActivity.class, 5000).findViewById(R.id.chat_options_button).performClick();
		app.run(300);
		ChatTests.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Group info");
		return app.runUntilOnTop(ChatGroupInfoActivity.class, 5000);
	}

	/** The form's text fields on show: name and description. */
	private static List<EditText> fields(ChatGroupAddEditActivity form) {
		// Hidden fields are dropped so that index 0 and 1 always refer to the name and description
		// on show.
		List<EditText> fields = AppDriver.views(form.getWindow().getDecorView(), EditText.class);
		fields.removeIf(field -> !field.isShown());
		return fields;
	}

	/** The parameters of the app's last call of the method. */
	private static Map<String, String> last(String method) {
		// Throws IndexOutOfBoundsException when the method was never called, since the list is
		// then empty.
		List<BackendServer.Received> calls = AppDriver.calls(method);
		return calls.get(calls.size() - 1).mParams;
	}
}

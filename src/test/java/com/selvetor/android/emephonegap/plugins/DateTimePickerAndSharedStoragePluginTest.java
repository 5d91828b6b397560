/*
 * Drives the date and time picker and shared storage plugins from a real web link page, as its
 * script would. openRadio starts the app signed in, opens the link and keeps its CordovaWebView.
 * exec gives each call a fresh callback id, the service name plus a counter. args and object build
 * the JSON strings that cordova.exec passes as arguments. The picker test changes the dialog's
 * value, presses the positive button and reads the answer with AppDriver.answer. The storage test
 * runs every storage action against one store, in order, and each expected answer depends on the
 * steps before it.
 */
package com.selvetor.android.emephonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import org.apache.cordova.CordovaWebView;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.NewProcessPerTest;

/**
 * A web link's page asking the user for a date or a time (DateTimePickerPlugin: the platform pickers,
 * the picked value back to the page) and keeping values (SharedStoragePlugin over SharedStorageManager:
 * every action, a missing key as null), called as cordova.exec calls them.
 */
@RunWith(NewProcessPerTest.class)
public class DateTimePickerAndSharedStoragePluginTest {

	private AppDriver mApp;
	private CordovaWebView mPage;
	/**
	 * Incremented before each call, so reading it right after exec gives the id of that call.
	 */
	private int mCalls;

	@After
	public void stopServer() {
		// Runs after every test, so each test starts its own server.
		AppDriver.stop();
	}

	@Test
	public void datePickerAndTimePickerReturnThePickedValues() throws Exception {
		openRadio();
		// a year under 1900 counts from 1900, as JavaScript's getYear gives it
		assertNull(exec("DateTimePicker", "showDatePicker", args(object("year", 126, "month", 11, "day", 24))));
		// Taken right after the call, so it names the date call's callback id.
		String dateCall = "DateTimePicker" + mCalls;
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// 126 + 1900 = 2026.
		assertEquals(2026, datePicker.getDatePicker().getYear());
		assertEquals(24, datePicker.getDatePicker().getDayOfMonth());
		// The date is changed before confirming, so the answer must carry 25 and not the 24 it
		// opened with.
		datePicker.updateDate(2026, 11, 25);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// step delivers the picker's answer to the page before it is read.
		mApp.step();
		JSONObject date = new JSONObject(AppDriver.answer(mPage, dateCall));
		assertEquals(2026, date.getInt("year"));
		assertEquals(11, date.getInt("month"));
		assertEquals(25, date.getInt("day"));

		// The picker opens at 7:30 and is moved to 19:45 before confirming. The answer always has
		// a second field, here 0, since the picker has no seconds.
		assertNull(exec("DateTimePicker", "showTimePicker", args(object("hour", 7, "minute", 30, "is24Hour", true))));
		String timeCall = "DateTimePicker" + mCalls;
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(19, 45);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mApp.step();
		JSONObject time = new JSONObject(AppDriver.answer(mPage, timeCall));
		assertEquals(19, time.getInt("hour"));
		assertEquals(45, time.getInt("minute"));
		assertEquals(0, time.getInt("second"));
	}

	@Test
	public void sharedStorageKeepsThePageValues() throws Exception {
		openRadio();
		// Starting from an empty store makes the counts and key list below depend only on this
		// test's keys. A call with nothing to return answers with the JSON text "null", not with a
		// Java null.
		assertEquals("null", exec("SharedStorage", "resetStorage", "[]"));
		assertEquals("null", exec("SharedStorage", "setValueForKey", args(object("key", "station", "value", "morning", "isPersistent", true))));
		// setValuesForKeys takes a list, so its single argument is an array of object strings;
		// this stores one non-persistent key.
		assertEquals("null", exec("SharedStorage", "setValuesForKeys",
				args(args(object("key", "volume", "value", "7", "isPersistent", false)))));
		// The value comes back as a JSON string, quotes included.
		assertEquals("\"morning\"", exec("SharedStorage", "readValue", args("station")));
		assertEquals("null", exec("SharedStorage", "readValue", args("nothing")));
		// A missing key gives null in its slot, and the answers follow the order of the keys asked
		// for.
		assertEquals("[\"7\",null]", exec("SharedStorage", "readMultipleValues", args(args("volume", "nothing"))));
		// containsKey answers 1 or 0, not true or false.
		assertEquals("1", exec("SharedStorage", "containsKey", args("volume")));
		assertEquals("0", exec("SharedStorage", "containsKey", args("nothing")));
		// Two keys: the persistent "station" and the non-persistent "volume" are both counted.
		assertEquals("2", exec("SharedStorage", "getKeyCount", "[]"));
		assertEquals("[\"volume\",\"station\"]", exec("SharedStorage", "getKeyList", "[]"));
		assertEquals("null", exec("SharedStorage", "removeKey", args("volume")));
		// Removing the last key empties the store, so the next key list comes back as null.
		assertEquals("null", exec("SharedStorage", "removeMultipleKey", args(args("station"))));
		// an empty store answers its key list with nothing
		assertEquals("null", exec("SharedStorage", "getKeyList", "[]"));
		// the page's storage is its own: the app's sign-in is still there
		assertEquals(AppDriver.DEMO_USER, MyServices2Controller.getInstance().getMyServices2Manager().getUsername());
	}

	/** A JSON array of the values, as a string (how the page's arguments and list arguments arrive). */
	private static String args(Object... values) {
		// Values from object() are strings, so they stay JSON strings inside the array and are not
		// nested objects.
		return new JSONArray(Arrays.asList(values)).toString();
	}

	/** A JSON object of the keys and values, as a string (how the page's object arguments arrive). */
	private static String object(Object... keysAndValues) throws JSONException {
		JSONObject object = new JSONObject();
		// Reads the arguments in pairs, so it needs an even number of them and a String at every
		// key position.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object.toString();
	}

	/** Opens the side menu's web link "Radio" (from the server's configuration) the way the side menu does. */
	private WebLinkAcivity openRadio() {
		mApp = AppDriver.startLoggedIn();
		mApp.openLink("769");
		WebLinkAcivity web = mApp.runUntilOnTop(WebLinkAcivity.class, 10000);
		mPage = AppDriver.find(web.getWindow().getDecorView(), CordovaWebView.class);
		// Confirms the link opened the radio page from the test server before any plugin is
		// called.
		assertEquals("http://127.0.0.1:18080/web/radio.html", shadowOf(mPage).getLastLoadedUrl());
		return web;
	}

	/** The page's cordova.exec; returns what its success callback got (JSON), or null when it got nothing. */
	private String exec(String service, String action, String args) {
		// The call number is baked into the callback id, such as "SharedStorage5" for the fifth
		// call in a test.
		return AppDriver.exec(mPage, service + (++mCalls), service, action, args);
	}
}

/*
 * Opens a native date or time picker for a JavaScript call and sends the chosen value back as
 * JSON. Both actions store their callback in the single mCallbackContext field, which the picker
 * listeners answer once and then clear, so a newer request replaces an older, unanswered one.
 * Dialogs are built on the UI thread with this plugin as their listener.
 */
package com.selvetor.android.emephonegap.plugins;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimePickerPlugin extends EMECordovaPlugin implements DatePickerDialog.OnDateSetListener,
	TimePickerDialog.OnTimeSetListener {

	private static final String ACTION_SHOW_DATE_PICKER = "showDatePicker";
	private static final String ACTION_SHOW_TIME_PICKER = "showTimePicker";
	private static final String CUSTOM_DATE_TIME_YEAR="year";
	private static final String CUSTOM_DATE_TIME_MONTH="month";
	private static final String CUSTOM_DATE_TIME_DAY="day";
	private static final String CUSTOM_DATE_TIME_HOUR="hour";
	private static final String CUSTOM_DATE_TIME_MINUTE="minute";
	private static final String CUSTOM_DATE_TIME_SECOND="second";
	private static final String CUSTOM_DATE_TIME_IS24HOUR="is24Hour";
	private CallbackContext mCallbackContext;
	

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Starts with no pending request to answer.
		mCallbackContext=null;
	}

	@Override
	public boolean execute(String action, JSONArray rawArgs, final CallbackContext callbackContext)
			throws JSONException {
		boolean valid = false;
		
		// Argument 0 is parsed as a JSON object string before the action is checked, so every
		// action, known or not, needs it.
		JSONObject jsonObject = new JSONObject(rawArgs.getString(0));
		if (ACTION_SHOW_DATE_PICKER.equals(action)) {
			if (!cordova.getActivity().isFinishing()) {
				valid = true;
				mCallbackContext = callbackContext;
				final int year;
				// Years below 1900 are read as an offset from 1900: 114 becomes 2014, while 2014
				// is used as given.
				if(jsonObject.getInt(CUSTOM_DATE_TIME_YEAR) >= 1900){
					year =  jsonObject.getInt(CUSTOM_DATE_TIME_YEAR);
				}else {
					year =  jsonObject.getInt(CUSTOM_DATE_TIME_YEAR) + 1900;
				}
				// Month goes to DatePickerDialog unchanged, and that dialog counts months from 0
				// to 11, so 0 is January.
				final int month =  jsonObject.getInt(CUSTOM_DATE_TIME_MONTH);
				final int day =  jsonObject.getInt(CUSTOM_DATE_TIME_DAY);
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						DatePickerDialog datePickerDialog = new DatePickerDialog(
								cordova.getActivity(), DateTimePickerPlugin.this,
								year, month, day);
						datePickerDialog.show();
					}
					
				});
			}
		} else {
			if (ACTION_SHOW_TIME_PICKER.equals(action)) {
				if (!cordova.getActivity().isFinishing()) {
					valid = true;
					mCallbackContext = callbackContext;
					final int hour = jsonObject.getInt(CUSTOM_DATE_TIME_HOUR);
					final int minute =jsonObject.getInt(CUSTOM_DATE_TIME_MINUTE);
					// optBoolean yields false when is24Hour is absent, giving a 12-hour clock.
					final boolean is24Hour = jsonObject.optBoolean(CUSTOM_DATE_TIME_IS24HOUR);
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							TimePickerDialog timePickerDialog = new TimePickerDialog (
									cordova.getActivity(), DateTimePickerPlugin.this,
									hour, minute,is24Hour);
							timePickerDialog.show();
						}
					});
				}
			} 
		}
		return valid;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		try {
			if (mCallbackContext != null) {
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(CUSTOM_DATE_TIME_HOUR, hourOfDay);
				jsonObject.put(CUSTOM_DATE_TIME_MINUTE, minute);
				// Seconds are not chosen in the picker, so 0 is always reported.
				jsonObject.put(CUSTOM_DATE_TIME_SECOND, 0);
				mCallbackContext.success(jsonObject);
				// Clearing means a repeated listener call cannot answer the same request twice.
				mCallbackContext=null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
        if (mCallbackContext != null) {
        	try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(CUSTOM_DATE_TIME_YEAR, year);
				// The month comes back from the picker 0-based, matching what was sent in.
				jsonObject.put(CUSTOM_DATE_TIME_MONTH, monthOfYear);
				jsonObject.put(CUSTOM_DATE_TIME_DAY, dayOfMonth);
				mCallbackContext.success(jsonObject);
				mCallbackContext=null;
			} catch (Exception e) {
			}
        }
	}
}

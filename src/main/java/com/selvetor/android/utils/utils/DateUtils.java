/*
 * Provides stateless date helpers built on Calendar in the device's default zone and locale. They
 * find month bounds, strip time of day, and test whether a date falls today or yesterday. They
 * also format and parse compact timestamps whose zone offset has a colon, and build Android
 * relative date strings. Each call creates its own Calendar or SimpleDateFormat, so no state is
 * shared between calls.
 */
package com.selvetor.android.utils.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DateUtils {

    private static final String DATE_UTILS_24_HOURS_TIME_FORMAT = "kk:mm";
    private static final String DATE_UTILS_12_HOURS_TIME_FORMAT = "hh:mm a";

    /**
     * Time of day is kept; the 17th of a month at 14:30 becomes the 1st at 14:30.
     */
    public static Date getFirstDayOnMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }
    
    /**
     * Moves to the 1st before changing the month so a day like the 31st cannot overflow into the
     * month after. It then goes back one day from the next month's 1st; the 15th of February in a
     * leap year gives the 29th. December becomes month 12, which lenient Calendar rolls into next
     * January, and time of day is kept.
     */
    public static Date getLastDayOnMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month + 1);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return cal.getTime();
    }
    
    public static Date getDateWithoutTime(Date rawDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(rawDate);
        // Sets every time field to its minimum of 0, giving the start of the day in the default
        // zone.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        return cal.getTime();
    }
    
    /**
     * Formats in the default zone with Android's DateFormat, picking the 12-hour pattern with
     * AM/PM when is12Hour is true.
     */
    public static String getTimeString(Date date, boolean is12Hour) {
        return is12Hour ?  (String) DateFormat.format(DATE_UTILS_12_HOURS_TIME_FORMAT, date) : (String) DateFormat.format(DATE_UTILS_24_HOURS_TIME_FORMAT, date);
    }
    
    /**
     * Both values are in milliseconds; expiryTime must be milliseconds too. True
     * means the expiry moment is still in the future.
     */
    public static boolean isEllapsed(Date startDate, long expiryTime) {
        long startTime = startDate.getTime();
        long now = (new Date()).getTime();

        // With a start at 10:00:00 and an expiryTime of 60000, this returns true until 10:01:00. A
        // null startDate throws.
        return (startTime + expiryTime) > now;
    }
    
    /**
     * Null returns false; otherwise matches on both year and day-of-year.
     */
    public static boolean isTodayDate(Date date) {
        boolean rtn  = false;
        if (date != null) {
            Calendar today = Calendar.getInstance();
            Calendar referenceDate = Calendar.getInstance();
            referenceDate.setTime(date);

            rtn = (today.get(Calendar.YEAR) == referenceDate.get(Calendar.YEAR) && today
                    .get(Calendar.DAY_OF_YEAR) == referenceDate.get(Calendar.DAY_OF_YEAR));
        }
        return rtn;
    }
    
    public static boolean isYesterdayDate(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // add rolls the year back on January 1, so the last day of the prior year matches
        // correctly. A null date throws here, unlike in isTodayDate.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar referenceDate = Calendar.getInstance();
        referenceDate.setTime(date);
        return (yesterday.get(Calendar.YEAR) == referenceDate.get(Calendar.YEAR) && yesterday
                .get(Calendar.DAY_OF_YEAR) == referenceDate.get(Calendar.DAY_OF_YEAR));
    }
    
    public static Date nowDateWithTimeZoon() {
    	// Returns the current instant, the same one new Date() gives; a Date carries no zone.
    	Calendar c = Calendar.getInstance(TimeZone.getDefault());
    	return c.getTime();
    }
    
    public static String getDateTimeZoneValue(Date dateTime) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.ENGLISH);
    	StringBuilder dateStr = new StringBuilder(dateFormat.format(dateTime)); 
    	// The Z pattern ends in an offset like "+0200"; inserting before the last two characters
    	// turns "...143000+0200" into "...143000+02:00".
    	dateStr.insert(dateStr.length() - 2, ":");
    	return dateStr.toString();
    }

    public static JSONObject getLocalizedDateJSONWithTimeZone(Date date){
    	JSONObject localizedObject = new JSONObject();
    	try {
			localizedObject.put("value", getDateTimeZoneValue(date));
			// The localized field is always empty. If put fails, the stack trace is printed and
			// the object may lack keys.
			localizedObject.put("localized", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return localizedObject;

    }
    public static Date getDateWithTimeZone(String dateString){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.ENGLISH);
    	
    	// Drop the colon from the zone offset so the "Z" pattern can parse it
    	StringBuilder newDateString = new StringBuilder(dateString);
    	// For "...143000+02:00" this removes the third character from the end, giving
    	// "...143000+0200". Input shorter than three characters throws
    	// StringIndexOutOfBoundsException.
    	newDateString.deleteCharAt(newDateString.length()-3);
    	Date fragmentDate = null;
    	try {
			fragmentDate = dateFormat.parse(newDateString.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	// Null when parsing fails.
    	return fragmentDate;
    }
    
    public static String getRelativeDate(Date date, Context context){
    	if(date != null){
    	// Returns a relative phrase with time for dates up to a week away, counted in whole
    	// seconds; older ones show an absolute date with an abbreviated month. A null date gives
    	// null.
    	return (String) android.text.format.DateUtils.getRelativeDateTimeString(context, date.getTime(), 
    			android.text.format.DateUtils.SECOND_IN_MILLIS, 
    			android.text.format.DateUtils.WEEK_IN_MILLIS, 
    			android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
    	}
    	return null;
    }
}

package com.selvetor.android.utils.model;

import android.content.Context;

import com.selvetor.android.utils.utils.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs a display string for a date with its parsed Date value.
 */
public class DateLocalized implements Serializable, Cloneable{
    private static final long serialVersionUID = 5890841779897552298L;
    private String mDateLocalized;
    private Date mValue;

    public DateLocalized() {
        // Nothing to be initialized
    }
    
    public DateLocalized(String dateLocalized, Date value) {
        mDateLocalized = dateLocalized;
        mValue = value;
    }
    
    public String getDateLocalized() {
        return mDateLocalized;
    }

    public void setDateLocalized(String dateLocalized) {
        mDateLocalized = dateLocalized;
    }

    public Date getValue() {
        return mValue;
    }

    /**
     * This function is used to set the date value.
     * @param dateObject The date object to be set into the date value.
     */
    public void setValue(Date dateObject) {
        mValue = dateObject;
    }
    
    public String getRelativeDate(Context context) {
        return DateUtils.getRelativeDate(mValue, context);
    }
    
    /**
     * Shallow copy: the clone shares the same Date instance, so changing it through one object
     * shows in the other.
     */
    @Override
    public DateLocalized clone(){
        DateLocalized clonedObject = null;
        try {
            clonedObject = (DateLocalized) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clonedObject;
    }
    
    /**
     * This function is used to load the date localized values from object.
     * @param localizedObject The object to load the date localized values from.
     * @param format The format of the date value to be parsed using.
     * @return The date localized object loaded.
     * @throws JSONException Thrown if a required key is missing from the object.
     */
    public static DateLocalized parseDateLocalized(JSONObject localizedObject, String format) throws JSONException {
        DateLocalized localized = new DateLocalized();
        localized.setDateLocalized(localizedObject.getString(EMEUtilitiesConstants.LOCALIZED_DATA_LOCALIZED));
        String dateValue = localizedObject.getString(EMEUtilitiesConstants.LOCALIZED_DATA_VALUE);
        // Locale.ENGLISH keeps month and day names the same whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        Date parsedDateValue;
        // When parsing fails the error is only printed, and the returned object has its localized
        // text but a null value.
        try {
            parsedDateValue = formatter.parse(dateValue);
            localized.setValue(parsedDateValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localized;
    }
    
    /**
     * This function is used to parse the date localized object to it's JSON object instance.
     * @param dateLocalized The date localized object to be parsed.
     * @param dateFormat The format of the date value to be parsed.
     * @return The parsed JSON object value of the same object given.
     * @throws JSONException Thrown if the values can't be put into the JSON object.
     */
    public static JSONObject getLocalizedDataJSON(DateLocalized dateLocalized, String dateFormat) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        jsonObject.put("localized", dateLocalized.getDateLocalized());
        // getValue() must be non-null here, or format throws. Objects whose parse failed cannot be
        // written back.
        jsonObject.put("value", formatter.format(dateLocalized.getValue()));
        return jsonObject;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof DateLocalized) {
            DateLocalized tmpDateLocalized = (DateLocalized) o;
            if ((this.mDateLocalized == null ? tmpDateLocalized.getDateLocalized() == null : this.mDateLocalized.equals(tmpDateLocalized.getDateLocalized()))
                    && (this.mValue == null ? tmpDateLocalized.getValue() == null : this.mValue.equals(tmpDateLocalized.getValue()))) 
                result =  true;
        } else if (o instanceof String) {
            String dateString = (String) o;
            if ((this.mDateLocalized != null && this.mDateLocalized.equals(dateString))) 
                result = true;
            else if (this.mDateLocalized == null && (dateString == null || dateString.trim().length() == 0)) 
                result = true;
        } 
        return result;
    }
}

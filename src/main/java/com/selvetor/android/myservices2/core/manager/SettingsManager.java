/*
 * Keeps every setting in one string-keyed map that is filled either from a serialized file or from
 * the bundled settings XML resource. The map is then saved back to that file. loadSettings must
 * run first: until then the map is empty, so getters return null, false or their fixed defaults.
 * Each getter casts the stored value to the type its loader put there. Each alert setter writes
 * one entry and saves the whole map at once.
 */
package com.selvetor.android.myservices2.core.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.utils.utils.ObjectUtils;
import com.selvetor.android.utils.utils.PhoneUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Class used to save and retrieve all settings of the system
 * 
 * 
 */
public class SettingsManager
{
    /* define the xml fields names */
    private static final String SETTINGS_FILE_NAME        = "myservices2_settings_file";
    /**
     * Most of these strings serve as both the XML element or attribute name and the map key that
     * holds the parsed value.
     */
    private static final String PHONE_NUMBER_KEY          = "phone_number";
    private static final String SERVER_IP_KEY             = "server_ip";
    private static final String SECURE_CONNECTION_KEY     = "secure";
    private static final String SECURE_PORT_KEY           = "securePort";
    private static final String NORMAL_PORT_KEY           = "normalPort";
    private static final String FORMAT_KEY                = "format";
    private static final String SERVICE_ID_KEY            = "service_id";
    private static final String TERMINAL_ID_KEY           = "terminal_id";
    private static final String AUTO_UPDATE_CHANNEL_KEY   = "auto_update_channel";
    private static final String APP_NOT_OPENED_NOTIFICATION_INTERVAL   = "app_not_opened_notification_interval";
    private static final String APP_ID_KEY                = "app_id";
    private static final String USE_TIME_ZONE_FORMAT      = "useTimeZone";
    private static final String DOWNLOAD_URL_KEY    = "download_url";
    private static final String SHOW_WELCOME_IN_LOGIN    = "show_welcome_in_login";
    private static final String NOTIFICATIONS_DATE_FORMAT = "notifications_date_format";
    /**
     * The alert keys are never read from the XML, so their values exist only once a setter has
     * stored them and the file has been saved.
     */
    private static final String ALERT_ENABLE = "alert_enable";
    private static final String DAYS_ALERT_BEFORE = "days_alert_before";
    private static final String DEFAULT_ALERT_DAYS_BEFORE = "3";
    private static final String ALERT_HOUR = "alert_hour";
    private static final String ALERT_MINUTE = "alert_minute";
    
    /* store all the setting keys and values */
    private HashMap<String, Object> mSettingsMap        = new HashMap<String, Object>();
    
    
    /**
     * Load settings from file if found, otherwise it will load from XML.
     */
    public void loadSettings(Context context, boolean readFromXML)
    {
        // try to load settings from persistent file.
        if(readFromXML || loadSettingsFromFile(context) == false)
        {
            // there is no persistent settings file loaded. load the settings from XML file.
            loadSettingsFromXML(context);
        }
        // if phone number can be retrieved from SIM, replace it.
        String phoneNumber =  PhoneUtils.getPhoneNumber(context);
        // The SIM number replaces the stored one only when it can be read. Otherwise the
        // previously saved value is kept, since the XML parser never fills this key.
        if(phoneNumber != null)
        {
            mSettingsMap.put(PHONE_NUMBER_KEY, phoneNumber);
        }
        // save settings.
        saveSettings(context);
    }
    
    /**
     * Save settings.
     * 
     * @return true if the settings are successfully saved.
     */
    public boolean saveSettings(Context context)
    {
        // Serializes the entire map under one file name, so each save rewrites every setting and
        // not only the changed one.
        return  ObjectUtils.saveObject(context, SETTINGS_FILE_NAME, mSettingsMap);
    }
    
    /**
     * This will only be retrieved from the phone sim card.
     * 
     */
    public String getPhoneNumber()
    {
        return (String)mSettingsMap.get(PHONE_NUMBER_KEY);
    }

    public String getServerIP()
    {
        return (String)mSettingsMap.get(SERVER_IP_KEY);
    }
    
    public String getSecurePort()
    {
        return (String)mSettingsMap.get(SECURE_PORT_KEY);
    }
    
    public String getNormalPort()
    {
        return (String)mSettingsMap.get(NORMAL_PORT_KEY);
    }
    
    public boolean isServerSecureConnection()
    {
        // A missing key yields false rather than a null unboxing error.
        Boolean res = (Boolean)mSettingsMap.get(SECURE_CONNECTION_KEY);
        
        return (res != null) ? res : false;
    }
    
    public String getFormat()
    {
        return (String)mSettingsMap.get(FORMAT_KEY);
    }
    
    public String getServiceId()
    {
        return (String)mSettingsMap.get(SERVICE_ID_KEY);
    }
    
    public String getTerminalId()
    {
        return (String)mSettingsMap.get(TERMINAL_ID_KEY);
    }
    
    public String getAutoUpdateChannel()
    {
        return (String)mSettingsMap.get(AUTO_UPDATE_CHANNEL_KEY);
    }
    
    public String getApplicationId()
    {
        return (String)mSettingsMap.get(APP_ID_KEY);
    }
    
    public boolean shouldUseTimeZoneFormat()
    {
        Boolean res = (Boolean)mSettingsMap.get(USE_TIME_ZONE_FORMAT);
        
        return (res != null) ? res : false;
    }
    
    public String getDownloadURL()
    {
        return (String)mSettingsMap.get(DOWNLOAD_URL_KEY);
    }
    
    public boolean isShowWelcomeInLogin()
    {
        // When the key is absent, the literal false is autoboxed and returned, so the method never
        // returns null.
        Boolean res = (Boolean)( (mSettingsMap.get(SHOW_WELCOME_IN_LOGIN)!=null) ? mSettingsMap.get(SHOW_WELCOME_IN_LOGIN) : false);
        return res;
    }
    
    /**
     * Load settings from default persistent file.
     * 
     * @param context
     * @return true if settings are loaded successfully.
     */
    @SuppressWarnings("unchecked")
    private boolean loadSettingsFromFile(Context context)
    {
        // If nothing can be loaded, the map becomes null. loadSettings then calls
        // loadSettingsFromXML, which installs a new map before any getter can see the null.
        mSettingsMap = (HashMap<String, Object>)ObjectUtils.loadObject(context, SETTINGS_FILE_NAME);
        
        return (mSettingsMap != null) ? true : false;
    }

    /**
     * Load settings from XML file.
     * 
     * @param context
     * @return true if settings are loaded successfully.
     */
    private boolean loadSettingsFromXML(Context context)
    {
        try
        {
            String text = "";
            // Starts from an empty map, so values loaded from the file, including alert settings,
            // are dropped whenever the XML is read.
            mSettingsMap = new HashMap<String, Object>();
    
            XmlResourceParser parser = context.getResources().getXml(R.xml.settings);
            int eventType = parser.getEventType();
            // Walks the pull-parser events until the document ends. Only START_TAG events whose
            // name matches a key, ignoring case, add entries, and every other event is skipped.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.compareToIgnoreCase(SERVICE_ID_KEY) == 0)
                        {
                            text = parser.nextText();
                            mSettingsMap.put(SERVICE_ID_KEY, text);
                        }
                        else if (name.compareToIgnoreCase(TERMINAL_ID_KEY) == 0)
                        {
                            text = parser.nextText();
                            mSettingsMap.put(TERMINAL_ID_KEY, text);
                            
                        }
                        else if (name.compareToIgnoreCase(SERVER_IP_KEY) == 0)
                        {
                            // The attributes are read before nextText because nextText moves the
                            // parser to the END_TAG, where they are no longer available.
                            // parseBoolean gives false for a missing attribute or any value other
                            // than "true" in any case.
                            boolean isSecure = Boolean.parseBoolean(parser.getAttributeValue(null, SECURE_CONNECTION_KEY));
                            mSettingsMap.put(SECURE_CONNECTION_KEY, isSecure);
                            text = parser.getAttributeValue(null, SECURE_PORT_KEY);
                            mSettingsMap.put(SECURE_PORT_KEY, text);
                            
                            text = parser.getAttributeValue(null, NORMAL_PORT_KEY);
                            mSettingsMap.put(NORMAL_PORT_KEY, text);
                            
                            text = parser.nextText();
                            mSettingsMap.put(SERVER_IP_KEY, text);
                        }
                        else if (name.compareToIgnoreCase(FORMAT_KEY) == 0)
                        {
                            text = parser.nextText();
                            mSettingsMap.put(FORMAT_KEY, text);
                        }
                        else if (name.compareToIgnoreCase(AUTO_UPDATE_CHANNEL_KEY) == 0)
                        {
                            // This entry comes from the element's "value" attribute, not its text,
                            // and app_id below likewise comes from its "id" attribute.
                            text = parser.getAttributeValue(null, "value");
                            mSettingsMap.put(AUTO_UPDATE_CHANNEL_KEY, text);
                        }
                        else if (name.compareToIgnoreCase(APP_ID_KEY) == 0)
                        {
                            text = parser.getAttributeValue(null, "id");
                            mSettingsMap.put(APP_ID_KEY, text);
                        }else if (name.compareToIgnoreCase(NOTIFICATIONS_DATE_FORMAT) == 0)
                        {
                            // This element contributes only its useTimeZone attribute, stored
                            // under that attribute name and not under the element name.
                            boolean isTimeZoneFarmatUsed = Boolean.parseBoolean(parser.getAttributeValue(null, USE_TIME_ZONE_FORMAT));
                            mSettingsMap.put(USE_TIME_ZONE_FORMAT, isTimeZoneFarmatUsed);
                            
                        }else if (name.compareToIgnoreCase(DOWNLOAD_URL_KEY) == 0)
                        {
                            text = parser.nextText();
                            mSettingsMap.put(DOWNLOAD_URL_KEY, text);
                        }
                        else if (name.compareToIgnoreCase(SHOW_WELCOME_IN_LOGIN) == 0)
                        {
                            Boolean isShowWelcomeInLogin =  Boolean.parseBoolean(parser.nextText());
                            mSettingsMap.put(SHOW_WELCOME_IN_LOGIN, isShowWelcomeInLogin);
                        }
                        else if (name.compareToIgnoreCase(APP_NOT_OPENED_NOTIFICATION_INTERVAL) == 0)
                        {
                            text = parser.nextText();
                            // Integer.valueOf throws on non-numeric text. The catch below then
                            // returns false, and the map keeps only the entries put before that
                            // tag.
                            mSettingsMap.put(APP_NOT_OPENED_NOTIFICATION_INTERVAL, Integer.valueOf(text));
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            Log.i("Info", "SettingsManager : loadSettingsFromXML");
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * get the interval of the notification shown when the application is not opened.
     */
    public int getAppNotOpenedNotificationInterval() 
    {
        // Falls back to 7 when the XML had no such element or the map came from a file without it.
        return mSettingsMap.get(APP_NOT_OPENED_NOTIFICATION_INTERVAL)==null?7:(Integer) mSettingsMap.get(APP_NOT_OPENED_NOTIFICATION_INTERVAL);
    }
    
    /**
     * get Notification duration for the Smart dialer.
     */
    public int getSmartDialerNotificationDuration() 
    {
        // A fixed value that is not stored in or read from the settings map.
        return 30; 
    }
    
    /**
     * Retrieves the URL of the server which is the constant part of any url sent to the service on the server side.
     */
    public String getServerURL()
    {
        String addressPref = (isServerSecureConnection()) ? "https://" : "http://";
        String addressPort = ":" + ((isServerSecureConnection()) ? getSecurePort() : getNormalPort());
        return addressPref + getServerIP() + addressPort;
    }
    public String getDaysAlertBefore () 
    {
        // Falls back to "3" from DEFAULT_ALERT_DAYS_BEFORE. The default is not written into the
        // map, so it is never saved.
        String rmindermeBefore = (String) mSettingsMap.get(DAYS_ALERT_BEFORE);
        if(rmindermeBefore == null)
            rmindermeBefore = DEFAULT_ALERT_DAYS_BEFORE;
        return rmindermeBefore;
    }
    
    public void setDaysAlertBefore (Context context, String rmindermeBefore) 
    {
        // Stores the value and saves right away, so the choice survives a reload from the file but
        // not a reload with readFromXML true.
        mSettingsMap.put(DAYS_ALERT_BEFORE, rmindermeBefore);
        saveSettings(context);
    }
    public String getAlertEnable () 
    {
        // Returns null until setAlertEnable has stored a value, because no default is defined.
        return (String) mSettingsMap.get(ALERT_ENABLE);
    }
    
    public void setAlertEnable (Context context, String alertEnable) 
    {
        mSettingsMap.put(ALERT_ENABLE, alertEnable);
        saveSettings(context);
    }
    
    public String getAlertHour () 
    {
        // Returns null until setAlertHour has stored a value. The hour is kept as text exactly as
        // the caller passed it.
        return (String) mSettingsMap.get(ALERT_HOUR);
    }
    
    public void setAlertHour (Context context, String alertHour) 
    {
        // Like the other alert setters, this saves the whole map after each single change.
        mSettingsMap.put(ALERT_HOUR, alertHour);
        saveSettings(context);
    }
    public String getAlertMinute () 
    {
        // Returns null until setAlertMinute has stored a value.
        return (String) mSettingsMap.get(ALERT_MINUTE);
    }
    
    public void setAlertMinute (Context context, String alertMinute) 
    {
        // Persists immediately, so the hour and minute are saved by separate calls and each call
        // rewrites the file.
        mSettingsMap.put(ALERT_MINUTE, alertMinute);
        saveSettings(context);
    }
}

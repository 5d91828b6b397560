package com.selvetor.android.utils.model;

/**
 * This is special interface that includes constants mainly used by localized data and other global API values.
 */
public interface EMEUtilitiesConstants {
    
    /**
     * Key for the default language in localized string JSON and XML.
     */
    public static final String DEFAULT = "default";
    //Localized data strings
    public static final String LOCALIZED_DATA_LOCALIZED = "localized";
    public static final String LOCALIZED_DATA_VALUE = "value";
    public static final String LATEST_VERSION = "latest_version";
    public static final String LATEST_VERSION_URL = "latest_version_url";
    public static final String IS_LATEST = "is_latest";
    public static final String IS_THEME = "is_theme";
    /**
     * Full timestamp with a numeric zone offset, for example 20240101120000+0200.
     */
    public static final String TIME_ZONE_DATE_FORMAT = "yyyyMMddHHmmssZ";
    //Response parsing strings
    public static final String USER_MESSAGE = "user_message";
    public static final String IS_DISCONTINUED = "is_discontinued";
    public static final String STATUS = "status";
    //JSON attributes
    public static final String VALUE_LANG = "lang";
    public static final String VALUE_TEXT = "text";
    /**
     * The same "value" key holds a date value in DateLocalized and the array of language entries
     * in LocalizedString.
     */
    public static final String VALUE = "value";
    // Json image tags
    public static final String IMAGE_WIDTH = "width";
    public static final String IMAGE_HEIGHT = "height";
    public static final String IMAGE_URL = "url";
    public static final String IMAGE_CODE = "code";
    public static final String IMAGE_NAME = "name";
}

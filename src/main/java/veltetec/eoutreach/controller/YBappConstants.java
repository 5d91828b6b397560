/*
 * Holds string constants only, in groups that follow the section headings: parameter and response
 * key names for days, bookmarks, questions, challenges, verses, media, user data upload and
 * contact forms, plus a log category, date patterns, separators and a path suffix. Each value is a
 * fixed literal and nothing is computed, so there is no state to share and no call order to keep.
 * Several constants in different groups hold the same string, so changing one constant's value
 * leaves the others unchanged even where they once matched.
 */
package veltetec.eoutreach.controller;

public class YBappConstants {

	/**
	 * Each field is a static final String set from a literal, so it is a compile-time constant
	 * that Java copies into every class that reads it; after changing a value, recompile the
	 * classes that use it, or they keep the old string.
	 */
	public final static String LOG_CATEGORY = "VelteTec";

	public final static String BOOKMARKS_CRN_ID_MAP = "bookmarks_crn_id_map";
	public final static String USER_CHALLENGES_CRN_ID_MAP = "user_challenges_crn_id_map";

	// rate my day constants.
	public final static String MYDAY_USER_RATE = "my_rate";
	/**
	 * The day is keyed as day_id here, while the bookmark, favorite and note entries below key a
	 * day as my_day_id, so the two spellings are not interchangeable.
	 */
	public final static String MYDAY_ID = "day_id";
	public final static String MYDAY_RATE = "rate";
	public final static String OVER_ALL_RATE = "overall_rate";

	// MyDaysLocalized Response constants.
	public final static String MYDAYS = "my_days";
	public final static String MYDAYS_LOCALE_ID = "locale_id";
	/**
	 * Holds the same string as LAST_OPENED_DAY_ORDER further down; they are separate constants, so
	 * editing one does not change the other.
	 */
	public final static String MYDAYS_LAST_OPENED_DAY_ORDER = "last_opened_day_order";
	public final static String MYDAYS_MY_DAY_LIST = "my_day_list";
	public final static String MYDAYS_CHALLENGE_LIST = "challenge_list";
	public final static String MYDAYS_BOOKMARKS_LIST = "bookmark_list";

	// MyDays Constants
	public final static String MYDAY_ORDER = "order";
	public final static String MYDAY_TITLE = "title";
	public final static String MYDAY_MEDITATIONS = "meditation_list";
	public final static String MYDAY_MEDIAS = "media_list";
	public final static String MYDAY_PRAYER_AND_SAYING = "prayer_and_saying";
	public final static String MYDAY_QUESTIONS = "question_list";
	public final static String MYDAY_VERSE = "verse";
	public final static String MYDAY_BACKGROUND = "background";
	public final static String MYDAY_NOTE = "note";
	public final static String MYDAY_MAX_OPENED_ACTIVITY_INDEX = "max_opened_activity_index";

	// notice that this response return own constants for my day bookmarks.
	// MyDays Bookmarks Constants
	public final static String MYDAY_BIBLE = "bible";

	/**
	 * The value type is also held by QUESTION_TYPE and MEDIA_TYPE, and title by several groups;
	 * equal values mean that inside one object these constants name the same field.
	 */
	public final static String MYDAYS_BOOKMARK_TYPE = "type";
	public final static String MYDAYS_BOOKMARK_CONTENT = "content";
	public final static String MYDAYS_BOOKMARK_MY_DAY_ID = "my_day_id";
	/**
	 * The value id is also held by CHALLENGE_ID and ID.
	 */
	public final static String MYDAYS_BOOKMARK_ID = "id";
	public final static String MYDAYS_BOOKMARK_SOURCE_CONTENT_ID = "source_content_id";
	public final static String MYDAYS_BOOKMARK_OPERATION_TYPE = "operation_type";
	/**
	 * Bookmarks and challenges both use client_reference_number, while challenge results use the
	 * longer challenge_client_reference_number, so the three constants cannot be swapped.
	 */
	public final static String MYDAYS_BOOKMARK_CLIENT_REF_NUM = "client_reference_number";

	// MyDays Questions Constants
	public final static String QUESTION_TITLE = "title";
	public final static String QUESTION_ANSWER = "answer";
	public final static String QUESTION_TYPE = "type";
	public final static String QUESTION_OPTIONS = "options";
	/**
	 * Holds the same string as DATE_VALUE.
	 */
	public final static String VALUE = "value";
	public final static String MYDAY_IS_FAVORITE = "is_favorite";

	// Verse of the day constants.
	public final static String VERSE_OF_DAY_LIST = "verse_list";
	public final static String VERSE_OF_DAY_DATE = "date";
	/**
	 * The value locale_id is shared by MYDAYS_LOCALE_ID, VERSE_OF_DAY_LOCALE_ID and
	 * GET_MYDAYS_LOCALIZED_LOCALE_ID.
	 */
	public final static String VERSE_OF_DAY_LOCALE_ID = "locale_id";
	public final static String VERSE_OF_DAY_START_DATE = "start_date";
	public final static String VERSE_OF_DAY_PASSAGE = "passage";
	public final static String VERSE_OF_DAY_VERSE_COUNT = "verse_count";

	// Challenge Constants
	public final static String CHALLENGE_ID = "id";
	public final static String CHALLENGE_START_DATE = "start_date";
	public final static String CHALLENGE_NUMBER_OF_DAYS = "number_of_days";
	public final static String CHALLENGE_TITLE = "title";
	public final static String CHALLENGE_DESCRIPTION = "description";
	public final static String CHALLENGE_IS_USER_CHALLENGE = "is_user_challenge";
	public final static String CHALLENGE_CHALLENGE_RESULTS = "challenge_results";
	public final static String CHALLENGE_ALERT_TIME = "alert_time";
	public final static String CHALLENGE_START_DAY_ID = "start_day_id";
	public final static String CHALLENGE_START_DAY_ORDER = "start_day_order";
	public final static String CHALLENGE_QUESTION = "question";
	public final static String CHALLENGE_CLIENT_REFERENCE_NUMBER = "client_reference_number";

	// GET_USER_CHALLENGES input parameters.
	public final static String GET_USER_CHALLENGES_FROM = "from";
	public final static String GET_USER_CHALLENGES_TO = "to";
	/**
	 * Holds the same string as UPLOAD_USER_DATA_USER_CHALLENGE_LIST.
	 */
	public final static String USER_CHALLENGES = "user_challenges";

	// Challenge result Constants
	public final static String CHALLENGERESULTS_CHALLENGE_ID = "challenge_id";
	public final static String CHALLENGERESULTS_SUCCEEDED_COUNT = "succeeded_count";
	public final static String CHALLENGERESULTS_FAILED_COUNT = "failed_count";
	public final static String CHALLENGERESULTS_CLIENT_REFRENCE_NUMBER = "challenge_client_reference_number";

	// *************************************************
	// Upload User Data
	// *************************************************
	public final static String USER_DATA = "user_data";
	public final static String DEVICE_ID = "device_id";
	public final static String ERROR_CODE = "error_code";

	/**
	 * The success code is the string 0, not the number 0, so a match needs a string comparison
	 * such as equals; the int 0 and the string "0" are not equal.
	 */
	public final static String ERROR_CODE_SUCCESS = "0";
	public final static String ERROR_MESSAGE = "error_msg";
	public final static String ERROR_DETAILS = "error_details";
	public final static String UPLOAD_USER_DATA_BOOKMARKS_LIST = "bookmarks";
	public final static String UPLOAD_USER_DATA_CHALLENGES_RESULT_LIST = "challenges_results";
	public final static String UPLOAD_USER_DATA_FAVORITS_LIST = "days_favorite_status";
	public final static String UPLOAD_USER_DATA_FAVORIT_STATUS = "favorite";
	/**
	 * The value my_day_id is shared by MYDAYS_BOOKMARK_MY_DAY_ID, this constant and
	 * USER_NOTE_MYDAY_ID.
	 */
	public final static String UPLOAD_USER_DATA_FAVORIT_DAY_ID = "my_day_id";
	public final static String UPLOAD_USER_DATA_NOTES_LIST = "user_notes";
	public final static String USER_NOTE_MYDAY_ID = "my_day_id";
	/**
	 * The value note is shared by MYDAY_NOTE, this constant and UPLOAD_USER_DATA_NOTES.
	 */
	public final static String USER_NOTE_CONTENT = "note";
	public final static String UPLOAD_USER_DATA_USER_CHALLENGE_LIST = "user_challenges";
	public final static String UPLOAD_USER_DATA_QUESTIONS_LIST = "question_answers";
	public final static String UPLOAD_USER_DATA_QUESTION_ID = "question_id";
	public final static String UPLOAD_USER_DATA_QUESTION_ANSWER = "answer";
	public final static String UPLOAD_USER_DATA_NOTES = "note";

	// **********************************************
	// Default Values
	// **********************************************

	// date formation.
	public final static String DATE_TIME_TYPE = "yyyyMMddHHmmss";
	/**
	 * The patterns use the standard Java date-format letters: yyyy for year, MM for month, dd for
	 * day, HH for hour 0 to 23, mm for minute and ss for second, with no separators. DATE_TYPE
	 * followed by TIME_TYPE therefore gives exactly DATE_TIME_TYPE, 8 plus 6 characters making 14.
	 */
	public final static String DATE_TYPE = "yyyyMMdd";
	public final static String TIME_TYPE = "HHmmss";

	// **********************************************
	// Retrive Media
	// **********************************************

	// Media Constants
	public final static String MEDIA_TYPE = "type";
	public final static String MEDIA_TITLE = "title";
	public final static String MEDIA_DESCRIPTION = "description";
	public final static String MEDIA_LINK = "link";
	public final static String MEDIA_THUMBNAIL = "thumbnail";

	// **********************************************
	// Get My Days Localized
	// **********************************************

	// GetMyDaysLocalized input parameters.
	public final static String GET_MYDAYS_LOCALIZED_LOCALE_ID = "locale_id";
	public final static String GET_MYDAYS_LOCALIZED_DAY_ORDER = "day_order";
	public final static String GET_MYDAYS_LOCALIZED_DAYS_COUNT = "days_count";
	public final static String GET_MYDAYS_LOCALIZED_RETRIEVAL_DIRECTION = "retrieval_direction";

	// *************************************************
	// Contact Us
	// *************************************************
	public final static String CONTACT_US_SUBJECT = "subject";
	public final static String CONTACT_US_MESSAGE = "message";

	// *************************************************
	// Context Constant
	// *************************************************
	public final static String TAGES_SEPARATOR = "&";
	/**
	 * Together with TAGES_SEPARATOR this gives text of the form name=value&name=value.
	 */
	public final static String TAGE_VALUE_SEPARATOR = "=";

	// *************************************************
	// URL Constants
	// *************************************************
	public final static String URL = "url";
	/**
	 * Some of these values are shorter than their names, such as uid for USER_ID and ter for
	 * TERMINAL_ID, so search for the literal when tracing a key.
	 */
	public final static String LANGUAGE = "lang";
	public final static String FORMAT = "format";
	public final static String VERSION = "version";
	public final static String TOKEN = "token";
	public final static String ID = "id";
	public final static String SERVICE_ID = "service";
	public final static String CRN = "crn";
	public final static String USER_ID = "uid";
	public final static String TERMINAL_ID = "ter";

	/**
	 * The value begins with a slash, so it is a path to append after a server address, not an
	 * address on its own.
	 */
	public final static String DEFAULT_SERVER_ADDRESS_EXTENTION = "/api.axd";
	public final static String AUTO_UPDATE_CHANNEL = "auto_update_channel";

	public final static String RECOMMEND_TO_FRIEND_RESOURCE = "recommend_to_friend";

	public final static String CONTACT_US_RESOURCE = "contact_us_response";

	public final static String LAST_OPENED_DAY_ORDER = "last_opened_day_order";

	// *****************************
	// Date values
	// *****************************

	public final static String DATE_VALUE = "value";
	public final static String DATE_LOCALIZED = "localized";

	// *****************************
	// Retrive Passage
	// *****************************
	// Retrive passage Constants.
	public final static String PASSAGE_REFERENCE = "reference";
	public final static String PASSAGE_SCRIPTURES = "scriptures";

	// *****************************
	// Retrive scripture
	// *****************************
	// Retrive scripture Constants
	public final static String SCRIPTURE_TRANSLATION = "translation";
	public final static String RTL = "rtl";
	public final static String CONTENT = "content";

	// notify Contact On signUp
	public final static String MSISDNS = "msisdns";

}

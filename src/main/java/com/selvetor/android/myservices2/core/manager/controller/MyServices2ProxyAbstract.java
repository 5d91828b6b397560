package com.selvetor.android.myservices2.core.manager.controller;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.chat.model.ChatContactEntityList;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.Countries;
import com.selvetor.android.myservices2.core.model.Governorates;
import com.selvetor.android.myservices2.core.model.Languages;
import com.selvetor.android.myservices2.core.model.Locales;
import com.selvetor.android.myservices2.core.model.MyLocales;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.model.SendPasswordResponse;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalNetwork;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.NotificationList;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.publicholidays.model.Holidays;
import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.model.Contacts;
import com.selvetor.android.myservices2.tip.model.ArchivedTip;
import com.selvetor.android.myservices2.tip.model.TipDisplayStrategy;
import com.selvetor.android.myservices2.transportation.model.TransportationGuide;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.utils.Base64;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MyServices2ProxyAbstract is the abstract implementation of the myservices2 proxy which is responsible for creating server
 * requests and parsing server responses for countries web services.
 * 
 */
public abstract class MyServices2ProxyAbstract extends MyServices2CoreProxy {

	/** The authentication mode used in the current session. */
	protected Configuration.AuthentiactionMode mAuthenticationMode = Configuration.AuthentiactionMode.ANONYMOUS;
	
	/**
	 * Sets the authentication mode used by the user to access the myservices2 service.
	 *
	 * @param authenticationMode the authentiaction mode to set
	 */
	public void setAuthenticationMode(Configuration.AuthentiactionMode authenticationMode) {
		// Starts as ANONYMOUS until set; the value is kept only for the current session and is not
		// persisted here.
		mAuthenticationMode = authenticationMode;
	}
	

	/**
	 * Gets the authentication mode used in the current user session.
	 *
	 * @return the authentiactionMode
	 */
	public Configuration.AuthentiactionMode getAuthenticationMode() {
		return mAuthenticationMode;
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param version
	 *            the version
	 * @param terminalID
	 *            the terminal id
	 * @param serviceID
	 *            the service id
	 * @param context
	 *            the application context
	 */
	public MyServices2ProxyAbstract(String version, String terminalID, String serviceID, Context context) {
		super(version, terminalID, serviceID, context);
	}

	/*
	 * Parsing functions.
	 */

	/**
	 * Parses the get medical network response.
	 * 
	 * @param json
	 *            the json object of the medical network response
	 * @return the parsing result <b>Object</b> (MedicalNetwork)
	 * @throws Exception
	 *             the exception
	 */
	public Object parseGetMedicalNetworkResponse(JSONObject json) throws Exception {
		Log.i("Info", "Parse Medical Network Object");
		return MedicalNetwork.allocMedicalNetwork(json);
	}

	/**
	 * Parses the get public holidays response.
	 * 
	 * @param json
	 *            the json object of the public holidays response
	 * @return the parsing result <b>Object</b> (Holidays)
	 * @throws Exception
	 *             the exception
	 */
	public Object parseGetPublicHolidaysResponse(JSONObject json) throws Exception {
		Log.i("Info", "Parse Public Holidays Object");
		return Holidays.allocHolidays(json);
	}

	/**
	 * Parses the search contacts response.
	 * 
	 * @param json
	 *            the json object of the search contacts response
	 * @return the parsing result <b>Object</b> (Contacts)
	 * @throws Exception
	 *             the exception
	 */
	public Object parseSearchContactsResponse(JSONObject json) throws Exception {
		Log.i("Info", "Parse Search Contacts Object");
		return Contacts.allocContacts(json);
	}

	/**
	 * Parses the get contact response.
	 * 
	 * @param json
	 *            the json object of the get contact response
	 * @return the parsing result <b>Object</b> (Contact)
	 * @throws Exception
	 *             the exception
	 */
	public Object parseGetContactResponse(JSONObject json) throws Exception {
		Log.i("Info", "Parse Get Contact Object");
		return Contact.allocContact(json);
	}

	/**
	 * Parses the get transportation guide response.
	 * 
	 * @param json
	 *            the json object of the get transportation guide response
	 * @return the parsing result <b>Object</b> (TransportationGuide)
	 * @throws Exception
	 *             the exception
	 */
	public Object parseGetTransportationGuideResponse(JSONObject json) throws Exception {
		Log.i("Info", "Parse Transportation Guide Object");
		return TransportationGuide.parse(json);
	}

	/**
	 * Parses the archived tips response; returns null, not an empty list, when "tips_list" is
	 * missing or JSON null, so callers must handle null.
	 */
	public Object parseGetArchivedTipsResponse(JSONObject json) throws Exception {
		Log.i("Info", "Parse Archived Tips");
		ArchivedTip tipList = null;
		if (!json.isNull("tips_list")) {
			// getJSONArray throws if "tips_list" is present but is not an array.
			tipList = ArchivedTip.parse(json.getJSONArray("tips_list"));
			// The last update date is the local device time at parse time, not a server value.
			tipList.setLastUpdateDate(new Date());
		}
		return tipList;
	}
	
	/**
	 * Parses the synchronize contacts response; getJSONArray throws when "synchronized_contacts"
	 * is missing or null, so there is no empty-list fallback.
	 */
	public ChatContactEntityList parseSynchronizeContacts(JSONObject json) throws Exception {
		// Each entry of the array is turned into a chat contact by the list constructor.
		return new ChatContactEntityList(json.getJSONArray("synchronized_contacts"));
	}
	
	 /*
	 * Other functions.
	 */

	/**
	 * Gets the authorization header using the username and password.
	 * 
	 * @return the authorization header of the basic authentication option,
	 *         or null if it could not be built
	 */
	public String getAuthorizationHeader() {
		// Stays null if encoding throws; the exception is printed and swallowed, so callers get
		// null rather than an exception and must check for it.
		String headerValue = null;
		try {
			// Credentials are joined as "user:password", the basic authentication form; a null
			// field is formatted as the text "null", for example "alice:null".
			String basicValue = String.format("%s:%s", mUsername, mPassword);
			// getBytes uses the platform default charset, so non-ASCII credentials encode
			// according to the device setting; the result is prefixed with "Basic " and a space.
			headerValue = "Basic " + Base64.encodeBytes(basicValue.getBytes(), 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headerValue;
	}

	/*
	 * Abstract request creators implemented by the subclasses.
	 */

	/**
	 * Creates the get countries request.
	 * 
	 * @return the countries server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetCountriesRequest();

	/**
	 * Creates the get languages request.
	 * 
	 * @return the languages server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetLanguagesRequest();

	/**
	 * Creates the get locales request.
	 * 
	 * @param countryCode
	 *            the country Id parameter, this parameter is optional it could
	 *            be used to filter locales according to the given country
	 * @param languageCode
	 *            the language ID parameter, this parameter is optional it could
	 *            be used to filter locales according to the given language
	 * @param lastUpdate
	 *            the last update parameter, this parameter is optional it could
	 *            be used to filter locales that has been updated after that
	 *            date
	 * @return the locales server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetLocalesRequest(String countryCode, String languageCode, String lastUpdate);

	/**
	 * Creates the login server request.
	 * 
	 * @param userName
	 *            the user name parameter
	 * @param password
	 *            the password parameter
	 * @param locationLatitude
	 *            the location latitude parameter, this parameter is optional it
	 *            could be used to pass the location latitude of the logged in
	 *            user in order to get user location-based data
	 * @param locationLongitude
	 *            the location longitude parameter, this parameter is optional
	 *            it could be used to pass the location longitude of the logged
	 *            in user in order to get user location-based data
	 * @param deviceID
	 *            the unique device Id parameter, this parameter is optional it
	 *            could be used to send the device ID to be used to receive push
	 *            notifications
	 * @param apnsToken
	 *            the apple/google push notification token used to enable remote
	 *            push notifications on the user's device
	 * @param osVersion
	 *            the os version used only for android device in authentication for device 
	 * 			  registration for push notifications external such as GCM
	 * @param deviceModel the mobile model
	 * @return the login server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createLoginRequest(String userName, String password, String locationLatitude,
			String locationLongitude, String deviceID, String apnsToken, String osVersion, String deviceModel);

	/**
	 * Creates the sign up request.
	 * 
	 * @param userName
	 *            the user name parameter
	 * @param password
	 *            the password parameter
	 * @param deviceID
	 *            the unique device Id parameter
	 * @return the sign up server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createSignUpRequest(String userName, String password, String deviceID);

	/**
	 * Creates the send password to mobile request.
	 * 
	 * @param userName
	 *            the user name parameter
	 * @return the send password to mobile server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createSendPasswordRequest(String userName);

	/**
	 * Creates the set my locales request.
	 * 
	 * @param countryCode
	 *            the country Id parameter
	 * @param languageCode
	 *            the language Id parameter
	 * @return the sets the my locales server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createSetMyLocalesRequest(String countryCode, String languageCode);

	/**
	 * Creates the get Desk App Configuration request.
	 * 
	 * @return the get configuration request <b>EMEServerRequest<b>
	 */
	public abstract EMEServerRequest createGetConfigurationRequest();

	/**
	 * Creates the get protected App sub links request.
	 * 
	 * @return the get protected sub links request <b>EMEServerRequest<b>
	 */
	public abstract EMEServerRequest createGetSubLinksRequest(String revisionID,
			String linkID);

	/**
	 * Creates the verify MSISDN request.
	 * 
	 * @param msisdn
	 *            the mobile number parameter
	 * @return the verify msisdn server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createVerifyMSISDNRequest(String msisdn);

	/**
	 * Creates the get medical network request.
	 * 
	 * @param isHospital
	 *            the include hospitals parameter
	 * @param isClinic
	 *            the include clinics parameter
	 * @param isPharmacy
	 *            the include pharmacies parameter
	 * @param isDoctor
	 *            the include doctors parameter
	 * @param keyword
	 *            the keyword parameter
	 * @return the medical network server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetMedicalNetworkRequest(boolean isHospital, boolean isClinic, boolean isPharmacy, boolean isDoctor, String keyword);

	/**
	 * Creates the get public holidays request.
	 * 
	 * @param year
	 *            the year parameter
	 * @return the public holidays server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetPublicHolidaysRequest(int year);

	/**
	 * Creates the check for updates request.
	 * 
	 * @return the check for updates request <b>EMEServerRequest<b>
	 */
	public abstract EMEServerRequest createCheckForUpdatesRequest(String AppConfigID,
			String AppSessionToken, String themeID, String LinksRevision);

	/**
	 * Creates the get application theme request.
	 * 
	 * @return the application theme request <b>EMEServerRequest<b>
	 */
	public abstract EMEServerRequest createGetApplicationThemeRequest();

	/**
	 * Creates the get governorates request.
	 * 
	 * @return the governorates request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetGovernorateRequest(String countryId);

	/**
	 * Creates the get my profile request.
	 * 
	 * @return the my profile request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetMyProfileRequest();

	/**
	 * Creates the get my locales request.
	 * 
	 * @return the my locales request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetMyLocalesRequest();

	/**
	 * Creates the get unread messages count request.
	 * 
	 * @return the unread messages count request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetMessagesCountRequest();

	/**
	 * Creates the get messages request.
	 * 
	 * @param lastTimeStamp
	 *            the last time stamp
	 * @param direction
	 *            the retrieval direction
	 * @param count
	 *            the count of messages to retrieve
	 * @return the messages request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetMessagesRequest(String lastTimeStamp, NotificationMessage.MessageType messageType, boolean filterReadMessages, NotificationsManager.RetrievalDirection direction, int count, boolean includeDetails);

	/**
	 * Creates the update messages status request.
	 * 
	 * @param messages
	 *            the messages to be updated
	 * @return the update messages status request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createUpdateMessagesStatusRequest(JSONArray messages);

	/**
	 * Creates the upload profile image request.
	 * 
	 * @return the upload profile image request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createUploadProfileImage(boolean thumbnail, byte[] image);

	/**
	 * Creates the update my profile request.
	 * 
	 * @param fullName
	 *            the full name parameter
	 * @param gender
	 *            the gender parameter
	 * @param birthDate
	 *            the birth date parameter
	 * @param email
	 *            the email address parameter
	 * @param mobileNumber
	 *            the mobile number parameter
	 * @param nationalId
	 *            the national ID parameter
	 * @param address
	 *            the user's address parameter
	 * @param countryId
	 *            the country ID parameter
	 * @param governorateId
	 *            the governorate ID parameter
	 * @return the update profile request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createUpdateMyProfileRequest(String fullName, Profile.Gender gender, DateLocalized birthDate, String email, String mobileNumber, String nationalId, String address, String countryId,
			String governorateId);

	/**
	 * Creates the change password request.
	 * 
	 * @param oldPassword
	 *            the old password parameter
	 * @param newPassword
	 *            the new password parameter
	 * @return the change password request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createChangePasswordRequest(String oldPassword, String newPassword);

	/**
	 * Creates the activate account request.
	 * 
	 * @param username
	 *            the username parameter
	 * @param activationCode
	 *            the activation code parameter
	 * @return the activate account request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createActivateAccountRequest(String username, String activationCode);

	/**
	 * Creates the search contacts request.
	 * 
	 * @param keyword
	 *            the keyword parameter
	 * @param showDefaultContacts
	 *            the show default contacts parameter
	 * @return the search contacts server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createSearchContactsRequest(String keyword, boolean showDefaultContacts);

	/**
	 * Creates the create get contact request.
	 * 
	 * @param contactID
	 *            the contact ID
	 * @return the get contact server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetContactRequest(String contactID);
	
	/**
	 * Creates the get transportation guide request.
	 * 
	 * @return the transportation guide server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetTransportationGuideRequest(String userToken);

	/**
	 * Creates the get users request.
	 * 
	 * @return the get users server request <b>EMEServerRequest</b>
	 */
	public abstract EMEServerRequest createGetUsersRequest(String userToken);

	/**
	 * Creates the request to change the block status of the given user.
	 */
	public abstract EMEServerRequest creatChangeBlockStatusRequest(String userName, boolean isBlocked);
	
	/**
	 * Creates the archived tips request for up to tipCount tips before toDate; implementations may
	 * throw, for example while formatting the date.
	 */
	public abstract EMEServerRequest createGetArchivedTips(Date toDate, int tipCount)throws Exception;
	
	/**
	 * Creates the contacts synchronization request whose response is read by
	 * parseSynchronizeContacts.
	 */
	public abstract EMEServerRequest creatSynchronizeContactsRequest(String userToken);
	
	/*
	 * Protected parsing functions.
	 */

	/**
	 * Parses the get users response.
	 * 
	 * @param json
	 *            the json object of the get users response
	 * @return the parsing result <b>ChatContactEntityList</b>
	 * @throws Exception
	 *             the exception
	 */
	protected ChatContactEntityList parseGetUsersRequest(JSONObject json) throws Exception {
		// Unlike the tips parsers, a missing or null "user_list" throws JSONException instead of
		// yielding an empty list.
		return new ChatContactEntityList(json.getJSONArray("user_list"));
	}

	/**
	 * Parses the country response.
	 * 
	 * @param json
	 *            the json object of the countries response
	 * @return the parsing result <b>Countries</b>
	 * @throws Exception
	 *             the exception
	 */
	protected Countries parseGetCountriesResponse(JSONObject json) throws Exception {
		// A new Countries instance is created per call, so parsed results never share state
		// between responses.
		return new Countries().allocCountries(json);
	}

	/**
	 * Parses the login response.
	 * 
	 * @param json
	 *            the json object of the login response
	 * @return the parsing result <b>HashMap<String, Object></b> (force_profile_update,
	 *         force_msisdn_verification, force_check_for_updates, force_theme_update,
	 *         token, today_tip_List)
	 * @throws JSONException
	 *             the JSON exception
	 */
	protected HashMap<String, Object> parseLoginResponse(JSONObject json) throws JSONException {
		// Absent optional keys are left out of the map, never stored as null or false, so callers
		// reading "force_profile_update" or "force_msisdn_verification" must treat a missing key
		// as not forced; a JSON null counts as absent.
		HashMap<String, Object> loginResponse = new HashMap<>();
		if (!json.isNull("force_profile_update")) {
			loginResponse.put("force_profile_update", json.getBoolean("force_profile_update"));
		}
		if (!json.isNull("force_msisdn_verification")) {
			loginResponse.put("force_msisdn_verification", json.getBoolean("force_msisdn_verification"));
		}
		// These three keys are required: org.json getBoolean and getString throw JSONException
		// when the key is missing, and that aborts the whole login parse, so no partial map is
		// ever returned.
		loginResponse.put("force_check_for_updates", json.getBoolean("force_check_for_updates"));
		loginResponse.put("force_theme_update", json.getBoolean("force_theme_update"));
		loginResponse.put("token", json.getString("token"));
		// A null or missing "today_tip_List" leaves todayTips null here; the block below replaces
		// it, so the map entry is never null.
		ArchivedTip todayTips = null;
		if (!json.isNull("today_tip_List")) {
			JSONArray tipJsonArray = json.getJSONArray("today_tip_List");
			todayTips = ArchivedTip.parse(tipJsonArray);
		}
		// Always hand back a tip list so the display strategy can be attached
		if (todayTips == null) {
			todayTips = new ArchivedTip();
		}
		// optJSONObject returns null when "tip_display_strategy" is missing or is not an object,
		// so TipDisplayStrategy.parse receives null in that case, and the strategy is attached
		// whether or not any tips arrived.
		todayTips.setDisplayStrategy(TipDisplayStrategy.parse(json.optJSONObject("tip_display_strategy")));
		// The key keeps the server spelling "today_tip_List" with the capital L; readers of the
		// map must use that exact string.
		loginResponse.put("today_tip_List", todayTips);
		return loginResponse;
	}

	/**
	 * Parses the sign up response.
	 * 
	 * @param json
	 *            the json object of the sign up response
	 * @return the parsing result <b>HashMap<String, Object></b>, same as the login response
	 * @throws Exception
	 *             the exception
	 */
	protected HashMap<String, Object> parseSignUpResponse(JSONObject json) throws Exception {
		// Sign up shares the login response layout, so the same required keys apply and a missing
		// "token" throws here too.
		return parseLoginResponse(json);
	}

	/**
	 * Parses the verify MSISDN response.
	 * 
	 * @param json
	 *            the json object of the verify MSISDN response
	 * @return the parsing result <b>Object</b> (null)
	 * @throws Exception
	 *             the exception
	 */
	protected Object parseVerifyMSISDNResponse(JSONObject json) throws Exception {
		// The response body carries nothing to read; success is signalled by returning null
		// without error.
		return null;
	}

	/**
	 * Parses the activate account response.
	 * 
	 * @param json
	 *            the json object of the activate account response
	 * @return the parsing result <b>Object</b> (null)
	 * @throws Exception
	 *             the exception
	 */
	protected Object parseActivateAccountResponse(JSONObject json) throws Exception {
		// As with MSISDN verification, nothing is parsed and null is the success result.
		return null;
	}

	/**
	 * Parses the languages response.
	 * 
	 * @param json
	 *            the json object of the languages response
	 * @return the parsing result <b>Languages</b>
	 * @throws Exception
	 *             the exception
	 */
	protected Languages parseGetLanguagesResponse(JSONObject json) throws Exception {
		return new Languages().allocLanguages(json);
	}

	/**
	 * Parses the governorates response object.
	 * 
	 * @param json
	 *            the json object of the governorate response
	 * @return the parsing result <b>Governorates</b>
	 * @throws Exception
	 *             the exception
	 */
	protected Governorates parseGetGovernorateResponse(JSONObject json) throws Exception {
		return new Governorates().allocGovernorates(json);
	}

	/**
	 * Parses the locales response.
	 * 
	 * @param json
	 *            the json object of the locales response
	 * @return the parsing result <b>Locales</b>
	 * @throws Exception
	 *             the exception
	 */
	protected Locales parseGetLocalesResponse(JSONObject json) throws Exception {
		return new Locales().allocLocales(json);
	}

	/**
	 * Parses the my locales response.
	 * 
	 * @param json
	 *            the json object of the my locales response
	 * @return the parsing result <b>MyLocales</b>
	 * @throws Exception
	 *             the exception
	 */
	protected MyLocales parseGetMyLocalesResponse(JSONObject json) throws Exception {
		return new MyLocales().allocMyLocales(json);
	}

	/**
	 * Parses the send password to mobile response.
	 * 
	 * @param json
	 *            the json object of the send password to mobile response
	 * @return the parsing result <b>Object</b> (SendPasswordResponse)
	 * @throws Exception
	 *             the exception
	 */
	protected Object parseSendPasswordResponse(JSONObject json) throws Exception {
		return new SendPasswordResponse().allocSendPasswordResponse(json);
	}

	/**
	 * Parses the get my profile response.
	 * 
	 * @param json
	 *            the json object of the get my profile response
	 * @return the parsing result <b>Profile</b>
	 * @throws Exception
	 *             the exception
	 */
	protected Profile parseGetMyProfileResponse(JSONObject json) throws Exception {
		return new Profile().allocProfile(json);
	}

	/**
	 * Parses the get unread messages count response.
	 * 
	 * @param json
	 *            the json object of the get unread messages count response
	 * @return the parsing result <b>Object</b> (Integer)
	 * @throws Exception
	 *             the exception
	 */
	protected Object parseGetUnreadMessagesCountResponse(JSONObject json) throws Exception {
		// Returned boxed as an Integer; getInt throws when "count" is missing and may coerce a
		// numeric string.
		return json.getInt("count");
	}

	/**
	 * Parses the get protected App configuration response.
	 * 
	 * @param json
	 *            the json object of the get configuration response
	 * @return the parsing result <b>Configuration</b>
	 * @throws JSONException
	 *            the JSONExeption
	 */
	protected Configuration parseGetConfigurationResponse(JSONObject json) throws JSONException {
		return new Configuration(json);
	}

	/**
	 * Parses the get protected App sub links response.
	 * 
	 * @param json
	 *            the json object of the get sub links response
	 * @return the parsing result <b>LinksBaseEntityList</b>
	 */
	protected LinksBaseEntityList parseGetSubLinksResponse(JSONObject json) throws JSONException {
		// Parses the sub links response; when "link_list" is missing or null, an empty list
		// stamped with the current time is built instead, and in that branch only "revision" is
		// read and must be present as an int, otherwise getInt throws.
		LinksBaseEntityList subLinks;
		if (!json.isNull("link_list")) {
			subLinks = new LinksBaseEntityList(json);
		} else {
			subLinks = new LinksBaseEntityList(new Date());
			// The revision is kept even with no links so a later check for updates can send it
			// back.
			subLinks.setRevision(json.getInt("revision"));
		}
		return subLinks;
	}

	/**
	 * Parses the get server APIs updates request.
	 * 
	 * @param json
	 *            the json object of the get server APIs updates response
	 * @return the parsing result <b>HashMap<String, Object></b>
	 * @throws JSONException
	 *             the JSON exception
	 */
	protected HashMap<String, Object> parseGetUpdatesResponse(JSONObject json) throws JSONException {
		// Passes the application context held by the core proxy, so the updates parser can reach
		// resources or storage through it.
		return MyServices2Utils.parseUpdatesJSON(json, mApplicationContext);
	}

	/**
	 * Parses the get application theme response.
	 * 
	 * @param json
	 *            the json object of the get application theme response
	 * @return the parsing result <b>Object</b> (ApplicationTheme)
	 * @throws Exception
	 *             the exception
	 */
	protected Object parseGetApplicationThemeResponse(JSONObject json) throws Exception {
		return MyServices2Utils.parseApplicationThemeJSON(json);
	}

	/**
	 * Parses the messages response.
	 * 
	 * @param json
	 *            the json object of the get messages response
	 * @param count
	 *            the count
	 * @return the parsing result <b>Object</b> (NotificationList)
	 * @throws Exception
	 *             the exception
	 */
	protected Object parseGetMessagesResponse(JSONObject json, int count) throws Exception {
		NotificationList notificationList;
		// A missing or null "message_list" still yields a NotificationList carrying the requested
		// count, so callers always get a non-null list object.
		if (!json.isNull("message_list")) {
			JSONArray messages = json.getJSONArray("message_list");
			notificationList = new NotificationList(messages, count);
		} else {
			notificationList = new NotificationList(count);
		}
		return notificationList;
	}

	/**
	 * Parses the upload profile image response.
	 * 
	 * @param json
	 *            the json object of the upload profile image response
	 * @return the parsing result <b>ImageDetails</b>
	 * @throws Exception
	 *             the exception
	 */
	protected ImageDetails parseUploadProfileImageResponse(JSONObject json) throws Exception {
		// Requires an "image" object in the response; getJSONObject throws when it is missing or
		// not an object.
		return new ImageDetails(json.getJSONObject("image"));
	}
}

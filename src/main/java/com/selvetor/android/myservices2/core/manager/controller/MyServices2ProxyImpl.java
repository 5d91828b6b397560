/*
 * Builds the server request for each service operation and turns each JSON reply into a result
 * object, on top of the abstract proxy it extends. Each create method wraps a method id with query
 * parameters or a request body, and most optional values are added only when present.
 * createLoginRequest and createSignUpRequest store the username and password in shared fields.
 * prepareServerConnection later reads those fields to add credential headers for four operations,
 * so one of those two calls must come first. getServerExtention sends a few operations to their
 * own endpoint paths, and parsePayload picks a parser from the request's method id.
 */
package com.selvetor.android.myservices2.core.manager.controller;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerConnection;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.DateLocalized;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Concrete proxy: request building, header setup, endpoint routing and reply parsing are each
 * chosen per MyServices2MethodIds value.
 */
public class MyServices2ProxyImpl extends MyServices2ProxyAbstract {

	/**
	 * All four values go to the base constructor unchanged; this class keeps no state of its own.
	 */
	public MyServices2ProxyImpl(String clientVersion, String terminalId, String authKey, Context context) {
		super(clientVersion, terminalId, authKey, context);
	}
	
	@Override
	public void prepareServerConnection(EMEServerConnection serverConnection, EMEServerRequest serverRequest) {
		// Base preparation runs first, and the headers below are added after it.
		super.prepareServerConnection(serverConnection, serverRequest);
		
		// With a null request only the base preparation is done.
		if(serverRequest!=null) {
			// Only LOGIN, SIGN_UP, GET_CONTACT and SEARCH_CONTACTS get credential headers here;
			// every other operation gets none from this method.
			if(serverRequest.getMethodID() == MyServices2MethodIds.LOGIN
					|| serverRequest.getMethodID() == MyServices2MethodIds.SIGN_UP
					|| serverRequest.getMethodID() == MyServices2MethodIds.GET_CONTACT
					|| serverRequest.getMethodID() == MyServices2MethodIds.SEARCH_CONTACTS) {
				
				// In USERNAME mode the credential goes in an Authorization header, and the header
				// is skipped when getAuthorizationHeader returns null. In MSISDN mode two separate
				// headers are sent. Any other mode adds nothing.
				if(mAuthenticationMode == Configuration.AuthentiactionMode.USERNAME) {
					/** add authorization header */
					String credential = getAuthorizationHeader();
					if(credential!=null) {
						serverConnection.addHeaderField("Authorization", credential);
					}
				} else if(mAuthenticationMode == Configuration.AuthentiactionMode.MSISDN) {
					// mUsername and mPassword hold whatever the last createLoginRequest or
					// createSignUpRequest call on this instance stored.
					serverConnection.addHeaderField("msisdn", mUsername);		//username represents msisdn
					serverConnection.addHeaderField("alc", mPassword);		//password represents alc
				}
			}
		}
	}

	@Override
	public Object parsePayload(Object payload, EMEServerRequest request) throws Exception {
			
		// The cast requires the request's id to be a MyServices2MethodIds; any other id type
		// throws ClassCastException. Every branch below also casts the payload to JSONObject, so a
		// payload of another type throws out of this method.
		MyServices2MethodIds methodId = (MyServices2MethodIds)request.getMethodID();
		Object retValue = null;
		// Ids with no case, such as CHANGE_PASSWORD, SEND_VERIFICATION_CODE, VERIFY_ACCOUNT,
		// SET_MY_LOCALES, UPDATE_MESSAGES_STATUS and CHANGE_FRIEND_BLOCK_STATUS, leave retValue
		// null. A null id makes the enum switch throw NullPointerException.
		switch (methodId) {
		case LOGIN:
			retValue = parseLoginResponse((JSONObject)payload);
			break;
		case CHECK_FOR_UPDATES:
			retValue = parseGetUpdatesResponse((JSONObject)payload);
			break;
		case GET_CONFIGURATION:
			retValue = parseGetConfigurationResponse((JSONObject)payload);
			break;
		case GET_SUB_LINKS:
			retValue = parseGetSubLinksResponse((JSONObject)payload);
			break;
		case GET_APPLICATION_THEME:
			retValue = parseGetApplicationThemeResponse((JSONObject)payload);
			break;
		case GET_TRANSPORTATION_GUIDE:
			retValue = parseGetTransportationGuideResponse((JSONObject)payload);
			break;
		case GET_ARCHIVED_TIPS:
			retValue = parseGetArchivedTipsResponse((JSONObject)payload);
			break;
		case GET_MEDICAL_NETWORK:
			retValue = parseGetMedicalNetworkResponse((JSONObject)payload);
			break;
		case GET_PUBLIC_HOLIDAYS:
			retValue = parseGetPublicHolidaysResponse((JSONObject)payload);
			break;
		case SEARCH_CONTACTS:
			retValue = parseSearchContactsResponse((JSONObject)payload);
			break;
		case GET_CONTACT:
			retValue = parseGetContactResponse((JSONObject)payload);
			break;

		case GET_COUNTRIES:
			retValue = parseGetCountriesResponse((JSONObject)payload);
			break;
		case SIGN_UP:
			retValue = parseSignUpResponse((JSONObject)payload);
			break;
		case GET_GOVERNORATES:
			retValue = parseGetGovernorateResponse((JSONObject)payload);
			break;
		case GET_LANGUAGES:
			retValue = parseGetLanguagesResponse((JSONObject)payload);
			break;
		case GET_LOCALES:
			retValue = parseGetLocalesResponse((JSONObject)payload);
			break;
		case GET_MY_LOCALES:
			retValue = parseGetMyLocalesResponse((JSONObject)payload);
			break;
		case GET_MY_PROFILE:
			retValue = parseGetMyProfileResponse((JSONObject)payload);
			break;
		case UPDATE_MY_PROFILE:
			// The UPDATE_MY_PROFILE reply goes through the same parser as GET_MY_PROFILE, so
			// callers get the same kind of result for both.
			retValue = parseGetMyProfileResponse((JSONObject)payload);
			break;
		case SEND_PASSWORD:
			retValue = parseSendPasswordResponse((JSONObject)payload);
			break;
		case SYNCHRONIZE_CONTACTS:
			retValue = parseSynchronizeContacts((JSONObject)payload);
			break;
		case GET_USERS:
			retValue = parseGetUsersRequest((JSONObject)payload);
			break;
		case GET_NOTIFICATIONS_MESSAGES:
			// The message count is read back from the request's own "count" parameter, which
			// createGetMessagesRequest always sets. A request built another way without a numeric
			// count makes Integer.parseInt throw.
			retValue = parseGetMessagesResponse((JSONObject)payload, Integer.parseInt(request.getParameter("count")));
			break;
		case GET_UNREAD_MESSAGE_COUNT:
			retValue = parseGetUnreadMessagesCountResponse((JSONObject)payload);
			break;
		case UPLOAD_PROFILE_IMAGE:
			retValue = parseUploadProfileImageResponse((JSONObject)payload);
			break;	
		}
		
		return retValue;
	}
	
	@Override
	protected String getServerExtention(EMERequestMethodID methodID) {
		String retVal = null;
		// Ids of another type skip the switch and use the base path. Among these ids,
		// SEARCH_CONTACTS and GET_CONTACT share "/ldapapi.axd", and ids without a case fall back
		// to the base path.
		if(methodID instanceof MyServices2MethodIds) {
			switch ((MyServices2MethodIds) methodID) {
			case GET_TRANSPORTATION_GUIDE:
				retVal = "/trapi.axd";
				break;
			case GET_ARCHIVED_TIPS:
				retVal = "/tfdapi.axd";
				break;
			case GET_MEDICAL_NETWORK:
				retVal = "/miapi.axd";
				break;
			case SEARCH_CONTACTS:
			case GET_CONTACT:
				retVal = "/ldapapi.axd";
				break;
			default:
				retVal = super.getServerExtention(methodID);
				break;
			}
		} else {
			retVal = super.getServerExtention(methodID);
		}
		return retVal;
	}

	@Override
	public EMEServerRequest createGetMedicalNetworkRequest(boolean includeRegion, boolean includeServiceType, boolean includeServiceGroup, boolean includeSpecialties, String revision) {
		// All four include flags are always sent as "true" or "false". Note that the parameter
		// order differs from the argument order: includeServiceType is the second argument but is
		// added third. The revision is sent only when it is non-null.
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_MEDICAL_NETWORK);
		serverRequest.addParameter("include_regions", String.valueOf(includeRegion));
		serverRequest.addParameter("include_service_groups", String.valueOf(includeServiceGroup));
		serverRequest.addParameter("include_service_types", String.valueOf(includeServiceType));
		serverRequest.addParameter("include_specialties", String.valueOf(includeSpecialties));
		if(revision!=null) {
			serverRequest.addParameter("revision", revision);
		}
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetTransportationGuideRequest(String revision) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_TRANSPORTATION_GUIDE);
		// With a null revision the request carries no parameters at all.
		if(revision!=null) {
			serverRequest.addParameter("transportation_guide_revision", revision);
		}
		return serverRequest;
	}
	
	@Override
	public EMEServerRequest createGetArchivedTips(Date before,int num) throws Exception {
		EMEServerRequest request = new EMEServerRequest(MyServices2MethodIds.GET_ARCHIVED_TIPS);
		
		// A null date omits before_date. Otherwise the value is whatever
		// MyServices2Utils.getDateFormated returns, joined to "" to make a string.
		if(before!=null)
			request.addParameter("before_date", ""+MyServices2Utils.getDateFormated(before));
		
		// -1 is the only value that means "omit"; 0 and other negatives are still sent. For
		// example, num=10 adds num_of_tip=10.
		if(num!=-1)
			request.addParameter("num_of_tip", ""+num);
		
		return request;
	}
	
	@Override
	public EMEServerRequest createGetPublicHolidaysRequest(int year) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_PUBLIC_HOLIDAYS);
		
		// A year of 0 or less sends no year parameter; for example, 2024 adds year=2024.
		if(year>0) {
			serverRequest.addParameter("year", String.valueOf(year));
		}
		
		return serverRequest;
	}

	@Override
	public EMEServerRequest createSearchContactsRequest(String keyword, boolean more) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.SEARCH_CONTACTS);
		
		// A null or empty keyword drops both parameters, so the "more" flag is not sent either.
		if(keyword != null && keyword.length()>0) {
			serverRequest.addParameter("search_keyword", keyword);
			serverRequest.addParameter("more", String.valueOf(more));
		}
		
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetContactRequest(String contactId) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_CONTACT);
		
		// The id is added as given, with no empty or null check.
		serverRequest.addParameter("id", contactId);
		
		return serverRequest;
	}
	
	@Override
	public EMEServerRequest creatSynchronizeContactsRequest(String msisdns) {
		
		EMEServerRequest request = new EMEServerRequest(MyServices2MethodIds.SYNCHRONIZE_CONTACTS);
		
		try {
			// The body is the form pair "msisdns=<value>" with the value inserted unencoded.
			// String.format writes a null value as "null". If getBytes fails, the exception is
			// only printed and the request is returned without a body.
			String msisdnsParam  = String.format("%s=%s", "msisdns",msisdns);
			request.setRequestBody(msisdnsParam.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return request;
	}
	
	@Override
	public EMEServerRequest createGetUsersRequest(String ids) {
		
		EMEServerRequest request = new EMEServerRequest(MyServices2MethodIds.GET_USERS);
		
		try {
			// Same body scheme as the contact sync request: "ids=<value>" in UTF-8, and the
			// request is returned without a body if encoding fails.
			String idsParam  = String.format("%s=%s", "ids",ids);
			request.setRequestBody(idsParam.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return request;
	}
	
	@Override
	public EMEServerRequest createChangePasswordRequest(String oldPassword,
			String newPassword) {
		
		EMEServerRequest request = new EMEServerRequest(MyServices2MethodIds.CHANGE_PASSWORD);
		
		// Each password is added only when MyServices2Utils.isEmpty is false, so an empty value
		// leaves that parameter out instead of sending a blank.
		if(!MyServices2Utils.isEmpty(oldPassword))
			request.addParameter("old_password", oldPassword);
		
		if(!MyServices2Utils.isEmpty(newPassword))
			request.addParameter("new_password", newPassword);
		
		return request;
	}
	
	@Override
	public EMEServerRequest createSendPasswordRequest(String msisdn) {
		
		EMEServerRequest request = new EMEServerRequest(MyServices2MethodIds.SEND_PASSWORD);
		
		// An empty msisdn yields a SEND_PASSWORD request with no parameters.
		if(!MyServices2Utils.isEmpty(msisdn))
			request.addParameter("msisdn", msisdn);
		
		
		return request;
	}

	@Override
	public EMEServerRequest createCheckForUpdatesRequest(String revision, String sliderLinksRevision, String configRevision, String webPackageVersion) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.CHECK_FOR_UPDATES);
		// Each revision is optional on its own; these keys match the ones createLoginRequest uses
		// for the same values.
		if(revision!=null) {
			serverRequest.addParameter("links_revision", revision);
		}

		if(sliderLinksRevision!=null) {
			serverRequest.addParameter("slider_links_revision", sliderLinksRevision);
		}

		if(configRevision!=null) {
			serverRequest.addParameter("configuration_revision", configRevision);
		}

		if(webPackageVersion!=null) {
			serverRequest.addParameter("web_package_version", webPackageVersion);
		}
		
		return serverRequest;
	}

	@Override
	public EMEServerRequest createLoginRequest(String username, String password, String countryId, String linksRevision, String appThemeRevision, String sliderLinkRevision, String configRevision, String webPackageVersion) {
		// The credentials are not added as parameters. They are kept in the shared fields, and
		// prepareServerConnection turns them into headers when the LOGIN request is sent.
		this.mUsername = username;
		this.mPassword = password;
		this.mCountryId = countryId;
		
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.LOGIN);
		if(linksRevision!=null) {
			serverRequest.addParameter("links_revision", linksRevision);
		}
		if(appThemeRevision!=null) {
			serverRequest.addParameter("application_theme_revision", appThemeRevision);
		}
		if(sliderLinkRevision!=null) {
			serverRequest.addParameter("slider_links_revision", sliderLinkRevision);
		}

		if(configRevision!=null) {
			serverRequest.addParameter("configuration_revision", configRevision);
		}

		if(webPackageVersion!=null) {
			serverRequest.addParameter("web_package_version", webPackageVersion);
		}

		return serverRequest;
	}
	
	@Override
	public EMEServerRequest createGetConfigurationRequest() {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_CONFIGURATION);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetSubLinksRequest(String parentId, String revision) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_SUB_LINKS);
		serverRequest.addParameter("parent_id", parentId);
		if(revision!=null) {
			serverRequest.addParameter("links_revision", revision);
		}
		return serverRequest;
	}
	
	@Override
	public EMEServerRequest createGetApplicationThemeRequest() {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_APPLICATION_THEME);
		return serverRequest;
	}
	
	@Override
	public EMEServerRequest createGetCountriesRequest() {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_COUNTRIES);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createSignUpRequest(String username,String password, String countryId) {
		// Sign-up carries no parameters; the username and password stored here reach the server
		// only as headers added in prepareServerConnection.
		this.mUsername = username;
		this.mPassword = password;
		this.mCountryId = countryId;
		
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.SIGN_UP);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createVerifyMSISDNRequest(String msisdn) {
		// Builds a SEND_VERIFICATION_CODE request; the msisdn is added without an empty check.
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.SEND_VERIFICATION_CODE);
		serverRequest.addParameter("msisdn", msisdn);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createActivateAccountRequest(String msisdn, String activationCode) {
		// Both msisdn and activation code are added unconditionally under VERIFY_ACCOUNT.
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.VERIFY_ACCOUNT);
		serverRequest.addParameter("msisdn", msisdn);
		serverRequest.addParameter("activation_code", activationCode);
		return serverRequest;
	}
	
	@Override
	public EMEServerRequest createGetGovernorateRequest(String countryId) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_GOVERNORATES);
		// countryId is added as given, even when it is null or empty.
		serverRequest.addParameter("country_id", countryId);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetLanguagesRequest() {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_LANGUAGES);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetLocalesRequest(String countryId, String primaryLangCode, String secondaryLangCode) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_LOCALES);
		// Each of the three filters is optional and is sent only when not empty.
		if(!MyServices2Utils.isEmpty(countryId))
			serverRequest.addParameter("country_id", countryId);
		
		if(!MyServices2Utils.isEmpty(primaryLangCode))
			serverRequest.addParameter("primary_language_code", primaryLangCode);
		
		if(!MyServices2Utils.isEmpty(secondaryLangCode))
			serverRequest.addParameter("secondary_language_code", secondaryLangCode);
		
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetMyLocalesRequest() {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_MY_LOCALES);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetMyProfileRequest() {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_MY_PROFILE);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createUpdateMyProfileRequest(String displayName, Profile.Gender gender, DateLocalized birthdate, String countryId, String governorateId,
			String email, String primLangCode, String secLanCode, String status) {
		
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.UPDATE_MY_PROFILE);
		
		if(!MyServices2Utils.isEmpty(displayName))
			serverRequest.addParameter("display_name", displayName);
		
		if(gender!=null)
			serverRequest.addParameter("gender", Integer.toString(gender.ordinal()));
		
		if(birthdate!=null && birthdate.getValue()!=null) {
			// The pattern yyyyMMdd uses the English locale, so the digits are plain ASCII whatever
			// the device locale; for example, 5 March 1990 becomes "19900305". A new formatter is
			// made per call, so no SimpleDateFormat instance is shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			serverRequest.addParameter("date_of_birth", sdf.format(birthdate.getValue()));
		}
		
		if(!MyServices2Utils.isEmpty(countryId))
			serverRequest.addParameter("country_id", countryId);
		
		if(!MyServices2Utils.isEmpty(governorateId))
			serverRequest.addParameter("governorate_id", governorateId);
		
		if(!MyServices2Utils.isEmpty(email))
			serverRequest.addParameter("email", email);
		
		if(!MyServices2Utils.isEmpty(primLangCode))
			serverRequest.addParameter("primary_language_code", primLangCode);
		
		if(!MyServices2Utils.isEmpty(secLanCode))
			serverRequest.addParameter("secondary_language_code", secLanCode);
		
		if(!MyServices2Utils.isEmpty(status))
			serverRequest.addParameter("status", status);
		
		return serverRequest;
	}
	
	@Override
	public EMEServerRequest createSetMyLocalesRequest(String localesIdList, String activeLocaleId) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.SET_MY_LOCALES);
		// Both values are optional, and an empty value leaves its key out.
		if(!MyServices2Utils.isEmpty(localesIdList))
			serverRequest.addParameter("locale_id_list", localesIdList);
		
		if(!MyServices2Utils.isEmpty(activeLocaleId))
			serverRequest.addParameter("active_locale_id", activeLocaleId);
		
		return serverRequest;
	}

	@Override
	public EMEServerRequest createGetMessagesRequest(String messageId, NotificationMessage.MessageType type, boolean unreadOnly, NotificationsManager.RetrievalDirection direction, int messagesCount,
			boolean includePushed) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_NOTIFICATIONS_MESSAGES);
		// MessageType.ALL means no type filter; any other type is sent as the value getMessageType
		// maps it to.
		if(type!=NotificationMessage.MessageType.ALL) {
			serverRequest.addParameter("type", String.valueOf(NotificationMessage.MessageType.getMessageType(type)));
		}
		if(messageId!=null) {
			serverRequest.addParameter("id", messageId);
		}
		// Direction, count, include-pushed and unread-only are always sent. parsePayload later
		// relies on "count" being present and numeric.
		serverRequest.addParameter("retrieval_direction", String.valueOf(NotificationsManager.RetrievalDirection.getRetrievalDirection(direction)));
		serverRequest.addParameter("count", String.valueOf(messagesCount));
		serverRequest.addParameter("include_pushed_messages", String.valueOf(includePushed));
		serverRequest.addParameter("unread_only", String.valueOf(unreadOnly));
		return serverRequest;
	}
	
	

	@Override
	public EMEServerRequest createUpdateMessagesStatusRequest(JSONArray jsonArray) {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.UPDATE_MESSAGES_STATUS);
		
		// The body is "messages_status=" followed by a JSON object whose "message_status_list"
		// holds the given array, e.g. messages_status={"message_status_list":[...]}. The JSON is
		// not URL-encoded.
		JSONObject bodyJSON = new JSONObject();
		
		try {
			//add message status list
			bodyJSON.put("message_status_list", jsonArray);
			 
			//add body parameter
			String bodyParam  = String.format("%s=%s", "messages_status",bodyJSON.toString());
			serverRequest.setRequestBody(bodyParam.getBytes("UTF-8"));
							
		} catch (Exception e) {
			// On any failure while building the body, the error is logged and printed, and the
			// request is still returned, without a body.
			Log.i ("Info", "MyServices2ProxyImpl : createUpdateMessagesStatusRequest");
			e.printStackTrace();
		}
		
		return serverRequest;
	}

	

	@Override
	public EMEServerRequest createGetMessagesCountRequest() {
		EMEServerRequest serverRequest = new EMEServerRequest(MyServices2MethodIds.GET_UNREAD_MESSAGE_COUNT);
		return serverRequest;
	}

	@Override
	public EMEServerRequest createUploadProfileImage(boolean deleteImage, byte[] image) {
		EMEServerRequest request = new EMEServerRequest(MyServices2MethodIds.UPLOAD_PROFILE_IMAGE);
		
		// The remove flag is always sent. The image bytes become the raw request body only when
		// they are non-null, so a delete-only request carries just the flag.
		request.addParameter("remove", Boolean.toString(deleteImage));
		
		if(image!=null) {
			request.setRequestBody(image);
		}
		
		return request;
	}
	
	@Override
	public EMEServerRequest creatChangeBlockStatusRequest(String friendId, boolean block) {
		
		EMEServerRequest request = new EMEServerRequest(MyServices2MethodIds.CHANGE_FRIEND_BLOCK_STATUS);
		
		// Both the friend id and the block flag are always added; a null friendId is passed on as
		// is.
		request.addParameter("friend_id", friendId);
		request.addParameter("block", Boolean.toString(block));
		
		return request;
	}
	
	
	
}

package veltetec.eoutreach.controller;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.serverproxy.EMEServerRequest;

import java.util.Date;

import org.json.JSONObject;

import veltetec.eoutreach.challenges.model.Challenges;
import veltetec.eoutreach.model.UserData;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDaysLocalized;
import veltetec.eoutreach.synchronize.model.UploadUserDataResponse;
import veltetec.eoutreach.verse.model.Verses;

/**
 * 
 * An abstraction of the Proxy part, It contains abstract methods for creating
 * requests to the sever, as well as implements parsing responses as it is
 * common among both clients, other engine specific implementation should be
 * hidden from clients
 * 
 */
public abstract class YBappProxyAbstract extends MyServices2CoreProxy {

	/**
	 * Constructs a new YBappProxyAbstract object.
	 * 
	 * @param version
	 *            The version
	 * @param terminalId
	 *            The terminal ID (result of linking with operator)
	 * @param serviceId
	 *            The service ID (result of linking with operator)
	 * @param context
	 *            The {@link Context} to get preferences from
	 */
	public YBappProxyAbstract(String version, String terminalId,
			String serviceId, Context context) {
		// Preferences and the service ids are held by the core proxy base class.
		super(version, terminalId, serviceId, context);

	}

	// *****************************************************
	// Parsing Result of the Requests.
	// *****************************************************

	/**
	 * Parses the response of my-days Localized method on Server, and builds
	 * locally a response object and
	 * 
	 * @param myDaysJsonObject
	 *            The {@link JSONObject} that holds the response of the service
	 *            which will be parsed
	 * @return An instance of {@link MyDaysLocalized} api.
	 * @throws Exception
	 */
	public Object parseMyDaysLocalizedResponse(JSONObject myDaysJsonObject)
			throws Exception {
		// Logs under the tag "Info" and not LOG_CATEGORY.
		Log.i("Info", "Parse MyDaysLocalized Object");

		return MyDaysLocalized.allocMyDaysLocalized(myDaysJsonObject);
	}

	/**
	 * Parses the response of the get my-day by id to method on Server, and
	 * builds locally a response object and
	 * 
	 * @param myDaysJsonObject
	 *            The {@link JSONObject} that holds the response of the service
	 *            which will be parsed
	 * @return An instance of {@link MyDay} api.
	 * @throws Exception
	 */
	public Object parseGetMyDayResponse(JSONObject myDaysJsonObject)
			throws Exception {

		// The single-day response has the same shape as the localized days response, so it is
		// parsed the same way and the first day is taken.
		MyDaysLocalized daysLocalized = MyDaysLocalized
				.allocMyDaysLocalized(myDaysJsonObject);

		// Throws IndexOutOfBoundsException if the response lists no days; any days after the first
		// are dropped.
		return daysLocalized.getMyDays().getMyDayList().get(0);
	}

	/**
	 * Parses the response of UploadUserData on Server, and builds locally a
	 * response object and
	 * 
	 * @param payLoad
	 *            The {@link JSONObject} that holds the response of the service
	 *            which will be parsed
	 * @return An instance of {@link UploadUserDataResponse} api,
	 *         null if JSON have no information.
	 */
	public Object parseUploadUserDataResponse(JSONObject payLoad) {

		// A null payload gives null and not an empty response, so callers must check for null.
		return (payLoad == null) ? null : UploadUserDataResponse
				.createNewInstance(payLoad);
	}

	/**
	 * Parses the response of GetUserChallengesc on Server, and builds locally a
	 * response object and
	 * 
	 * @param payLoad
	 *            The {@link JSONObject} that holds the response of the service
	 *            which will be parsed
	 * @return An instance of {@link Challenges} api,
	 * @throws Exception
	 */
	public Object parseGetUserChallengesResponse(JSONObject payLoad)
			throws Exception {
		Log.i("Info", "Parse UserChallenges Object");
		return Challenges.allocUserChallenges(payLoad);
	}

	/**
	 * Parses the response of GetVerseOfDay on Server, and builds locally a
	 * response object and
	 * 
	 * @param verseOfDayJObj
	 *            The {@link JSONObject} that holds the response of the service
	 *            which will be parsed
	 * @return An instance of {@link Verses} api,
	 * @throws Exception
	 */
	public Object parseGetVerseOfTheDayResponse(JSONObject verseOfDayJObj)
			throws Exception {
		Log.i("Info", "Parse VerseOfTheDay Object");
		return Verses.allocVerses(verseOfDayJObj);
	}

	/**
	 * Builds the overall day rating from the response through MyDay and not a separate response
	 * type.
	 */
	public Object parseGetOverAllDayRateResponse(JSONObject dayRateJsonObject)
			throws Exception {
		return MyDay.allocRating(dayRateJsonObject);
	}

	// *******************************************
	// Create a request to the server
	// *******************************************

	/**
	 * Creates the request object used by the engine proxy to make the request
	 * to the server,
	 * 
	 * @param dayOrder
	 *            The last day opened by the user,
	 * @param retrievalDirection
	 *            Future or last opened days.
	 * @param daysCount
	 *            Maximum number of days to be retrieved.
	 * @param localeId
	 *            The locale id of hold my-day objects,
	 * @return {@link EMEServerRequest} The Proxy request used by engine proxy to
	 *         make request to server
	 */
	public abstract EMEServerRequest createGetMyDaysLocalizedRequest(
			int dayOrder, int retrievalDirection, int daysCount,
			String localeId);

	/**
	 * Creates the request object used by the engine proxy to make the request
	 * to the server,
	 * 
	 * @return {@link EMEServerRequest} The Proxy request used by engine proxy to
	 *         make request to server
	 */
	public abstract EMEServerRequest createUploadUserDataRequest(
			int lastOpenedDayOrder, UserData userData);

	/**
	 * Creates the request object used by the engine proxy to make the request
	 * to the server,
	 * 
	 * @return {@link EMEServerRequest} The Proxy request used by engine proxy to
	 *         make request to server
	 */
	public abstract EMEServerRequest createGetUserChallengesRequest(
			Date fromDate, Date toDate);

	/**
	 * Creates the request object used by the engine proxy to make the request
	 * to the server,
	 * 
	 * @return {@link EMEServerRequest} The Proxy request used by engine proxy to
	 *         make request to server
	 */
	public abstract EMEServerRequest createGetVerseOfDayRequest(
			String localeId, Date startDate, int verseCount);

	/**
	 * Asks the server for the overall rating of one day.
	 */
	public abstract EMEServerRequest createOverAllRatingRequest(String dayID);

	/**
	 * Sends the user's rating of one day.
	 */
	public abstract EMEServerRequest createRatingRequest(String dayID,
			int rate);

	/**
	 * Creates the contact us request from the user's contact us form.
	 * @param subject - The subject from contact us.
	 * @param message - The user message from contact us.
	 * @return {@link EMEServerRequest} The Proxy request used by engine proxy to
	 *         make request to server
	 */
	public abstract EMEServerRequest createContactUsRequest(
			String subject, String message);

	/**
	 * The response is meant for parseGetMyDayResponse, which needs at least one day in it.
	 */
	public abstract EMEServerRequest createGetMyDayByIdRequest(String dayId);

	/**
	 * Searches days by keywords in a locale for a content type; the last opened day order is sent
	 * with the search.
	 */
	public abstract EMEServerRequest createSearchMyDayOnServerRequest(
			int lastOpenedDayOrder, String searchQuery, String localeId, String searchContentType);

	/**
	 * Notifies the given contacts after sign up.
	 * 
	 * @return {@link EMEServerRequest} The Proxy request used by engine proxy to
	 *         make request to server
	 **/
	public abstract EMEServerRequest createNotifyContactsUponSignUpRequest(String msisdns);

}

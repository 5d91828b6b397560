/*
 * Turns app actions into EMEServerRequest objects tagged with a YBappMethodIds value, and turns
 * the JSON replies to those requests back into model objects. Each create method builds a request
 * and adds only the parameters whose inputs are set. The user-data upload and contact notification
 * requests carry a UTF-8 form-style body instead. parsePayload later switches on the same method
 * id to pick a parser from the base class, so a request and its parser stay paired through that
 * id. Method ids of other types, and YBappMethodIds without a case here, are handed to the base
 * class.
 */
package veltetec.eoutreach.controller;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerRequest;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.model.QuestionAnswer;
import veltetec.eoutreach.model.UserData;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * Builds the VelteTec server requests and routes their JSON replies to the matching parser.
 * Method ids that are not YBappMethodIds fall through to the base class.
 */
public class YBappProxyImp extends YBappProxyAbstract {


	/**
	 * All four values go straight to the base class; this class declares no fields, so every
	 * request builder depends only on its arguments.
	 */
	public YBappProxyImp(String version, String terminalId,
			String serviceId, Context context) {
		super(version, terminalId, serviceId, context);
	}

	@Override
	public Object parsePayload(Object payload, EMEServerRequest request)
			throws Exception {
		// Only YBappMethodIds are dispatched here; each case casts the payload to JSONObject, so a
		// reply of another JSON type for these ids throws ClassCastException out of this method.
		if (request.getMethodID() instanceof YBappMethodIds) {
			YBappMethodIds methodId = (YBappMethodIds) request.getMethodID();
			switch (methodId) {
			case GET_MY_DAYS:
				return parseMyDaysLocalizedResponse((JSONObject) payload);
			case GET_USER_CHALLENGES:
				return parseGetUserChallengesResponse((JSONObject) payload);
			case GET_VERSE_OF_THE_DAY:
				return parseGetVerseOfTheDayResponse((JSONObject) payload);
			case UPLOAD_USER_DATA:
				return parseUploadUserDataResponse((JSONObject) payload);
			// Both ids use the overall-rate parser, so the reply to a rating request is read in
			// the same shape as an overall-rate reply.
			case RATE_MYDAY:
			case GET_OVERALL_MYDAY_RATE:
				return parseGetOverAllDayRateResponse((JSONObject) payload);
			case GET_MY_DAY_BY_ID:
				return parseGetMyDayResponse((JSONObject) payload);

			// Ids such as CONTACT_US and NOTIFY_CONTACTS_UPON_SIGN_UP have no case here and reach
			// the base parser below.
			default:
				break;
			}

		}
		return super.parsePayload(payload, request);
	}

	/**
	 * get the server extension
	 */
	@Override
	protected String getServerExtention(EMERequestMethodID methodID) {
		// The same path is returned whatever methodID is passed, so every request built here
		// targets one endpoint.
		return "/api.axd";
	}

	/**
	 * create a request for getMydays localized
	 */
	@Override
	public EMEServerRequest createGetMyDaysLocalizedRequest(int dayOrder,
			int retrievalDirection, int daysCount, String localeId) {
		EMEServerRequest myDaysRequest = new EMEServerRequest(
				YBappMethodIds.GET_MY_DAYS);
		// The sentinel INVALID_MYDAY_ORDER means no starting day, so day_order is left out; e.g.
		// an invalid order with direction 1 and count 7 sends only retrieval_direction=1 and
		// days_count=7, plus locale_id when set.
		if (dayOrder != MyDaysManager.INVALID_MYDAY_ORDER.intValue()) {
			myDaysRequest.addParameter("day_order", Integer.toString(dayOrder));
		}
		myDaysRequest.addParameter("retrieval_direction",
				Integer.toString(retrievalDirection));
		myDaysRequest.addParameter("days_count", Integer.toString(daysCount));
		if (localeId != null) {
			myDaysRequest.addParameter("locale_id", localeId);
		}
		return myDaysRequest;
	}

    @Override
    public EMEServerRequest createGetUserChallengesRequest(Date from, Date to) {
        EMEServerRequest userChallengesRequest = new EMEServerRequest(
                YBappMethodIds.GET_USER_CHALLENGES);
        // Each bound is optional; a set bound is sent as a 14-digit year-to-second string in the
        // yyyyMMddHHmmss pattern, so either end of the range can stay open.
        if (from != null) {
            userChallengesRequest.addParameter("from",
                    MyServices2Utils.getDateWithFormat(from, "yyyyMMddHHmmss"));
        }
        if (to != null) {
            userChallengesRequest.addParameter("to",
                    MyServices2Utils.getDateWithFormat(to, "yyyyMMddHHmmss"));
        }
        return userChallengesRequest;
    }

	@Override
	public EMEServerRequest createGetVerseOfDayRequest(String localeId,
			Date startDate, int verseCount) {
		EMEServerRequest verseOfDayRequest = new EMEServerRequest(
				YBappMethodIds.GET_VERSE_OF_THE_DAY);
		if (localeId != null) {
			verseOfDayRequest.addParameter("locale_id", localeId);
		}
		// The start date carries only the day as eight digits, while verse_count is always sent,
		// even when zero.
		if (startDate != null) {
			verseOfDayRequest.addParameter("start_date", MyServices2Utils
					.getDateWithFormat(startDate, "yyyyMMdd"));
		}
		verseOfDayRequest
				.addParameter("verse_count", Integer.toString(verseCount));
		return verseOfDayRequest;
	}

	@Override
	public EMEServerRequest createContactUsRequest(String subject,
			String message) {
		EMEServerRequest contactUsRequest = new EMEServerRequest(
				YBappMethodIds.CONTACT_US);
		// A null subject or message is omitted rather than sent as an empty value.
		if (subject != null) {
			contactUsRequest.addParameter("subject", subject);
		}
		if (message != null) {
			contactUsRequest.addParameter("message", message);
		}
		return contactUsRequest;
	}

	@Override
	public EMEServerRequest createUploadUserDataRequest(int lastOpenedDayOrder,
			UserData userData) {
		final EMEServerRequest request = new EMEServerRequest(
				YBappMethodIds.UPLOAD_USER_DATA);
		// The last opened order is sent both as a parameter and again inside the JSON body built
		// below.
		request.addParameter("last_opened_day_order",
				String.valueOf(lastOpenedDayOrder));
		// With null user data, or an empty payload, the request goes out with parameters only and
		// no body.
		if (userData != null) {
			JSONObject json = createUserDataRequestPayload(userData, lastOpenedDayOrder);
			if (json != null && json.length() > 0) {
				try {

					// The body is form-style: the whole JSON text becomes the value of a single
					// user_data field, then is encoded as UTF-8 bytes.
					String dataString = "user_data=" + json.toString();
					Log.i("---------------------- Data ------------------------\r\n",
							"" + dataString);
					request.setRequestBody(dataString.getBytes("UTF-8"));

				} catch (Exception ex) {
					// A failure while building the body is logged and swallowed, and the request
					// is still returned without a body.
					Log.i("VelteTecProxyImp", "createUploadUserDataRequest");
					ex.printStackTrace();
				}
			}
		}
		return request;
	}

	/**
	 * CreateUserDataRequestPayload Creates the JSONObject containing all current
	 * user still not openned day data
	 */
	private static JSONObject createUserDataRequestPayload(UserData userData, int lastOpenedDayOrder) {
		// Sections are added in order; if one helper throws JSONException, later sections are
		// skipped and the partly filled payload is still returned. The helpers iterate each
		// collection directly, so userData getters must not return null.
		JSONObject payload = new JSONObject();
		try {
			payload.put("last_opened_day_order",
					lastOpenedDayOrder);
			payload.put("question_answers", createQuestionsAnswersJSON(userData.getQuestionAnswers()));
			payload.put("user_challenges", createUserChallengesJSON(userData.getUserChallenges()));
			// The same challenge vector feeds two sections: user_challenges gets unsynchronized
			// user-created challenges in full, challenges_results gets the counts of
			// unsynchronized active or finished ones.
			payload.put("challenges_results", createChallengeResultsJSON(userData.getUserChallenges()));
			payload.put("days_favorite_status", createFavoritsJSON(userData.getmFavoritStatus()));
			payload.put("user_notes", createNotesJSON(userData.getmNoteList()));
			payload.put("bookmarks", createBookmarksResultsJSON(userData.getmBookmarksList()));
			
		} catch (JSONException e) {
			Log.i("SynchronizationManager", "createUserDataRequestPayload");
			e.printStackTrace();
			
		}
		return payload;
	}
	
	/**
	 * @param favoritList
	 * @return array of favorit list from hashtable to JSON
	 * @throws JSONException
	 */
	private static JSONArray createFavoritsJSON(Hashtable<String, Boolean> favoritList) throws JSONException {
		JSONArray favoritsArray = new JSONArray();	
		// Hashtable enumeration has no defined order, so entry order is arbitrary; e.g. key d7
		// mapped to true becomes {"my_day_id":"d7","favorite":true}.
		Enumeration<String> mMyDayIDs = favoritList.keys();
		while (mMyDayIDs.hasMoreElements()) {
			String id = mMyDayIDs.nextElement();
			JSONObject favoritObject = new JSONObject();
			favoritObject.put("my_day_id", id);
			favoritObject.put("favorite", favoritList.get(id));
			favoritsArray.put(favoritObject);
		}
		return favoritsArray;
	}
	
	/**
	 * @param notesList
	 * @return array of notes list from hashtable to json array
	 * @throws JSONException
	 */
	private static JSONArray createNotesJSON(Hashtable<String, String> notesList) throws JSONException {
		JSONArray notesArray = new JSONArray();	
		// Same shape as the favourites array, with the note text under note; entry order follows
		// the Hashtable's enumeration.
		Enumeration<String> mMyDayIDs = notesList.keys();
		while (mMyDayIDs.hasMoreElements()) {
			String id = mMyDayIDs.nextElement();
			JSONObject noteObject = new JSONObject();
			noteObject.put("my_day_id", id);
			noteObject.put("note", notesList.get(id));
			notesArray.put(noteObject);

		}
		return notesArray;
	}
	
	/**
	 * @param bookmarksList
	 * @return array of user bookmarks to post to server
	 * @throws JSONException
	 */
	private static JSONArray  createBookmarksResultsJSON(Vector<MyDayBookmark> bookmarksList) throws JSONException {
		JSONArray array = new JSONArray();	
		for (int i = 0; i < bookmarksList.size(); i++) {
			// Each bookmark serialises itself, so the field names in these entries come from
			// MyDayBookmark rather than from this class.
			array.put(bookmarksList.get(i).getJsonObject());
		}
		return array;
	}

	/**
	 * @param questions
	 * @return array of user quiz answers to post to server
	 * @throws JSONException
	 */
	private static JSONArray createQuestionsAnswersJSON(Vector<QuestionAnswer> questions) throws JSONException {
		JSONArray questionList = new JSONArray();
		for (int i = 0; i < questions.size(); i++) {
			JSONObject questionEntry = new JSONObject();
			// Entries keep the vector's order; each holds only the question id and the chosen
			// answer.
			questionEntry.put("question_id", questions.elementAt(i)
					.getQuestionId());
			questionEntry.put("answer", questions.elementAt(i).getAnswer());
			questionList.put(questionEntry);
		}
		return questionList;
	}

	/**
	 * @param challenges
	 * @return array of user new created challenges to post to server
	 * @throws JSONException
	 */
	private static JSONArray createUserChallengesJSON(Vector<Challenge> challenges) throws JSONException {
		JSONArray challengeList = new JSONArray();
		for (int i = 0; i < challenges.size(); i++) {
			Challenge challenge = challenges.elementAt(i);
			// Challenges not created by the user, and ones already synchronized, are left out.
			if (challenge.isUserChallenge() && !challenge.isSynchronized()) {
				challengeList.put(SynchronizationManager
						.createChallengeJSON(challenge));
			}
		}
		return challengeList;

	}

	/**
	 * @param challenges
	 * @return array of challenges results to post to server
	 * @throws JSONException
	 */
	private static JSONArray createChallengeResultsJSON(Vector<Challenge> challenges) throws JSONException {
		JSONArray challengesResultsJSONArray = new JSONArray();
		for (int i = 0; i < challenges.size(); i++) {
			// Add the Challenge to JSON
			Challenge challenge = challenges.elementAt(i);
			// Synchronized challenges are skipped before any other check, so their results are not
			// resent by this method.
			if (challenge.isSynchronized()) {
				continue;
			}
			// Only active or finished challenges report results, and each id is added only when
			// non-empty; e.g. an empty id, reference c1, 3 yes and 1 no gives
			// challenge_client_reference_number c1, succeeded_count 3, failed_count 1.
			if (challenge.isActive()
					|| challenge.isFinished()) {
				JSONObject resultJSON = new JSONObject();
				// Challenge ID
				if (!MyServices2Utils.isEmpty(challenge.getId())) {
					resultJSON.put("challenge_id", challenge.getId());
				}
				// Challenge ref. number
				if (!MyServices2Utils.isEmpty(challenge
						.getClientRefNumber())) {
					resultJSON.put("challenge_client_reference_number", challenge.getClientRefNumber());
				}
				// Number of succeeded
				resultJSON.put("succeeded_count",
						challenge.getNumberOfYes());
				// Number of failed
				resultJSON.put("failed_count",
						challenge.getNumberOfNo());

				// Add result to array
				challengesResultsJSONArray.put(resultJSON);
			}
		}
		// Return the array containing all Challenges Results
		return challengesResultsJSONArray;
	}
	
	@Override
	public EMEServerRequest createRatingRequest(String dayID, int rate) {

		EMEServerRequest ratingRequest = new EMEServerRequest(
				YBappMethodIds.RATE_MYDAY);

		if (dayID != null) {
			ratingRequest.addParameter("day_id", dayID);
		}
		// The rate is always sent; a null day id leaves the rate as the only parameter.
		ratingRequest.addParameter("rate", Integer.toString(rate));

		return ratingRequest;
	}
	
	@Override
	public EMEServerRequest createOverAllRatingRequest(String dayID) {

		EMEServerRequest overallRatingRequest = new EMEServerRequest(
				YBappMethodIds.GET_OVERALL_MYDAY_RATE);

		if (dayID != null) {
			overallRatingRequest.addParameter("day_id", dayID);
		}

		return overallRatingRequest;
	}


	@Override
	public EMEServerRequest createSearchMyDayOnServerRequest(int lastOpenedDayOrder ,
			String searchQuery, String localeId, String searchContentType) {
		// Reuses the base search request, passing arguments in its order (locale, query, content
		// type), then adds the last opened day order.
		EMEServerRequest searchOnServerRequest = super.createSearchOnServerRequest(
				 localeId,  searchQuery,  searchContentType);
		searchOnServerRequest.addParameter("last_opened_day_order",
				Integer.toString(lastOpenedDayOrder));
		return searchOnServerRequest;
	}

	@Override
	public EMEServerRequest createGetMyDayByIdRequest(String dayId) {
		EMEServerRequest myDayRequest = new EMEServerRequest(
				YBappMethodIds.GET_MY_DAY_BY_ID);
		if (dayId != null) {
			myDayRequest.addParameter("day_id", dayId);
		}

		return myDayRequest;
	}
	
	@Override
	public EMEServerRequest createNotifyContactsUponSignUpRequest(
			String contactsString) {
		EMEServerRequest notifyContactsRequest = new EMEServerRequest(
				YBappMethodIds.NOTIFY_CONTACTS_UPON_SIGN_UP);

		// The body is one form-style field whose value is the contacts string exactly as given,
		// e.g. a,b gives msisdns=a,b, with no URL encoding. If UTF-8 encoding fails, the request
		// is returned without a body.
		String request = String.format("%s=%s", "msisdns", contactsString);
		try {
			notifyContactsRequest.setRequestBody(request.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return notifyContactsRequest;
	}

}

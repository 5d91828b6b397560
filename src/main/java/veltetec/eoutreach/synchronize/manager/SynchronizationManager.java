/*
 * Keeps the user's local edits (question answers, challenges, challenge results, favorite flags,
 * notes and bookmarks) in cached tables, saves after each change, and uploads them as one UserData
 * object. loadPersistentDataFromFile must run before the add, remove and clear methods, because it
 * creates the tables they change. handleSynchronizeProcess opens a request group, queues the
 * upload and, if asked, day and verse fetches from other managers, then dispatches the group. When
 * an upload response arrives, processResponse passes it to handleUploadUserData, which takes the
 * server's last-opened day order and hands the response to the days manager.
 */
package veltetec.eoutreach.synchronize.manager;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.serverproxy.EMEGroupUIListener;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.DateLocalized;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.model.ChallengeResults;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.controller.YBappProxyImp;
import veltetec.eoutreach.model.QuestionAnswer;
import veltetec.eoutreach.model.UserData;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.synchronize.model.UploadUserDataResponse;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;

public class SynchronizationManager extends MyServices2CoreManager {

	/**
	 * Returned by getCacheFileName below as this manager's cache file name.
	 */
	private static final String CACKE_FILE_NAME = "synchronize_cache.dat";

	/**
	 * Cache keys for the tables below; SYNC_REQUEST_GROUP instead names the request group opened
	 * by handleSynchronizeProcess.
	 */
	private static final String SYNC_QUESTIONS_FILE = "question";
	private static final String SYNC_CHALLENGES_FILE = "challenges";
	private static final String SYNC_CHALLENGES_RESULTS_FILE = "challenges_results";
	private static final String SYNC_FAVORIT_FILE = "sync_favorits";
	private static final String SYNC_NOTE_FILE = "sync_notes";
	private static final String SYNC_REQUEST_GROUP = "sync_request_group";
	private static final String SYNC_BOOKMARKS_FILE = "bookmarks";
	private static final String LAST_OPEN_DAY_ORDER = "LAST_OPEN_DAY_ORDER";

	/**
	 * Questions are keyed by question id, challenges by id or client reference number, results by
	 * challenge id, and favorites and notes by day id.
	 */
	private Hashtable<String, QuestionAnswer> mQuestionsAnswers;
	private Hashtable<String, Challenge> mChallenges;
	private Hashtable<String, ChallengeResults> mChallengeResults;
	private Hashtable<String, Boolean> mFavoritStatusTable;
	private Hashtable<String, String> mNotesTable;
	private Vector<MyDayBookmark> mBookmarks;
	/**
	 * Highest day order known here; 0 until updateDayOrder or an upload response sets it.
	 */
	private int mLastOpenDayOrder = 0;

	public SynchronizationManager(MyServices2Proxy defaultProxy, Context context) {
		super(defaultProxy, context);
	}

	@Override
	public boolean loadPersistentDataFromFile() {
		// The base load runs first. Any table the cache lacks is replaced by an empty one and
		// added to the cache, so every field is non-null afterwards. The return value reflects
		// only the base load.
		boolean completeLoad = super.loadPersistentDataFromFile();

		mQuestionsAnswers = (Hashtable<String, QuestionAnswer>) getDataFromCache(SYNC_QUESTIONS_FILE);
		if (mQuestionsAnswers == null) {
			mQuestionsAnswers = new Hashtable<String, QuestionAnswer>();
			addDataToCache(SYNC_QUESTIONS_FILE, mQuestionsAnswers, true);
		}

		mChallenges = (Hashtable<String, Challenge>) getDataFromCache(SYNC_CHALLENGES_FILE);
		if (mChallenges == null) {
			mChallenges = new Hashtable<String, Challenge>();
			addDataToCache(SYNC_CHALLENGES_FILE, mChallenges, true);
		}

		mChallengeResults = (Hashtable<String, ChallengeResults>) getDataFromCache(SYNC_CHALLENGES_RESULTS_FILE);
		if (mChallengeResults == null) {
			mChallengeResults = new Hashtable<String, ChallengeResults>();
			addDataToCache(SYNC_CHALLENGES_RESULTS_FILE, mChallengeResults, true);
		}

		mFavoritStatusTable = (Hashtable<String, Boolean>) getDataFromCache(SYNC_FAVORIT_FILE);
		if (mFavoritStatusTable == null) {
			mFavoritStatusTable = new Hashtable<String, Boolean>();
			addDataToCache(SYNC_FAVORIT_FILE, mFavoritStatusTable, true);
		}

		mNotesTable = (Hashtable<String, String>) getDataFromCache(SYNC_NOTE_FILE);
		if (mNotesTable == null) {
			mNotesTable = new Hashtable<String, String>();
			addDataToCache(SYNC_NOTE_FILE, mNotesTable, true);
		}

		mBookmarks = (Vector<MyDayBookmark>) getDataFromCache(SYNC_BOOKMARKS_FILE);
		if (mBookmarks == null) {
			mBookmarks = new Vector<MyDayBookmark>();
			addDataToCache(SYNC_BOOKMARKS_FILE, mBookmarks, true);
		}
		return completeLoad;
	}

	@Override
	public MyServices2CoreProxy getDefaultProxy() {
		// Looks the proxy up by class; uploadUserData relies on this to cast the result back to
		// YBappProxyImp.
		return (MyServices2CoreProxy) this.getProxy(YBappProxyImp.class);
	}

	@Override
	public void setDefaultProxy(MyServices2Proxy proxy) {
		// getDefaultProxy does not read this field; it always looks the proxy up by class.
		mDefaultProxy = proxy;
	}

	@Override
	public Object dispatchRequest(EMEServerRequest serverRequest,
			EMERequestUIListener uiListener) {
		// Logs a blank line and a banner with the method name to separate requests in the log,
		// then delegates unchanged.
		Log.d("VelteTec", "   ");
		Log.d("VelteTec", "-------------New Request ["
				+ serverRequest.getMethodID().getMethodName() + "]---------------");
		return super.dispatchRequest(serverRequest, uiListener);
	}

	@Override
	protected void processResponse(EMEServerRequest serverRequest) {

		// The cast assumes every request sent by this manager uses YBappMethodIds. Only upload
		// responses get handling; other ids do nothing.
		YBappMethodIds methodId = (YBappMethodIds) serverRequest.getMethodID();

		switch (methodId) {
		case UPLOAD_USER_DATA:
			handleUploadUserData(serverRequest);
			break;
		default:
		}

	}

	@Override
	public void updateManagerContent(boolean forceFlush, EMERequestUIListener uiListener) {
	}

	private void handleUploadUserData(EMEServerRequest serverRequest) {

		UploadUserDataResponse uploadUserData = (UploadUserDataResponse) serverRequest.getResponse();

		// Integer.valueOf throws NumberFormatException on a null or non-numeric string. The server
		// value replaces the local one even when lower: local 7 and server "5" give 5. It is not
		// written to the cache here.
		String lastOpenDayOrder = uploadUserData.getLastOpenedDayOrder();
		mLastOpenDayOrder = Integer.valueOf(lastOpenDayOrder);

		MyDaysManager myDaysManager = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager(
				"mydays_manager");
		myDaysManager.handleSyncResponse(uploadUserData);
		// Timing is reported only when a tracker exists, using the request's measured interval.
		if (mTracker != null)
			mTracker.trackTiming(mContext.getResources().getString(R.string.ga_upload_data),
					mContext.getResources().getString(R.string.ga_user_data), serverRequest.getRequestInterval());
	}

	public void handleSynchronizeProcess(boolean shouldLoadDays, boolean shouldLoadVerse, int currentDayOrder,
			EMERequestUIListener uiListener, EMEGroupUIListener groupUIListener) {
      // Requests dispatched between beginRequestGroup and dispatchCurrentRequestGroup belong to
      // one group; the upload is always queued first.
      beginRequestGroup(SYNC_REQUEST_GROUP);

      UserData uploadUserDataObject = getUserDataObject();
		uploadUserData(uploadUserDataObject, uiListener);

		if (shouldLoadDays) {
			MyDaysManager mMyDaysManager = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager(
					"mydays_manager");

			// Fetches the default number of days forward from currentDayOrder; the null argument
			// is passed through unchanged.
			mMyDaysManager.getMyDays(currentDayOrder, MyDaysManager.MyDayRetriveDirection.FORWARD.getValue(),
					MyDaysManager.DEFAULT_MYDAYS_COUNT, null, uiListener);

		}
		if (shouldLoadVerse) {
			VerseOfDayManager mVerseOfDayManager = (VerseOfDayManager) MyServices2Controller.getInstance()
					.getCustomManager("verse_of_day_manager");
			// Requests the default number of verses for the current date.
			mVerseOfDayManager.getVerseOfTheDay(null, new Date(), VerseOfDayManager.VERSE_DEFAULT_COUNT, uiListener);
		}
		// Sends the whole group; groupUIListener hears about the group while uiListener hears
		// about each request.
		dispatchCurrentRequestGroup(groupUIListener);
	}

	public void uploadUserData(UserData userDataObject, EMERequestUIListener uiListener) {
		Log.i("Info", "Send Upload User Data Request");
		// The upload carries the current last-opened day order, which starts at 0 (no day opened)
		// until a server response or updateDayOrder changes it.
		EMEServerRequest request = ((YBappProxyImp) getDefaultProxy()).createUploadUserDataRequest(mLastOpenDayOrder,
				userDataObject);
		dispatchRequest(request, uiListener);
	}

	public boolean shouldSynchronize() {
		UserData userData = getUserDataObject();
		// A collection counts even when empty, because only null is tested. A cached day order
		// alone is also enough.
		return userData.getQuestionAnswers() != null || userData.getUserChallenges() != null || userData.getChallengeResults() != null
				|| userData.getmFavoritStatus() != null || userData.getmNoteList() != null || userData.getmBookmarksList() != null
				|| (getDataFromCache(LAST_OPEN_DAY_ORDER)) != null;
	}

	public void clearUserData() {
		// Tables are emptied in place rather than replaced, then the cleared state is saved.
		mQuestionsAnswers.clear();
		mChallenges.clear();
		mChallengeResults.clear();
		mFavoritStatusTable.clear();
		mNotesTable.clear();
		mBookmarks.clear();
		
		// Only the cached day order is removed. mLastOpenDayOrder keeps its value, so later calls
		// to updateDayOrder still compare against it.
		removeDataFromCache(LAST_OPEN_DAY_ORDER);
		savePersistentDataToFile();
	}
	
	public void updateDayOrder(int order) {
		// Only a strictly higher order is taken. With 3 stored, 3 does nothing. With 5, it stores
		// 5, caches and saves it, then runs a sync that uploads only, with no listeners.
		if (order > mLastOpenDayOrder) {
			mLastOpenDayOrder = order;
			addDataToCache(LAST_OPEN_DAY_ORDER, mLastOpenDayOrder, true);
			savePersistentDataToFile();
			handleSynchronizeProcess(false, false, mLastOpenDayOrder, null, null);
		}
	}
	
	public void addQuestion(QuestionAnswer questionAnswer) {
		// A null answer is ignored. A second answer for the same question id replaces the first.
		if (questionAnswer != null) {
			mQuestionsAnswers.put(questionAnswer.getQuestionId(), questionAnswer);
			savePersistentDataToFile();
		}
	}

	public void addChallenge(Challenge challenge) {
		if (challenge != null) {
			// The server id is the preferred key. A challenge with a null id but a client
			// reference number is keyed by that number, so a later copy carrying the server id
			// gets a separate entry. If neither key applies, nothing is stored but the save still
			// runs.
			if (challenge != null && !MyServices2Utils.isEmpty(challenge.getId())) { // If the challenge has an id
				mChallenges.put(challenge.getId(), challenge);
			} else if (challenge != null && challenge.getId() == null && challenge.getClientRefNumber() != null) {
				mChallenges.put(challenge.getClientRefNumber(), challenge);
			}
			savePersistentDataToFile();
		}
	}

	public void addChallengeResults(ChallengeResults challengeResult) {
		if (challengeResult != null) {
			// One result per challenge id; a newer result overwrites the older one.
			mChallengeResults.put(challengeResult.getChallengeId(), challengeResult);
			savePersistentDataToFile();
		}
	}
	
	public void addFavoritStatus(String myDayId,boolean favorit){
		// Replaces any earlier favorite flag stored for the same day.
		mFavoritStatusTable.put(myDayId, favorit);
		savePersistentDataToFile();
	}
	
	public void addNote(String myDayId,String note){
		// Replaces any earlier note stored for the same day.
		mNotesTable.put(myDayId, note);
		savePersistentDataToFile();
	}

	public void addBookmark(MyDayBookmark bookmark) {
		// No duplicate check: adding the same bookmark twice stores it twice.
		mBookmarks.add(bookmark);
		savePersistentDataToFile();
	}

	public void removeBookmark(MyDayBookmark bookmark) {
		for (int i = 0; i < mBookmarks.size(); i++) {
			// Matches on client reference number and removes only the first match. The argument's
			// number is the receiver of equals, so it must be non-null. The save runs even when
			// nothing matched.
			if (bookmark.getClientRefNum().equals(mBookmarks.get(i).getClientRefNum())) {
				mBookmarks.remove(i);
				break;
			}
		}
        savePersistentDataToFile();
	}

	public UserData getUserDataObject() {
		UserData userDataObject = new UserData();
		// The three value collections are copied into new Vectors, in Hashtable iteration order.
		// The favorite, note and bookmark collections are passed as the fields themselves.
		userDataObject.setQuestionAnswers(new Vector<QuestionAnswer>(mQuestionsAnswers.values()));
		userDataObject.setUserChallenges(new Vector<Challenge>(mChallenges.values()));
		userDataObject.setChallengeResults(new Vector<ChallengeResults>(mChallengeResults.values()));
		userDataObject.setmFavoritStatus(mFavoritStatusTable);
		userDataObject.setmNoteList(mNotesTable);
		userDataObject.setBookmarksList(mBookmarks);
		return userDataObject;
	}

	public static JSONObject createChallengeJSON(Challenge challenge) throws JSONException {
		JSONObject challengeEntry = new JSONObject();

		// Empty text fields are left out. The id is also left out when it equals the client
		// reference number: id "abc" with reference "abc" sends only client_reference_number.
		// number_of_days and is_user_challenge are always sent.
		if (!MyServices2Utils.isEmpty(challenge.getId()) && !challenge.getId().equals(challenge.getClientRefNumber())) {
			challengeEntry.put("id", challenge.getId());
		}

		if (!MyServices2Utils.isEmpty(challenge.getTitle())) {
			challengeEntry.put("title", challenge.getTitle());
		}

		if (!MyServices2Utils.isEmpty(challenge.getDescription())) {
			challengeEntry.put("description", challenge.getDescription());
		}

		if (!MyServices2Utils.isEmpty(challenge.getQuestion())) {
			challengeEntry.put("question", challenge.getQuestion());
		}

		if (!MyServices2Utils.isEmpty(challenge.getStartDayId())) {
			challengeEntry.put("start_day_id", challenge.getStartDayId());
		}

		challengeEntry.put("number_of_days", challenge.getNumberOfDays());

		if (challenge.getAlertTime() != null) {
			challengeEntry.put("alert_time", createLocalizedDateJSON(challenge.getAlertTime()));
		}

		challengeEntry.put("is_user_challenge", challenge.isUserChallenge());

		if (!MyServices2Utils.isEmpty(challenge.getClientRefNumber())) {
			challengeEntry.put("client_reference_number", challenge.getClientRefNumber());
		}

		if (challenge.getStartDate() != null) {
			challengeEntry.put("start_date", createLocalizedDateJSON(challenge.getStartDate()));
		}
		return challengeEntry;
	}

	private static JSONObject createLocalizedDateJSON(DateLocalized date) throws JSONException {
		// Dates become 14 digits, year first and seconds last, on a 24-hour clock. The English
		// locale keeps the digits the same on any device.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

		JSONObject dateJSON = new JSONObject();
		// The Locale object is stored as is; when the JSON is written, its toString gives "en".
		dateJSON.put("localized", Locale.ENGLISH);
		dateJSON.put("value", simpleDateFormat.format(date.getValue()));
		return dateJSON;
	}

	@Override
	protected String getCacheFileName() {
		return CACKE_FILE_NAME;
	}

}

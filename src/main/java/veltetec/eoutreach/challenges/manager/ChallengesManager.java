/*
 * Manages challenge data on top of the MyServices2 core manager: server lists come in through
 * processResponse, system challenges and day changes come in as local broadcasts, and screens add,
 * update and answer challenges through the public methods. Every path ends in the same steps:
 * startSystemChallenges gives start dates to system challenges whose day order is reached,
 * handleChallengesSchedules updates states and rearms the daily reminder alarms, and the persisted
 * cache is saved. mChallenges and mNotAnsweredChallenges are created only in
 * loadPersistentDataFromFile, and updateAnsweredChallenge needs the synchronization manager
 * fetched in initManager, so both must have run first.
 */
package veltetec.eoutreach.challenges.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchSessionStatus;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.DateLocalized;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.model.ChallengeResults;
import veltetec.eoutreach.challenges.model.Challenges;
import veltetec.eoutreach.challenges.notification.ChallengeAlarmReciever;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewActivity;
import veltetec.eoutreach.challenges.view.UserChallengesAddEditViewFragment;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.controller.YBappProxyImp;
import veltetec.eoutreach.controller.YBappUtils;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * Keeps the user's challenges (the user's own ones and the system challenges that come with the
 * days), the challenges whose daily question is not answered yet, and one daily reminder alarm per
 * challenge that fires ChallengeAlarmReciever. A daily alarm to ChallengeInitializerReciever shortly
 * after midnight refreshes the challenge states and their alarms.
 */
public class ChallengesManager extends MyServices2CoreManager implements SearchableContentManager {

	/**
	 * Returned by getCacheFileName as the file of this manager's persisted cache.
	 */
	private static final String CACKE_FILE_NAME = "user_challenges_cache.dat";

	/**
	 * Cache keys of the two collections; loadPersistentDataFromFile reads them back under the same
	 * keys, so changing one starts that collection empty on the next run.
	 */
	private static final String DATA_CACHE_USER_CHALLENGES_KEY = "user_challenges";
	private static final String DATA_CACHE_NOT_ANSWERED_CHALLENGES_KEY = "not_answered_challenges";

	/**
	 * Extra of the alarm intent read by ChallengeAlarmReciever.
	 */
	public static final String CHALLENGE_ID_KEY = "challenge-id";

	/**
	 * Request code of the daily ChallengeInitializerReciever alarm.
	 */
	private static final int CHALLENGES_INITIALIZER_PENDING_ID = 2602;

	private static final String START_DATE_FORMAT = "dd-MMM-yyyy";

	/**
	 * All held challenges, user and system alike, created or read back in
	 * loadPersistentDataFromFile.
	 */
	private Challenges mChallenges;
	/**
	 * Keyed by day; a day stays only while its list is non-empty, since updateAnsweredChallenge
	 * removes a day once its last challenge is answered.
	 */
	private Hashtable<Date, ArrayList<Challenge>> mNotAnsweredChallenges;
	// Set once the server list has been merged during this run of the application.
	private boolean mUserChallengesRetrieved;
	/**
	 * Fetched in initManager; updateAnsweredChallenge queues results on it.
	 */
	private SynchronizationManager mSynchronizationManager;

	// Adds the system challenges of the days just received, starting the ones whose day is reached
	private BroadcastReceiver mSystemChallengesReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is a serialized Vector; when it is missing nothing is added, but the start
			// and schedule steps still run.
			Vector<Challenge> systemChallenges = (Vector<Challenge>) intent.getSerializableExtra(MyDaysManager.SYSTEM_CHALLENGES_KEY);
			if (systemChallenges != null) {
				for (Challenge systemChallenge : systemChallenges) {
					// a challenge already held keeps its local state (start date, reminder, answers)
					if (systemChallenge != null && findChallenge(systemChallenge) == null) {
						mChallenges.addEntity(systemChallenge);
					}
				}
			}
			// The day order comes as a string extra; starting runs after adding, so challenges of
			// this broadcast whose day is already reached get their start date at once.
			startSystemChallenges(Integer.parseInt(intent.getStringExtra(MyDaysManager.DAY_ORDER_KEY)));
			// false rearms only the challenges startSystemChallenges has just marked, not every
			// alarm.
			handleChallengesSchedules(false);
		}
	};

	// Starts the system challenges of the day the user moved to
	private BroadcastReceiver mDayOrderChangedReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new day order can reach the start day of held system challenges that had no start
			// date yet.
			startSystemChallenges(Integer.parseInt(intent.getStringExtra(MyDaysManager.DAY_ORDER_KEY)));
			handleChallengesSchedules(false);
		}
	};

	/**
	 * Constructor
	 * @param defaultProxy
	 * @param context
	 */
	public ChallengesManager(MyServices2Proxy defaultProxy, Context context) {
		super(defaultProxy, context);

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		localBroadcastManager.registerReceiver(mSystemChallengesReceived, new IntentFilter(MyDaysManager.SYSTEM_CHALLENGES_RECEIVED_ACTION));
		localBroadcastManager.registerReceiver(mDayOrderChangedReceived, new IntentFilter(MyDaysManager.DAY_ORDER_CHANGED_ACTION));
	}

	@Override
	protected void finalize() throws Throwable {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		localBroadcastManager.unregisterReceiver(mSystemChallengesReceived);
		localBroadcastManager.unregisterReceiver(mDayOrderChangedReceived);
		super.finalize();
	}

	@Override
	public void initManager(String deviceId, boolean appVersionChanged) {
		super.initManager(deviceId, appVersionChanged);

		// Looked up by its registered name; updateAnsweredChallenge depends on this lookup having
		// run.
		mSynchronizationManager = (SynchronizationManager) MyServices2Controller.getInstance().getCustomManager("synchronization_manager");

		// Alarms do not survive a reboot or a reinstall, so every start schedules them again.
		scheduleChallengesInitializer();
		// true passes every challenge to scheduleChallengeAlarm, which sets or cancels each one.
		handleChallengesSchedules(true);
	}

	@Override
	public MyServices2CoreProxy getDefaultProxy() {
		return (MyServices2CoreProxy) getProxy(YBappProxyImp.class);
	}

	@Override
	protected void processResponse(EMEServerRequest request) {
		// Responses of other method id types are ignored, and so are all YBappMethodIds but
		// GET_USER_CHALLENGES.
		if (request.getMethodID() instanceof YBappMethodIds) {
			YBappMethodIds methodId = (YBappMethodIds) request.getMethodID();

			switch (methodId) {
			case GET_USER_CHALLENGES:
				handleGetUserChallenges(request);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean loadPersistentDataFromFile() {
		// The base class loads the cache first; the two collections are then read out of it under
		// their keys.
		boolean dataLoaded = super.loadPersistentDataFromFile();

		// Both collections live in the persisted cache, so they are written in one stream and a
		// challenge waiting for an answer stays the same object as the one in the list.
		mChallenges = (Challenges) getDataFromCache(DATA_CACHE_USER_CHALLENGES_KEY);
		if (mChallenges == null) {
			mChallenges = new Challenges();
			// When the cache has no list, an empty one is made and added under the same key, so
			// later reads and saves find it there.
			addDataToCache(DATA_CACHE_USER_CHALLENGES_KEY, mChallenges, true);
		}

		mNotAnsweredChallenges = (Hashtable<Date, ArrayList<Challenge>>) getDataFromCache(DATA_CACHE_NOT_ANSWERED_CHALLENGES_KEY);
		if (mNotAnsweredChallenges == null) {
			mNotAnsweredChallenges = new Hashtable<Date, ArrayList<Challenge>>();
			addDataToCache(DATA_CACHE_NOT_ANSWERED_CHALLENGES_KEY, mNotAnsweredChallenges, true);
		}
		return dataLoaded;
	}

	@Override
	protected String getCacheFileName() {
		return CACKE_FILE_NAME;
	}

	@Override
	public void updateManagerContent(boolean forceUpdate, EMERequestUIListener uiListener) {
		// Without forceUpdate the server is asked only until a first answer has been handled;
		// every call before that sends a request again.
		if (forceUpdate || !mUserChallengesRetrieved) {
			getUserChallenges(null, null, uiListener);
		}
	}

	/**
	 * send request to get the user challenges from server
	 * @param from start of the period, null for no limit
	 * @param to end of the period, null for no limit
	 * @param uiListener listener to notify on request complete
	 */
	public void getUserChallenges(Date from, Date to, EMERequestUIListener uiListener) {
		Log.i("Info", "Send Get User Challenges Request");
		// The proxy builds the request; its answer comes back through processResponse to
		// handleGetUserChallenges.
		EMEServerRequest request = ((YBappProxyImp) getDefaultProxy()).createGetUserChallengesRequest(from, to);
		dispatchRequest(request, uiListener);
	}

	/**
	 * Adds the challenges of the server that are not held yet. A challenge already held keeps its
	 * local state, which is newer than the server's until it is uploaded.
	 */
	private void handleGetUserChallenges(EMEServerRequest request) {
		Challenges challenges = (Challenges) request.getResponse();
		// A null response still counts as retrieved and still leads to starting and scheduling.
		if (challenges != null) {
			for (BaseEntity entity : challenges.getEntities()) {
				Challenge challenge = (Challenge) entity;
				// Matching goes by Challenge.equals, not by id, so a server copy equal to a held
				// challenge is dropped.
				if (challenge != null && findChallenge(challenge) == null) {
					mChallenges.addEntity(challenge);
				}
			}
		}
		mUserChallengesRetrieved = true;

		MyDaysManager myDaysManager = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		// System challenges from the server list get start dates from the current day order before
		// their alarms are scheduled.
		startSystemChallenges(myDaysManager.getCurrentDayOrder());
		handleChallengesSchedules(false);

		// Load time is reported only when a tracker is set.
		if (mTracker != null) {
			mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_challenges), request.getRequestInterval());
		}
	}

	public boolean isUserChallengesRetrieved() {
		return mUserChallengesRetrieved;
	}

	/**
	 * @return all held challenges, their state brought up to today
	 */
	public ArrayList<Challenge> getChallenges() {
		// A new list, so callers can reorder or filter it without changing the held collection;
		// the challenges in it are the held objects themselves.
		ArrayList<Challenge> challenges = new ArrayList<Challenge>();
		for (BaseEntity entity : mChallenges.getEntities()) {
			Challenge challenge = (Challenge) entity;
			// Each state is updated as it is read, so the list reflects today even if no alarm or
			// broadcast ran since midnight.
			challenge.updateChallengeState();
			challenges.add(challenge);
		}
		return challenges;
	}

	/**
	 * Looks the challenge up by its id or, for a user challenge that has no server id yet, by its
	 * client reference number.
	 */
	public Challenge challengeById(String challengeId) {
		if (challengeId != null) {
			for (BaseEntity entity : mChallenges.getEntities()) {
				Challenge challenge = (Challenge) entity;
				// The first match wins; a null id or no match gives null.
				if (challengeId.equals(challenge.getId()) || challengeId.equals(challenge.getClientRefNumber())) {
					return challenge;
				}
			}
		}
		return null;
	}

	private Challenge findChallenge(Challenge challenge) {
		for (BaseEntity entity : mChallenges.getEntities()) {
			// Equality of the entities decides sameness here; this lookup keeps duplicates out in
			// the receivers, the server handler and notifiyChallengeUpdated.
			if (entity.equals(challenge)) {
				return (Challenge) entity;
			}
		}
		return null;
	}

	/**
	 * Adds a challenge the user created and schedules its reminder.
	 */
	public void addUserChallenge(Challenge challenge) {
		mChallenges.addEntity(challenge);
		// The reminder is set at once rather than on the next handleChallengesSchedules run.
		scheduleChallengeAlarm(challenge);
		savePersistentDataToFile();
	}

	/**
	 * Saves a changed challenge and schedules (or cancels) its reminder for its new dates, time and
	 * alert flag.
	 */
	public void notifiyChallengeUpdated(Challenge challenge) {
		// A challenge not held yet is added rather than lost.
		if (findChallenge(challenge) == null) {
			mChallenges.addEntity(challenge);
		}
		// The state is updated before the reminder is set and the cache saved, so both reflect the
		// new dates.
		challenge.updateChallengeState();
		scheduleChallengeAlarm(challenge);
		savePersistentDataToFile();
	}

	/**
	 * @return the challenges whose question fired but is not answered, by day (time removed); the
	 *         table itself, so callers see the answered ones go
	 */
	public Hashtable<Date, ArrayList<Challenge>> getNotAnsweredChallenges() {
		return mNotAnsweredChallenges;
	}

	public void addToNotAnsweredChallenges(Date date, Challenge challenge) {
		// Keys are compared by Date.equals, so callers must pass the day with its time removed;
		// 09:00 and 10:00 of one day would otherwise be two keys.
		ArrayList<Challenge> dayChallenges = mNotAnsweredChallenges.get(date);
		if (dayChallenges == null) {
			dayChallenges = new ArrayList<Challenge>();
			mNotAnsweredChallenges.put(date, dayChallenges);
		}
		// A challenge whose question fires twice on one day is listed once.
		if (!dayChallenges.contains(challenge)) {
			dayChallenges.add(challenge);
		}
		// Saved at once, so a waiting question survives the process being stopped.
		savePersistentDataToFile();
	}

	/**
	 * Removes the answered challenge from the day (the day goes when nothing is left in it) and
	 * queues the challenge's new yes/no counts for synchronization.
	 */
	public void updateAnsweredChallenge(Date date, Challenge challenge) {
		// A day that is not listed is not an error; the results are still queued.
		ArrayList<Challenge> dayChallenges = mNotAnsweredChallenges.get(date);
		if (dayChallenges != null) {
			dayChallenges.remove(challenge);
			if (dayChallenges.isEmpty()) {
				mNotAnsweredChallenges.remove(date);
			}
		}

		// The results object is made on the first answer and reused, each time with the latest
		// totals.
		ChallengeResults challengeResults = challenge.getChallengeResults();
		if (challengeResults == null) {
			challengeResults = new ChallengeResults();
			challenge.setChallengeResults(challengeResults);
		}
		// Both identifiers are copied, so the results name the challenge whether or not it has a
		// server id.
		challengeResults.setChallengeId(challenge.getId());
		challengeResults.setClientRefNumber(challenge.getClientRefNumber());
		// The counts are the totals read from the challenge, not the single answer just given.
		challengeResults.setSucceededCount(challenge.getNumberOfYes());
		challengeResults.setFailedCount(challenge.getNumberOfNo());
		mSynchronizationManager.addChallengeResults(challengeResults);

		savePersistentDataToFile();
	}

	/**
	 * @return true when some challenge waits for an answer
	 */
	public boolean shouldShowChallengeAlarm() {
		return !mNotAnsweredChallenges.isEmpty();
	}

	/**
	 * Brings every challenge state up to today and schedules the reminders of the challenges
	 * marked for it, or of all of them when forceSchedule is true (finished or disabled ones are
	 * cancelled).
	 */
	public void handleChallengesSchedules(boolean forceSchedule) {
		// Every state is updated even when no challenge is rescheduled, and the result is saved.
		for (BaseEntity entity : mChallenges.getEntities()) {
			Challenge challenge = (Challenge) entity;
			challenge.updateChallengeState();
			// scheduleChallengeAlarm clears the mark afterwards, so a marked challenge is
			// rescheduled once.
			if (forceSchedule || challenge.shouldScheduleAlarms()) {
				scheduleChallengeAlarm(challenge);
			}
		}
		savePersistentDataToFile();
	}

	/**
	 * Gives a start date to the system challenges whose start day is reached: today for the day
	 * order given, and as many days back as their day lies before it.
	 */
	private void startSystemChallenges(int currentDayOrder) {
		// Today with its time removed, so start dates carry no time part.
		Date today = YBappUtils.getDateWithoutTime(new Date());
		for (BaseEntity entity : mChallenges.getEntities()) {
			Challenge challenge = (Challenge) entity;
			// Only system challenges with a day order and no start date yet; a started challenge
			// keeps its date even if the day order later goes back.
			if (!challenge.isUserChallenge() && challenge.getStartDayOrder() != null
					&& (challenge.getStartDate() == null || challenge.getStartDate().getValue() == null)) {
				int startDayOrder = Integer.parseInt(challenge.getStartDayOrder());
				if (startDayOrder <= currentDayOrder) {
					// The start lies as many days before today as the day order lies before the
					// current one: day order 3 with current 5 gives 3 - 5 = -2, two days ago;
					// equal orders give today.
					Date startDate = YBappUtils.getDateAfterNumberOfDays(today, startDayOrder - currentDayOrder);
					challenge.setStartDate(new DateLocalized(MyServices2Utils.getDateWithFormat(startDate, START_DATE_FORMAT), startDate));
					challenge.updateChallengeState();
					// Marked so the next handleChallengesSchedules(false) sets its reminder.
					challenge.setScheduleAlarms(true);
				}
			}
		}
	}

	/**
	 * Sets the daily reminder of the challenge at its alert time, from its start day (or today)
	 * through its end day, or cancels it when the alert is off, no time is set or the challenge is
	 * over.
	 */
	private void scheduleChallengeAlarm(Challenge challenge) {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, ChallengeAlarmReciever.class);
		// ChallengeAlarmReciever reads this id to find the challenge.
		intent.putExtra(CHALLENGE_ID_KEY, challenge.getId());
		// Each challenge has its own request code, so its alarm replaces only its own.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, challenge.getPendingIntentId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The earlier alarm goes first, so a challenge with no next date ends with no alarm.
		alarmManager.cancel(pendingIntent);

		Date firstAlarm = getNextAlarmDate(challenge);
		if (firstAlarm != null) {
			// Repeats daily; once the challenge is finished the daily initializer cancels it.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAlarm.getTime(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}
		// The mark is cleared whether an alarm was set or cancelled.
		challenge.setScheduleAlarms(false);
	}

	private Date getNextAlarmDate(Challenge challenge) {
		// No date when the alert is off or the alert time or start date is missing.
		if (!challenge.isAlertEnable() || challenge.getAlertTime() == null || challenge.getAlertTime().getValue() == null
				|| challenge.getStartDate() == null || challenge.getStartDate().getValue() == null) {
			return null;
		}
		// Only the hour and minute of the alert time are used; its date part is ignored.
		Calendar alertTime = Calendar.getInstance();
		alertTime.setTime(challenge.getAlertTime().getValue());

		Date today = YBappUtils.getDateWithoutTime(new Date());
		Date startDay = YBappUtils.getDateWithoutTime(challenge.getStartDate().getValue());
		Calendar nextAlarm = Calendar.getInstance();
		// Counts from the start day when it is in the future, else from today: an 08:30 alert
		// asked at 10:00 gives 08:30 tomorrow, asked at 07:00 it gives 08:30 today.
		nextAlarm.setTime(startDay.after(today) ? startDay : today);
		nextAlarm.set(Calendar.HOUR_OF_DAY, alertTime.get(Calendar.HOUR_OF_DAY));
		nextAlarm.set(Calendar.MINUTE, alertTime.get(Calendar.MINUTE));
		nextAlarm.set(Calendar.SECOND, 0);
		nextAlarm.set(Calendar.MILLISECOND, 0);
		if (nextAlarm.getTime().before(new Date())) {
			nextAlarm.add(Calendar.DATE, 1);
		}

		// the challenge is active through its end day (start day + number of days)
		Date endDay = YBappUtils.getDateWithoutTime(challenge.getEndDate());
		// Compared by day: an alarm on the end day itself is kept, one on the day after gives
		// null, and scheduleChallengeAlarm then leaves the alarm cancelled.
		return YBappUtils.getDateWithoutTime(nextAlarm.getTime()).after(endDay) ? null : nextAlarm.getTime();
	}

	// Schedules ChallengeInitializerReciever daily from the coming midnight
	private void scheduleChallengesInitializer() {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, ChallengeInitializerReciever.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, CHALLENGES_INITIALIZER_PENDING_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Cancelled and set again, so each start moves the first run without adding a second
		// alarm.
		alarmManager.cancel(pendingIntent);
		// Repeats every INTERVAL_DAY from that first time; repeating alarms are inexact on newer
		// releases, so a run may come somewhat late.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, YBappUtils.getDateTomorrow().getTime(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	@Override
	public void searchFor(String searchSessionId, SearchResultItem contextLink, String searchQuery, SearchResultHandler resultHandler, SearchSessionStatus status)
			throws InterruptedException {
		// Only challenges with a start date are searched, as only those are listed.
		for (Challenge challenge : getChallenges()) {
			if (challenge.getStartDate() != null && challenge.getStartDate().getValue() != null
					&& challenge.isMatchingSearchQuery(this, searchQuery)) {
				resultHandler.handleMatchedItem(this, challenge);
			}
		}
	}

	@Override
	public void openSearchResultItem(Object uiContext, SearchResultItem searchResultItem) {
		Intent intent = new Intent(mContext, UserChallengesAddEditViewActivity.class);
		// Opens the challenge screen in view mode, where the screen finds the challenge by its id.
		intent.putExtra(UserChallengesAddEditViewActivity.VIEW_MODE, UserChallengesAddEditViewFragment.ActivityMode.VIEW.getValue());
		intent.putExtra(UserChallengesAddEditViewActivity.CHALLENGE_ID, ((Challenge) searchResultItem).getId());
		// The context may not be an Activity, so the activity is started in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public void prepareItemMetaData(String searchSessionId, SearchResultItem contextLink, SearchResultItem result) {

	}

	@Override
	public void searchOnServer(String searchSessionId, SearchResultItem contextLink, String searchQuery, SearchResultHandler resultHandler) {

	}

	@Override
	public void openSearchOnServerResultItem(Object uiContext, SearchOnServerResultItem searchResultItem) {

	}

	@Override
	public void clearSearchOnServerResults() {

	}
}

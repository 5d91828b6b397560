/*
 * Fetches a batch of daily verses from the server, caches them and exposes the one dated today. It
 * also keeps a daily alarm broadcast at a user-set time and lets today's verse be found by local
 * search. updateManagerContent calls getVerseOfTheDay, which builds and dispatches a request; the
 * reply comes back through processResponse to handleGetVerseOfTheDay, which stores the verses,
 * reschedules the alarm and saves the cache. loadPersistentDataFromFile restores the verses and
 * alert time from that cache, and a locale-change broadcast clears the stored verses so the next
 * update fetches them again.
 */
package veltetec.eoutreach.verse.manager;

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
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchSessionStatus;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerProxy;
import com.selvetor.android.serverproxy.EMEServerRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.controller.YBappProxyImp;
import veltetec.eoutreach.verse.model.Verse;
import veltetec.eoutreach.verse.model.Verses;
import veltetec.eoutreach.verse.notification.VerseAlarmReciever;

public class VerseOfDayManager extends MyServices2CoreManager implements SearchableContentManager {

	/**
	 * Fixed request code for the alarm PendingIntent, so each call to scheduleVerseAlarm finds and
	 * replaces the same alarm instead of adding one.
	 */
	private static final int VERSE_ALARM_PENDING_ID = 2601;
	/**
	 * Cache keys for the alert hour and minute, written by updateVerseAlarmTime and read back in
	 * loadPersistentDataFromFile.
	 */
	private static final String DATA_CACHE_ALERT_HOUR_KEY = "alert-hour";
	private static final String DATA_CACHE_ALERT_MINUTE_KEY = "alert-minute";
	/**
	 * Used as the cache key for the Verses object, not as a file name on disk.
	 */
	public static final String VERSE_OF_THE_DAY_FILE_NAME = "verse_of_day";
	private static final String CACKE_FILE_NAME = "verse_of_day_cache" + ".dat";
	/**
	 * Number of verses asked for on each fetch from updateManagerContent.
	 */
	public static final int VERSE_DEFAULT_COUNT = 30;
	/**
	 * Alert time used when the cache holds no saved hour or minute, which gives 10:00.
	 */
	public static final int VERSE_DEFAULT_HOUR = 10;
	public static final int VERSE_DEFAULT_MINUTE = 0;
	/**
	 * Stays null until data is loaded or fetched, and goes back to null after a locale change.
	 */
	private Verses mVerses;
	private int mDefaultAlertTimeHour;
	private int mDefaultAlertTimeMinute;
	public static int VERSE_OF_DAY_INDEX = -1;

	// Drops the cached verses when the active locale changes
	private BroadcastReceiver mMyLocaletsChangedReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String oldActiveLocaleId = intent.getStringExtra("old_active-locale-id");
			String newActiveLocaleId = intent.getStringExtra("new_active-locale-id");
			// Only a real change of locale clears the verses. Saving right away means a restart
			// will not restore verses in the old language.
			if (!oldActiveLocaleId.equals(newActiveLocaleId)) {
				mVerses = null;
				removeDataFromCache(VERSE_OF_THE_DAY_FILE_NAME);
				savePersistentDataToFile();
			}
		}
	};

	public VerseOfDayManager(MyServices2Proxy defaultProxy, Context context) {
		super(defaultProxy, context);

		// Local broadcasts reach only receivers in this app process. The receiver is unregistered
		// in finalize.
		LocalBroadcastManager.getInstance(mContext)
				.registerReceiver(mMyLocaletsChangedReceived, new IntentFilter("locales-changed-received"));

	}

	@Override
	protected void finalize() throws Throwable {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMyLocaletsChangedReceived);
		super.finalize();
	}

	@Override
	public MyServices2CoreProxy getDefaultProxy() {
		// Returns the proxy registered under YBappProxyImp; getVerseOfTheDay casts it back to that
		// type to build its request.
		return (MyServices2CoreProxy) getProxy(YBappProxyImp.class);
	}

	public void setDefaultProxy(EMEServerProxy defaultProxy) {
		mDefaultProxy = defaultProxy;
	}

	@Override
	public Object dispatchRequest(EMEServerRequest request, EMERequestUIListener uiListener) {
		Log.d("VelteTec", "   ");
		Log.d("VelteTec", "-------------New Request [" + request.getMethodID().getMethodName() + "]---------------");
		return super.dispatchRequest(request, uiListener);
	}

	@Override
	protected void processResponse(EMEServerRequest request) {

		// Only GET_VERSE_OF_THE_DAY replies are handled here; any other method id is ignored.
		YBappMethodIds methodId = (YBappMethodIds) request.getMethodID();

		switch (methodId) {

		case GET_VERSE_OF_THE_DAY:
			// The response payload is expected to be a Verses object, and the request interval is
			// passed on as the load timing.
			handleGetVerseOfTheDay((Verses) request.getResponse(), request.getRequestInterval());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean loadPersistentDataFromFile() {
		// The base load runs first so the cache is filled before the entries below are read from
		// it.
		boolean dataLoaded = super.loadPersistentDataFromFile();
		mVerses = (Verses) getDataFromCache(VERSE_OF_THE_DAY_FILE_NAME);
		// Each value is unboxed from the cache when present. On a fresh install neither key
		// exists, so the alarm defaults to 10:00.
		mDefaultAlertTimeHour = getDataFromCache(DATA_CACHE_ALERT_HOUR_KEY) != null ? (Integer) getDataFromCache(DATA_CACHE_ALERT_HOUR_KEY) : VERSE_DEFAULT_HOUR;
		mDefaultAlertTimeMinute = getDataFromCache(DATA_CACHE_ALERT_MINUTE_KEY) != null ? (Integer) getDataFromCache(DATA_CACHE_ALERT_MINUTE_KEY) : VERSE_DEFAULT_MINUTE;
		return dataLoaded;
	}

	public void getVerseOfTheDay(String localeId, Date startDate, int verseCount, EMERequestUIListener uiListener) {
		Log.i("Info", "Send Get Verse of the Day Request");
		// localeId may be null; updateManagerContent always passes null.
		EMEServerRequest request = ((YBappProxyImp) getDefaultProxy()).createGetVerseOfDayRequest(localeId, startDate, verseCount);
		dispatchRequest(request, uiListener);
	}

	private void handleGetVerseOfTheDay(Verses verses, long requestTiming) {
		mVerses = verses;
		// The alarm is rescheduled on every successful fetch, then the verses are cached and
		// written to file.
		scheduleVerseAlarm();
		addDataToCache(VERSE_OF_THE_DAY_FILE_NAME, verses, true);
		savePersistentDataToFile();

		// Timing is reported only when a tracker is set.
		if (mTracker != null) {
			mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_daily_verse), requestTiming);
		}

	}

	public boolean shouldRetriveVerses() {
		// True when no stored verse carries today's date, for example when nothing is loaded yet
		// or every cached verse is older.
		return getTodayVerse() == null;
	}

	public Verse getTodayVerse() {
		Verse retVal = null;
		// Dates are compared as yyyyMMdd strings, so only the calendar day counts and the time of
		// day is ignored.
		String todayDate = MyServices2Utils.getDateWithFormat(new Date(), "yyyyMMdd");
		if (mVerses != null && mVerses.getVerseList() != null && mVerses.getVerseList().size() > 0) {
			for (int i = 0; i < mVerses.getVerseList().size(); i++) {
				Verse item = mVerses.getVerseList().elementAt(i);
				// Verses without a date are skipped, and the first one matching today wins.
				if (item.getDate() != null && MyServices2Utils.getDateWithFormat((item.getDate().getValue()), "yyyyMMdd").equals(todayDate)) {
					retVal = item;
					break;
				}
			}
		}
		return retVal;
	}

	public void updateVerseAlarmTime(int hour, int minute) {
		mDefaultAlertTimeHour = hour;
		mDefaultAlertTimeMinute = minute;
		// The alarm is moved at once to the new time, and both values are then cached and saved so
		// loadPersistentDataFromFile restores them later.
		scheduleVerseAlarm();
		addDataToCache(DATA_CACHE_ALERT_HOUR_KEY, mDefaultAlertTimeHour, true);
		addDataToCache(DATA_CACHE_ALERT_MINUTE_KEY, mDefaultAlertTimeMinute, true);
		savePersistentDataToFile();
	}

	public Verses getVerses() {
		return mVerses;
	}

	public void setVerses(Verses verses) {
		this.mVerses = verses;
	}

	public int getDefaultAlertTimeHour() {
		return mDefaultAlertTimeHour;
	}

	/**
	 * Unlike updateVerseAlarmTime, this setter and the minute setter neither reschedule the alarm
	 * nor persist the value.
	 */
	public void setDefaultAlertTimeHour(int defaultAlertTimeHour) {
		this.mDefaultAlertTimeHour = defaultAlertTimeHour;
	}

	public int getDefaultAlertTimeMinute() {
		return mDefaultAlertTimeMinute;
	}

	public void setDefaultAlertTimeMinute(int defaultAlertTimeMinute) {
		this.mDefaultAlertTimeMinute = defaultAlertTimeMinute;
	}

	/**
	 * Linear search using equals. Returns -1 when the list or object is null or nothing matches.
	 */
	public int getVerseObjectIndex(Vector<Verse> list, Verse object) {

		int idx = -1;
		if ((list != null) && (object != null)) {
			for (int index = 0; index < list.size(); ++index) {
				if (list.elementAt(index).equals(object)) {
					idx = index;
					break;
				}
			}

		}
		return idx;
	}

	// Schedules a daily repeating alarm at the configured alert time, starting tomorrow if today's time has passed
	public void scheduleVerseAlarm() {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, VerseAlarmReciever.class);
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with this request code and intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, VERSE_ALARM_PENDING_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar currentCalender = Calendar.getInstance();
		currentCalender.set(Calendar.HOUR_OF_DAY, mDefaultAlertTimeHour);
		currentCalender.set(Calendar.MINUTE, mDefaultAlertTimeMinute);
		currentCalender.set(Calendar.SECOND, 0);
		currentCalender.set(Calendar.MILLISECOND, 0);

		// With an alert time of 10:00 and a current time of 14:30, today's 10:00 has already
		// passed, so the first alarm moves to 10:00 tomorrow. Calendar is lenient, so adding a day
		// on the last day of a month rolls into the next month.
		if (currentCalender.getTime().before(new Date())) {
			currentCalender.set(Calendar.DAY_OF_MONTH, currentCalender.get(Calendar.DAY_OF_MONTH) + 1);
		}

		// Cancelling first keeps just this single alarm, set at the current alert time.
		alarmManager.cancel(pendingIntent);
		// RTC_WAKEUP fires at wall-clock time even when the device is asleep, and INTERVAL_DAY
		// repeats it every day.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentCalender.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

	}

	@Override
	public void updateManagerContent(boolean forceUpdate, EMERequestUIListener uiListener) {

		// A fetch of 30 verses starting now happens when it is forced or when no verse for today
		// is stored.
		if (forceUpdate || getTodayVerse() == null) {
			getVerseOfTheDay(null, new Date(), VERSE_DEFAULT_COUNT, uiListener);
		}
	}

	@Override
	public void searchOnServer(String searchSessionId, SearchResultItem contextLink, String searchQuery, SearchResultHandler resultHandler) {
		
	}

	@Override
	public void openSearchOnServerResultItem(Object uiContext, SearchOnServerResultItem searchResultItem) {

	}

	@Override
	public void initManager(String deviceId, boolean appVersionChanged) {
		super.initManager(deviceId, appVersionChanged);
		// The base init runs first, then the alarm is set from the current alert time.
		scheduleVerseAlarm();
	}

	@Override
	public void clearSearchOnServerResults() {

	}

	@Override
	public void searchFor(String searchSessionId, SearchResultItem contextLink, String searchQuery, SearchResultHandler resultHandler, SearchSessionStatus status)
			throws InterruptedException {
		// Only today's verse is offered to local search.
		Verse verse = getTodayVerse();

		if (verse != null && verse.isMatchingSearchQuery(this, searchQuery)) {
			resultHandler.handleMatchedItem(this, verse);
		}
	}

	@Override
	public void openSearchResultItem(Object uiContext, SearchResultItem searchResultItem) {
		// The application context is used, so FLAG_ACTIVITY_NEW_TASK is required to start an
		// activity from it.
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		// The action is the package name joined by a dot to the verse-of-the-day link type value.
		Intent intentVerseOfDay = new Intent(String.format("%s.%s", context.getPackageName(), CustomLinkType.VERSE_OF_THE_DAY.getValue()));
		intentVerseOfDay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentVerseOfDay);
	}

	@Override
	public void prepareItemMetaData(String searchSessionId, SearchResultItem contextLink, SearchResultItem result) {

	}

	@Override
	protected String getCacheFileName() {
		// The base manager writes and reads this manager's cached entries under this file name.
		return CACKE_FILE_NAME;
	}

}

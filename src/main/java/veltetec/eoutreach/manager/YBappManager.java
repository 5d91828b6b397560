/*
 * Acts as the app-level manager on top of the core manager. It routes search work to the day,
 * challenge and verse-of-day managers, and it sends the sign-up contact notification request
 * through the app's proxy. initManager must run first: it looks up the three sub-managers from the
 * controller by key and stores them in fields that every search method reads. A search query goes
 * to all three in turn, while metadata and open calls go only to the manager whose model type
 * matches the item.
 */
package veltetec.eoutreach.manager;

import android.content.Context;

import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchSessionStatus;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;

import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.controller.YBappProxyAbstract;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;
import veltetec.eoutreach.verse.model.Verse;

public class YBappManager extends MyServices2CoreManager implements
		SearchableContentManager {

	/**
	 * Set only by initManager. Until then this field and the two below are null, so any search
	 * call made earlier throws NullPointerException.
	 */
	private MyDaysManager mMyDaysManager;
	private ChallengesManager mUserChallengesManager;
	private VerseOfDayManager mVerseOfDayManager;

	public YBappManager(MyServices2Proxy defaultProxy, Context context) {
		super(defaultProxy, context);
	}

	@Override
	public void initManager(String deviceId, boolean appVersionChanged) {
		super.initManager(deviceId, appVersionChanged);
		// Each lookup casts the registered object to its expected type. A key registered with a
		// different manager type therefore fails here with ClassCastException, not later during a
		// search.
		mMyDaysManager = (MyDaysManager) MyServices2Controller.getInstance()
				.getCustomManager("mydays_manager");
		mUserChallengesManager = (ChallengesManager) MyServices2Controller
				.getInstance().getCustomManager(
						"user_challenges_manager");
		mVerseOfDayManager = (VerseOfDayManager) MyServices2Controller
				.getInstance().getCustomManager(
						"verse_of_day_manager");
	}

	/**
	 * Builds the request with the app proxy and passes it, with the caller's listener, to the base
	 * class's dispatchRequest.
	 */
	public void sendNotifyContactsUponSignUp(String msisdns,
			EMERequestUIListener listener) {
		EMEServerRequest request = getDefaultProxy()
				.createNotifyContactsUponSignUpRequest(msisdns);
		dispatchRequest(request, listener);
	}

	@Override
	protected void processResponse(EMEServerRequest request) {

	}

	@Override
	public YBappProxyAbstract getDefaultProxy() {
		// Narrows the base proxy type so the app's own request builders can be called. Throws
		// ClassCastException if the base class holds a proxy of another type.
		return (YBappProxyAbstract) super.getDefaultProxy();
	}

	@Override
	protected String getCacheFileName() {
		return "ybapp-manager.dat";
	}

	@Override
	public void updateManagerContent(boolean forceUpdate,
			EMERequestUIListener requestListener) {

	}

	@Override
	public void searchFor(String queryId, SearchResultItem parent,
			String queryText, SearchResultHandler handler,
			SearchSessionStatus status) throws InterruptedException {
		// Calls the three searches in a fixed order with the same arguments. An exception from
		// one, including InterruptedException, skips the ones after it.
		mMyDaysManager.searchFor(queryId, parent, queryText, handler, status);
		mUserChallengesManager.searchFor(queryId, parent, queryText, handler,
				status);
		mVerseOfDayManager.searchFor(queryId, parent, queryText, handler, status);
	}

	@Override
	public void prepareItemMetaData(String searchQueryId,
			SearchResultItem currentItem, SearchResultItem searchResultItem) {
		// Picks the sub-manager by the item's runtime type. For example, a Verse item goes to the
		// verse manager, and an item of none of the three types gets no metadata.
		if (currentItem instanceof MyDay)
			mMyDaysManager.prepareItemMetaData(searchQueryId, currentItem,
					searchResultItem);
		else if (currentItem instanceof Challenge)
			mUserChallengesManager.prepareItemMetaData(searchQueryId,
					currentItem, searchResultItem);
		else if (currentItem instanceof Verse)
			mVerseOfDayManager.prepareItemMetaData(searchQueryId, currentItem,
					searchResultItem);
	}

	@Override
	public void openSearchResultItem(Object uiContext,
			SearchResultItem searchResultItem) {
		// Uses the same type dispatch as prepareItemMetaData, so a result of any other type is
		// ignored and nothing opens.
		if (searchResultItem instanceof MyDay)
			mMyDaysManager.openSearchResultItem(uiContext, searchResultItem);
		else if (searchResultItem instanceof Challenge)
			mUserChallengesManager.openSearchResultItem(uiContext,
					searchResultItem);
		else if (searchResultItem instanceof Verse)
			mVerseOfDayManager.openSearchResultItem(uiContext,
					searchResultItem);
	}

	/**
	 * Does nothing, so server search reaches none of the sub-managers; only searchFor passes
	 * queries on to them.
	 */
	@Override
	public void searchOnServer(String queryId, SearchResultItem parent,
			String queryText, SearchResultHandler handler) {
	}

	@Override
	public void clearSearchOnServerResults() {
	}

	@Override
	public void openSearchOnServerResultItem(Object uiContext,
			SearchOnServerResultItem searchResultItem) {
	}

}

/*
 * Sets up the app's own parts on top of the shared base application: its managers, the search
 * routing to them, the end of sign-in, the side menus and how the radio link opens.
 * createAndRegisterApplicationManagers builds six managers over one shared proxy and the
 * application context, and registers each under a fixed string key. The three content managers are
 * also registered with the search manager, both under link-type names and under model class names,
 * so either kind of key reaches the same manager. shouldEndAuthenticationFlow is asked repeatedly
 * and answers false while a step is still pending. startLinkActivity only changes the target
 * screen for one link id before handing over to the base class.
 */
package veltetec.eoutreach.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Constants;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.search.manager.SearchManager;
import com.selvetor.android.myservices2.core.view.AuthenticationFlowBaseActivity;
import com.selvetor.android.myservices2.core.view.SetupLocaleActivity;
import com.selvetor.android.serverproxy.EMERequestUIListener;

import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.contactus.manager.ContactUsManager;
import veltetec.eoutreach.manager.YBappManager;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;
import veltetec.eoutreach.verse.model.Verse;
import veltetec.eoutreach.view.RadioActivity;

/**
 * Application class of the app: registers the app's managers, under the keys the app looks them up by,
 * on one YBappProxyImp, and their searchable content with the search manager; the radio link opens in the
 * app's radio screen.
 */
public class YBappApplicationClass extends MyServices2ApplicationClass {

	@Override
	protected void createAndRegisterApplicationManagers() {
		// The base registration runs first, so the custom managers are added alongside the
		// managers it registers.
		super.createAndRegisterApplicationManagers();

		// the app's managers cast their default proxy to YBappProxyImp
		YBappProxyImp proxy = (YBappProxyImp) mController.createProxy(YBappProxyImp.class);
		// The application context is used, not an activity, because these managers are held for
		// the life of the app and must not keep a screen alive.
		Context context = getApplicationContext();

		// These three are kept in locals because they are registered again with the search manager
		// below; the other three are only registered by key.
		MyDaysManager myDaysManager = new MyDaysManager(proxy, context);
		ChallengesManager challengesManager = new ChallengesManager(proxy, context);
		VerseOfDayManager verseOfDayManager = new VerseOfDayManager(proxy, context);

		// Other code looks managers up by these exact strings and casts the result;
		// MyNotesListFragment fetches "mydays_manager" and casts it to MyDaysManager, so changing
		// a key or the type under it breaks that lookup.
		mController.registerCustomManager("mydays_manager", myDaysManager);
		mController.registerCustomManager("user_challenges_manager", challengesManager);
		mController.registerCustomManager("verse_of_day_manager", verseOfDayManager);
		mController.registerCustomManager("synchronization_manager", new SynchronizationManager(proxy, context));
		mController.registerCustomManager("ybapp_manager", new YBappManager(proxy, context));
		mController.registerCustomManager("contact_us_manager", new ContactUsManager(proxy, context));

		// searchable content: the custom links by type, the found items by class
		SearchManager searchManager = mController.getSearchManager();
		// All five link types route to the days manager; each key is the enum constant's name, so
		// CustomLinkType.NOTES is registered under "NOTES".
		for (CustomLinkType type : new CustomLinkType[] { CustomLinkType.MY_DAY, CustomLinkType.YBAPP_HOME,
				CustomLinkType.FAVORITES, CustomLinkType.NOTES, CustomLinkType.BOOKMARKS }) {
			searchManager.registerSearchableContentManager(type.name(), myDaysManager);
		}
		// Class-name keys are fully qualified, here "veltetec.eoutreach.myday.model.MyDay", so
		// search results can be routed by the class of the item found.
		searchManager.registerSearchableContentManager(MyDay.class.getName(), myDaysManager);
		searchManager.registerSearchableContentManager(MyDayBookmark.class.getName(), myDaysManager);
		searchManager.registerSearchableContentManager(CustomLinkType.CHALLENGES.name(), challengesManager);
		searchManager.registerSearchableContentManager(Challenge.class.getName(), challengesManager);
		searchManager.registerSearchableContentManager(CustomLinkType.VERSE_OF_THE_DAY.name(), verseOfDayManager);
		searchManager.registerSearchableContentManager(Verse.class.getName(), verseOfDayManager);
	}

	/**
	 * The flow ends once the user's data is loaded (userDataLoaded needs the locales, the birthday
	 * alarm the profile): a missing one is requested and the flow goes on when it arrives; a user
	 * with no locales sets them up first.
	 */
	@Override
	public boolean shouldEndAuthenticationFlow(EMERequestUIListener needsLoginActivity) {
		MyServices2Manager manager = mController.getMyServices2Manager();
		// The locale setup screen takes priority over both checks below. The listener is cast to
		// Context, so it must be an activity or other Context.
		if (manager.shouldSetUserLocales()) {
			Intent intent = new Intent((Context) needsLoginActivity, SetupLocaleActivity.class);
			// The sign-up flag tells the setup screen it is running as part of sign-in.
			intent.putExtra(AuthenticationFlowBaseActivity.SIGN_UP_PROCESS_KEY, true);
			((Context) needsLoginActivity).startActivity(intent);
			// Each check returns at the first missing piece, so one call starts at most one screen
			// or request; with locales present but no profile, only getMyProfile runs.
			return false;
		}
		if (!manager.hasUserLocales()) {
			manager.getMyLocales(needsLoginActivity);
			return false;
		}
		if (!manager.hasUserProfile()) {
			manager.getMyProfile(needsLoginActivity);
			return false;
		}
		// Reached only when no setup is pending and both locales and profile are already held.
		return true;
	}

	@Override
	public View getLeftSideMenuView(Context context) {
		// Each call builds a new view, so the left and right menus are separate instances of the
		// same view class.
		return new YBappSideMenuView(context);
	}

	@Override
	public View getRightSideMenuView(Context context) {
		return new YBappSideMenuView(context);
	}

	@Override
	public void startLinkActivity(Intent intent, String currentRootId, String currentRootName, LinkEntity targetLink,
			Activity context) {
		// the radio web page plays in RadioActivity, which stays open when the other screens are closed
		if (MyServices2Constants.RADIO_LINK_ID.equals(targetLink.getId())) {
			// setClass replaces only the target component, so the extras the caller already put in
			// the intent still reach RadioActivity.
			intent.setClass(context, RadioActivity.class);
		}
		// Every other link passes through with its intent unchanged.
		super.startLinkActivity(intent, currentRootId, currentRootName, targetLink, context);
	}
}

/*
 * Acts as the app's central service manager on top of the core manager. Public methods build
 * requests through the default proxy and send them with dispatchRequest, and processResponse later
 * routes each finished request by its method id to a handle method. Those handlers write results
 * to the keyed cache (addDataToCache, then savePersistentDataToFile), to per-object stores via
 * ObjectUtils, or into the in-memory medical network and transportation guide, and getters read
 * the same places back. Login credentials live in SharedPreferences and are copied into the proxy
 * by initManager, which must run before authenticated requests. Local search, the tip timer and
 * the birthday alarm all read that cached state.
 */
package com.selvetor.android.myservices2.core.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2ProxyAbstract;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.Countries;
import com.selvetor.android.myservices2.core.model.Languages;
import com.selvetor.android.myservices2.core.model.Locales;
import com.selvetor.android.myservices2.core.model.MyLocales;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.model.WebPackage;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchSessionStatus;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.core.view.LoginActivity;
import com.selvetor.android.myservices2.medicalnetwork.manager.IMedicalNetworkManager;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntityList;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalNetwork;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalEntityDetailsActivity;
import com.selvetor.android.myservices2.publicholidays.manager.IPublicHolidayManager;
import com.selvetor.android.myservices2.publicholidays.model.Holiday;
import com.selvetor.android.myservices2.publicholidays.model.Holidays;
import com.selvetor.android.myservices2.searchcontacts.manager.ISearchContactsManager;
import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.model.Contacts;
import com.selvetor.android.myservices2.tip.manager.ITipManager;
import com.selvetor.android.myservices2.tip.model.ArchivedTip;
import com.selvetor.android.myservices2.tip.model.Tip;
import com.selvetor.android.myservices2.tip.model.TipDisplayStrategy;
import com.selvetor.android.myservices2.tip.view.TipPopupActivity;
import com.selvetor.android.myservices2.transportation.manager.ITransportationGuideManager;
import com.selvetor.android.myservices2.transportation.model.Premises;
import com.selvetor.android.myservices2.transportation.model.TransportationGuide;
import com.selvetor.android.myservices2.transportation.model.TransportationPickupPoint;
import com.selvetor.android.myservices2.transportation.model.TransportationRound;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;
import com.selvetor.android.myservices2.transportation.model.TransportationRouteFilter;
import com.selvetor.android.myservices2.transportation.model.TransportationsBaseEntityList;
import com.selvetor.android.myservices2.transportation.view.RoundDetailsActivity;
import com.selvetor.android.myservices2.transportation.view.RouteDetailsActivity;
import com.selvetor.android.serverproxy.EMEGroupUIListener;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.VersionInfo;
import com.selvetor.android.utils.utils.DateUtils;
import com.selvetor.android.utils.utils.ObjectUtils;
import com.selvetor.android.utils.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;

/**
 * Implements the medical network, transportation, tip, search, public holiday and contact manager
 * interfaces in one object, so every feature shares the same proxy, cache and credential store
 * inherited from the core manager.
 */
public class MyServices2Manager extends MyServices2CoreManager implements IMedicalNetworkManager
, ITransportationGuideManager, ITipManager, SearchableContentManager, IPublicHolidayManager, ISearchContactsManager {

    /**
     * Suffix appended to the application package name in setBirthdayWishesAlarm, so the alarm's
     * broadcast action is the package name followed by this string, and a receiver must filter on
     * that composed value.
     */
    public final static String BIRTHDAY_WISHES_BROADCAST_ACTION = ".BIRTHDAY_ACTION";

    /**
     * Fallbacks used by the alert getters when the stored setting string is empty. They are
     * public, static and not final, so other code can change the defaults at runtime.
     */
    public static boolean DEFAULT_ALERT_ENABLE = true;
    public static int DEFAULT_DAYS_ALERT_BEFORE = 3;
    public static int DEFAULT_ALERT_HOUR = 10;//(AM)
    public static int DEFAULT_ALERT_MINUTE = 0;


    public static  int MIN_DAYS_BEFORE = 1;
    public static  int MAX_DAYS_BEFORE = 30;

    /**
     * Although they end in .dat, these names are used only as keys into the shared cache map, so
     * all of these entries are persisted together by savePersistentDataToFile rather than as
     * separate files.
     */
    private static final String LOCALES_FILE_NAME = "locales.dat";
    private static final String COUNTRIES_FILE_NAME = "countries.dat";
    private static final String LANGUAGES_FILE_NAME = "languages.dat";
    private static final String MY_LOCALES_FILE_NAME = "my_locales.dat";
    /**
     * Public so that other code can stage the pending locale selection under this key before
     * calling setMyLocales, and handleSetMyLocales promotes it once the server accepts the change.
     */
    public static final String MY_LOCALES_TEMP_FILE_NAME = "my_locales_temp.dat";
    private static final String MY_PROFILE_FILE_NAME = "my_profile.dat";
    /**
     * Name of the private SharedPreferences file that holds the token, username, password, country
     * id, authentication mode ordinal and remember-password flag.
     */
    private static final String SHARED_PREFERENCES_KEY = "shared-preferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_COUNTRY_ID = "country-id";
    private static final String KEY_AUTH_MODE = "auth-mode";
    private static final String KEY_REMEMBER_PASSWORD = "remember-password";
    /**
     * Names passed to beginRequestGroup so that several requests are dispatched together and
     * report to one group listener.
     */
    private static final String FORCE_UPDATES_REQUEST_GROUP = "force_updates";
    private static final String PROFILE_DATA_REQUEST_GROUP = "profile_data";
    /**
     * Cache key that mirrors mVersionInfo. initManager drops it whenever the app version changed.
     */
    private static final String VERSION_INFO_KEY = "version_info";
    private static final String ENABLE_ARABIC_SUPPORT = "enable_arabic_support";
    private static final String SET_USER_LOCALES_KEY = "set-user-locales";
    private static final String PROFILE_AND_IMAGE_REQUEST_GROUP = "profile_image_update";
    /**
     * Local broadcast action sent after a successful SET_MY_LOCALES response. It carries the
     * previous and the new active locale ids under the two extra keys below.
     */
    public static final String LOCALES_CHANGED_RECEIVED = "locales-changed-received";
    public static final String OLD_ACTIVE_LOCALE_ID = "old_active-locale-id";
    public static final String NEW_ACTIVE_LOCALE_ID = "new_active-locale-id";

    /**
     * Returned by getCacheFileName, so the core manager persists this manager's cache under this
     * name.
     */
    private static final String CACKE_FILE_NAME = "manager_cache.dat";

    //Medical Network data elements
    private static final String MEDICAL_META_DATA_PARENT_SCREEN_TITLE = "MedicalEntityResultItemMetaDataParentScreenTitle";
    /**
     * Metadata keys placed on search result items so that detail screens can find the parent link
     * or the screen title of a matched item.
     */
    private static final String MEDICAL_META_DATA_PARENT_LINK = "MedicalEntityResultItemMetaDataParentLink";
    /**
     * In-memory copy of the medical network, loaded lazily from the "medical_network_key" object
     * store. It becomes null after releaseMedicalNetworkFromMemory, and the next getter call
     * reloads it from that store.
     */
    private MedicalNetwork medicalNetwork;

    //Transportation Guide data elements
    private static final String TRANSPORTATION_META_DATA_PARENT_LINK = "TransportationResultItemMetaDataParentLink";
    /**
     * Metadata key under which prepareItemMetaData stores the destination name of a round's route.
     */
    private static final String TRANSPORTATION_META_DATA_ROUND_PARENT_SCREEN_TITLE = "round_details_screen_title";


    /**
     * In-memory transportation guide, loaded lazily from "transportation_guide_key" and merged
     * with server updates in handleGetTransportationGuide.
     */
    private TransportationGuide currentTransportationGuide;
    private ConfigurationManager mConfigurationManager;
    private LinkManager mLinkManager;
    /**
     * Held in memory and mirrored under VERSION_INFO_KEY by setVersionInfo. It is restored from
     * the cache in initManager.
     */
    private VersionInfo mVersionInfo;

    //Tip of the day
    private Timer displayFreqTipTimer;
    /**
     * Counter kept by callers through inCreaseAppRunningCount and deCreaseAppRunningCount. The tip
     * timer treats zero as "app in background" and postpones the tip.
     */
    private int appRunningCount = 0;

    /**
     * The receiver registered here is an instance field initializer, and such initializers run
     * after the super constructor and before this body. The field is therefore already set when it
     * is registered, and mLocalBroadcastManager must be set up by the core constructor.
     */
    public MyServices2Manager(MyServices2Proxy defaultProxy, Context context, ConfigurationManager configurationManager) {
        super(defaultProxy, context);
        mConfigurationManager = configurationManager;
        // Takes the link manager from the controller singleton at construction, so the controller
        // must already have one. Later calls also go through the singleton directly.
        mLinkManager =  MyServices2Controller.getInstance().getLinksManager();
        mLocalBroadcastManager.registerReceiver(mConfigurationUpdatedReceiver
                , new IntentFilter("com.selvetor.android.myservices2.CONFIGURATION_UPDATED"));
    }

    @Override
    protected void finalize() throws Throwable {
        // The configuration receiver is removed only when the object is finalized by the garbage
        // collector, so it stays registered for the whole life of the manager.
        mLocalBroadcastManager.unregisterReceiver(mConfigurationUpdatedReceiver);
        super.finalize();
    }

    @Override
    public MyServices2ProxyAbstract getDefaultProxy() {
        // Narrows the proxy returned by the core manager. If the proxy passed to the constructor
        // is not a MyServices2ProxyAbstract, every call through this method throws
        // ClassCastException.
        return (MyServices2ProxyAbstract) super.getDefaultProxy();
    }

    /**
     * Init the manager
     * it will load the files required by the manager
     * @param deviceId
     */
    @Override
    public void initManager(String deviceId, boolean appVersionChanged) {
        super.initManager(deviceId, appVersionChanged);
        // Version info is first restored from the cache and then discarded when the app version
        // changed, so getVersionInfo never returns an entry saved by a different build.
        mVersionInfo = (VersionInfo) getDataFromCache(VERSION_INFO_KEY);
        if(appVersionChanged) {
            mVersionInfo = null;
            removeDataFromCache(VERSION_INFO_KEY);
        }

        // Copies the saved credentials into the proxy so that requests made after start-up carry
        // the previous session token. Missing values become null. The authentication mode is not
        // restored here; the configuration receiver sets it.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        getDefaultProxy().setToken(sharedPreferences.getString(KEY_TOKEN, null));
        getDefaultProxy().setUsername(sharedPreferences.getString(KEY_USERNAME, null));
        getDefaultProxy().setPassword(sharedPreferences.getString(KEY_PASSWORD, null));
        getDefaultProxy().setCountryId(sharedPreferences.getString(KEY_COUNTRY_ID, null));
    }

    @Override
    protected void handleAuthenticationComplated(boolean shouldFirePrevRequest) {
        // Marks the user as authenticated before the core handler runs, so any earlier request it
        // replays already sees the authenticated state.
        mIsUserAuthenticated = true;
        super.handleAuthenticationComplated(shouldFirePrevRequest);
    }

    @Override
    public Object dispatchRequest(EMEServerRequest emeServerRequest, EMERequestUIListener requestUIListener) {
        Log.d("MyServices2", "   ");
        Log.d("MyServices2", "-------------New Request [" + emeServerRequest.getMethodID().getMethodName() + "]---------------");

        return super.dispatchRequest(emeServerRequest, requestUIListener);
    }

    @Override
    protected void processResponse(EMEServerRequest request) {
        // Each case casts the response to the type its method produces. A response of another
        // class throws ClassCastException, and method ids without a case are ignored here.
        MyServices2MethodIds methodID = (MyServices2MethodIds) request.getMethodID();

        switch (methodID) {
            // Sign-up returns the same map as login, so both update the credentials and the force
            // flags in the same way.
            case LOGIN:
            case SIGN_UP:
                handleLoginResponse((HashMap<String, Object>) request.getResponse());
                break;
            case CHECK_FOR_UPDATES:
                handleCheckForUpdatesResponse((HashMap<String, Object>) request.getResponse(),
                        request.getRequestInterval());
                break;
            case GET_CONFIGURATION:
                handleGetConfigurationResponse((Configuration) request.getResponse());
                break;
            case GET_SUB_LINKS:
                handleGetSubLinksResponse((LinksBaseEntityList) request.getResponse(), request.getParameter("parent_id"));
                break;
            case GET_APPLICATION_THEME:
                handleGetApplicationTheme((HashMap<String, Object>) request.getResponse(),
                        request.getRequestInterval());
                break;
            case GET_TRANSPORTATION_GUIDE:
                handleGetTransportationGuide((TransportationGuide)request.getResponse(), request.getRequestInterval());
                break;
            case GET_ARCHIVED_TIPS:
                handleGetArchivedTips((ArchivedTip) request.getResponse(), request.getRequestInterval());
                break;
            case GET_MEDICAL_NETWORK:
                handleGetMedicalNetwork((MedicalNetwork)request.getResponse(), request.getRequestInterval());
                break;
            case GET_PUBLIC_HOLIDAYS:
                // The year parameter of the original request selects the per-year store key. A
                // missing or non-numeric parameter makes parseInt throw NumberFormatException.
                int year = Integer.parseInt(request.getParameter("year"));
                handleGetPublicHolidays(year, (Holidays) request.getResponse(), request.getRequestInterval());
                break;
            case SEARCH_CONTACTS:
                // The contact search response is not read here; only the request timing is
                // recorded, and the results reach callers through their listener.
                handleSearchContacts(request.getRequestInterval());
                break;
            case GET_MY_PROFILE:
                handleGetMyProfileResponse((Profile) request.getResponse());
                break;
            case GET_COUNTRIES:
                handleGetCountriesResponse((Countries) request.getResponse());
                break;
            case GET_LOCALES:
                handleGetLocalesResponse((Locales) request.getResponse());
                break;
            case GET_MY_LOCALES:
                handleGetMyLocalesResponse((MyLocales) request.getResponse());
                break;
            case SET_MY_LOCALES:
                handleSetMyLocales(request);
                break;
            case UPLOAD_PROFILE_IMAGE:
                handleUploadProfileImage((ImageDetails)request.getResponse(), request.getRequestInterval());
                break;
            case GET_LANGUAGES:
                handleGetLanguagesResponse((Languages) request.getResponse());
                break;
            case VERIFY_ACCOUNT:
                handleSendVerificationCode();
                break;
            case UPDATE_MY_PROFILE:
                // The pending profile-update flag is cleared first, and the returned profile is
                // then cached as if it had been fetched, which also resets the birthday alarm.
                addDataToCache("force_profile_update", false, true);
                handleGetMyProfileResponse((Profile) request.getResponse());
                break;
            default:
                break;
        }
    }

    public void checkForUpdates(String linksRevision, String sliderLinkRevision
            , String configRevision, EMERequestUIListener requestUIListener,
                                String version) {
        // The response is handled by handleCheckForUpdatesResponse, which clears the force flag
        // and applies the returned content.
        EMEServerRequest request = getDefaultProxy().createCheckForUpdatesRequest(linksRevision
                , sliderLinkRevision, configRevision, version);
        dispatchRequest(request, requestUIListener);
    }

    public void getSupLinks(String linkId, String linkRevision,
                            EMERequestUIListener requestUIListener) {
        // The result reaches handleGetSubLinksResponse together with the request's parent_id
        // parameter, which tells the link manager which menu to refresh.
        EMEServerRequest request = getDefaultProxy().createGetSubLinksRequest(linkId, linkRevision);
        dispatchRequest(request, requestUIListener);
    }

    private void handleCheckForUpdatesResponse(HashMap<String, Object> response, long requestTiming) {
        // Clears the pending check flag before applying content. The web package entry is written
        // only when the response has one, and shouldDownloadWebPackage then reports true until
        // updateWebPackageVersion removes it.
        addDataToCache("force_check_for_updates", false, true);
        if(response.containsKey("web_package")){
            addDataToCache("web_package",
                    response.get("web_package"), false);
        }
        savePersistentDataToFile();

        // Content is applied after the flags are saved, so a failure while applying it does not
        // leave force_check_for_updates set.
        MyServices2Utils.updateApplicationContents(response);

        // Timing is reported only when a tracker was set up by the core manager. The same guard
        // appears in every handler that records timing.
        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_check_for_update), requestTiming);
        }
    }

    private void handleGetSubLinksResponse(LinksBaseEntityList response, String menuID) {
        //notify the link manager to refresh the link
        MyServices2Controller.getInstance().getLinksManager().updateLazyLinks(response, menuID);
    }

    public void forceUpdates(boolean checkForUpdate, boolean forceTheme,
                             EMERequestUIListener requestUIListener,
                             EMEGroupUIListener emeGroupUIListener) {
        // Groups the update and theme requests so that the group listener is notified once for the
        // whole set. If both flags are false, an empty group is dispatched.
        beginRequestGroup(FORCE_UPDATES_REQUEST_GROUP);

        if (checkForUpdate) {
            // Sends the current revisions of links, slider links and configuration plus the
            // installed web package version, so the server can compare them with its own.
            checkForUpdates(MyServices2Controller.getInstance().getLinksManager().getApplicationUpdateRevision()
                    , String.valueOf(mLinkManager.getSliderLinksRevision())
                    , String.valueOf(mConfigurationManager.getConfigurationRevision())
                    , requestUIListener
                    , getWebPackageVersion());
        }

        if (forceTheme) {
            getApplicationTheme(requestUIListener);
        }

        dispatchCurrentRequestGroup(emeGroupUIListener);
    }

    public void getConfiguration(EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createGetConfigurationRequest();
        dispatchRequest(request, requestUIListener);
    }

    public void getApplicationTheme(EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createGetApplicationThemeRequest();
        dispatchRequest(request, requestUIListener);
    }

    private void handleGetConfigurationResponse(Configuration response) {
        // Passes the whole Configuration to the configuration manager. Its CONFIGURATION_UPDATED
        // broadcast, handled by mConfigurationUpdatedReceiver, is how the proxy's authentication
        // mode changes.
        mConfigurationManager.updateConfiguration(response);
    }

    private void handleGetApplicationTheme(HashMap<String, Object> response, long requestTiming) {
        // Clears the theme flag and saves it before applying the theme data, so forceUpdateTheme
        // turns false even if applying the theme throws.
        addDataToCache("force_theme_update", false, true);
        savePersistentDataToFile();

        MyServices2Utils.updateApplicatiomThemes(response);

        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_load_theme), requestTiming);
        }
    }

    public Bitmap downloadServerImage(String imageURL) {
        return getDefaultProxy().downloadServerImage(imageURL);
    }

    public String getAuthorizationHeader() {
        return getDefaultProxy().getAuthorizationHeader();
    }

    public void login(EMERequestUIListener requestUIListener) {
        // Re-logs in with the username, password and country id saved in SharedPreferences,
        // together with the current link, theme, slider and configuration revisions, and the web
        // package version.
        MyServices2Controller controller = MyServices2Controller.getInstance();
        String linkRevision = controller.getLinksManager().getApplicationUpdateRevision();
        String applicationTheme = controller.getThemeManager().getAppThemeRevision();

        login(getUsername(), getPassword(), getCountryId(), linkRevision, applicationTheme,
                String.valueOf(mLinkManager.getSliderLinksRevision()), String.valueOf(mConfigurationManager.getConfigurationRevision()),
                requestUIListener, getWebPackageVersion());
    }

    public void login(String anUsername, String aPasword, String countryCode,
                      String linksRevision, String appThemeRevision, String sliderLinkRevision
            , String configRevision, EMERequestUIListener requestUIListener,
                      String version) {
        // The login response is handled by handleLoginResponse, which stores the returned token
        // and the server's force flags.
        EMEServerRequest loginRequest = getDefaultProxy().createLoginRequest(anUsername, aPasword, countryCode,
                linksRevision, appThemeRevision, sliderLinkRevision, configRevision,
                version);

        dispatchRequest(loginRequest, requestUIListener);
    }

    private void handleLoginResponse(HashMap<String, Object> response) {
        // The login response must contain both force_check_for_updates and force_theme_update; if
        // either is missing, unboxing the null throws NullPointerException. The MSISDN and profile
        // flags below are optional and default to false.
        boolean forceCheckForUpdates = (Boolean) response.get("force_check_for_updates");
        boolean forceThemeUpdate = (Boolean) response.get("force_theme_update");
        boolean forceMSISDN = (Boolean) (response.get("force_msisdn_verification") != null ? response.get("force_msisdn_verification") : Boolean.valueOf(false));
        boolean forceProfile = (Boolean) (response.get("force_profile_update") != null ? response.get("force_profile_update") : Boolean.valueOf(false));

        // The stored username is read before updateUserCredentials rewrites KEY_USERNAME from the
        // proxy. Comparing the two values is how a change of user is detected.
        String existingUserName = getUsername();

        String token = (String) response.get("token");
        updateUserCredentials(token);

        // For example, a stored name "A" with proxy name "B", or a first login where nothing was
        // stored, forces a content update and broadcasts the new-user authentication state.
        if ((existingUserName == null)
                || (!existingUserName.equals(getUsername()))) {
            forceCheckForUpdates = true;
            sendAuthenticationChangeBroadcast(false, AuthenticationState.AUTHENTICATION_STATE_SUCCESS_NEW_USER);
        }

        // All four flags are persisted here. userDataLoaded returns false while any of them is
        // set, so the app keeps loading data until each one is cleared by its own response
        // handler.
        addDataToCache("force_check_for_updates", forceCheckForUpdates, true);
        addDataToCache("force_theme_update", forceThemeUpdate, true);
        addDataToCache("force_msisdn_verification", forceMSISDN, true);
        addDataToCache("force_profile_update", forceProfile, true);

        // The day's tips arrive with the login response and are cached for
        // checkToDisplayTipOfTheDayIntent. An expired session removes them again.
        ArchivedTip archivedTip = (ArchivedTip) response.get("today_tip_List");
        addDataToCache("tip_of_the_day", archivedTip, true);

        savePersistentDataToFile();
    }

    public boolean isUserAuthenticated() {
        return mIsUserAuthenticated;
    }

    @Override
    protected void handleSessionSuspended(AuthenticationState authenticationState) {
        // The core handler runs first, and then the token and the authenticated flag are cleared,
        // whichever suspension state was reported.
        super.handleSessionSuspended(authenticationState);

        getDefaultProxy().setToken(null);
        mIsUserAuthenticated = false;
        if (authenticationState == AuthenticationState.AUTHENTICATION_STATE_SESSION_INVALIDATED) {
            // An invalidated session removes the password and token, closes the home screens
            // through a local broadcast and opens the login screen with a message flag.
            clearUserCredentials();
            //send force close
            Intent close = new Intent("com.selvetor.android.myservices2.FORCE_CLOSE");
            close.putExtra("close_home", true);
            mLocalBroadcastManager.sendBroadcast(close);

            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("ShowMessage", true);
            // The flag is required because mContext is not an Activity, and Android refuses to
            // start an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        } else if (authenticationState == AuthenticationState.AUTHENTICATION_STATE_SESSION_EXPIRED) {
            // An expired session keeps the saved credentials and only asks listeners to log in
            // again. Today's tip is dropped so that the next login supplies a fresh one.
            loginNeeded();
            removeDataFromCache("tip_of_the_day");
        }


    }

    private void loginNeeded() {
        // Uses the controller's application context rather than mLocalBroadcastManager; both
        // deliver within the app's local broadcast scope.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyServices2Controller.getInstance().getApplicationContext());
        Intent loginIntent = new Intent("com.selvetor.android.myservices2.NEED_LOGIN");
        localBroadcastManager.sendBroadcast(loginIntent);
    }

    /**
     * Saves the session after login. The token goes to the proxy, and username, password, token
     * and country id are each written, or removed when null, in SharedPreferences, together with
     * the authentication mode ordinal that hasUserCredintials checks.
     */
    private void updateUserCredentials(String token) {
        getDefaultProxy().setToken(token);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Username rule: the proxy's username when present; otherwise the key is removed in
        // non-anonymous modes, or set to the literal "ANONYMOUS" in anonymous mode. An anonymous
        // session therefore still reads a username back.
        if (getDefaultProxy().getUsername() != null) {
            editor.putString(KEY_USERNAME, getDefaultProxy().getUsername());
        } else if (getDefaultProxy().getAuthenticationMode() != Configuration.AuthentiactionMode.ANONYMOUS) {
            editor.remove(KEY_USERNAME);
        } else {
            editor.putString(KEY_USERNAME, "ANONYMOUS");
        }
        if (getDefaultProxy().getPassword() != null) {
            editor.putString(KEY_PASSWORD, getDefaultProxy().getPassword());
        } else {
            editor.remove(KEY_PASSWORD);
        }
        if (token != null) {
            editor.putString(KEY_TOKEN, token);
        } else {
            editor.remove(KEY_TOKEN);
        }
        if (getDefaultProxy().getCountryId() != null) {
            editor.putString(KEY_COUNTRY_ID, getDefaultProxy().getCountryId());
        } else {
            editor.remove(KEY_COUNTRY_ID);
        }
        // Requires a non-null authentication mode on the proxy; a null mode throws
        // NullPointerException. commit writes the changes synchronously before the method returns.
        editor.putInt(KEY_AUTH_MODE, getDefaultProxy().getAuthenticationMode().ordinal());
        editor.commit();
    }

    public void setRememberUserPassword(boolean remember) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only records the preference; nothing in this class reads it to decide whether the
        // password is kept.
        editor.putBoolean(KEY_REMEMBER_PASSWORD, remember).commit();
    }

    public boolean isUserPasswordRemembered() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        boolean isCredentialSaved = sharedPreferences.getBoolean(KEY_REMEMBER_PASSWORD, false);
        return isCredentialSaved;
    }

    public boolean hasUserCredintials() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
            // True only when the proxy has a mode, the stored ordinal equals it, a token is
            // stored, and the mode is anonymous or both username and password are stored. Example:
            // anonymous mode with a token and a matching ordinal returns true with no password.
            // Because ordinals are compared, reordering the mode enum makes stored sessions fail
            // this check.
            return getDefaultProxy().getAuthenticationMode() != null
                    && (sharedPreferences.getInt(KEY_AUTH_MODE, -1) == getDefaultProxy().getAuthenticationMode().ordinal())
                    && sharedPreferences.getString(KEY_TOKEN, null) != null
                    && (getDefaultProxy().getAuthenticationMode() == Configuration.AuthentiactionMode.ANONYMOUS ||
                    (sharedPreferences.getString(KEY_USERNAME, null) != null && sharedPreferences.getString(KEY_PASSWORD, null) != null));
    }


    /**
     * Removes only the password and token, from both the proxy and the preferences; username and
     * country id remain. hasUserCredintials then returns false because it requires a stored token.
     */
    public void clearUserCredentials() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        getDefaultProxy().setPassword(null);
        editor.remove(KEY_PASSWORD);
        getDefaultProxy().setToken(null);
        editor.remove(KEY_TOKEN);
        editor.commit();
        mIsUserAuthenticated = false;
    }

    /**
     * These getters read SharedPreferences, not the proxy, so they return the last committed
     * values even after the proxy fields change, for example through sendPassword.
     */
    public String getUsername() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USERNAME, null);
    }

    public String getPassword() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PASSWORD, null);
    }

    public String getCountryId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_COUNTRY_ID, null);
    }

    public boolean forceCheckForUpdates() {
        // A flag that is missing from the cache counts as false, and so do the other force flags
        // read below.
        Boolean forceCheckForUpdates = (Boolean) getDataFromCache("force_check_for_updates");
        return forceCheckForUpdates != null ? forceCheckForUpdates : false;
    }

    public boolean shouldDownloadWebPackage(){
        // True while a web_package entry from a check-for-updates response is still cached.
        return getWebPackgesUpdate() != null;
    }

    public WebPackage getWebPackgesUpdate(){
        return (WebPackage) getDataFromCache("web_package");
    }

    /**
     * Called once a web package has been installed. It promotes the pending package's version to
     * web_package_version and removes the pending entry, so shouldDownloadWebPackage turns false.
     * With nothing pending it does nothing.
     */
    public void updateWebPackageVersion(){
        WebPackage webPackage = getWebPackgesUpdate();
        if(webPackage != null){
            setWebPackageVersion(webPackage.getVersion());
            removeDataFromCache("web_package");
            savePersistentDataToFile();
        }
    }

    public String getWebPackageVersion() {
        return (String) getDataFromCache("web_package_version");
    }

    public void setWebPackageVersion(String webPackageVersion){
        // A null version removes an existing entry. Otherwise the value is stored, including a
        // null when no entry existed. The cache is saved in every case.
        if(webPackageVersion == null && getDataFromCache("web_package_version") !=null){
            removeDataFromCache("web_package_version");
        }
        else {
            addDataToCache("web_package_version", webPackageVersion, true);
        }
            savePersistentDataToFile();
    }


    public void setForceCheckForUpdates(boolean forceCheckForUpdates) {
        addDataToCache("force_check_for_updates", forceCheckForUpdates, true);
        savePersistentDataToFile();
    }

    public boolean forceUpdateTheme() {
        Boolean forceUpdateTheme = (Boolean) getDataFromCache("force_theme_update");
        return forceUpdateTheme != null ? forceUpdateTheme : false;
    }

    public boolean forceVerifyMSISDN() {
        Boolean forceUpdateTheme = (Boolean) getDataFromCache("force_msisdn_verification");
        return forceUpdateTheme != null ? forceUpdateTheme : false;
    }

    public boolean forceUpdateProfile() {
        Boolean forceUpdateProfile = (Boolean) getDataFromCache("force_profile_update");
        return forceUpdateProfile != null ? forceUpdateProfile : false;
    }

    public boolean hasUserProfile() {
        return getMyProfileObject() != null;
    }

    /**
     * Requires a cached MyLocales with a non-empty locale list; a cached object with an empty list
     * counts as having no locales.
     */
    public boolean hasUserLocales() {
        return getMyLocalesObject() != null && getMyLocalesObject().getLocaleList() != null && getMyLocalesObject().getLocaleList().size() > 0;
    }

    public boolean shouldSetUserLocales() {
        boolean shouldSetLocales = false;
        // The stored flag is consulted only when no locales are cached. handleGetMyLocalesResponse
        // sets it true when the server returned an empty list, and a successful SET_MY_LOCALES
        // sets it false.
        if (!hasUserLocales()) {
            Boolean setUserLocales = (Boolean) getDataFromCache(SET_USER_LOCALES_KEY);
            shouldSetLocales = setUserLocales != null ? setUserLocales : false;
        }
        return shouldSetLocales;
    }

    public boolean shouldEnableArabicSupport() {
        Boolean enableArabicSupport = (Boolean) getDataFromCache(ENABLE_ARABIC_SUPPORT);
        return enableArabicSupport != null ? enableArabicSupport : false;
    }

    public void setArabicSupportSetting(boolean enableArabicSupport) {
        addDataToCache(ENABLE_ARABIC_SUPPORT, enableArabicSupport, true);
        savePersistentDataToFile();
    }

    public boolean userDataLoaded() {
        // True only when all force flags are cleared, the locale list is non-empty and locales
        // need not be set. For example, after a login that set force_profile_update, this stays
        // false until the UPDATE_MY_PROFILE response clears that flag.
        return (!forceVerifyMSISDN() && !forceUpdateProfile()
                && !forceCheckForUpdates() && !shouldSetUserLocales()) && hasUserLocales() && !forceUpdateTheme();
    }

    /**
     * Load the countries, languages and profile as one request group
     * @param loadCountries
     * @param loadLanguage
     * @param loadProfile
     * @param requestUIListener
     * @param emeGroupUIListener
     */
    public void loadProfileInitialValues(boolean loadCountries, boolean loadLanguage, boolean loadProfile,
                                         EMERequestUIListener requestUIListener,
                                         EMEGroupUIListener emeGroupUIListener) {
        // Each enabled request joins the PROFILE_DATA group, and its response is cached by the
        // matching handler before the group listener is told. With all flags false an empty group
        // is dispatched.
        beginRequestGroup(PROFILE_DATA_REQUEST_GROUP);

        if (loadCountries) {
            getCountries(requestUIListener);
        }

        if (loadLanguage) {
            getLanguages(requestUIListener);
        }

        if(loadProfile){
            getMyProfile(requestUIListener);
        }

        dispatchCurrentRequestGroup(emeGroupUIListener);
    }

    /*
	 * Registration API
	 */
    public void signUp(String aUserMobileNumber, String aPassword, String mCountryCode,
                       EMERequestUIListener requestUIListener) {
        // The server response is handled like a login: the credentials are saved and the force
        // flags are set.
        EMEServerRequest request = getDefaultProxy().createSignUpRequest(aUserMobileNumber, aPassword, mCountryCode);
        dispatchRequest(request, requestUIListener);
    }

    public void sendVerificationCode(String mobileNumber, EMERequestUIListener requestUIListener) {
        // Its response is dispatched as VERIFY_ACCOUNT, so handleSendVerificationCode clears the
        // MSISDN verification flag.
        EMEServerRequest request = getDefaultProxy().createVerifyMSISDNRequest(mobileNumber);
        dispatchRequest(request, requestUIListener);
    }

    public void verifyAccount(String mobileNumber, String activationCode,
                              EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createActivateAccountRequest(mobileNumber, activationCode);
        dispatchRequest(request, requestUIListener);
    }

    public void getCountries(EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createGetCountriesRequest();
        dispatchRequest(request, requestUIListener);
    }

    private void handleGetCountriesResponse(Countries response) {
        // Only a response with a country list replaces the cached one, so a null or empty reply
        // keeps the previous countries. The language and locale handlers follow the same pattern.
        if ((response != null)
                && (response.getCountryList() != null)) {
            addDataToCache(COUNTRIES_FILE_NAME, response, true);
            savePersistentDataToFile();
        }
    }

    public Countries getCountriesObject() {
        return (Countries) getDataFromCache(COUNTRIES_FILE_NAME);
    }

    public void getLanguages(EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createGetLanguagesRequest();
        dispatchRequest(request, requestUIListener);
    }

    private void handleGetLanguagesResponse(Languages response) {
        if ((response != null)
                && (response.getLanguageList() != null)) {
            addDataToCache(LANGUAGES_FILE_NAME, response, true);
            savePersistentDataToFile();
        }
    }

    public Languages getLanguagesObject() {
        Languages languages = (Languages) getDataFromCache(LANGUAGES_FILE_NAME);
        return (languages);
    }

    public void getGovernorates(String countryId, EMERequestUIListener requestUIListener) {
        // processResponse has no case for this request, so the governorate list is not cached here
        // and reaches only the listener.
        EMEServerRequest request = getDefaultProxy().createGetGovernorateRequest(countryId);
        dispatchRequest(request, requestUIListener);
    }

    public void getMyProfile(EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createGetMyProfileRequest();
        dispatchRequest(request, requestUIListener);
    }

	/*
	 * Profile API
	 */

    public void updateMyProfile(Profile profile, EMERequestUIListener requestUIListener){

        // The profile must have a country, because its id is read unconditionally. The governorate
        // is optional and is sent as null when absent.
        EMEServerRequest request = getDefaultProxy().createUpdateMyProfileRequest(profile.getDisplayName(),
                profile.getGender(), profile.getDateOfBirth(), profile.getCountry().getId(),
                profile.getGovernorate() != null ? profile.getGovernorate().getId() : null,
                profile.getEmail(), profile.getPrimaryLangCode(), profile.getSecondaryLangCode(), profile.getStatus());
        dispatchRequest(request, requestUIListener);

    }

    public void updateProfileImage(boolean removeProfileImage, byte[] imageData, EMERequestUIListener requestUIListener){
        EMEServerRequest request = getDefaultProxy().createUploadProfileImage(removeProfileImage, imageData);
        dispatchRequest(request, requestUIListener);
    }

    /**
     * Update the profile including the image
     * @param profile
     * @param removeProfileImage
     * @param imageData
     * @param requestUIListener
     * @param emeGroupUIListener
     */
    public void updateProfileAndProfileImage(Profile profile, boolean removeProfileImage, byte[] imageData,
                                             EMERequestUIListener requestUIListener,
                                             EMEGroupUIListener emeGroupUIListener) {
        // The profile and image requests share one group. The image request is added only when
        // imageData is non-null, so removeProfileImage is sent only along with image data, and if
        // both profile and image are null an empty group is dispatched.
        beginRequestGroup(PROFILE_AND_IMAGE_REQUEST_GROUP);

        if(profile != null) {
            updateMyProfile(profile, requestUIListener);
        }

        if(imageData != null){
            updateProfileImage(removeProfileImage, imageData, requestUIListener);
        }

        dispatchCurrentRequestGroup(emeGroupUIListener);
    }

    public void handleUploadProfileImage(ImageDetails imageDetails, long requestTiming){
        // Merges the uploaded image details into the cached profile and saves it. A profile must
        // already be cached when image details arrive; otherwise setImage is called on null.
        if (imageDetails != null) {
            //update the profile in cache
            Profile myProfile = getMyProfileObject();
            myProfile.setImage(imageDetails);
            addDataToCache(MY_PROFILE_FILE_NAME, myProfile, true);
            savePersistentDataToFile();
        }

        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_upload_data), mContext.getResources().getString(R.string.ga_profile_picture), requestTiming);
        }
    }

    public void handleGetMyProfileResponse(Profile response) {
        // Caches the profile, schedules the birthday alarm from its birth date, and passes the
        // subscription id to the chat manager when one exists. A null response leaves everything
        // unchanged.
        if (response != null) {
            addDataToCache(MY_PROFILE_FILE_NAME, response, true);
            savePersistentDataToFile();
            setBirthdayWishesAlarm();
            if(MyServices2Controller.getInstance().getChatManager() != null) {
                MyServices2Controller.getInstance().getChatManager().setMySubscriptionID(response.getSubscriptionId());
            }
        }
    }

    /*
    * Verify Account API
    * */
    private void handleSendVerificationCode() {
        // A successful verification only clears the flag that userDataLoaded waits on.
        addDataToCache("force_msisdn_verification", false, true);
        savePersistentDataToFile();
    }

    public Profile getMyProfileObject() {
        Profile profile = (Profile) getDataFromCache(MY_PROFILE_FILE_NAME);
        return profile;
    }


    /*
    * Change Password API
    * */
    public void changePassword(String oldPassword, String newPassword, EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createChangePasswordRequest(oldPassword, newPassword);
        dispatchRequest(request, requestUIListener);
    }

	/*
	 * Forgot Password API
	 */

    public void sendPassword(String mobileNumber, String mCountryId, EMERequestUIListener requestUIListener) {

        // The country id is set on the shared proxy, so it remains in effect for later requests,
        // but it is not written to SharedPreferences.
        MyServices2CoreProxy proxy = getDefaultProxy();

        proxy.setCountryId(mCountryId);

        EMEServerRequest request = getDefaultProxy().createSendPasswordRequest(mobileNumber);
        dispatchRequest(request, requestUIListener);
    }

	/*
	 * Preferences API
	 */


    public void getMyLocales(EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createGetMyLocalesRequest();
        dispatchRequest(request, requestUIListener);
    }

    public void setMyLocales(String localesIdList, String activeLocaleId, EMERequestUIListener requestUIListener) {
        // When this request succeeds, handleSetMyLocales reads the new selection from
        // MY_LOCALES_TEMP_FILE_NAME, so callers must cache it under that key before calling.
        EMEServerRequest request = getDefaultProxy().createSetMyLocalesRequest(localesIdList, activeLocaleId);
        dispatchRequest(request, requestUIListener);
    }

    private void handleGetMyLocalesResponse(MyLocales response) {
        if (response != null) {
            // The response is cached even when its list is empty. The flag then records whether
            // the user still has to choose locales.
            addDataToCache(MY_LOCALES_FILE_NAME, response, true);
            if ((response.getLocaleList() != null)
                    && (response.getLocaleList().size() > 0)) {
                addDataToCache(SET_USER_LOCALES_KEY, false, true);
            } else {
                addDataToCache(SET_USER_LOCALES_KEY, true, true);
            }
            savePersistentDataToFile();
        }
    }

    private void handleSetMyLocales(EMEServerRequest request) {
        // Runs only for a request without error info. Both the current and the staged MyLocales
        // must be cached, since their active ids are read without null checks. The old id is read
        // before the staged object overwrites it.
        if ((request !=null) && (request.getErrorInfo() == null)) {
            //broadcast the old and new active locale ids
            Intent localesChanged = new Intent( LOCALES_CHANGED_RECEIVED);
            MyLocales oldMyLocales = (MyLocales) getDataFromCache(MY_LOCALES_FILE_NAME);
            localesChanged.putExtra( OLD_ACTIVE_LOCALE_ID, oldMyLocales.getActiveLocaleId());
            MyLocales newMyLocales = (MyLocales) getDataFromCache(MY_LOCALES_TEMP_FILE_NAME);
            localesChanged.putExtra( NEW_ACTIVE_LOCALE_ID, newMyLocales.getActiveLocaleId());
            addDataToCache(MY_LOCALES_FILE_NAME, newMyLocales, true);
            addDataToCache(SET_USER_LOCALES_KEY, false, true);
            savePersistentDataToFile();
            removeDataFromCache(MY_LOCALES_TEMP_FILE_NAME);


            // Sent after the cache update, so receivers calling getMyLocalesObject already see the
            // new selection.
            mLocalBroadcastManager.sendBroadcast(localesChanged);

        }
    }

    public MyLocales getMyLocalesObject() {
        MyLocales myLocales = (MyLocales) getDataFromCache(MY_LOCALES_FILE_NAME);
        return myLocales;
    }

    public void saveMyLocaleObject(MyLocales myLocales) {
        // A null argument is ignored, so this method cannot be used to clear the stored locales.
        if(myLocales != null) {
            addDataToCache(MY_LOCALES_FILE_NAME, myLocales, true);
            savePersistentDataToFile();
        }
    }

    public void getLocales(String countryId, String primaryLang, String secondaryLang, EMERequestUIListener requestUIListener) {
        EMEServerRequest request = getDefaultProxy().createGetLocalesRequest(countryId, primaryLang, secondaryLang);
        dispatchRequest(request, requestUIListener);
    }

    private void handleGetLocalesResponse(Locales response) {
        if (response != null) {
            // Any non-null Locales replaces the cached one; unlike countries and languages, its
            // list is not checked.
            addDataToCache(LOCALES_FILE_NAME, response, true);
            savePersistentDataToFile();
        }
    }

    public Locales getLocalesObject() {
        Locales locales = (Locales) getDataFromCache(LOCALES_FILE_NAME);
        return locales;
    }

    /*
	 * Medical Network API
	 */

    @Override
    public MedicalNetwork getMedicalNetwork(boolean requestRegion, boolean requestServiceGroup,
                                            boolean requestServiceType, boolean requestSpeciality,
                                            EMERequestUIListener callbackObject, boolean retreiveFromServerNeverthless){

        // Loads the saved network on first use, so a restart does not need a server call when a
        // copy exists.
        if(medicalNetwork == null){
            medicalNetwork = (MedicalNetwork)ObjectUtils.loadObject(mContext,"medical_network_key");
        }

        // Both conditions are the same: a request is sent when no copy exists or a refresh is
        // forced. The revision is "0" with no copy, otherwise the stored revision. The local copy,
        // possibly null, is returned at once; server data arrives later in
        // handleGetMedicalNetwork.
        if(retreiveFromServerNeverthless || medicalNetwork == null) {
            if (medicalNetwork == null || retreiveFromServerNeverthless) {
                Log.i("Info","Send Medical Network Request");
                String revision = medicalNetwork != null ? Integer.toString(medicalNetwork.getRevision()) : "0";
                EMEServerRequest request = getDefaultProxy().createGetMedicalNetworkRequest(requestRegion, requestServiceGroup, requestServiceType, requestSpeciality, revision);
                dispatchRequest(request, callbackObject);
            }
        }

        return medicalNetwork;
    }

    private void handleGetMedicalNetwork(MedicalNetwork updatedMedicalNetwork, long requestTiming){
        // Reloads from the store if the in-memory copy was released while the request was pending.
        if(medicalNetwork == null){
            medicalNetwork = (MedicalNetwork)ObjectUtils.loadObject(mContext,"medical_network_key");
        }
        // An existing network with entities is updated through updateMedicalLookups and saved;
        // otherwise a non-null response replaces it and is saved. A null response changes nothing.
        if(medicalNetwork != null && medicalNetwork.getMedicalEntity() != null &&  updatedMedicalNetwork !=null) {
            medicalNetwork.updateMedicalLookups(updatedMedicalNetwork);
            ObjectUtils.saveObject(mContext, "medical_network_key", medicalNetwork);
        }else if(updatedMedicalNetwork !=null){
            medicalNetwork = updatedMedicalNetwork;
            ObjectUtils.saveObject(mContext, "medical_network_key", medicalNetwork);
        }

        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_medical_network), requestTiming);
        }
    }

    public MedicalNetwork getMedicalNetworkObject(EMERequestUIListener callbackObject){
        // Requests every lookup type without forcing a refresh, so the server is called only when
        // no copy is stored.
        return getMedicalNetwork(true,true,true,true,callbackObject,false);
    }

    public Bitmap downloadAndSaveLinkImage(Context context, ImageDetails imageDetails, int width, int height){
            // Downloads and saves the image only when a URL is present, and records the saved name
            // on the details. The bitmap is then loaded from those details, so without a URL the
            // previously set name is used.
            String imageName = null;
            if (imageDetails.getUrl() != null) {
                imageName = MyServices2Controller.getInstance().getImageManager().downloadAndSaveServerImage(context, imageDetails, width, height);
            }
            if (imageName != null) {
                imageDetails.setName(imageName);
            }
        return MyServices2Controller.getInstance().getImageManager().loadBitmap(context, imageDetails);
    }


    @Override
    public MedicalEntityList filterMedicalNetworkObject(String name, ArrayList<String> speciality, String serviceType, String governorateCode,
                                                        String city, String serviceGroup){
        // Keeps the entities of the in-memory network that satisfy all six criteria; how a null or
        // empty criterion matches is decided by MedicalEntity and its address. The network is not
        // loaded from the store here, so a released network gives an empty list. speciality must
        // be non-null, because its size is logged.
        MedicalEntityList retObject = new MedicalEntityList();
        Log.i("Info", "name " + name);
        Log.i("Info", "specialities.length" + speciality.size());
        Log.i("Info", "serviceType " + serviceType);
        Log.i("Info", "governorate " + governorateCode);
        Log.i("Info", "city " + city);
        Log.i("Info", "serviceGroup " + serviceGroup);

        if(medicalNetwork != null){
            for(int i = 0; i < medicalNetwork.getMedicalEntity().getEntities().size();i++){
                MedicalEntity temp = (MedicalEntity) medicalNetwork.getMedicalEntity().getEntities().get(i);

                    if(
                       (temp.containsName(name)) &&
                       (temp.hasServiceGroupCode(serviceGroup)) &&
                       (temp.hasServiceTypeCode(serviceType)) &&
                       (temp.getAddress().hasGovernorateCode(governorateCode)) &&
                       (temp.getAddress().hasCityCode(city)) &&
                       (temp.hasSpecialitiesCodes(speciality))
                       ) {

                        //get the element
                        retObject.addEntity(temp);
                    }
            }
        }
        Log.i("Info", "before return : " + retObject.getEntities().size());
        return retObject;
    }

    @Override
    public void releaseMedicalNetworkFromMemory(){
        // Frees memory only; the saved copy in the object store is kept, and the next
        // getMedicalNetwork call reloads it.
        medicalNetwork = null;
    }

    public MedicalNetwork getMedicalNetwork() {
        return medicalNetwork;
    }

    public void setMedicalNetwork(MedicalNetwork medicalNetwork) {
        this.medicalNetwork = medicalNetwork;
    }

    /*
	 * Transportation Guide API
	 */


    @Override
    public TransportationGuide getTransportationGuide(String revision,EMERequestUIListener callbackObject, boolean forceGetFromServer){

        // Same lazy-load and refresh pattern as the medical network.
        if(currentTransportationGuide== null){
            currentTransportationGuide = (TransportationGuide)ObjectUtils.loadObject(mContext, "transportation_guide_key");
        }

        if(forceGetFromServer || currentTransportationGuide == null) {
            if (currentTransportationGuide == null || forceGetFromServer) {
                // The revision argument is used only when no guide is stored; otherwise the stored
                // guide's revision wins. For example, a call with "5" while the stored guide is at
                // revision 7 sends "7".
                String usedRevision  = revision;
                if(currentTransportationGuide != null ) {
                    usedRevision  = Integer.toString(currentTransportationGuide.getmTransportationGuideRevision());
                }

                Log.i("Info","Send MTransportation "  +
                        "Guide Request");
                EMEServerRequest request = getDefaultProxy().createGetTransportationGuideRequest(usedRevision);
                dispatchRequest(request, callbackObject);
            }
        }

        return currentTransportationGuide;
    }

    private void handleGetTransportationGuide(TransportationGuide updatedTransportationGuide, long requestTiming){
        Log.i("Info", "Save Transportation guide Object to File");

        // Reloads the stored guide if it was released while the request was in flight, so the
        // update merges into it instead of replacing it.
        if(currentTransportationGuide == null){
            currentTransportationGuide = (TransportationGuide)ObjectUtils.loadObject(mContext,"transportation_guide_key");
        }

        // An existing guide is merged through Update even when the response is null; only when
        // nothing exists does the response become the guide. Any non-null result is saved back.
        if(currentTransportationGuide != null) {
            currentTransportationGuide.Update(updatedTransportationGuide);
        }else if(updatedTransportationGuide !=null){
            currentTransportationGuide = updatedTransportationGuide;
        }

        if(currentTransportationGuide !=null) {
            ObjectUtils.saveObject(mContext, "transportation_guide_key", currentTransportationGuide);
        }

        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_bus_transportation), requestTiming);
        }
    }

    @Override
    public TransportationGuide getTransportationGuide(EMERequestUIListener callbackObject ){
        // Neither forces a refresh nor supplies a revision, so a request is sent only when no
        // guide is stored.
        return getTransportationGuide(null,callbackObject,false);
    }

    @Override
    public Vector<BaseEntityImpl> getRoutesBySearchCriteria(TransportationRouteFilter transportationRouteFilter){

        // Get the stored TransportationGuide object
        TransportationGuide storedTransportationGuide = getTransportationGuide(null);
        ArrayList<TransportationRoute> routes = null;
        if(storedTransportationGuide!= null && storedTransportationGuide.getmTransportationRoutes() != null) {

            routes = (ArrayList<TransportationRoute>) storedTransportationGuide.getmTransportationRoutes().getEntities();
        }

        Vector<BaseEntityImpl> allSortedRoutes = new Vector<BaseEntityImpl>();

        if(routes != null) {


            // Check the filter of show favorite is tag to return only favorite items
            if(transportationRouteFilter.isFavourite()){
                for(int i = 0; i < routes.size(); i++) {
                    TransportationRoute route = routes.get(i);
                    if(route.isFavorite()){
                        addSortedElementByName(allSortedRoutes, route);
                    }
                }
                return allSortedRoutes;
            }
            else if (storedTransportationGuide.getmTransportationRounds() != null) {
                ArrayList<TransportationRound> rounds = (ArrayList<TransportationRound>) storedTransportationGuide.getmTransportationRounds().getEntities();
                TransportationRound round;
                TransportationRoute route;
                // Only rounds of the filter's building are considered
                for(int i = 0; i < rounds.size(); i++) {

                    round = rounds.get(i);

                    route = storedTransportationGuide.getRouteByCode(round.getmRouteCode());

                    if(!allSortedRoutes.contains(route)
                            && round.getmPremisesCode().equalsIgnoreCase(transportationRouteFilter.getBuildingId())) {

                        boolean roundMatching = true;

                        // Match the bus number, the round time (+/- 15 minutes) and the pickup place and time
                        if ((transportationRouteFilter.getBusNo() == null || transportationRouteFilter.getBusNo().equals("") || route.getId().equalsIgnoreCase(transportationRouteFilter.getBusNo())) &&
                                (transportationRouteFilter.getRoundTime() == null ||
                                 (MyServices2Utils.isDateBetween(MyServices2Utils.getDateSpecificMinutesBefore(transportationRouteFilter.getRoundTime().getValue(), 15),
                                 MyServices2Utils.getDateSpecificMinutesAfter(transportationRouteFilter.getRoundTime().getValue(), 15),
                                 round.getmTime().getValue()))) &&
                                (checkForPickupPlaceAndTimeMatch(transportationRouteFilter, round)) &&
                                (roundMatching)) {
                            // Put the round's route in the result list
                            addSortedElementByName(allSortedRoutes, route);
                        }
                    }
                }
            }
        }

        return allSortedRoutes;
    }

    /**
     * Returns true when the filter has neither pickup place nor time. With both, a point's name
     * must contain the place and its time must equal the filter time to the millisecond. With
     * place only, the name must contain it. With time only, the point's time must lie within 15
     * minutes of it. If no point matches, the result is false.
     */
    private boolean checkForPickupPlaceAndTimeMatch(TransportationRouteFilter transportationRouteFilter,
                                                    TransportationRound round) {
        boolean allowed = true;

        boolean match = false;

        // check the transportation route filter object has data for the pickup place and pickup time so we will search if the round has pickup place for the given details otherwise will ignore all the rounds
        if ((transportationRouteFilter.getPickupPlace() != null && !transportationRouteFilter.getPickupPlace().equals("")) ||
                (transportationRouteFilter.getPickupTime() != null && !transportationRouteFilter.getPickupTime().equals(""))) {
            TransportationPickupPoint point;
            // check if the round has pickup point with the given pickup place and pickup time
            for (int i = 0; i < round.getmPickupPoints().size(); i++) {
                point = round.getmPickupPoints().elementAt(i);

                // check first we have both pickup place and pickup time
                if ((transportationRouteFilter.getPickupPlace() != null && !transportationRouteFilter.getPickupPlace().equals("")) &&
                        (transportationRouteFilter.getPickupTime() != null && !transportationRouteFilter.getPickupTime().equals(""))) {
                    if (point.getmName().contains(transportationRouteFilter.getPickupPlace())
                            && point.getmTime() != null
                            && point.getmTime().getValue().getTime() == transportationRouteFilter.getPickupTime().getValue().getTime()) {
                        return allowed;
                    }
                } else if (transportationRouteFilter.getPickupPlace() != null && !transportationRouteFilter.getPickupPlace().equals("")) {
                    if (point.getmName() != null &&
                            point.getmName().contains(transportationRouteFilter.getPickupPlace())) {
                        return true;
                    }
                } else if (transportationRouteFilter.getPickupTime() != null && !transportationRouteFilter.getPickupTime().equals("")) {
                    if(point.getmTime() != null){

                        // Example: a filter pickup time of 07:30 accepts a point at 07:40 and
                        // rejects one at 07:50.
                        long pickupTimeStart = transportationRouteFilter.getPickupTime().getValue().getTime();
                        long pickupTimeNow = point.getmTime().getValue().getTime();

                        if(MyServices2Utils.isDateBetween(MyServices2Utils.getDateSpecificMinutesBefore(new Date(pickupTimeStart), 15),
                                MyServices2Utils.getDateSpecificMinutesAfter(new Date(pickupTimeStart), 15),
                                new Date(pickupTimeNow))){
                            return true;
                        }
                    }
                }
            }
            return match;
        }
        return allowed;
    }

    /**
     * Insertion keeps the list ordered by ascending id using String.compareTo, which is
     * lexicographic, so "10" sorts before "9". Example: adding "B" to [A, C] inserts it at index
     * 1. An equal id is inserted before its twin only if the same object is not already in the
     * list.
     */
    private void addSortedElementByName(Vector<BaseEntityImpl> list,
                                        TransportationRoute transportationRoute) {
        boolean added = false;

        for (int i = 0; i < list.size(); i++) {

            TransportationRoute orderedRoute = (TransportationRoute) list.get(i);
            if (transportationRoute.getId().compareTo(orderedRoute.getId()) < 0) {
                list.add(i, transportationRoute);
                added = true;
                break;
            } else if(transportationRoute.getId().compareTo(orderedRoute.getId()) == 0 && !list.contains(transportationRoute)) {
                list.add(i, transportationRoute);
                added = true;
                break;
            }
        }

        // If it is not included, add child at the end
        if (!added) {
            list.add(transportationRoute);
        }
    }


    @Override
    public TransportationsBaseEntityList<TransportationRound> getRoundsByRouteCode(String routeCode){
        // Get the stored TransportationGuide object
        TransportationGuide storedTransportationGuide = getTransportationGuide(null);

        // The guide must be stored, because it is dereferenced without a check. A list that has no
        // rounds gives an empty list, and a JSONException from the list constructor gives null.
        TransportationsBaseEntityList<TransportationRound> allRounds = null;

        try {

            allRounds = new TransportationsBaseEntityList<TransportationRound>(null,0,TransportationRound.class);
            if (storedTransportationGuide.getmTransportationRounds() == null) {
                return allRounds;
            }

            // It is possible that a round has same destination but different
            // bus
            ArrayList<TransportationRound> rounds = (ArrayList<TransportationRound>) storedTransportationGuide.getmTransportationRounds().getEntities();
            TransportationRound round;
            for(int i = 0; i < rounds.size(); i++) {

                round = rounds.get(i);

                // The route code is compared case-sensitively, unlike the building code in
                // getRoutesBySearchCriteria.
                if (round.getmRouteCode().equals(routeCode)) {
                    // Put round in result TransportationRounds list
                    addSortedRoundByTime(allRounds, round);
                }
            }
        } catch (JSONException e) {
            allRounds = null;
            e.printStackTrace();
        }

        return allRounds;
    }

    /**
     * Orders rounds by time ascending in milliseconds; for example, inserting 09:00 into [08:00,
     * 10:00] places it at index 1. The insertion goes into the list that getEntities returns,
     * which is assumed to be an ArrayList.
     */
    private void addSortedRoundByTime(TransportationsBaseEntityList<TransportationRound> list,
                                      TransportationRound transportationRound) {
        boolean added = false;

        ArrayList<TransportationRound> roundsList = (ArrayList<TransportationRound>) list.getEntities();
        for (int i = 0; i < list.getEntities().size(); i++) {

            TransportationRound orderedRound = (TransportationRound) list.getEntities().get(i);
            if (transportationRound.getmTime().getValue().getTime() < orderedRound.getmTime().getValue().getTime()) {
                roundsList.add(i, transportationRound);
                added = true;
                break;
            } else if(transportationRound.getmTime().getValue().getTime() == orderedRound.getmTime().getValue().getTime() && !list.contains(transportationRound)) {
                roundsList.add(i, transportationRound);
                added = true;
                break;
            }
        }

        // If it is not included, add child at the end
        if (!added) {
            roundsList.add(transportationRound);
        }
    }


    @Override
    public Premises getPremisesByCode(String premisesCode){
        // Get the stored TransportationGuide object
        TransportationGuide storedTransportationGuide = getTransportationGuide(null);

        // Requires a stored guide; with none, the null guide throws NullPointerException.
        Premises premises = storedTransportationGuide.getPremisesByCode(premisesCode);

        return premises;
    }

    @Override
    public void updateRouteFavouriteStatus(TransportationRoute route){
        // Only the first route with a matching id gets the flag. The whole guide is then saved, so
        // the favourite survives a release from memory and a later reload.
        TransportationGuide storedTransportationGuide = getTransportationGuide(null);

        //Find the route
        ArrayList<TransportationRoute> routes = (ArrayList<TransportationRoute>) storedTransportationGuide.getmTransportationRoutes().getEntities();
        TransportationRoute tmpRoute;
        for(int i = 0; i < routes.size(); i++) {
            tmpRoute = routes.get(i);
            if(tmpRoute.getId().equals(route.getId())){
                tmpRoute.setFavorite(route.isFavorite());
                break;
            }
        }

        ObjectUtils.saveObject(mContext, "transportation_guide_key", storedTransportationGuide);
    }

    @Override
    public void releaseTransportationGuideFromMemory(){
        currentTransportationGuide = null;
    }

    private void handleGetArchivedTips(ArchivedTip archivedTip, long requestTiming) {
        if(archivedTip != null) {
            // Archived tips go to the "tip_list" object store, separate from the cached
            // "tip_of_the_day" entry that login fills.
            ObjectUtils.saveObject(mContext, "tip_list", archivedTip);
        }
        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_tip_of_the_day), requestTiming);
        }
    }

    @Override
    public ArchivedTip getArchivedTips(int duration, EMERequestUIListener callbackObject,boolean isOpenedFromGoCloseApp) throws Exception {
        // Fetches from the server when no tips are stored, when they are older than the duration
        // in minutes, or when the caller passes the flag. It then returns whatever dispatchRequest
        // returns, cast to ArchivedTip, instead of the stored copy.
        ArchivedTip archivedTipList = getArchivedTips();

        if(archivedTipList == null || isTipsExpiresd(duration, archivedTipList.getLastUpdateDate()) || isOpenedFromGoCloseApp){
            Log.i("Info","Send MArchivedTransportation Request");
            DateLocalized dateBefore = new DateLocalized();
            dateBefore.setValue(new Date());
            EMEServerRequest request = getDefaultProxy().createGetArchivedTips(new Date(), -1);
            archivedTipList = (ArchivedTip) dispatchRequest(request, callbackObject);
        }

        return archivedTipList;
    }

    /**
     * A null date always counts as expired. Otherwise the duration in minutes is added through the
     * lenient Calendar, so a minute past 59 carries into the hour: 10:50 plus 30 gives 11:20. The
     * tips stay valid up to and including that instant.
     */
    private boolean isTipsExpiresd(int tipUpdateDuration, Date lastTipUpdate) {

        if(lastTipUpdate != null){

            Calendar cal = Calendar.getInstance();
            cal.setTime(lastTipUpdate);
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + tipUpdateDuration);

            if(cal.getTime().getTime() >= new Date().getTime()){
                return false;
            }
        }
        return true;
    }

    @Override
    public ArchivedTip getArchivedTips() {
        return (ArchivedTip) ObjectUtils.loadObject(mContext, "tip_list");
    }

    @Override
    public ArchivedTip getTodayTips() {
        return (ArchivedTip) getDataFromCache("tip_of_the_day");
    }

    @Override
    public void updateTipOfTheDay(ArchivedTip archivedTip) {
        addDataToCache("tip_of_the_day", archivedTip, true);
        savePersistentDataToFile();
    }

    @Override
    public void checkToDisplayTipOfTheDayIntent(boolean firstStartUp) {
        // Shows the popup when tips exist and the mode allows it: mode 1 once per day, if the last
        // display date is not today; mode 0 only on first start-up; mode 2 on every call. The
        // display strategy must be non-null. The last display date is not updated here.
        ArchivedTip tipOfTheDay = getTodayTips();
        if (tipOfTheDay != null) {
            ArrayList<Tip> tips = tipOfTheDay.getArchivedTipList();
            TipDisplayStrategy displayStrategy = tipOfTheDay.getDisplayStrategy();
            // show the tip popup depending on the display frequency mode
            if (tips != null && tips.size() > 0
                    && ((displayStrategy.getDisplayFrequencyMode() == 1 && !DateUtils.isTodayDate(getLastDisplayDate()))
                    || (displayStrategy.getDisplayFrequencyMode() == 0 && firstStartUp)
                    || displayStrategy.getDisplayFrequencyMode() == 2)) {
                TipPopupActivity.startIntent();
            }
        }
    }

    public void inCreaseAppRunningCount() {
        // The counter is changed by callers and read from the timer thread in
        // notifyStartTimerForNextTip.
        appRunningCount++;
    }

    public void deCreaseAppRunningCount() {
        appRunningCount--;
    }

    public int getAppRunningCount() {
        return appRunningCount;
    }

    /**
     * Schedules a single run after duration milliseconds on the timer's background thread. If the
     * app is in the background then, the timer is discarded and the same delay is scheduled again
     * on a new timer; otherwise the tip check runs on that thread. Repeated calls add tasks to the
     * same timer.
     */
    @Override
    public void notifyStartTimerForNextTip(final long duration) {
        // schedule the next tip check; if the app is in background the timer is restarted
        if (displayFreqTipTimer == null) {
            displayFreqTipTimer = new Timer();
        }
        displayFreqTipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getAppRunningCount()== 0) {
                    Log.i("schedule Tip ", "it's time to display next tip but application in background ");
                    //ready for next tip
                    displayFreqTipTimer.cancel();
                    displayFreqTipTimer = null;
                    notifyStartTimerForNextTip(duration);
                    Log.i("schedule Tip ", "reset timer");
                } else {
                    Log.i("schedule Tip ", "it's time to display next tip " + getAppRunningCount());
                    checkToDisplayTipOfTheDayIntent(false);
                }
            }
        }, duration);
    }

    @Override
    public void setLastDisplayDate(Date displayDate) {
        // Persisted so that the once-per-day mode in checkToDisplayTipOfTheDayIntent survives
        // restarts.
        addDataToCache("tip_last_display_date", displayDate, true);
        savePersistentDataToFile();
    }

    @Override
    public Date getLastDisplayDate() {
        return  (Date) getDataFromCache("tip_last_display_date");
    }

    public void handleSearchContacts(long requestTiming){
        // Only records timing, because contact results go straight to the listener.
        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_address_book), requestTiming);
        }
    }

    @Override
    public void searchFor(String linkId, SearchResultItem searchResultItem, String queryString, SearchResultHandler searchResultHandler, SearchSessionStatus searchSessionStatus) {
        // Medical Entity Search
        if(((LinkEntity)searchResultItem).getLinkType() == LinkEntity.LinkType.CUSTOM){

            CustomContent customLink = (CustomContent)((LinkEntity)searchResultItem).getLinkContent();

            if(customLink.getType() == CustomLinkType.ALICO_NETWORK){
                searchMedicalNetwork(linkId, searchResultItem, queryString, searchResultHandler, searchSessionStatus);
            }
            else if(customLink.getType() == CustomLinkType.TRANSPORTATION_GUIDE){
                searchTransportationGuide(linkId, searchResultItem, queryString, searchResultHandler, searchSessionStatus);
            }else if(customLink.getType() == CustomLinkType.TIP_OF_THE_DAY){
                searchTip(linkId, searchResultItem, queryString, searchResultHandler, searchSessionStatus);
            }else if(customLink.getType() == CustomLinkType.PUBLIC_HOLIDAYS){
                searchPublicHolidays(linkId, searchResultItem, queryString, searchResultHandler, searchSessionStatus);
            }
        }
    }

    private void searchTransportationGuide(String linkId, SearchResultItem searchResultItem, String queryString, SearchResultHandler searchResultHandler, SearchSessionStatus searchSessionStatus) {
        //Load Transportation Entity
        TransportationGuide transportationGuide = getTransportationGuide(null);

        if(transportationGuide != null && transportationGuide.getmTransportationRoutes() != null) {
            searchInRoute(transportationGuide.getmTransportationRoutes(), searchResultItem, queryString, searchResultHandler, searchSessionStatus);
        }

        if(transportationGuide != null && transportationGuide.getmTransportationRounds() != null) {
            searchInRound(transportationGuide.getmTransportationRounds(), searchResultItem, queryString, searchResultHandler, searchSessionStatus);
        }
    }

    private void searchInRoute(TransportationsBaseEntityList<TransportationRoute> transportationRoutes,
                               SearchResultItem searchResultItem, String queryString,
                               SearchResultHandler searchResultHandler,
                               SearchSessionStatus searchSessionStatus) {
        if (transportationRoutes != null) {

            for (int i = 0; i < transportationRoutes.getEntities().size(); i++) {
                TransportationRoute item = (TransportationRoute) transportationRoutes.getEntities().get(i);
                // An item matches through its own query check or when its id equals the query
                // ignoring case. The session status is checked after each item, so the item being
                // handled when the session closes is still reported.
                if (item.isMatchingSearchQuery(this, queryString) || item.getId().compareToIgnoreCase(queryString) == 0) {

                    // Records the parent link on the matched item so that the detail screen opened
                    // from the result can refer back to it.
                    item.getSearchResultItemMetaData().put(TRANSPORTATION_META_DATA_PARENT_LINK, searchResultItem);

                    //notify the search result handler with the item found
                    searchResultHandler.handleMatchedItem(this, item);
                }

                // stop when the search session is closed
                if (searchSessionStatus.getSessionStatus() == 1) {
                    return;
                }
            }
        }
    }

    private void searchInRound(TransportationsBaseEntityList<TransportationRound> transportationRounds,
                               SearchResultItem searchResultItem, String queryString,
                               SearchResultHandler searchResultHandler,
                               SearchSessionStatus searchSessionStatus) {
        if (transportationRounds != null) {

            for (int i = 0; i < transportationRounds.getEntities().size(); i++) {
                TransportationRound item = (TransportationRound) transportationRounds.getEntities().get(i);
                if (item.isMatchingSearchQuery(this, queryString) || item.getId().compareToIgnoreCase(queryString) == 0) {

                    item.getSearchResultItemMetaData().put(TRANSPORTATION_META_DATA_PARENT_LINK, searchResultItem);

                    //notify the search result handler with the item found
                    searchResultHandler.handleMatchedItem(this, item);
                }

                // stop when the search session is closed
                if (searchSessionStatus.getSessionStatus() == 1) {
                    return;
                }
            }
        }
    }

    private void searchMedicalNetwork(String linkId, SearchResultItem searchResultItem, String queryString, SearchResultHandler searchResultHandler, SearchSessionStatus searchSessionStatus) {
        //Load Medical Entity
        medicalNetwork = getMedicalNetworkObject(null);

        if(medicalNetwork != null && medicalNetwork.getMedicalEntityList() != null){

            ArrayList<MedicalEntity> medicalEntities = medicalNetwork.getMedicalEntityList();

            if (medicalEntities != null) {

                for (int i = 0; i < medicalEntities.size(); i++) {
                    MedicalEntity item = medicalEntities.get(i);
                    if (item.isMatchingSearchQuery(this, queryString)) {

                        // Uses the entity's own name as the screen title of its detail screen.
                        item.getSearchResultItemMetaData().put(MEDICAL_META_DATA_PARENT_SCREEN_TITLE, item.getName().getValue());

                        //notify the search result handler with the item found
                        searchResultHandler.handleMatchedItem(this, item);
                    }

                    // stop when the search session is closed
                    if (searchSessionStatus.getSessionStatus() == 1) {
                        return;
                    }
                }
            }
        }
    }

    private void searchTip(String linkId, SearchResultItem searchResultItem, String queryString, SearchResultHandler searchResultHandler, SearchSessionStatus searchSessionStatus) {
        // Searches only the tips already in the object store, and scans them all without checking
        // the session status.
        ArchivedTip savedTips = getArchivedTips();

        if(savedTips != null){
            ArrayList<Tip> tips = savedTips.getArchivedTipList();

            for (int i = 0; i < tips.size(); i++) {
                Tip item = tips.get(i);
                if(item.isMatchingSearchQuery(this, queryString)){
                    //notify the search result handler with the item found
                    searchResultHandler.handleMatchedItem(this, item);
                }
            }
        }
    }

    private void searchPublicHolidays(String linkId, SearchResultItem searchResultItem, String queryString, SearchResultHandler searchResultHandler, SearchSessionStatus searchSessionStatus) {
        // Uses only the stored holidays of the current year; nothing is fetched from the server
        // here.
        Holidays savedHolidays = getPublicHolidaysObject(MyServices2Utils.getYear(new Date()));

        if(savedHolidays != null && savedHolidays.getHolidayList() != null && savedHolidays.getHolidayList().getEntities()!= null){
            for (int i = 0; i < savedHolidays.getHolidayList().getEntities().size(); i++) {
                Holiday item = (Holiday) savedHolidays.getHolidayList().getEntities().get(i);
                if(item.isMatchingSearchQuery(this, queryString)){
                    //notify the search result handler with the item found
                    searchResultHandler.handleMatchedItem(this, item);
                }
            }
        }
    }

    @Override
    public void searchOnServer(String linkId, SearchResultItem searchResultItem, String queryString, SearchResultHandler searchResultHandler) {
    }

    @Override
    public void openSearchResultItem(Object uiContext, SearchResultItem searchResultItem) {
        // uiContext must be a Context, and an Activity for tips and holidays, because those open
        // dialogs. A null context does nothing, as does an item of any other type.
        if(uiContext != null) {
            // Medical Entity Search

            if(searchResultItem instanceof MedicalEntity){
                Intent medicalEntityIntent = new Intent((Context) uiContext, MedicalEntityDetailsActivity.class);
                medicalEntityIntent.putExtra("Title", mContext.getResources().getString(R.string.search_result));
                medicalEntityIntent.putExtra("Subtitle",searchResultItem.getSearchResultItemName());
                medicalEntityIntent.putExtra("MedicalEntity", (MedicalEntity) searchResultItem);
                medicalEntityIntent.putExtra("link", mLinkManager.getCustomLink(CustomLinkType.ALICO_NETWORK));
                ((Context) uiContext).startActivity(medicalEntityIntent);

            }else if(searchResultItem instanceof TransportationRound){
                Intent transportationRoundIntent = new Intent((Context) uiContext, RoundDetailsActivity.class);
                transportationRoundIntent.putExtra("trans_round", ((TransportationRound)searchResultItem));
                transportationRoundIntent.putExtra("Title", mContext.getResources().getString(R.string.search_result));
                transportationRoundIntent.putExtra("link",mLinkManager.getCustomLink(CustomLinkType.TRANSPORTATION_GUIDE));
                ((Context) uiContext).startActivity(transportationRoundIntent);

            }else if(searchResultItem instanceof TransportationRoute){
                Intent transportationRouteIntent = new Intent((Context) uiContext, RouteDetailsActivity.class);
                transportationRouteIntent.putExtra("trans_route", ((TransportationRoute)searchResultItem));
                transportationRouteIntent.putExtra("Title", mContext.getResources().getString(R.string.search_result));
                transportationRouteIntent.putExtra("link", mLinkManager.getCustomLink(CustomLinkType.TRANSPORTATION_GUIDE));
                ((Context) uiContext).startActivity(transportationRouteIntent);
            } else if(searchResultItem instanceof  Tip) {
                Tip selectedTip = (Tip) searchResultItem;
                //go to  dialog tip detail immediately
                MyServices2Utils.getTipAlertDialog(((Activity) uiContext), selectedTip).show();
            } else if(searchResultItem instanceof  Holiday){
                Holiday holidaySelected = (Holiday) searchResultItem;
                MyServices2Utils.getHolidayAlertDialog(((Activity) uiContext), holidaySelected).show();
            }
        }
    }

    @Override
    public void openSearchOnServerResultItem(Object uiContext, SearchOnServerResultItem searchResultItem) {
    }

    @Override
    public void clearSearchOnServerResults() {
    }

    @Override
    public void prepareItemMetaData(String linkId, SearchResultItem searchResultItem, SearchResultItem childItem) {

        // Medical entities and rounds get the parent link, or the link id when no parent item is
        // given. A round also gets its route's destination as the screen title, which requires a
        // stored guide and a known route code.
        if(childItem instanceof MedicalEntity){

            childItem.getSearchResultItemMetaData().put(MEDICAL_META_DATA_PARENT_LINK, searchResultItem != null ? searchResultItem : linkId);

        }else if(childItem instanceof TransportationRound){
            TransportationRound round = (TransportationRound) childItem;

            childItem.getSearchResultItemMetaData().put(TRANSPORTATION_META_DATA_PARENT_LINK, searchResultItem != null ? searchResultItem : linkId);
            childItem.getSearchResultItemMetaData().put(TRANSPORTATION_META_DATA_ROUND_PARENT_SCREEN_TITLE, getTransportationGuide(null).getRouteByCode(round.getmRouteCode()).getDestination().getValue());

        }else if(childItem instanceof TransportationRoute){

        } else if(childItem instanceof  Tip){
            //a tip has no screen, it is displayed as a dialog
        }
    }

    /**
     * Builds a query-string fragment of format, language, terminal, service, version, uid and
     * token, ending in "&" so callers can append more pairs. Values are concatenated unencoded,
     * and a null value becomes the text "null", for example "token=null&" before login.
     */
    public String getControlFields() {

        SettingsManager settings = MyServices2Controller.getInstance().getSettingsManager();
        Context context = MyServices2Controller.getInstance().getApplicationContext();

        String versionStr = PhoneUtils.getCurrentVersionName(context);
        String terminalIDStr = settings.getTerminalId();
        String serviceIDStr = settings.getServiceId();
        String formatStr = MyServices2Controller.getInstance().getSettingsManager().getFormat();
        String tokenString = getDefaultProxy().getToken();
        String langStr = PhoneUtils.getPhoneLanguage();

        String uidStr = MyServices2Controller.getInstance().getSettingsManager().getPhoneNumber();
        String controlFields =  "format=" + formatStr + "&lang=" + langStr +
                "&ter=" + terminalIDStr +
                "&service=" + serviceIDStr +
                "&version=" + versionStr +
                "&uid=" + uidStr +
                "&token=" + tokenString +
                "&";

        return controlFields;
    }

    @Override
    public Holidays getPublicHolidays(int year, EMERequestUIListener requestUIListener, boolean forceGetFromServer) {
        // Each year is stored under its own key. The stored copy, possibly null, is returned at
        // once, while a missing copy or a forced refresh triggers a request whose response
        // handleGetPublicHolidays saves under the same key.
        Holidays persistedHolidays = (Holidays) ObjectUtils.loadObject(mContext, "public_holiday_key"+year);
        if( persistedHolidays == null || forceGetFromServer){
            Log.i("Info","Send Public Holidays Request");
            EMEServerRequest request = getDefaultProxy().createGetPublicHolidaysRequest(year);
            dispatchRequest(request, requestUIListener);
        }
        return persistedHolidays;
    }

    private void handleGetPublicHolidays(int year, Holidays holidays, long requestTiming) {
        if(holidays != null) {
            ObjectUtils.saveObject(mContext, "public_holiday_key"+year,holidays);
        }
        if (mTracker != null) {
            mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_public_holiday), requestTiming);
        }
    }

    public Holidays getPublicHolidaysObject(int year){
        return (Holidays)ObjectUtils.loadObject(mContext, "public_holiday_key"+year);
    }



    /**
     * Returns the first holiday, in list order, whose start date compares after now plus
     * daysAlertBefore days, time of day included. With an alert of 3 days, a holiday 10 days away
     * is returned if it comes before one 5 days away in the list. Null or empty input gives null.
     */
    public Holiday getNextHoliday(Holidays holidays, int daysAlertBefore) {
        Holiday nextHoliday = null;
        if(holidays == null || holidays.getHolidayList() == null || holidays.getHolidayList().getEntities() == null ) {
            return nextHoliday;
        }

        int numberOfHolidaysSeparately = 0;
        for (int i = 0; i < holidays.getHolidayList().getEntities().size(); i++) {
            Holiday holiday = (Holiday) holidays.getHolidayList().getEntities().get(i);
            // holiday starting later than the current date plus the alert days
            Calendar cal = Calendar.getInstance();
            // The threshold is rebuilt on every iteration from the current time.
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_YEAR, daysAlertBefore);
            if (numberOfHolidaysSeparately == 0 && (holiday.getStartDate() != null && holiday.getStartDate().getValue() != null)
                    &&  MyServices2Utils.compareTwoDate(cal.getTime(), holiday.getStartDate().getValue()) == -1) {
                nextHoliday = holiday;
                break;
            }
        }
        return nextHoliday;
    }



    public boolean getAlertEnable(Context context) {
        // An empty setting is replaced by the default and written back, so later reads find a
        // stored value. The hour and minute getters do the same.
        String alertEnablePreference=MyServices2Controller.getInstance().getSettingsManager().getAlertEnable();
        if(MyServices2Utils.isEmpty(alertEnablePreference)) {
            alertEnablePreference=Boolean.toString(DEFAULT_ALERT_ENABLE);
            MyServices2Controller.getInstance().getSettingsManager().setAlertEnable(context, alertEnablePreference);
        }
        return Boolean.parseBoolean(alertEnablePreference);
    }

    public int getDaysAlertBefore(Context context) {
        // Unlike the other alert getters, this one does not write the default back to settings. A
        // non-numeric stored value makes parseInt throw NumberFormatException.
        String daysAlertBeforePreference=MyServices2Controller.getInstance().getSettingsManager().getDaysAlertBefore();

        if(MyServices2Utils.isEmpty(daysAlertBeforePreference)) {
            daysAlertBeforePreference=Integer.toString(DEFAULT_DAYS_ALERT_BEFORE);
        }
        return Integer.parseInt(daysAlertBeforePreference);
    }

    public int getAlertHour(Context context) {
        String alertHourPreference=MyServices2Controller.getInstance().getSettingsManager().getAlertHour();
        if(MyServices2Utils.isEmpty(alertHourPreference)) {
            alertHourPreference=Integer.toString(DEFAULT_ALERT_HOUR);
            MyServices2Controller.getInstance().getSettingsManager().setAlertHour(context,alertHourPreference);
        }
        return Integer.parseInt(alertHourPreference);
    }

    public int getAlertMinute(Context context) {
        String alertMinutePreferece=MyServices2Controller.getInstance().getSettingsManager().getAlertMinute();
        if(MyServices2Utils.isEmpty(alertMinutePreferece)) {
            alertMinutePreferece=Integer.toString(DEFAULT_ALERT_MINUTE);
            MyServices2Controller.getInstance().getSettingsManager().setAlertMinute(context,alertMinutePreferece);
        }
        return Integer.parseInt(alertMinutePreferece);
    }

    @Override
    public Contacts searchContacts(String searchData, boolean more,
                                   EMERequestUIListener callbackObject) {
        // A request is always dispatched with cookies accepted, and null is always returned, so
        // results arrive only through callbackObject. getContact below works the same way.
        Contacts searchContacts = null;
        if(searchContacts == null){
            Log.i("Info","Send Search Contacts Request");
            EMEServerRequest request = getDefaultProxy().createSearchContactsRequest(searchData,more);
            request.setAcceptCookie(true);
            dispatchRequest(request, callbackObject);
        }
        return searchContacts;
    }

    @Override
    public Contact getContact(String id,EMERequestUIListener callbackObject){
        Contact contactSearchRequestResult = null;
        if(contactSearchRequestResult == null){
            Log.i("Info","Send Search Contacts Request");
            EMEServerRequest request = getDefaultProxy().createGetContactRequest(id);
            request.setAcceptCookie(true);
            dispatchRequest(request, callbackObject);
        }
        return contactSearchRequestResult;
    }


    @Override
    public void cancelTipTimer() {
        // Stops any pending tip task and allows notifyStartTimerForNextTip to create a fresh timer
        // later.
        if (displayFreqTipTimer != null) {
            displayFreqTipTimer.cancel();
            displayFreqTipTimer = null;
        }
    }

    /**
     * On every configuration update, copies the configured authentication mode into the proxy.
     * updateUserCredentials and hasUserCredintials depend on that mode being set.
     */
    private BroadcastReceiver mConfigurationUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDefaultProxy().setAuthenticationMode(mConfigurationManager.getAuthentiactionMode());
        }
    };

    public void setVersionInfo(VersionInfo currentVersionInfo) {
        // Keeps the field and the cache entry in step and saves at once, so initManager can
        // restore the value after a restart unless the app version changed.
        mVersionInfo = currentVersionInfo;
        addDataToCache(VERSION_INFO_KEY, mVersionInfo, true);
        savePersistentDataToFile();
    }

    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    /*
     Custom number of images
      */
    private int mNumberOfImagesRequiredInCurrentModule = 0;

    public int getNumberOfImagesRequiredInCurrentModule(){
        return mNumberOfImagesRequiredInCurrentModule;
    }

    public void setmNumberOfImagesRequiredInCurrentModule(int numberOfImages){
        mNumberOfImagesRequiredInCurrentModule = numberOfImages;
    }

    @Override
    public void updateManagerContent(boolean dispatchUIRequest,EMERequestUIListener callbackObject) {
        //reload all manager data
        loadPersistentDataFromFile();
    }

    public void clearToken() {
        // Same as clearUserCredentials: the password and token are removed, and the username and
        // country id stay.
        clearUserCredentials();
    }

    @Override
    protected String getCacheFileName() {
        return CACKE_FILE_NAME;
    }

    /**
     * Schedules a wake-up broadcast at 10:00:00.000 on the birthday's month and day in the current
     * year, moved to next year when that moment has passed. A birthday earlier in the year than
     * today therefore fires next year. With the lenient Calendar, a 29 February birthday rolls to
     * 1 March in non-leap years. Returns whether a birth date existed.
     */
    public boolean setBirthdayWishesAlarm(){
        Profile myProfile = getMyProfileObject();
        boolean shouldSetAlaram = myProfile != null
                && myProfile.getDateOfBirth() != null
                && myProfile.getDateOfBirth().getValue() != null;

        if(shouldSetAlaram){
            Calendar birthdayCalendar = Calendar.getInstance();
            birthdayCalendar.setTime(myProfile.getDateOfBirth().getValue());

            //get alarm calender
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.MONTH, birthdayCalendar.get(Calendar.MONTH));
            alarmTime.set(Calendar.DATE, birthdayCalendar.get(Calendar.DATE));

            //set alarm time 10 am
            alarmTime.set(Calendar.HOUR_OF_DAY , 10);
            alarmTime.set(Calendar.MINUTE , 00);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            if(alarmTime.getTime().before(new Date())) {
                alarmTime.set(Calendar.YEAR, alarmTime.get(Calendar.YEAR) + 1);
            }

            Intent intent = new Intent(String.format("%s%s", mContext.getPackageName(), BIRTHDAY_WISHES_BROADCAST_ACTION));
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // action, so a new profile reschedules rather than adds an alarm.
            PendingIntent broadcastIntent = PendingIntent.getBroadcast(
                    mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm fires once; it is
            // set again each time a profile response is handled.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), broadcastIntent);
        }
        return shouldSetAlaram;
    }
}

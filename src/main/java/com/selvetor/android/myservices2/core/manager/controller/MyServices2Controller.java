/*
 * Keeps one process-wide controller that owns a fixed set of managers and a keyed table of
 * pluggable core managers. The table holds the default manager and, when present, the
 * notifications, chat, chat group and contact managers. Callers must call setApplicationContext
 * before initContoller, because initialization, proxy creation and push registration all use that
 * context. initContoller registers for GCM when configuration allows, prepares links, theme,
 * display metrics and images, then initializes every registered manager with the push registration
 * id. A local configuration-updated broadcast adds or removes push registration, the notifications
 * manager and the chat managers to match the new configuration, then runs initContoller(false)
 * again.
 */
package com.selvetor.android.myservices2.core.manager.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.manager.ChatClientMethodId;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.manager.ChatProxyImpl;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsProxyImpl;
import com.selvetor.android.myservices2.core.link.manager.CountryManager;
import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.ImageManager;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.SettingsManager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.search.manager.SearchManager;
import com.selvetor.android.myservices2.nativebridage.NativeBridageManager;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.share.manager.SharingManager;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.filedownloader.EMEFileDownloadManager;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.utils.PhoneUtils;
import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

public class MyServices2Controller{

	/**
	 * Created lazily by getInstance and then shared for the life of the process.
	 */
	private static MyServices2Controller instance;

	private boolean isTablet ;
	
	/**
	 * Keys into mManagers. The typed getters below cast whatever is stored under these keys, so
	 * storing another type under one of them makes that getter throw ClassCastException.
	 */
	public static final String DEFAULT_MANAGER = "default-manager";
	public static final String NOTIFICATIONS_MANAGER_KEY = "notifications-manager";
	public static final String CHAT_MANAGER_KEY = "chat-manager";
	public static final String CHAT_GROUP_MANAGER_KEY = "chat-group-manager";
	public static final String CONTACT_MANAGER_KEY = "contact-manager";

	private Context mApplicationContext;
	
	private String mLanguage;

	/**
	 * Starts true and changes only through setFirstStartUp; nothing in this class reads it.
	 */
	private boolean isFirstStartUp = true;

	private DisplayMetrics mDisplayMetrics;
	
	private EMEFileDownloadManager mDownloadManager;
	
	private EMEGATracker mTracker;

	/**
	 * Cached by initDisplayMetrics from mDisplayMetrics; resetScreenWidthAndHeight refreshes width
	 * and height but leaves density as it is.
	 */
	private float mDensity;

	private int mScreenWidth;

	private int mScreenHeight;

	
	// ***************************************************** Managers
	
	private BroadcastReceiver mConfigurationUpdatedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on each CONFIGURATION_UPDATED broadcast. A notifications manager is created
			// only when none is registered, using the default manager's proxy, so the default
			// manager must already be registered.
			if(mConfigurationManager.isNotificationMessageEnable()){
				registerForGCM();
				if(getNotificationsManager() == null){
					NotificationsManager notificationsManager = new NotificationsManager(getMyServices2Manager().getDefaultProxy(), getApplicationContext(), getConfigurationManager());
					registerCustomManager(NOTIFICATIONS_MANAGER_KEY, notificationsManager);
				}
			}else{
				unregisterForGCM();
				unregisterCustomManager(NOTIFICATIONS_MANAGER_KEY);
			}
			// Chat is reconciled after notifications so a new chat manager can listen to the
			// current notifications manager. initContoller(false) then re-initializes every
			// manager, including any added here, without forcing initial files.
			createAndRegisterChatManagers();
			initContoller(false);
		}
	};

	private SettingsManager mSettingsManager ;
	
	private LinkManager mLinksManager ;
	
	private ConfigurationManager mConfigurationManager ;
	
	private CountryManager mCountryManager ;
	
	private ThemeManager mThemeManager ;
	
	private ImageManager mImageManager ;
	
	private SearchManager mSearchManager ;
	
	private SharingManager mSharingManager;
	
	private NativeBridageManager mNativeBridageManager ;

	/**
	 * Set only at the end of initContoller and never cleared.
	 */
	private boolean mContentsInitialized = false;
	
	//**************************************************************************
	
	private Hashtable<String, MyServices2CoreManager> mManagers;

	/**
	 * The fixed managers are built here without a context; they receive it later through their
	 * init calls.
	 */
	private MyServices2Controller(){
		mSettingsManager = new SettingsManager();
		mLinksManager = new LinkManager();
		mConfigurationManager = new ConfigurationManager();
		mCountryManager = new CountryManager();
		mThemeManager = new ThemeManager();
		mImageManager = new ImageManager();
		mSearchManager = new SearchManager();
		mSharingManager = new SharingManager();
		mNativeBridageManager = new NativeBridageManager();
		mManagers = new Hashtable<String, MyServices2CoreManager>();
	}

	
	public static MyServices2Controller getInstance(){
		if(instance == null){
			instance = new MyServices2Controller();
		}
		return instance;
	}

	/**
	 * Call this first. Each call registers the configuration receiver with the given context's
	 * LocalBroadcastManager, and nothing in this class unregisters it.
	 */
	public void setApplicationContext(Context applicationContext){
		this.mApplicationContext = applicationContext;
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mApplicationContext);
		mLocalBroadcastManager.registerReceiver(mConfigurationUpdatedReceiver, new IntentFilter("com.selvetor.android.myservices2.CONFIGURATION_UPDATED"));
	}

	public void setLanguage(String language){
		this.mLanguage = language;
	}

	public Context getApplicationContext(){
		return mApplicationContext;
	}

	public boolean isTablet(){
		return isTablet;
	}

	public void setTablet(boolean value){
		this.isTablet = value;
	}

	public void setFirstStartUp(boolean value){
		this.isFirstStartUp = value;
	}

	public boolean isFirstStartUp(){
		return this.isFirstStartUp;
	}

	public boolean isContentsInitialized(){
		return this.mContentsInitialized;
	}

	/**
	 * Reads mDisplayMetrics, so initDisplayMetrics must have set it first or this throws
	 * NullPointerException; the same holds for the width and height variants.
	 */
	public float initDensity(){
		Log.i("Info", "density : " + mDisplayMetrics.density );
		return mDisplayMetrics.density;

	}

	public int initScreenWidth(){
		Log.i("Info", "width : " + mDisplayMetrics.widthPixels);
		return mDisplayMetrics.widthPixels;
	}

	public int initScreenHeight(){
		Log.i("Info", "height : " + mDisplayMetrics.heightPixels);
		return mDisplayMetrics.heightPixels;
	}
	
	public void resetScreenWidthAndHeight(){
		mScreenWidth = initScreenWidth();
		mScreenHeight = initScreenHeight();
	}

	public float getDensity(){
		return mDensity;
	}

	public int getScreenWidth(){
		return mScreenWidth;
	}

	public int getScreenHeight(){
		return mScreenHeight;
	}

	/**
	 * Takes the metrics from the application context's resources, then caches density, width and
	 * height through the logging init getters.
	 */
	public void initDisplayMetrics(){
		this.mDisplayMetrics = new DisplayMetrics();
		this.mDisplayMetrics = mApplicationContext.getResources().getDisplayMetrics();
		mDensity = initDensity();
		mScreenWidth = initScreenWidth();
		mScreenHeight = initScreenHeight();
	}
	/**
	 * forceLoadXMLFile is passed to the settings manager unchanged.
	 */
	public void loadSettings(boolean forceLoadXMLFile){
		mSettingsManager.loadSettings(mApplicationContext, forceLoadXMLFile);
	}
	
	public EMEFileDownloadManager getDownloadManager(){
		return mDownloadManager;
	}
	
	public void setDownloadManager(EMEFileDownloadManager downloadManager){
		mDownloadManager = downloadManager;
	}

	/**
	 * registrationId stays empty unless configuration is loaded and notifications are enabled.
	 * Even then it holds only an id already stored by GCM, so on a first registration every
	 * manager receives an empty id.
	 */
	public void initContoller(boolean forceLoadInitialFiles){
		String registrationId = "";
		
		if(mConfigurationManager.isConfigurationLoaded() && mConfigurationManager.isNotificationMessageEnable()){
			registrationId = registerForGCM();
		}
		
		mLinksManager.initLinkManager(mConfigurationManager, mApplicationContext, forceLoadInitialFiles);
		
		mThemeManager.initThemeManager(mApplicationContext, forceLoadInitialFiles);

		initDisplayMetrics();

		mImageManager.initImageManager();

		// Managers are visited in Hashtable order, not registration order, and each gets the same
		// id and force flag.
		if(mManagers != null){
			Enumeration<String> enumKey = mManagers.keys();
			while(enumKey.hasMoreElements()) {
				String key = enumKey.nextElement();
				MyServices2CoreManager manager = mManagers.get(key);
				manager.initManager(registrationId, forceLoadInitialFiles);
			}
		}

		// When link contents failed to load, the default manager is told to force an update check;
		// this requires the default manager to be registered.
		if(!mLinksManager.isContentsLoaded()){
			getMyServices2Manager().setForceCheckForUpdates(true);
		}
		mContentsInitialized = true;
	}


	// ****************************************************************************************************
	// **************************************************** managers
	// ****************************************************************************************************

	public SettingsManager getSettingsManager(){
		return mSettingsManager;
	}

	public NativeBridageManager getNativeBridageManager() {
		return mNativeBridageManager;
	}

	public LinkManager getLinksManager(){
		return mLinksManager;
	}

	public ConfigurationManager getConfigurationManager(){
		return mConfigurationManager;
	}

	public CountryManager getCountryManager(){
		return mCountryManager;
	}

	public ThemeManager getThemeManager(){
		return mThemeManager;
	}

	public SharingManager getSharingManager(){
		return mSharingManager;
	}

	public ImageManager getImageManager(){
		return mImageManager;
	}

	public SearchManager getSearchManager()
	{
		return mSearchManager;
	}
	/**
	 * Returns whatever the configuration manager's initManager reports.
	 */
	public boolean initConfigurationManager(boolean forceLoadInitialFile){
		return  mConfigurationManager.initManager(forceLoadInitialFile);
	}
	
	/**
	 * Each typed getter returns null when nothing is registered under its key.
	 */
	public MyServices2Manager getMyServices2Manager(){
		return (MyServices2Manager) mManagers.get(DEFAULT_MANAGER);
	}
	
	public NotificationsManager getNotificationsManager(){
		return (NotificationsManager) mManagers.get(NOTIFICATIONS_MANAGER_KEY);
	}
	
	public ChatManager getChatManager(){
		return (ChatManager) mManagers.get(CHAT_MANAGER_KEY);
	}

	public ChatGroupsManager getChatGroupsManager(){
		return (ChatGroupsManager) mManagers.get(CHAT_GROUP_MANAGER_KEY);
	}

	public ContactsManager getContactsManager(){
		return (ContactsManager) mManagers.get(CONTACT_MANAGER_KEY);
	}
	
	/**
	 * This method is used to register any custom manager to handle contents and server communication
	 * @param managerKey unique key to the custom manager used to access it
	 * @param myServices2CoreManager an instance of MyServices2CoreManager
	 */
	public void registerCustomManager(String managerKey, MyServices2CoreManager myServices2CoreManager){
		// A second registration under the same key replaces the earlier manager. Hashtable throws
		// NullPointerException for a null key or manager.
		mManagers.put(managerKey, myServices2CoreManager);
	}
	
	/**
	 * Only drops the reference; the chat path closes its connection before calling this.
	 */
	public void unregisterCustomManager(String managerKey){
		mManagers.remove(managerKey);
	}

	/**
	 * This method is used to create custom proxy to communicate with a server(SR)
	 * @param clazz proxy class to instantiate
	 * @return a configured instance of the proxy class, or null if it could not be created
	 */
	public MyServices2Proxy createProxy(Class<? extends MyServices2Proxy> clazz) {
		// Any failure here, including a missing constructor, a constructor that throws, or a
		// setter that throws, is printed and turned into a null result.
		MyServices2Proxy result = null;
		try{

			String appVersion = PhoneUtils.getCurrentVersionName(mApplicationContext);
			String terminalId =  mSettingsManager.getTerminalId();
			String serviceId = mSettingsManager.getServiceId();

			// getConstructor finds only a public constructor taking appVersion, terminalId,
			// serviceId and Context, in that order.
			Constructor<? extends MyServices2Proxy> ct = clazz.getConstructor(String.class, String.class, String.class, Context.class);
			result = ct.newInstance(appVersion, terminalId, serviceId, mApplicationContext);

			// Language, server address, ports, security flag and user id are read from settings
			// when the proxy is created. The user id is the phone number from settings.
			result.setLanguage(mLanguage);
			result.setServerIP(mSettingsManager.getServerIP());
			result.setSecureServerPort(mSettingsManager.getSecurePort());
			result.setNormalServerPort(mSettingsManager.getNormalPort());
			result.setSecuredConnection(mSettingsManager.isServerSecureConnection());
			result.setUserId(mSettingsManager.getPhoneNumber());
		}catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public MyServices2CoreManager getCustomManager(String managerKey){
		return mManagers.get(managerKey);
	}

	public Hashtable<String, MyServices2CoreManager> getManagers() {
		return mManagers;
	}
	
	public boolean hasUserAuthenticationCredentials(){
		// True when remembered credentials are usable, meaning configuration is loaded, remember
		// password is enabled and the default manager has a remembered password and credentials,
		// or when the default manager reports the user as authenticated. The first group
		// short-circuits, so isUserAuthenticated is called only when it fails.
		boolean isUserAuthenticated = (mConfigurationManager.isConfigurationLoaded() &&
				mConfigurationManager.isRememberPasswordEnabled() &&
				MyServices2Controller.getInstance().getMyServices2Manager().isUserPasswordRemembered() && MyServices2Controller.getInstance().getMyServices2Manager().hasUserCredintials()) || 
						MyServices2Controller.getInstance().getMyServices2Manager().isUserAuthenticated();
		return isUserAuthenticated;
	}
	
	public void createAndRegisterChatManagers(){
		// Only the chat manager's presence is checked, and both chat managers are created
		// together, each with its own proxy.
		if(mConfigurationManager.isChatEnabled()){
			if(getChatManager() == null){
				ChatProxyImpl chatProxy = (ChatProxyImpl) createProxy(ChatProxyImpl.class);
				ChatManager chatManager = new ChatManager(chatProxy, getApplicationContext());
				registerCustomManager(CHAT_MANAGER_KEY, chatManager);
				// Register to chat messages received to show a notification to the user
				chatManager.registerListener(ChatClientMethodId.RECEIVE_CHAT_MESSAGES, getNotificationsManager());

				// The chat group proxy is created independently of the chat proxy; either may be
				// null if createProxy fails.
				ChatGroupsProxyImpl chatGroupsProxy = (ChatGroupsProxyImpl) createProxy(ChatGroupsProxyImpl.class);

				ChatGroupsManager chatGroupsManager = new ChatGroupsManager(chatGroupsProxy, getApplicationContext());
				registerCustomManager(CHAT_GROUP_MANAGER_KEY, chatGroupsManager);
			}
		}else{
			// When chat is disabled, the chat manager's SR connection is closed before both chat
			// keys are removed.
			if(getChatManager() != null){
				getChatManager().closeSRConnection();
				unregisterCustomManager(CHAT_MANAGER_KEY);
				unregisterCustomManager(CHAT_GROUP_MANAGER_KEY);
			}
		}
	}
	
	private String registerForGCM() {
		Log.i("Info", "Test: registerForGCM");
		// getRegistrationId returns the stored id, or an empty string when the app is not yet
		// registered.
		final String regId = GCMRegistrar.getRegistrationId(mApplicationContext);
		if (regId.equals("")){
			try {
				// Starts registration using the application id from settings as the sender. The
				// new id is not returned here, so the method still returns the empty string.
				// Exceptions are logged and swallowed.
				GCMRegistrar.register(mApplicationContext, mSettingsManager.getApplicationId());
			} catch (Exception e) {
				Log.i("Info", "MyServices2Controller : registerForGCM");
				e.printStackTrace();
			}
		}else{
			Log.v("MyServices2", "Already registered with id"+regId);
		}
		return regId;
	}
	
	private void unregisterForGCM(){
		GCMRegistrar.unregister(mApplicationContext);    
	}
	
	/**
	 * Asks EMEGATracker.getInstance on every call, using the tracking id resource and the current
	 * app version name; mTracker keeps only the latest result.
	 */
	public EMEGATracker getEMEGATracker(){
		mTracker = EMEGATracker.getInstance(mApplicationContext, mApplicationContext.getResources().getString(R.string.ga_trackingId), PhoneUtils.getCurrentVersionName(mApplicationContext));
		return mTracker;
	}
}

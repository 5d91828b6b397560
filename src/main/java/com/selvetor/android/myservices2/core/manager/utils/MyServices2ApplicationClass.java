package com.selvetor.android.myservices2.core.manager.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.HTMLLinkActivity;
import com.selvetor.android.myservices2.core.link.view.MenuLinkActivity;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2ProxyImpl;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;
import com.selvetor.android.myservices2.core.model.entity.content.ServiceContent;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.core.view.NotImplementedActivity;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.sidemenu.MyServices2SideMenuView;
import com.selvetor.android.myservices2.sidemenu.SideMenuProperties;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.filedownloader.EMEFileDownloadManager;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.utils.ApplicationUtils;
import com.selvetor.android.utils.utils.DateUtils;
import com.selvetor.android.utils.utils.PhoneUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass that wires the controller, managers, broadcast receivers and pushed
 * notification queue at process start; getInstance returns the last instance created in onCreate.
 */
public class MyServices2ApplicationClass extends Application {
    // store app shared preferences
    protected SharedPreferences mAppSharedPreferences;

	//store instance of the controller
	protected MyServices2Controller mController;

    // instance of home activity
	protected WeakReference<MyServices2BaseActivity> mHomeActivity;
	
	//analytics tracker
	protected EMEGATracker mTracker;
	
	// un-handled push intents
    protected ArrayList<Intent> mUnHandledPushedIntents;
	
	//instance of the class
    private static MyServices2ApplicationClass instance;
        
	//notifications manager
	protected NotificationsManager mNotifiactionManager;
	
    public final static String  CONTROLLER_INITIALIZED_RECIEVER_STRING = "com.selvetor.android.myservices2.CONTROLLER_INITIALIZED";
    public final static String PUSHED_NOTIFICATION_RECEIVED = "com.selvetor.android.myservices2.NOTIFICATION_RECEIVED";
    private static final String LAST_TIME_APP_OPENED = "last-opened-date";
    private static final String APP_SHARED_PREFERENCES_KEY = "app-shared-preferences";
    private static final String INSTALLED_APP_VERSION = "app-version";
	private static final String APP_NOT_OPENED_NOTIFICATION_ACTION = ".HANDLE_APP_NOT_OPENED_ACTION";

    // broad-cast receiver to know when the controller is initialized
    private BroadcastReceiver mControllerInitializedReciever = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            handleAfterControlInitialized();
            
        }
    };
    
    /**
     * Refreshes the cached notifications manager whenever the configuration is updated, since the
     * notifications manager is only registered when configuration is loaded and notification
     * messages are enabled.
     */
    private BroadcastReceiver mConfigurationUpdateReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            mNotifiactionManager = mController.getNotificationsManager();
        }
    };
    
    // broad-cast receiver to handle received pushed notification
    private BroadcastReceiver mNotificationReceived  = new BroadcastReceiver() {
        
        // Pushed notifications arriving before contents are initialized are queued in
        // mUnHandledPushedIntents and replayed from handleAfterControlInitialized.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MyServices2", "notification received");
            if (mController.isContentsInitialized()) {
                handlePushedIntent(intent);
            }
            else {
                Log.i("MyServices2", "notification added to array");
                mUnHandledPushedIntents.add(intent);
            }
        }
        
    };
    
    /**
     * A locale change unregisters this receiver and ends the process with System.exit, so the next
     * launch rebuilds everything with the new language.
     */
    private BroadcastReceiver mLanguageChangedReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            System.exit(0);
        }
    };
	
	/**
	 * Get application instance
	 * @return my services 2 application instance
	 */
    public static MyServices2ApplicationClass getInstance() {
    	return instance;
    }
	
	@Override
	public void onCreate() {
	    // Set when the stored version name differs from the installed one, including the first run
	    // where nothing is stored yet; settings and configuration loading receive it.
	    boolean appVersionChanged = false;
		super.onCreate();
		
	   	// set application instance
		instance = this;
		
		// The controller needs the context, language and tablet flag before settings,
		// configuration and managers are created below.
		mController = MyServices2Controller.getInstance();
		mController.setApplicationContext(getApplicationContext());
		mController.setLanguage(getApplicationLanguge());
		mController.setTablet(isTablet(getApplicationContext()));
		
		getApplicationContext().registerReceiver(mLanguageChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
	
		// check if application version changed
		mAppSharedPreferences = getApplicationContext().getSharedPreferences(APP_SHARED_PREFERENCES_KEY, MODE_PRIVATE);
		String currentVersion = mAppSharedPreferences.getString(INSTALLED_APP_VERSION, null);
		String appVersion = PhoneUtils.getCurrentVersionName(getApplicationContext());
		
		// appVersion is the receiver of equals, so a null stored value compares as changed rather
		// than throwing.
		if (!appVersion.equals(currentVersion)) {
			appVersionChanged = true;
		}
		// The new version is written immediately, so only this process start sees
		// appVersionChanged as true.
		SharedPreferences.Editor edit = mAppSharedPreferences.edit();
		edit.putString(INSTALLED_APP_VERSION, appVersion);
		edit.commit();
		
	    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mConfigurationUpdateReceiver, 
                new IntentFilter("com.selvetor.android.myservices2.CONFIGURATION_UPDATED"));
			  
		  // force keep application alive
		  ApplicationUtils.forceKeepAppAlive(getApplicationContext(), getString(R.string.app_name), null,
		                                              R.drawable.icon, getString(R.string.app_name),
		                                              getString(R.string.app_name), null);
		  // Created on the main thread, so runnables posted to it from the worker thread run on
		  // the main thread.
		  final Handler handler = new Handler();
		
		// load settings
		mController.loadSettings(appVersionChanged);
		
		// create configuration manager
        mController.initConfigurationManager(appVersionChanged);
		
		// register all application managers
		createAndRegisterApplicationManagers();
		
		// These receivers are registered before the worker thread starts so no broadcast sent
		// during initialization is missed.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext()); 
		localBroadcastManager.registerReceiver(new LoginNeededReceiver(), 
		                                            new IntentFilter("com.selvetor.android.myservices2.NEED_LOGIN"));
		localBroadcastManager.registerReceiver(mNotificationReceived, 
		        new IntentFilter(PUSHED_NOTIFICATION_RECEIVED));
		
		// Replaces the default handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		//initialize un-hanlded list
		mUnHandledPushedIntents = new ArrayList<Intent>();
        
        // The queue is created before this receiver is registered and before the worker thread can
        // send the initialized broadcast, because handleAfterControlInitialized reads it.
        LocalBroadcastManager.getInstance(
                getApplicationContext()).registerReceiver(mControllerInitializedReciever, new IntentFilter(CONTROLLER_INITIALIZED_RECIEVER_STRING));
        
        //get notifications manager
        mNotifiactionManager = mController.getNotificationsManager();
        
		final boolean appVersionChangedFinal = appVersionChanged;
		// Controller initialization runs off the main thread; after it the thread waits 800 ms,
		// broadcasts synchronously that the controller is initialized, then posts the keep-alive
		// removal to the main thread.
		new Thread(new Runnable() {
            
            @Override
            public void run() {
                mController.initContoller(appVersionChangedFinal);
                // This synchronizes on the Runnable itself, which no other code shown notifies, so
                // the wait always lasts the full 800 ms unless interrupted.
                synchronized (this) {
                    try {
                        this.wait(800);
                    } catch (InterruptedException e) {
                        Log.i("Info", "MyServices2ApplicationClass : onCreate");
                        e.printStackTrace();
                    }
                    
                }
                // sendBroadcastSync delivers the initialized broadcast on this worker thread, so
                // the queued intents are handled here and not on the main thread.
                LocalBroadcastManager.getInstance(
                        getApplicationContext()).sendBroadcastSync(new Intent(CONTROLLER_INITIALIZED_RECIEVER_STRING));
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        ApplicationUtils.disableForceKeepAppAlive(getApplicationContext());
                    }
                });
                
            }
        }).start();
        
		mTracker = mController.getEMEGATracker();   
		
	}
	
	/**
	 * check if current context belongs to an tablet or not
	 * @param context application context
	 * @return returns true if context belongs to a tablet
	 */
	public boolean isTablet(Context context) {
	    // A large or xlarge screen size counts as a tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
    /**
     * handle tasks after controller is initialized
     */
    protected void handleAfterControlInitialized() {
        // Replays queued pushes only when there are any.
        if (mUnHandledPushedIntents.size() > 0) {
            Log.i("MyServices2", "controller inialized");
            handlePushedIntents();
        }
    }
    
    /**
     * This method handles application flow based on project needs, it can be used to handle that
     * client went back to application while the authentication flow is not complete.
     * @param needsLoginActivity activity which dispatched the login intent
     * @return always true
     */
    public boolean shouldEndAuthenticationFlow(EMERequestUIListener needsLoginActivity) {
        return true;
    }
	
	 /**
	  * handle un-handled pushed Intents
	  */
    private void handlePushedIntents() {
        ArrayList<Intent> pushIntents= null;
        
        
        // if start application configuration not loaded yet or user credentials not found do not start activity
        if (mController.getConfigurationManager().isConfigurationLoaded() && mController.hasUserAuthenticationCredentials()) {
            pushIntents = mUnHandledPushedIntents;
        }
        
        if (pushIntents != null) {
            for (int i = 0; i < pushIntents.size(); i++) {
                handlePushedIntent(pushIntents.get(i));
            }
        }
        
        mUnHandledPushedIntents.clear();
    }
    
    private void handlePushedIntent(Intent intent) {
        JSONObject json;
        // handle the intent only if application has user credentials or notification messages are enabled
        if (mController.hasUserAuthenticationCredentials() || mController.getConfigurationManager().isNotificationMessageEnable()) {
            if (intent != null && mNotifiactionManager != null) {
                try {
                    // The "alert" extra must hold a JSON object string; a JSON parse failure is
                    // logged and the notification is skipped.
                    json = new JSONObject(intent.getStringExtra("alert"));
                    NotificationMessage message = new NotificationMessage(json);
                    
                    //register message as new message
                    mNotifiactionManager.getNotificaionMessages().addPushedEntity(message);
                    mNotifiactionManager.persistNotificationsList();
                    
                    //send messages statuses to server
                    JSONArray messageStatues = mNotifiactionManager.getNotificaionMessages().getMessageStatusesArray();
                    // Statuses are sent only when there is at least one.
                    if (messageStatues != null && messageStatues.length()>0)
                        mNotifiactionManager.updateMessagesStatuses(messageStatues, null);
                    
                    // send intent for project specific handling
                    Intent handleNotificationIntent = new Intent(MyServices2Utils.getHandleNotificationsActionString(getApplicationContext()));
                    handleNotificationIntent.setPackage(getPackageName());
                    handleNotificationIntent.putExtra("notification_id", message.getId());
                    // The ordered broadcast carries only the message id; project code handles the
                    // display.
                    sendOrderedBroadcast(handleNotificationIntent, null);
                    
                } catch (JSONException e) {
                    Log.i("Info", "MyServices2ApplicationClass : handlePushedIntent");
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * create and register application managers
	 */
	protected void createAndRegisterApplicationManagers() {
        ConfigurationManager configurationManager = mController.getConfigurationManager();
        
        // One proxy is shared by the download manager and every manager registered here.
        MyServices2ProxyImpl proxy = (MyServices2ProxyImpl) mController.createProxy(MyServices2ProxyImpl.class);
        mController.setDownloadManager(new EMEFileDownloadManager(proxy, getApplicationContext()));
        
        //register default application content manager
        mController.registerCustomManager("default-manager", new MyServices2Manager(proxy, getApplicationContext(), mController.getConfigurationManager()));
        
        //register contact manager
        mController.registerCustomManager("contact-manager", new ContactsManager(proxy, getApplicationContext()));
        

        // Authentication mode, notifications and chat managers depend on loaded configuration; the
        // default and contact managers are always registered.
        if (configurationManager != null && configurationManager.isConfigurationLoaded()) {
            proxy.setAuthenticationMode(configurationManager.getAuthentiactionMode());
            
            //if notifications feature enabled
            if (mController.getConfigurationManager().isNotificationMessageEnable()) {
                //register messages manager
                mController.registerCustomManager("notifications-manager", new NotificationsManager(proxy, getApplicationContext(), mController.getConfigurationManager()));
            }
            
            //register chat managers
            mController.createAndRegisterChatManagers();
        }
    }
	
    /**
     * This method is called when any link is selected
     * @param rootId root id of the currently opened section
     * @param rootName root name of the currently opened section
     * @param targetLink the link which was selected 
     * @param context the context from which this method was called
     * @param forceDialService true to force dialing a service link
     * @return true if the application managed to open the link
     */
    public boolean handleLinkSelection(String rootId, String rootName, LinkEntity targetLink, Activity context, boolean forceDialService) {
        // handle auto opened application launcher
        LinkEntity launcherLink = mController.getConfigurationManager().getLauncherLink();
        
        // Opening the launcher link records the day it was opened and reschedules the "app not
        // opened" alarm.
        if (launcherLink != null && launcherLink.getId().equals(targetLink.getId()) ) {
                // handle controlling last opened time of the home screen to 
                // send local notifications if user didn't open the application
                handleLauncherLinkOpened();
        }
        
        // use the link id as current root id for lazy menus
        String currentRootId = rootId;
        // For lazy menus the link's own id becomes the root id passed to startLinkActivity,
        // although the menu intent's "current-root-id" extra still gets the original rootId.
        if (targetLink.getLinkType() == LinkEntity.LinkType.MENU && ((MenuContent)targetLink.getLinkContent()).isLazy()) {
            currentRootId= targetLink.getId();
        }
        Intent intent = null;
        
        
        boolean retValue = true;

        // handle supported link type
        switch (targetLink.getLinkType()) {
            case WEB:
                {
                    intent = MyServices2Utils.getIntentHandlesWebLink((WebContent)targetLink.getLinkContent(), context);
                }
                break;
            case HTML:
                intent = new Intent(context, HTMLLinkActivity.class);
                break;
            case SERVICE:
            {
            	ServiceContent serviceContent = (ServiceContent) targetLink.getLinkContent();
                intent = MyServices2Utils.getIntentHandlesServiceLink(context,serviceContent , forceDialService);  
            }
                break;
            case MENU:
                MenuContent menuContent = (MenuContent) targetLink.getLinkContent();
                // if it's a custom menu
                if (menuContent.getCustomMenuType() != null) {
                    // Custom menus are started by an action built as "<package>.menu.<type
                    // value>".
                    intent = new Intent(String.format("%s.menu.%s", context.getPackageName(), menuContent.getCustomMenuType().getValue()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                
                else {
                    intent = new Intent(context, MenuLinkActivity.class);
                }
                
                intent.putExtra("current-root-id", rootId);
                
                break;
            case CUSTOM:
                intent = handleCustomLinkSelection(targetLink, context);
                break;
            // The launcher link is handled directly and leaves intent null, so no activity is
            // started below.
            case APPLICATION_LAUNCHER:
                MyServices2Utils.handleApplicationLauncherLink(targetLink, context);
                break;
            case RSS:
                intent = new Intent(context, NotImplementedActivity.class);
                break;
            default:
                intent = new Intent(context, NotImplementedActivity.class);
                break;
        }
        
        // A null intent, as from APPLICATION_LAUNCHER or a null result from a helper, starts
        // nothing; the method still returns true.
        if (intent != null)
            startLinkActivity(intent, currentRootId, rootName, targetLink, context);
        

        return retValue;
    }
    
	/**
	 * start the activity of the selected link
	 * @param intent intent used to start the activity
	 * @param currentRootId root id of the current shown item
	 * @param currentRootName root name of the current show item
	 * @param targetLink Target assigned link 
	 * @param context current context
	 */
	public void startLinkActivity(Intent intent, String currentRootId, String currentRootName, LinkEntity targetLink, Activity context) {
		// add intent parameters and start activity
        MyServices2Utils.addIntentParameters(intent, targetLink, currentRootId, currentRootName);
        
        // Without a launcher link in the configuration, no link counts as the home activity.
        LinkEntity launcherLink = mController.getConfigurationManager().getLauncherLink();
        boolean isHomeActivity = launcherLink != null && launcherLink.getId().equals(targetLink.getId());
        if (isHomeActivity) {
        	// add flag for returning home
        	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);           
        	// The force close broadcast asks the receivers to close the home activity too when it
        	// is gone or not running.
        	boolean closeHome = mHomeActivity == null || mHomeActivity.get() == null || !mHomeActivity.get().isActivityRunning();
        	Intent forceCloseAction = new Intent("com.selvetor.android.myservices2.FORCE_CLOSE");
        	forceCloseAction.putExtra("close_home", closeHome);
        	LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(forceCloseAction);
        }
        
        context.startActivity(intent);
	}
	
	/**
	 * handle controlling last opened time of the home screen to 
     * send local notifications if user didn't open the application
	 */
	protected void handleLauncherLinkOpened() {
		// Only the date counts, so the alarm is rescheduled at most once per day.
		Date currentDate = DateUtils.getDateWithoutTime(new Date());
        if (currentDate.getTime() != mAppSharedPreferences.getLong(LAST_TIME_APP_OPENED, 0)) {
            SharedPreferences.Editor lastOpenedDateEditor = mAppSharedPreferences.edit();
            lastOpenedDateEditor.putLong(LAST_TIME_APP_OPENED, currentDate.getTime());
            lastOpenedDateEditor.commit();
            
            registerAppNotOpenedReceiver();
        }
	}
	
	private void registerAppNotOpenedReceiver() {
		// A stored 0 means no open has been recorded, so no alarm is set.
		long lastOpenedTime = mAppSharedPreferences.getLong(LAST_TIME_APP_OPENED, 0); 
         if (lastOpenedTime != 0) {
        	 
        	 Calendar notificationCalendar = Calendar.getInstance();
        	 notificationCalendar.setTimeInMillis(lastOpenedTime);
        	 // The alarm fires the configured number of days after the last open at hour 10; for
        	 // example, opened on day 100 with an interval of 3 gives day 103 at 10:00, and
        	 // Calendar rolls over the year end.
        	 notificationCalendar.set(Calendar.DAY_OF_YEAR, notificationCalendar.get(Calendar.DAY_OF_YEAR) + mController.getSettingsManager().getAppNotOpenedNotificationInterval());
             notificationCalendar.set(Calendar.HOUR_OF_DAY, 10);
             Intent notificationIntent = new Intent(String.format("%s%s", getApplicationContext().getPackageName(), APP_NOT_OPENED_NOTIFICATION_ACTION))
                     .setPackage(getApplicationContext().getPackageName());
             // FLAG_CANCEL_CURRENT with request code 0 replaces any alarm set earlier for this
             // action, so only one is pending.
             PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 
                     PendingIntent.FLAG_CANCEL_CURRENT);
             AlarmManager notificationAlarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
             notificationAlarmManager.set(AlarmManager.RTC_WAKEUP, notificationCalendar.getTimeInMillis(), notificationPendingIntent);
         }
	}

	/**
     * Handle custom link type, it creates an intent with the action name (package-name.[custom-type])
     * @param targetLink Link whose custom type is used to get the action to be invoked
     * @param context Context used to create the intent
     * @return Returns the custom intent used to start the link
     */
    public Intent handleCustomLinkSelection(LinkEntity targetLink, Activity context) {
        // The action is "<package>.<numeric custom type value>".
        String customType = Integer.toString(((CustomContent)targetLink.getLinkContent()).getType().getValue());
        Intent intent = new Intent(String.format("%s.%s", context.getPackageName(), customType));
        return intent;
    }
	
    /**
     * Returns the used header layout based on the configured header style
     * @param mHeaderStyle Type of the header to be shown
     * @param hasCustomHeader : Flag to check is header have custom header
     * @param isStartupLink : Flag to check if the link is the startup link
     * @return Returns the resource id of the header layout to be used in the application
     */
    public int getHeaderLayout(Configuration.HeaderStyle mHeaderStyle, boolean hasCustomHeader, boolean isStartupLink) {
        // Any style other than the two standard styles uses the custom icecream header; the flags
        // are not used.
        if (mHeaderStyle != Configuration.HeaderStyle.STANDARD_ENHANCED_STYLE
                && mHeaderStyle != Configuration.HeaderStyle.STANRARD_STYLE) {
            return R.layout.header_icecream_custom_view;
        }
        return R.layout.header_standard_custom_view;
    }
    
    /**
     * Used to add any customization on the header, which can't be done via the theme, one example for customization is adding
     * external client logo
     * @param headerView Reference to the root view of the header
     */
    public void customizeHeaderView(View headerView, MyServices2BaseActivity activity) {
    	// used by client to customize the header
    }
    
    /**
     * Overridden by subclass to show a single title in the header
     * @return Returns true if only a single title should be shown, false otherwise
     */
    public boolean showSingleTitleInHeader() {
        return false;
    }
    
    /**
     * Applies custom colors to the titles in the header, by default nothing is applied
     * @param mTitleTextView Reference to the title text view
     * @param mSubTitleTextView Reference to the subtitle text view
     */
    public void applyCustomHeaderTitleColors(TextView mTitleTextView, TextView mSubTitleTextView) {
        // Do nothing
    }
    
    /**
     * Return flag to check if header and  side menu should be moved down with the status bar height in landscape mode, this
     * is only used if the application is fullscreen.
     * @return Returns true by default
     */
    public boolean moveHeaderInLandscapeMode() {
        return true;
    }
    
    /**
     * Handle application startup
     */
    public void handleApplicationStartup() {
        // Clears the held activity reference so getHomeActivity returns null until set again.
        if (mHomeActivity != null) {
        	mHomeActivity.clear();
        }
    }
    
    /**
     * set launcher activity
     * @param homeActivity
     */
    public void setHomeActivity(MyServices2BaseActivity homeActivity) {
    	mHomeActivity = new WeakReference<MyServices2BaseActivity>(homeActivity);;
    }
    
    /**
     * Override this function to provide the project specific side menu, if the application configured to allow
     * side menu(s)
     * @return Returned value is used as a callback to handle the side menu initialization and control
     */
    public SideMenuProperties getSideMenuProperties() {
        return null;
    }
    
    /**
     * set default locale for the configuration prior to application start or loading application content
     */
    public void setDefaultLocaleConfiguration() {
    	
    }

    /**
     * used to get custom view to be used as an left side menu
     * @param context Current application context
     * @return Returns the default side menu view, project specific views should be returned when overridden
     */
    public View getLeftSideMenuView(Context context) {
        return new MyServices2SideMenuView(context);
    }
    
    /**
     * used to get custom view to be used as an right side menu
     * @param context Current application context
     * @return Returns the default side menu view, project specific views should be returned when overridden
     */
    public View getRightSideMenuView(Context context) {
        return new MyServices2SideMenuView(context);
    }
    
    /**
	 * call when boot completed
	 */
	public void onBootCompleted() {
	    // register receiver to send not opened notifications to users
		registerAppNotOpenedReceiver();
	}
	
	/**
	 * 
	 * @return true if home icon should be hidden, otherwise false
	 */
	public boolean shouldHideHomeIcon() {
		return true;
	}
	
	
	/**
	 * get application language to update controller
	 * @return application language
	 */
	public String getApplicationLanguge() {
		return PhoneUtils.getPhoneLanguage();
	}

	/**
	 * return instance of initialized home activity 
	 * @return home activity, or null if not set
	 */
	public MyServices2BaseActivity getHomeActivity() {
		return mHomeActivity != null ? mHomeActivity.get() : null;
	}
}

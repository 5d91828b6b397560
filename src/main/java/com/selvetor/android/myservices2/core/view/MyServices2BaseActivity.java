/*
 * Provides the shared screen frame for the app's activities: a custom title header, a footer
 * button bar, a search box, a sliding status view and an optional sliding side menu, all styled
 * from the theme manager and the loaded configuration. onCreate runs setup in a fixed order: it
 * registers the receivers, reads the link from the intent, sets the layout, fetches the icons,
 * looks up the header and footer views, then applies titles, themes, the search bar and the side
 * menu. Subclasses change the public mIsShown and Enabled flags, then call invalidateFooter or
 * setSuitableFooterVisibility to redraw the bar. The class is also the listener for server
 * requests: it shows a header progress bar while a request runs and a status message when one
 * fails. It relays force-close, locale-change and notification broadcasts between live screens,
 * and the manager fields are read from the controller singleton when the object is constructed.
 */
package com.selvetor.android.myservices2.core.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.emephonegap.plugins.NativeBridgePlugin;
import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.model.ChatMessageDestEntity;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.chatgroups.manager.ChatGroupsManager;
import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.MyServices2CordovaWebActivity;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.ControllerInitializationException;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.Parameter;
import com.selvetor.android.myservices2.core.model.SharingConfiguration;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.search.view.SearchResultActivity;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.medicalnetwork.view.MedicalEntitiesActivity;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.notifications.view.BadgeView;
import com.selvetor.android.myservices2.notifications.view.HandleNotificationDialogActivity;
import com.selvetor.android.myservices2.notifications.view.NotificationPopupActivity;
import com.selvetor.android.myservices2.share.manager.SharingManager;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.sidemenu.SideMenuProperties;
import com.selvetor.android.myservices2.sidemenu.SliderLink;
import com.selvetor.android.myservices2.synccontacts.manager.ContactsManager;
import com.selvetor.android.myservices2.tip.manager.ITipManager;
import com.selvetor.android.myservices2.tip.model.Tip;
import com.selvetor.android.myservices2.transportation.view.TransportationRouteActivity;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.VersionInfo;
import com.selvetor.android.utils.ui.StatusUpdateSlidingView;
import com.selvetor.android.utils.utils.PhoneUtils;
import com.facebook.CallbackManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Base class for all activities in the application.<br/>
 * All Activities in the application should extend from this class to get the
 * following common behaviors :<br/>
 * 1 - UI components (header and footer buttons handling). <br/>
 * 2 - Handling Server request calls through implementing EMERequestUIListener.<br/>
 * 3 - Should be able to get enabled interaction through
 * enableActivityInteraction method.<br/>
 * 4 - It extends FragmentActivity class.
 */
public abstract class MyServices2BaseActivity extends FragmentActivity implements EMERequestUIListener, SlidingMenu.OnOpenedListener {
    /**
     * Screen x of the notification icon's centre, written by calculateNoticiationsArrowCenter.
     * Because it is static, the last measured value is shared by every instance and can be read
     * without a reference to the activity that measured it.
     */
    public static float mNotificationX;
    /**
     * Intent extra holding the header title text. setHeaderNames and setTitleView read it, and
     * notification() passes it on to the notification popup.
     */
    public static final String PARENT_LINK_NAME = "parent-link-name";
    public static final String LINK = "link_key";
    public static final String ROOT_ID = "rootId";
    /**
     * Key that loadLinkFromIntent reads the serialized LinkEntity from; ROOT_LINK_ID_KEY and
     * FORCE_SEARCH are read alongside it.
     */
    public static final String LINK_KEY = "link";
    public static final String ROOT_LINK_ID_KEY = "root_id";
    public static final String FORCE_SEARCH = "force";
    public static final String SEARCH_QUERY = "search_query";
    /**
     * Action sent through LocalBroadcastManager; every live instance's mForceCloseAppReceiver
     * listens for it and finishes according to FLAG_FORCE_CLOSE_HOME.
     */
    public static final String FORCE_CLOSE_APP = "com.selvetor.android.myservices2.FORCE_CLOSE";
    /**
     * Action of the ordered, package-restricted broadcast that handleNotificationReceived sends
     * and mHandleNotificationReceiver handles.
     */
    public static final String HANDLE_NOTIFICATION_FILTER = "com.selvetor.android.myservices2.handle_notification_filter";
    /**
     * Boolean extra on FORCE_CLOSE_APP; when it is true the start-up screen finishes as well,
     * otherwise the start-up screen stays open.
     */
    public static final String FLAG_FORCE_CLOSE_HOME = "close_home";
    public static final String TITLE_SCREEN = "Title";
    /**
     * Boolean intent extra, default true. When it is false, onCreate skips the whole layout and
     * header/footer setup and only does the version check, badge, sharing and tracking steps.
     */
    public static final String SET_CONTENT_FLAG = "set_content_view";
    /**
     * Ids passed to showDialog and switched on in onCreateDialog; each must be unique, because the
     * managed-dialog mechanism caches one dialog per id.
     */
    public static final int LOADING_DIALOIG = 3;
    protected static final int INVALID_LOGIN_DIALOG = 2;
    protected static final int EXIT_DIALOG = 1;
    protected static final int LOADING_ERROR_DIALG = 0;
    protected static final int FAIL_TO_LOAD_APPLICATION_THEMES = 5;
    
    protected static final int FAIL_LOAD_CONFIGURATION_DIALOG = 4;
    protected static final int CORRUPTED_LINK_DIALOG = 7;
    protected static final int CORRUPTED_LINK_DIALOG_WITH_FINISH = 8;
    protected static final int LOGOUT_DIALOG = 9;
    protected static final int NEW_VERSION_DIALOG = 6;
    
    /**
     * Link whose content this screen shows, taken from the intent. isStartUpLinkScreen compares
     * its id with the launcher link, so a null link makes the screen count as a non-start-up
     * screen.
     */
    protected LinkEntity mLink;
    protected String mRootId;
    /**
     * Time text shown next to the error message in the status view; it starts empty and nothing in
     * this class assigns it.
     */
    protected String mLastUpdateTime = "";
    protected BitmapDrawable mHomeIcon;
    protected ImageView mHomeView;
    
    protected EMEServerErrorInfo mErrorInfo;
    /**
     * Set at the start of onCreate and cleared in onDestroy.
     * shouldNotifyRequestListenerWithResponse returns it, so server responses stop being delivered
     * once the screen is destroyed.
     */
    protected boolean mIsActivityRunning;
    /**
     * True only between onResume and onPause.
     */
    protected boolean mIsActivityForeground;
    
    /**
     * Read throughout onCreate, so a subclass must set it before calling super.onCreate. When it
     * is true the title bar is removed, the header theme is skipped, the header view is hidden and
     * the footer layout is gone.
     */
    protected boolean mIsDialogActivity = false;
    /**
     * Read from the FORCE_SEARCH extra. When it is true, search() opens the search result screen
     * even on the two activity types that otherwise show the inline search box.
     */
    protected boolean mForceSearch = false;
    
    
    /**
     * Created lazily in addSideMenu and null when no side menu was added. The menu key toggle, the
     * sideMenu button and the offset reset on configuration change all check it for null.
     */
    protected SlidingMenu mSlidingMenu;
    protected SliderLink mSliderLink;
    protected View mSideMenuButton;
    
    // caching Managers
    protected MyServices2Controller mController = MyServices2Controller.getInstance();
    /**
     * These initializers run when the object is constructed, before onCreate's initialization
     * check, so they capture whatever managers the controller holds at that moment.
     */
    protected ConfigurationManager mConfigurationManager = mController.getConfigurationManager();
    protected MyServices2Manager mMyServicesManager = mController.getMyServices2Manager();
    protected ThemeManager mThemeManager = mController.getThemeManager();
    protected LinkManager mLinkManager = mController.getLinksManager();
    protected EMEGATracker mTracker = mController.getEMEGATracker();
    protected TextView mTitle;
    protected TextView mSubtitle;
    private LinearLayout mHomeLayout;
    protected FrameLayout mFrameLayout;
    private FrameLayout mFragmentContainer;
    protected LinearLayout mFooterButtonsLayout;
    protected View mFooterCustomView;
    protected View mHeaderCustomView;
    protected ImageView mBackView;
    protected ImageView mAppIconView;
    protected ImageView mNotificationsView;
    protected BitmapDrawable mAppIcon;
    protected ImageView mLogoutView;
    private ProgressBar mProgressBar;
    protected BitmapDrawable mNotificationIcon;
    
    /** status message view, brought to the front of the root view */
    public StatusUpdateSlidingView mMessageTipView;
    
    /**
     * Created on the first updateNotificationCounter call that finds a visible notification icon,
     * then reused.
     */
    private BadgeView mNotificationBadge;
    /**
     * Assigned in onCreate after the layout block, so it is null during the layout setup steps.
     */
    protected SharingManager mSharingManager;
    
    protected RelativeLayout mSearchBox;
    /**
     * True when the configuration names a custom header type. It selects the header layout, keeps
     * the header background from being replaced, routes the title colours to the application class
     * and can keep the footer out of the header in landscape.
     */
    protected boolean hasCustomHeader = false;
    
    protected MyServices2BaseFragment mFragmentView;
    /**
     * Recomputed by every setSuitableFooterVisibility call: true in landscape unless a custom
     * header is used and the application does not allow the header to be moved in landscape.
     */
    private boolean mMoveFooterInLandScapeMode;
    
    /**
     * Cleared by onSearchRequested so that the next menu key release does not toggle the side
     * menu; onKeyUp sets it back to true after skipping once.
     */
    private boolean mOpenMenuOnUp = true;
    /**
     * Normal and pressed header styles. homeScreenTitleTouch switches the title fonts between
     * them, and either may be null when the theme lacks it.
     */
    protected StyleTheme mHeaderDefaultStyle;
    protected StyleTheme mHeaderPressedStyle;
    
    protected Configuration.HeaderStyle mHeaderStyle;
    protected BitmapDrawable mBackIcon;
    protected BitmapDrawable mSearchIcon;
    protected BitmapDrawable mFilterIcon;
    protected BitmapDrawable mRefreshIcon;
    protected BitmapDrawable mShareIcon;
    protected BitmapDrawable mLogoutIcon;
    protected BitmapDrawable mFavIcon;
    protected BitmapDrawable mNoteIcon;
    protected BitmapDrawable mChatStatusIcon;
    protected BitmapDrawable mBookmarkIcon;
    protected BitmapDrawable mTranslateIcon;
    
    protected BitmapDrawable mAddIcon;
    protected BitmapDrawable mEditIcon;
    protected BitmapDrawable mSaveIcon;
    protected BitmapDrawable mCancelEditIcon;
    protected BitmapDrawable mAddToContactIcon;
    
    protected BitmapDrawable mSettingIcon;
    protected BitmapDrawable mAboutIcon;
    protected BitmapDrawable mCancelIcon;
    
    /**
     * Text shown in the status view by showErrorMessage. onCreate sets it to the "unable to
     * update" string, and setMessage replaces it.
     */
    public String mErrorMessage;
    /**
     * Read once in onCreate, and only when the content view is set; otherwise it stays null and
     * neither HIDE nor SHOW rules apply in setFooterVisibility or invalidateFooter.
     */
    private Configuration.FooterBarDisplayMode footerDisplayMode;
    private boolean isSearchEnabledConfig;
    /**
     * Created on demand by getCallbackManager or given through setCallbackManager;
     * onActivityResult forwards results to it only when it is non-null.
     */
    private CallbackManager callbackManager;
    
    /**
     * This reciever listens for force close and LOCALE_CHANGED broadcasts and
     * finishes the activity
     */
    protected BroadcastReceiver mForceCloseAppReceiver = new BroadcastReceiver() {
        // The same receiver is registered locally for FORCE_CLOSE_APP and globally for
        // ACTION_LOCALE_CHANGED. The locale broadcast carries no FLAG_FORCE_CLOSE_HOME extra, so
        // it reads false and closes every screen except the start-up one.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean forceCloseHome = intent.getBooleanExtra(FLAG_FORCE_CLOSE_HOME, false);
            onForceCloseReceiverReceived(forceCloseHome);
        }
    };
    
    /**
     * Finishes unless this is the start-up screen and the home flag is false. For example, the
     * exit dialog sends the flag as true, so every screen including home closes; the plain
     * FORCE_CLOSE_APP intents from the error dialogs leave home open.
     */
    protected void onForceCloseReceiverReceived(boolean forceCloseHome) {
        if (!isStartUpLinkScreen() || forceCloseHome) {
            finish();
        }
    }
    
    /** Notification received broadcast receiver */
    protected BroadcastReceiver mNotificationReceivedReceiver = new BroadcastReceiver() {
        // Registered in onResume with priority 3 and unregistered in onPause, so only resumed
        // screens react to the notification action.
        @Override
        public void onReceive(Context context, Intent intent) {
            handleNotificationReceived(intent);
            // On an ordered delivery this stops receivers of lower priority from seeing the same
            // notification, so it is handled once.
            abortBroadcast();
        }
    };
    
    /** BroadcastReceiver to listen for notifications count update intent. */
    protected BroadcastReceiver mNotificationsCountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The badge update touches views, so it is posted to the UI thread.
            MyServices2BaseActivity.this.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    updateNotificationCounter();
                    
                }
            });
            
        }
    };
    /** this receiver is triggered by the handle notification broadcast and
     * opens the notification dialog */
    protected BroadcastReceiver mHandleNotificationReceiver = new BroadcastReceiver() {
        // Registered in onCreate with priority 0 and removed in onDestroy, so every screen still
        // alive in the back stack holds one of these receivers.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the serialized message from the ordered broadcast into a fresh intent for the
            // dialog activity under the same "pushed_msg" key.
            Intent mIntent = new Intent(MyServices2BaseActivity.this,
                HandleNotificationDialogActivity.class);
            mIntent.putExtra("pushed_msg",
                intent.getSerializableExtra("pushed_msg"));
            startActivity(mIntent);
            // Aborting after the first receiver means only one of the registered screens opens the
            // dialog for a given broadcast.
            abortBroadcast();
        }
    };
    
    /**
     * Footer state flags. The mIsShown flags decide whether a button is laid out
     * (invalidateFooter) and whether the footer appears at all (setSuitableFooterVisibility). The
     * Enabled flags only change icon opacity and clickability (inValidateRefreshSearchButtons).
     */
    public boolean mIsShownSearch = true;
    public boolean mIsShownRefresh = true;
    public boolean mSearchEnabled = false;
    public boolean mRefreshEnabled = false;
    public boolean mIsShownCancel = false;
    public boolean mIsShownMore = false;
    public boolean mIsShownLogout = false;
    public boolean mIsShownHome = true;
    
    /**
     * Private, so it can only be changed through setIsShownShare, which gates it on share
     * availability, or by search() hiding it.
     */
    private boolean mIsShownShare = false;
    public boolean mShareEnabled = false;
    
    public boolean mIsShownFilter = false;
    public boolean mIsShownSetting = false;
    public boolean mIsShownAddToContact = false;
    public boolean mIsShownAbout = false;
    public boolean mIsShownFav = false;
    public boolean mIsShownNote = false;
    public boolean mIsShownChatStatus = false;
    public boolean mIsShownBookmark = false;
    public boolean mIsShownTranslate = false;
    public boolean mTranslateEnabled = false;
    
    public boolean mIsShownAdd = false;
    public boolean mIsShownEdit = false;
    public boolean mIsShownSave = false;
    public boolean mIsShownCancelEdit = false;
    
    public boolean mIsShownAddFriendsToGroup = false;
    public boolean mIsShownDeleteFriendsFromGroup = false;
    public boolean mIsShownLeaveGroup = false;
    public boolean mIsShownDeleteGroup = false;
    public boolean mIsShownWatchChallenges = false;
    public boolean mIsShownSendSMS = false;
    public boolean mIsShownSendMail = false;
    
    /**
     * Footer button containers found by initializeFooterButtons; invalidateFooter dereferences
     * each one, so they must be found before it runs.
     */
    public LinearLayout mSearchButton;
    public LinearLayout mFilterButton;
    public LinearLayout mRefreshButton;
    public LinearLayout mShareButton;
    public LinearLayout mCancelButton;
    public LinearLayout mAddToContactButton;
    public LinearLayout mSettingButton;
    public LinearLayout mAboutButton;
    public LinearLayout mFavButton;
    public LinearLayout mNoteButton;
    public LinearLayout mChatStatusButton;
    public LinearLayout mBookmarkButton;
    public LinearLayout mTranslateButton;
    
    public LinearLayout mAddButton;
    public LinearLayout mEditButton;
    public LinearLayout mSaveButton;
    public LinearLayout mCancelEditButton;
    
    public LinearLayout mAddFriendsToGroupButton;
    public LinearLayout mDeleteFriendsFromGroupButton;
    public LinearLayout mLeaveGroupButton;
    public LinearLayout mDeleteGroupButton;
    public LinearLayout mWatchChallengesButton;
    public LinearLayout mSendSMSButton;
    public LinearLayout mSendMailButton;
    
    /**
     * Stores the request only when sharing is configured. For example, true with no sharing
     * methods stores false, while false always stores false.
     */
    public void setIsShownShare(boolean isShownShare) {
        this.mIsShownShare = isShownShare && isShareAvailable();
    }
    
    /**
     * True only when a sharing configuration exists and lists at least one sharing method; a null
     * configuration, a null list or an empty list all give false.
     */
    public boolean isShareAvailable() {
        SharingConfiguration configuration = mConfigurationManager.getSharingConfiguration();
        if (configuration != null) {
            ArrayList<SharingMethod> sharingMethodes = configuration.getSharingMethods();
            if (sharingMethodes != null && sharingMethodes.size() > 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The theme and the locale configuration are applied before super.onCreate so that views
     * created during restore and later inflation use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set theme and initialize locale settings.
        setTheme(R.style.Theme_MyServices2);

        // initialize Default Locale Configurations
        ((MyServices2ApplicationClass) getApplication()).setDefaultLocaleConfiguration();
        
        // This should be always called before content view creation
        super.onCreate(savedInstanceState);
        
        // Set before the initialization check so that the flag already reflects a running screen
        // if setup stops early.
        mIsActivityRunning = true;
        
        // The base check throws ControllerInitializationException rather than returning false, so
        // this early return is reached only through a subclass override that returns false.
        if (!checkControllerInitialized()) {
            return;
        }
        
        // One receiver serves two sources: the app-local FORCE_CLOSE_APP action through
        // LocalBroadcastManager and the system ACTION_LOCALE_CHANGED through the context.
        // onDestroy unregisters it from both.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(this.mForceCloseAppReceiver,
            new IntentFilter(FORCE_CLOSE_APP));
        registerReceiver(this.mForceCloseAppReceiver,
            new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        
        // Priority 0 is below the priority 3 used for the incoming-notification action, and only
        // the first receiver to take this broadcast acts on it before aborting.
        IntentFilter intentFilter = new IntentFilter(HANDLE_NOTIFICATION_FILTER);
        intentFilter.setPriority(0);
        registerReceiver(mHandleNotificationReceiver, intentFilter);
        
        // initialize application link to fetch it from intent if available
        loadLinkFromIntent();
        
        /**
         * Flag from the intent telling whether the content view of this
         * activity should be set
         */
        boolean setContentView = getIntent().getBooleanExtra(SET_CONTENT_FLAG, true);
        if (setContentView) {
            Window window = getWindow();
            boolean useTitleFeature = false;
            
            // all dialog activities should use default window feature without
            // any customization.
            if (mIsDialogActivity) {
                // requestFeature must be called before setContentView, which is why the title
                // feature is decided here, ahead of the layout.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            } else {
                // A null container means this is a top-level window, and only then is the custom
                // title requested. useTitleFeature records whether the request was accepted, and
                // that decides whether setFeatureInt runs later.
                if (window.getContainer() == null) {
                    useTitleFeature = window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
                }
            }
            
            // These configuration values are cached only on this path. When SET_CONTENT_FLAG is
            // false, footerDisplayMode stays null and isSearchEnabledConfig stays false.
            footerDisplayMode = mConfigurationManager.getFooterBarDisplayMode();
            isSearchEnabledConfig = mConfigurationManager.isSearchEnabled();
            mHeaderStyle = mConfigurationManager.getHeaderStyle();
            // should check if Customization header is available to add is or not
            if (mConfigurationManager.getCustomHeaderType() == null) {
                hasCustomHeader = false;
            } else {
                hasCustomHeader = true;
            }
            // MyServices layout of task bar and tab bar
            setContentView(R.layout.myservices2_main_layout);
            // setFeatureInt has to follow setContentView. The application class picks the header
            // layout from the header style, the custom-header flag and whether this is the
            // start-up screen.
            if (useTitleFeature) {
                MyServices2ApplicationClass application = (MyServices2ApplicationClass) getApplication();
                int headerLayout = application.getHeaderLayout(mHeaderStyle, hasCustomHeader, isStartUpLinkScreen());
                window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, headerLayout);
            }
            
            mMessageTipView = (StatusUpdateSlidingView) findViewById(R.id.notifications_loading);
            mSearchBox = (RelativeLayout) findViewById(R.id.search_box_dialog);
            mFrameLayout = (FrameLayout) findViewById(R.id.menu_fragment_container);
            final RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
            // The status view is moved to the end of the root's child order so that it draws above
            // the content frame.
            rootView.bringChildToFront(mMessageTipView);
            mThemeManager.setStatusUpdateStyle(mMessageTipView);
            
            // Check if Logout, About
            if (isStartUpLinkScreen()) {
                // The start-up screen has no home button. It shows About, and it shows Logout when
                // the application configuration enables it; every other screen hides both before
                // the buttons are initialized.
                mIsShownHome = false;
                mIsShownLogout = mConfigurationManager.getApplicationConfiguration().isLogoutEnabled();
                mIsShownAbout = true;
            } else {
                mIsShownLogout = false;
                mIsShownAbout = false;
            }
            
            // Icons are fetched before the header and footer setup, because invalidateFooter and
            // the theme steps set them on the views and skip any that are null.
            initRequiredIcons();
            initializeHeaderAndFooterButtons();
            
            /**
             * call after initializing the header and footer elements
             */
            this.initView();
            
            // Runs after initView and before applyHeaderTheme, so the title text exists when fonts
            // and the start-up bold style are applied.
            this.setHeaderNames();
            this.applyScreenTheme();
            // Dialog activities have no title bar, so only their screen and footer themes are
            // applied.
            if (!mIsDialogActivity) {
                this.applyHeaderTheme();
            }
            this.applyFooterTheme();
            
            // Looks up the search edit text inside mSearchBox, which was found from the layout
            // above.
            this.setSearchBarStyle();
            
            // Runs after the header views exist so that addSideMenu can reveal mSideMenuButton.
            handleSideMenu();

            // should always be called after setting header names and theme
            adjustHeaderSingleTitle();
        }
        // The version prompt runs whether or not the layout was set. For example, promptUser true
        // with isLatest false shows NEW_VERSION_DIALOG; a missing version info or isLatest true
        // shows nothing.
        VersionInfo versionInfo = this.mMyServicesManager.getVersionInfo();
        if (versionInfo != null) {
            if (versionInfo.promptUser() && !versionInfo.isLatest()) {
                showDialog(NEW_VERSION_DIALOG);
            }
        }
        
        // Does nothing when no notification view was found, for example when the layout was
        // skipped.
        updateNotificationCounter();
        // Default status text; setMessage can replace it later.
        mErrorMessage = getString(R.string.unable_to_update);
        // initialization of sharing manager for sharingOptions
        mSharingManager = mController.getSharingManager();
        // The start-up screen registers itself with the application class as the home activity.
        if (isStartUpLinkScreen()) {
            MyServices2ApplicationClass application = (MyServices2ApplicationClass) getApplication();
            application.setHomeActivity(this);
        }
        // *****************************************************************//
        // Track Screen Display Activity
        if (mTracker != null) {
            // The screen label is "<link id> - <display name>" when a link is present.
            if (this.mLink != null) {
                mTracker.trackScreen(String
                                             .format("%s - %s",
                                                        mLink.getId(),
                                                        this.mLink
                                                                .getDisplayName(true)));
            } else {
                // Without a link the simple class name is used; for example, "a.b.FooActivity" has
                // its last dot at index 3, so the substring from index 4 gives "FooActivity".
                String activityName = this.getClass().getName();
                int indexOfDot = activityName.lastIndexOf(".");
                mTracker.trackScreen(activityName.substring(indexOfDot + 1));
            }
        }
        // *****************************************************************//
    }
    
    /**
     * Builds the side menu only when a slider link is configured and the user is authenticated.
     * Mode, sliding style and whether sliding is enabled come from the application's properties,
     * or from defaults when none are returned.
     */
    protected void handleSideMenu() {
        if (shouldAddSideMenu()) {
            MyServices2ApplicationClass application = (MyServices2ApplicationClass) getApplication();
            //should get from configuration
            SideMenuProperties sideMenuProperties = application.getSideMenuProperties();
            // Defaults used when no properties are returned: menu on the left, sliding enabled,
            // content slides.
            int mode = SlidingMenu.LEFT;
            boolean enbaleSliding = true;
            int slidingStyle = SlidingMenu.SLIDING_CONTENT;
            if (sideMenuProperties != null) {
                mode = sideMenuProperties.getMode();
                slidingStyle = sideMenuProperties.getSlidingStyle();
                enbaleSliding = sideMenuProperties.isSlidingEnabled();
            } else {
                // without menu properties the menu is on the right for Arabic
                final String currentLanguage = PhoneUtils.getPhoneLanguage();
                // The language code compared is the plain two-letter "ar"; any other value keeps
                // the left default.
                if (currentLanguage.equals("ar")) {
                    mode = SlidingMenu.RIGHT;
                }
            }
            View rightView = null;
            View leftView = null;
            // Only the sides needed by the mode are built; a mode value other than the three cases
            // leaves both views null.
            switch (mode) {
            case SlidingMenu.LEFT:
            	leftView = application.getLeftSideMenuView(this);
            	break;
            case SlidingMenu.RIGHT:
            	rightView = application.getRightSideMenuView(this);
            	break;
            case SlidingMenu.LEFT_RIGHT:
            	rightView = application.getRightSideMenuView(this);
            	leftView = application.getLeftSideMenuView(this);
            	break;
            }
            // addSideMenu receives null for the side that was not built.
            addSideMenu(mode, leftView, rightView, enbaleSliding, slidingStyle);
        }
    }
    
    /**
     * Also caches the slider link in mSliderLink as a side effect, so the field is refreshed on
     * every call.
     */
    protected boolean shouldAddSideMenu() {
        mSliderLink = mConfigurationManager.getSliderLink();
        return (mSliderLink != null && mMyServicesManager.isUserAuthenticated());
    }
    
    /**
     * Override This method in your Activity class to change screen theme
     */
    protected void applyScreenTheme() {
        // Styles the content frame with the "screen" theme entry; subclasses can override it to
        // use another style.
        mThemeManager.applyThemeStyle("screen", this.mFrameLayout);
        
    }
    
    /**
     * Shows the blocking LOADING_DIALOIG when interaction is disabled and dismisses it when
     * interaction is enabled again. Calls must pair, because dismissDialog expects a dialog
     * created for that id.
     */
    protected void enableActivityInteraction(boolean shouldEnable) {
        if (!shouldEnable) {
            showDialog(LOADING_DIALOIG);
        } else {
            dismissDialog(LOADING_DIALOIG);
        }
    }
    
    /**
     * Looks up the stored message by the "notification_id" extra and forwards it as an ordered
     * broadcast. A chat message is forwarded only when its peer, a group or a contact, is known
     * locally; otherwise the method returns without forwarding or refreshing the badge.
     */
    protected void handleNotificationReceived(Intent intent) {
        
        Log.i("Info", "Test: handleNotificationReceived");
        
        NotificationsManager notificationManager = this.mController.getNotificationsManager();
        String notificationId = intent
                .getStringExtra("notification_id");
        
        NotificationMessage message = (NotificationMessage) notificationManager
                .getNotificaionMessages().getEntityById(notificationId);
        
        if (message.getType() == NotificationMessage.MessageType.CHAT_MESSAGE) {
            ChatMessageEntity chatMessage = (ChatMessageEntity) message.getContent();
            
            // The peer type read from the chat message decides which manager is asked, while the
            // destination type below decides which id is used as the peer id.
            ChatMessageDestEntity.DestType peerType = chatMessage.getPeerType();
            
            String peerId;
            // For a message sent to a group the peer is the group id; for any other message the
            // peer is the sender's id.
            if (chatMessage.getDestination().getDestType() == ChatMessageDestEntity.DestType.GROUP) {
                peerId = chatMessage.getDestination().getDestID();
            } else {
                peerId = chatMessage.getSource().getSourceID();
            }
            
            if (peerType == ChatMessageDestEntity.DestType.GROUP) {
                ChatGroupsManager groupsManager = this.mController.getChatGroupsManager();
                // An unknown group means the message is dropped here.
                if (groupsManager.getChatGroupById(peerId) == null) {
                    // Don't do anything
                    return;
                }
            } else {
                ContactsManager contactsManager = this.mController.getContactsManager();
                if (contactsManager.getContactById(peerId) == null) {
                    return;
                }
            }
        }
        
        // The message travels as a serializable extra. setPackage keeps the broadcast inside this
        // app, and sending it ordered lets mHandleNotificationReceiver abort it after the first
        // screen handles it.
        Intent myIntent = new Intent();
        myIntent.putExtra("pushed_msg", message);
        myIntent.setAction(HANDLE_NOTIFICATION_FILTER);
        myIntent.setPackage(getPackageName());
        sendOrderedBroadcast(myIntent, null);
        // Refreshes the unread count after forwarding, because the lookup above may have changed
        // it.
        updateNotificationCounter();
    }
    
    @Override
    protected void onDestroy() {
        // Mirrors onCreate: the force-close receiver is removed from both the local and the global
        // registration, and the handle-notification receiver is removed as well.
        super.onDestroy();
        mIsActivityRunning = false;
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .unregisterReceiver(this.mForceCloseAppReceiver);
        unregisterReceiver(this.mForceCloseAppReceiver);
        
        unregisterReceiver(mHandleNotificationReceiver);
        
    }
    
    /**
     * This method should load link entity from intent and initialize rootID
     * and forceSearch
     */
    protected void loadLinkFromIntent() {
        // Reads LINK_KEY, ROOT_LINK_ID_KEY and FORCE_SEARCH. Missing extras give a null link, a
        // null root id and false.
        this.mLink = (LinkEntity) getIntent().getSerializableExtra(LINK_KEY);
        this.mRootId = getIntent().getStringExtra(ROOT_LINK_ID_KEY);
        this.mForceSearch = getIntent().getBooleanExtra(FORCE_SEARCH, false);
    }
    
    // Menu Fragment Adding
    
    protected final void addFragmentToView() {
        // mFragmentView must be set before this call. If a fragment with the main tag already
        // exists it is replaced, otherwise the new one is added, so the container always holds one
        // tagged fragment.
        String mainFragmentTag = "main_fragement_tag";
        if (getSupportFragmentManager().findFragmentByTag(mainFragmentTag) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_fragment_container, mFragmentView, mainFragmentTag).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_fragment_container, mFragmentView, mainFragmentTag).commit();
        }
    }
    
    /**
     * Replaces the container's fragment without a tag but records the transaction on the back
     * stack under the main tag name, so Back restores the previous fragment.
     */
    protected final void replaceFragmentInViewAndAddToBackStack() {
        String mainFragmentTag = "main_fragement_tag";
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment_container, mFragmentView)
        															.addToBackStack(mainFragmentTag).commit();
    }
    
    /**
     * Replaces the container's fragment with mFragmentView; Back does not return to the previous
     * one.
     */
    protected final void replaceFragmentInViewWithoutAddToBackStack() {
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment_container, mFragmentView)
        															.commit();
    }
    
    
    /**
     * This method handle adding slidng menu and adjust its view with it's properties
     * @param mode
     * @param leftView
     * @param rightView
     * @param enableSliding
     * @param slidingStyle 
     */
    protected void addSideMenu(int mode, View leftView, View rightView, boolean enableSliding, int slidingStyle) {
        // create the SlidingMenu
        if (mSlidingMenu == null) {
            // The menu instance is reused on later calls, and only its settings and views are
            // applied again.
            mSlidingMenu = new SlidingMenu(this);
        }
        mSlidingMenu.setMode(mode);
        mSlidingMenu.setOnOpenedListener(this);
        // With margin touch mode, only a swipe from the screen edge opens the menu, so swipes
        // inside the content still reach the screen.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // Fade degree 0.35 dims the menu partly as it slides.
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setSlidingEnabled(enableSliding);
 
        // The menu must be attached to the activity before its views are set; slidingStyle chooses
        // whether the content or the whole window slides.
        mSlidingMenu.attachToActivity(this, slidingStyle);
        // LEFT and RIGHT each use a single menu view; any other mode puts the left view as the
        // main menu and the right view as the secondary menu.
        if (mode == SlidingMenu.LEFT) {
            //left menu
            mSlidingMenu.setMenu(leftView);
        } else if (mode == SlidingMenu.RIGHT) {
            mSlidingMenu.setMenu(rightView);
        } else {
            //left and right menu
            mSlidingMenu.setMenu(leftView);
            mSlidingMenu.setSecondaryMenu(rightView);
        }
        // The header button that opens the menu is shown only after a menu exists.
        if (mSideMenuButton != null) {
            mSideMenuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the header title and subtitle from the intent and the current link
     */
    protected void setHeaderNames() {
        
        /**
         * Will not be placed in onCreate when setContentView is not called (e.g
         * Dialog Activities).
         */
        if (!mIsDialogActivity) {
            // Needs both header text views; without either, neither the title nor the subtitle is
            // touched.
            if (mTitle != null && mSubtitle != null) {
                // get sub link of link from intent
                String linkName = getIntent().getStringExtra(PARENT_LINK_NAME);
                // A PARENT_LINK_NAME extra wins; otherwise the launcher link's display name
                // becomes the title.
                if (linkName != null) {
                    mTitle.setText(linkName);
                } else {
                    mTitle.setText(mConfigurationManager.getLauncherLink().getDisplayName(true));
                }
                // The start-up screen never shows a subtitle; other screens show the current
                // link's name when there is one.
                if (isStartUpLinkScreen()) {
                    mSubtitle.setVisibility(View.GONE);
                } else {
                    if (mLink != null) {
                        mSubtitle.setText(mLink.getDisplayName(true));
                    }
                }
                // A blank subtitle is hidden; for example, text "  " trims to length 0 and the
                // view becomes GONE.
                if (mSubtitle.getText() == null || mSubtitle.getText().toString().trim().length() == 0) {
                    mSubtitle.setVisibility(View.GONE);
                }
                
                // should always be called after setting header names and theme
                adjustHeaderSingleTitle();
            }
        }
    }
    
    /**
     * The literal "undefined" means no title was given, so the title falls back to the
     * PARENT_LINK_NAME extra, which may itself be null. A null argument throws on equals.
     */
    protected void setTitleView(String title) {
        if (!title.equals("undefined")) {
            mTitle.setText(title);
        } else {
            String linkName = getIntent().getStringExtra(PARENT_LINK_NAME);
            mTitle.setText(linkName);
        }
    }
    
    /**
     * The literal "undefined" falls back to the current link's display name, so this path needs
     * mLink to be non-null.
     */
    protected void setSubTitle(String subtitle) {
        if (!subtitle.equals("undefined")) {
            mSubtitle.setText(subtitle);
        } else {
            mSubtitle.setText(mLink.getDisplayName(true));
        }
    }
    
    @Override
    public void onBackPressed() {
        // On the start-up screen, Back asks for confirmation through EXIT_DIALOG instead of
        // leaving; every other screen finishes normally.
        if (isStartUpLinkScreen()) {
            showDialog(EXIT_DIALOG);
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Returns true or throws; it never returns false in this base version.
     */
    protected boolean checkControllerInitialized() {
        if (!this.mController.isContentsInitialized()) {
            throw new ControllerInitializationException();
        }
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog;
        switch (id) {
        case LOADING_ERROR_DIALG:
            // Only this case relies on falling through; a null mErrorInfo leaves the case without
            // returning.
            if (mErrorInfo != null) {
                alertDialog = MyServices2Utils.getAlertDialog(
                        this, // Context
                        getString(R.string.app_name), // title
                        mErrorInfo.getUserMessage(), // message
                        getString(R.string.ok_btn), // first button title
                        null, // second button title
                        new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // Clearing the error info means a later tap on the status view no
                                // longer opens this dialog.
                                mErrorInfo = null;
                                removeDialog(LOADING_ERROR_DIALG);
                            }
                        }, null);
                return alertDialog;
            }
            // without error info the exit dialog is shown
        case EXIT_DIALOG:
            // The OK listener sends FORCE_CLOSE_APP with the home flag set, so every screen,
            // including the start-up one, finishes.
            alertDialog = MyServices2Utils.getAlertDialog(this,
                    getString(R.string.app_name),
                    getString(R.string.app_exit),
                    getString(R.string.ok_btn), null,
                    new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(
                                    FORCE_CLOSE_APP);
                            intent.putExtra(FLAG_FORCE_CLOSE_HOME, true);
                            LocalBroadcastManager.getInstance(
                                MyServices2BaseActivity.this.getApplicationContext())
                                    .sendBroadcast(intent);
                        }
                    },
                    new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The other listener only discards the dialog, leaving the app
                            // running.
                            removeDialog(EXIT_DIALOG);
                            
                        }
                    });
            
            return alertDialog;
            
        case INVALID_LOGIN_DIALOG:
            // The first listener asks the manager to fetch the configuration again, with this
            // activity as the request listener. The other listener sends FORCE_CLOSE_APP without
            // the home flag, which finishes every screen except the start-up one.
            alertDialog = MyServices2Utils.getAlertDialog(
                    this, // Context
                    getString(R.string.app_name), // title
                    getString(R.string.unable_to_login), // message
                    getString(R.string.reload_configuration), // first button
                                                              // title
                    null, // second button title
                    new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            MyServices2Controller
                                    .getInstance()
                                    .getMyServices2Manager()
                                    .getConfiguration(MyServices2BaseActivity.this);
                        }
                    },
                    new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            LocalBroadcastManager
                                    .getInstance(
                                        MyServices2BaseActivity.this.getApplicationContext())
                                    .sendBroadcast(
                                        new Intent(MyServices2BaseActivity.FORCE_CLOSE_APP));
                            
                        }
                    });
            return alertDialog;
            
        case NEW_VERSION_DIALOG:
            // The version info is read when the dialog is built; both listeners update and store
            // this same object.
            final VersionInfo newVersionInfo = MyServices2Controller.getInstance()
                    .getMyServices2Manager().getVersionInfo();
            View.OnClickListener onClickListener = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The OK path opens the version URL in a viewer. A discontinued version then
                    // closes the other screens; otherwise the prompt is switched off so onCreate
                    // stops showing it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(newVersionInfo.getVersionUrl()));
                    MyServices2BaseActivity.this.startActivity(i);
                    if (newVersionInfo.isDiscontinued()) {
                        LocalBroadcastManager
                        .getInstance(
                        MyServices2BaseActivity.this.getApplicationContext())
                        .sendBroadcast(
                        new Intent(MyServices2BaseActivity.FORCE_CLOSE_APP));
                        
                    } else {
                        newVersionInfo.setPromptUser(false);
                    }
                    MyServices2BaseActivity.this.mMyServicesManager.setVersionInfo(newVersionInfo);
                    removeDialog(NEW_VERSION_DIALOG);
                }
            };
            // When the installed version is already the latest, the OK button gets no listener, so
            // the URL is not opened.
            if (newVersionInfo.isLatest()) {
                onClickListener = null;
            }
            alertDialog = MyServices2Utils.getAlertDialog(this, // Context
            getString(R.string.app_name), // title
            newVersionInfo.getUserMessage(), // message
            getString(R.string.ok_btn), // first button title
            null, // second button title
            onClickListener, new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The other listener applies the same discontinued/no-prompt rule without
                    // opening the URL, stores the info and removes the dialog.
                    if (newVersionInfo.isDiscontinued()) {
                        LocalBroadcastManager
                        .getInstance(
                        MyServices2BaseActivity.this.getApplicationContext())
                        .sendBroadcast(
                        new Intent(MyServices2BaseActivity.FORCE_CLOSE_APP));
                    } else {
                        newVersionInfo.setPromptUser(false);
                    }
                    MyServices2BaseActivity.this.mMyServicesManager
                    .setVersionInfo(newVersionInfo);
                    removeDialog(NEW_VERSION_DIALOG);
                    
                }
            });
            return alertDialog;
        
        case FAIL_LOAD_CONFIGURATION_DIALOG:
            // Same retry-or-close pattern as INVALID_LOGIN_DIALOG, with the configuration-load
            // message.
            alertDialog = MyServices2Utils.getAlertDialog(
                    this, // Context
                    getString(R.string.app_name), // title
                    getString(R.string.unable_to_load_config), // message
                    getString(R.string.reload_configuration), // first button
                                                              // title
                    null, // second button title
                    new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            MyServices2Controller
                                    .getInstance()
                                    .getMyServices2Manager()
                                    .getConfiguration(MyServices2BaseActivity.this);
                        }
                    },
                    new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            LocalBroadcastManager
                                    .getInstance(
                                        MyServices2BaseActivity.this.getApplicationContext())
                                    .sendBroadcast(
                                        new Intent(MyServices2BaseActivity.FORCE_CLOSE_APP));
                            
                        }
                    });
            return alertDialog;
            
        case FAIL_TO_LOAD_APPLICATION_THEMES:
            // Retry asks the manager for the application theme again instead of the configuration;
            // the other listener closes the non-start-up screens.
            alertDialog = MyServices2Utils.getAlertDialog(
                    this, // Context
                    getString(R.string.app_name), // title
                    getString(R.string.unable_to_load_app_theme), // message
                    getString(R.string.reload), // first button title
                    null, // second button title
                    new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            MyServices2Controller
                                    .getInstance()
                                    .getMyServices2Manager()
                                    .getApplicationTheme(MyServices2BaseActivity.this);
                        }
                    }, new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            LocalBroadcastManager
                                    .getInstance(
                                        MyServices2BaseActivity.this.getApplicationContext())
                                    .sendBroadcast(
                                        new Intent(MyServices2BaseActivity.FORCE_CLOSE_APP));
 
                        }
                    });
            return alertDialog;
        case CORRUPTED_LINK_DIALOG:

            // Plain notice with an OK button and no listeners.
            alertDialog = MyServices2Utils.getAlertDialog(
                this,
                getString(R.string.app_name),
                getString(R.string.invalid_link),
                getString(android.R.string.ok),
                null,
                null,
                null);
            return alertDialog;
        case CORRUPTED_LINK_DIALOG_WITH_FINISH:

            // The only listener finishes this activity, so the screen closes after the notice.
            alertDialog = MyServices2Utils.getAlertDialog(
                this,
                getString(R.string.app_name),
                getString(R.string.invalid_link),
                null,
                null,
                null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            return alertDialog;
        case LOGOUT_DIALOG:

            // The OK listener runs logout(); the other listener discards the dialog.
            alertDialog = MyServices2Utils.getAlertDialog(
                this,
                getString(R.string.app_name),
                getString(R.string.logout_message),
                getString(R.string.ok_btn),
                null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logout(v);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeDialog(LOGOUT_DIALOG);
                    }
                });
            return alertDialog;
        case LOADING_DIALOIG:
            // Progress dialog shown by enableActivityInteraction(false) and dismissed by
            // enableActivityInteraction(true).
            return MyServices2Utils.getProgressDialog(this,
                getString(R.string.alert_loading_contents), false);
        }
        // Unknown ids are handed to the framework.
        return super.onCreateDialog(id);
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * The locale configuration is applied again before super.onResume, so a screen resumed after a
     * locale change uses the app's locale.
     */
    @Override
    protected void onResume() {
        
        // initialize Default Locale Configurations
        ((MyServices2ApplicationClass) getApplication()).setDefaultLocaleConfiguration();
        
        super.onResume();
        mIsActivityForeground = true;
        // TODO call increase app running count in this method ?
        mMyServicesManager.inCreaseAppRunningCount();
        
        // The action string comes from the utils class. Priority 3 puts this receiver ahead of
        // lower-priority receivers of the same ordered broadcast.
        IntentFilter intentFilter = new IntentFilter(
                MyServices2Utils.getHandleNotificationsActionString(this));
        // higher priority can get the action before lower one
        intentFilter.setPriority(3);
        // Registered only while resumed; onPause unregisters it, so a paused screen never handles
        // incoming notifications.
        this.registerReceiver(mNotificationReceivedReceiver, intentFilter);
        
        // add a bradcast listener for notification count change
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
        // The unread-count change action is delivered through LocalBroadcastManager, so only this
        // app can trigger it.
        local.registerReceiver(this.mNotificationsCountChangedReceiver, new IntentFilter(
                "com.selvetor.android.myservices2.UNREAD_NOTIFICATIONS_COUNT_CHANGED"));
        
        // The footer placement is recomputed on every resume, because flags or orientation may
        // have changed while the screen was hidden.
        setSuitableFooterVisibility();
        updateNotificationCounter();
        inValidateRefreshSearchButtons();
    }
    
    @Override
    protected void onPostResume() {
        // The icon's screen position is valid only after layout, so the measurement is posted 200
        // ms later on this thread's handler.
        super.onPostResume();
        // Post for some 200ms to get the correct location of notifications
        // view and set the arrow separately
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                calculateNoticiationsArrowCenter();
            }
        }, 200);
    }
    
    /**
     * Takes the icon's left edge on screen plus half its measured width; for example, left 300 and
     * width 48 give mNotificationX = 324. Without a notification view the previous value is kept.
     */
    protected void calculateNoticiationsArrowCenter() {
        if (mNotificationsView != null) {
            int[] location = new int[2];
            mNotificationsView.getLocationOnScreen(location);
            int centerXOnImage = mNotificationsView.getMeasuredWidth() / 2;
            mNotificationX = location[0] + centerXOnImage;
        }
    }
    
    @Override
    protected void onPause() {
        // Undoes onResume: lowers the running count and removes both notification receivers.
        super.onPause();
        mIsActivityForeground = false;
        // TODO call decrease app running count in this method ?
        mMyServicesManager.deCreaseAppRunningCount();
        
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
        local.unregisterReceiver(this.mNotificationsCountChangedReceiver);
        
        unregisterReceiver(this.mNotificationReceivedReceiver);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the callback manager only after one was created or set, so that
        // SDK calls started from this screen receive them.
        super.onActivityResult(requestCode, resultCode, data);
        
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Opens the launcher link through the application's link selection, titled with the app name.
     * It optionally checks the tip of the day, logs the install event on the first start-up, and
     * always clears the first-start-up flag afterward.
     */
    public void openStartUpLink(boolean showTip) {
        
        LinkEntity startUpLink = this.mConfigurationManager.getLauncherLink();
        
        ((MyServices2ApplicationClass) getApplication()).handleLinkSelection(startUpLink.getId(),
                getString(R.string.app_name), startUpLink, this, false);
        
        // on click of Home in application should display the tip of the day txt
        if (showTip) {
            // The tip check receives the first-start-up flag before it is cleared below.
            ITipManager iTipManager = mController.getMyServices2Manager();
            iTipManager.checkToDisplayTipOfTheDayIntent(mController.isFirstStartUp());
        }
        // Because the flag is cleared at the end of this method, the install event is tracked at
        // most once until logout sets the flag again.
        if (mController.isFirstStartUp()) {
            if (mTracker != null) {
                // Track the Event
                mTracker.trackEvent(getResources().getString(R.string.ga_app_download),
                        mMyServicesManager.getUsername(), Build.VERSION.RELEASE);
            }
        }
        
        mController.setFirstStartUp(false);
    }
    
    /**
     * False once the activity is finishing, even before onDestroy clears mIsActivityRunning.
     */
    public final boolean isActivityRunning() {
        return mIsActivityRunning && !isFinishing();
    }
    
    public final boolean isActivityForeground() {
        return mIsActivityForeground;
    }
    
    /**
     * Called when a request starts; shows the loading UI.
     * 
     * @param methodID id of the started request
     */
    @Override
    public void requestWillStart(EMERequestMethodID methodID) {
        // Every request start shows the header progress bar and disables refresh through
        // showLoadingTip.
        showLoadingTip();
    }
    
    /**
     * This method is generic for all the request calls. Override this method to
     * display the errors occurred when request fail.
     */
    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
        // The progress bar is always dismissed first. An error is stored and shown in the status
        // view; a successful CHECK_FOR_UPDATES result runs initView again to refresh header icon
        // visibility.
        dismissLoadingTip();
        if (errorInfo != null) {
            mErrorInfo = errorInfo;
            this.showErrorMessage();
        } else if (methodID == MyServices2MethodIds.CHECK_FOR_UPDATES) {
            initView();
        }
    }
    
    @Override
    public boolean shouldScheduleRequrestUpdate(EMERequestMethodID requestId, String key) {
        // Scheduled request updates are turned off for every screen unless a subclass overrides
        // this.
        return false;
    }
    
    @Override
    public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache) {}
    
    @Override
    public void notfiyDataRetrievedFromCache(EMERequestMethodID requestId, String key) {}
    
    @Override
    public boolean shouldNotifyRequestListenerWithResponse(EMERequestMethodID methodID) {
        // Responses are delivered only while mIsActivityRunning is true, that is, between onCreate
        // and onDestroy.
        return mIsActivityRunning;
    }
    
    /**
     * call this method to display the tip at the base activity
     */
    public void showLoadingTip() {
        // The notification popup never shows the header progress bar, but its refresh state is
        // still reset.
        if (!(this instanceof NotificationPopupActivity)) {
            
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        
        // Refresh is disabled while a request runs; dismissLoadingTip restores it from
        // isRefreshEnable.
        mRefreshEnabled = false;
        invalidateFooter();
    }
    
    /**
     * call this method to dismiss the tip at the base activity
     */
    public void dismissLoadingTip() {
        if (!(this instanceof NotificationPopupActivity)) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        
        // With the base isRefreshEnable, refresh stays disabled after every request unless a
        // subclass returns true.
        mRefreshEnabled = isRefreshEnable();
        invalidateFooter();
        
    }
    
    /**
     * This method handle show Error alerts
     */
    protected void showErrorMessage() {
        // With error info, the status text becomes "<mErrorMessage>\n<click here text>" and
        // tapping it opens LOADING_ERROR_DIALG; without error info only the message shows and a
        // tap does nothing.
        if (mMessageTipView != null) {
            String message = (mErrorInfo != null) ? String.format("%s\n%s",
                    mErrorMessage, getString(R.string.click_here)) : mErrorMessage;
            
            mMessageTipView.setStatus(message, mLastUpdateTime);
            mMessageTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mErrorInfo != null) {
                        showDialog(LOADING_ERROR_DIALG);
                    }
                }
            });
        }
    }
    
    // **********************************************************************************************************************************//
    
    /**
     * By default return False, it can override to return true in the child
     * class to make the refresh button enable to handle two different cases
     * when calling refreshEvent
     * 
     * @return false by default
     */
    public boolean isRefreshEnable() {
        // Read by dismissLoadingTip after every request to decide whether refresh becomes enabled
        // again.
        return false;
    }
    
    /**
     * ***************************************** Header View handling Begin
     * *******************************
     */
    private void initView() {
        
        // Normal screens hide Back on the start-up and login screens and show the app icon only
        // when the banner allows it, and on the login screen only when the login-screen setting
        // also allows it. Dialog screens hide the header and the footer layout instead.
        if (!mIsDialogActivity) {
            if (mBackView != null) {
                if (isStartUpLinkScreen() || this instanceof LoginActivity) {
                    mBackView.setVisibility(View.GONE);
                } else {
                    mBackView.setVisibility(View.VISIBLE);
                }
            }
            if (mConfigurationManager.showApplicationIconInBanner() && (!(this instanceof LoginActivity) || 
                    mConfigurationManager.showApplicationIconInLoginScreen())) {
                if (mAppIconView != null) {
                    mAppIconView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mAppIconView != null) {
                    mAppIconView.setVisibility(View.GONE);
                }
            }
        } else {

            if (mHeaderCustomView != null) {
                mHeaderCustomView.setVisibility(View.GONE);
            }
            mFooterButtonsLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * False until the configuration is loaded, or when either the launcher link or mLink is null;
     * otherwise the two link ids are compared with equals.
     */
    private boolean isStartUpLinkScreen() {
        if (this.mConfigurationManager.isConfigurationLoaded()) {
            LinkEntity startUpLink = this.mConfigurationManager.getLauncherLink();
            if (startUpLink != null && this.mLink != null) {
                if (this.mLink.getId().equals(startUpLink.getId())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * All action bar icons are fetched by their theme name. A name with no themed image leaves its
     * field null, and later steps then skip it or fall back to a bundled resource.
     */
    private void initRequiredIcons() {
        mNotificationIcon = mThemeManager.getActionBarIcon("notifications_button_small", true);
        mHomeIcon = mThemeManager.getActionBarIcon("home_button_small", true);
        mSearchIcon = mThemeManager.getActionBarIcon("search_button_small", true);
        mFilterIcon = mThemeManager.getActionBarIcon("filter_button_small", true);
        mRefreshIcon = mThemeManager.getActionBarIcon("refresh_button_small", true);
        mShareIcon = mThemeManager.getActionBarIcon("share_button_small", true);
        mLogoutIcon = mThemeManager.getActionBarIcon("logout", true);
        mAboutIcon = mThemeManager.getActionBarIcon("footer_about", true);
        mCancelIcon = mThemeManager.getActionBarIcon("search_cancel_small", true);
        mAddToContactIcon = mThemeManager.getActionBarIcon("add_to_contacts_small", true);
        mSettingIcon = mThemeManager.getActionBarIcon("settings_button_small", true);
        mBackIcon = mThemeManager.getActionBarIcon("back_button_small_android", true);
        mFavIcon = mThemeManager.getActionBarIcon("favorite_button_small", true);
        mNoteIcon = mThemeManager.getActionBarIcon("note_button_small", true);
        mChatStatusIcon = mThemeManager.getActionBarIcon("chat_status_button_small", true);
        mTranslateIcon = mThemeManager.getActionBarIcon("translate_button_small", true);
        
        mAddIcon = mThemeManager.getActionBarIcon("add_button_small", true);
        mEditIcon = mThemeManager.getActionBarIcon("edit_button_small", true);
        mCancelEditIcon = mThemeManager.getActionBarIcon("cancel_edit_button_small", true);
        mSaveIcon = mThemeManager.getActionBarIcon("save_button_small", true);
        
        mAppIcon = mThemeManager.getActionBarIcon("header");
    }
    
    /**
     * Update Unread Notifications Number in the Notifications View. This method
     * Should be called in OnResume for all applications and Should be called
     * whenever we receive or delete a notification message.
     */
    protected void updateNotificationCounter() {
		// Runs only when a notification icon exists and its view is not GONE, so the badge is
		// never built when notifications are disabled.
		if (mNotificationIcon != null && mNotificationsView != null
				&& mNotificationsView.getVisibility() != View.GONE) {
			
			// The badge is built once and reused; later calls only update its text and visibility.
			if (mNotificationBadge == null) {
				mNotificationBadge = new BadgeView(this, mNotificationsView);
				mNotificationBadge.setBadgeMargin(0);

				Drawable unreadNotificationsCountBG = mThemeManager
						.getBitmapFromImageTheme("unread_notifications_count_bg");
				// The background comes from the themed image if there is one, otherwise from the
				// notifications popup theme's primary colour, and red when that theme is missing.
				if (unreadNotificationsCountBG != null) {
					mNotificationBadge
							.setBackgroundDrawable(unreadNotificationsCountBG);
				} else {
					// Default Background for unread Notifications count
					StyleTheme notificationsPopupTheme = mThemeManager
							.getDefaultTheme("notifications_popup");
					if (notificationsPopupTheme != null) {
						mNotificationBadge.setBadgeBackgroundColor(mThemeManager
								.findColorThemeWithCode(notificationsPopupTheme
										.getPrimaryColorCode())
								.getColor());
					} else {
						mNotificationBadge.setBadgeBackgroundColor(Color.RED);
					}
				}

				mNotificationBadge.setTextAppearance(this,
						R.style.TextAppearance_Small);
				mNotificationBadge.setTextColor(Color.WHITE);
				mNotificationBadge.setGravity(Gravity.CENTER);
				mNotificationBadge.setPadding(1, 1, 1, 1);
				mNotificationBadge.setGravity(Gravity.CENTER);

				mNotificationBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}

			// The count stays 0 without a notifications manager, which hides the badge.
			int unreadCount = 0;
			NotificationsManager notificationsManager = mController
					.getNotificationsManager();
			if (notificationsManager != null) {
				unreadCount = notificationsManager.getNotificaionMessages()
						.getUnreadCount();
			}
			// For example, 5 unread messages show "5"; 0 hides the badge.
			if (unreadCount > 0) {
				mNotificationBadge.setText(String.valueOf(unreadCount));
				mNotificationBadge.show();
			} else {
				mNotificationBadge.hide();
			}
		}
    }
    
    protected void applyHeaderTheme() {
        // Header styling happens only when a default header style exists and its background
        // resolves to a drawable. The bold start-up title, the icons and the bar-button styling
        // below run whenever the style exists.
        mHeaderDefaultStyle = mThemeManager.getDefaultHeaderStyle();
        mHeaderPressedStyle = mThemeManager.getDefaultTheme("header_highlighted");
        if (mHeaderDefaultStyle != null) {
            Drawable headerBgDrawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(
                    mHeaderDefaultStyle.getBackgroundCode());
            if (headerBgDrawable != null) {
                if (!mIsDialogActivity) {
                    // A custom header keeps its own background and lets the application class
                    // colour the title and subtitle.
                    if (!hasCustomHeader) {
                        mHeaderCustomView.setBackgroundDrawable(headerBgDrawable);
                    }
                    if (mTitle != null || mSubtitle != null) {
                        if (hasCustomHeader && mTitle != null && mSubtitle != null) {
                            MyServices2ApplicationClass application = (MyServices2ApplicationClass) getApplication();
                            application.applyCustomHeaderTitleColors(mTitle,
                                mSubtitle);
                        } else {
                            // for first line or title text
                            if (mTitle != null) {
                                mThemeManager.setTextViewFont(mTitle,
                                        mHeaderDefaultStyle.getPrimaryFontCode());
                            }
                            // for second line or title text
                            if (mSubtitle != null) {
                                mThemeManager.setTextViewFont(mSubtitle,
                                        mHeaderDefaultStyle.getSecondaryFontCode());
                            }
                        }
                    }
                }
            }
            // bold large title on the start up and login screens
            if (isStartUpLinkScreen() || this instanceof LoginActivity) {
                // The start-up and login screens get a bold title in the large text size.
                if (mTitle != null) {
                    mTitle.setTypeface(this.mTitle.getTypeface(), Typeface.BOLD);
                    // getDimensionPixelSize already returns pixels, so the size is set in px units
                    // to avoid scaling it a second time.
                    float textSizeLarge = getResources().getDimensionPixelSize(
                            R.dimen.text_size_large);
                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                }
            }

            // Each header icon is replaced only when both the view and its themed drawable exist,
            // so the layout's default image stays otherwise.
            if (this.mNotificationIcon != null && mNotificationsView != null) {
                mNotificationsView.setImageDrawable(mNotificationIcon);
            }
            if (mBackView != null && mBackIcon != null) {
                mBackView.setImageDrawable(mBackIcon);
            }
            if (mHomeView != null && mHomeIcon != null) {
                mHomeView.setImageDrawable(mHomeIcon);
            }
            if (mAppIconView != null && mAppIcon != null) {
                mAppIconView.setImageDrawable(mAppIcon);
            }
            if (mLogoutView != null && mLogoutIcon != null) {
                mLogoutView.setImageDrawable(mLogoutIcon);
            }

            mThemeManager.setBarButtonStyle(mNotificationsView);
            mThemeManager.setBarButtonStyle(mLogoutView);
            if (mHomeView != null) {
                mThemeManager.setBarButtonStyle(mHomeView);
            }
            // In the ICS header style the back area is a clickable title; on the start-up screen
            // it and the app icon are made unclickable, because there is nowhere to go back to.
            if (mHeaderStyle == Configuration.HeaderStyle.ANDROD_ICECREAM_STYLE) {
                LinearLayout icsBackView = (LinearLayout) mHeaderCustomView
                        .findViewById(R.id.back_icon_view);
                if (isStartUpLinkScreen()) {
                    if (icsBackView != null) {
                        icsBackView.setClickable(false);
                    }
                    if (mAppIconView != null) {
                        mAppIconView.setClickable(false);
                    }
                } else {
                    if (icsBackView != null) {
                        mThemeManager.setClickableTitleinHeader(icsBackView);
                    }
                }
            } else {
                mThemeManager.setBarButtonStyle(mBackView);
            }
        }
    }
    
    /** ************************** Search Bar handling Begin ********************** */
    protected void setSearchBarStyle() {
        // mSearchBox must already be found from the layout; the search field is styled and wired
        // here.
        final EditText searchET = (EditText) mSearchBox.findViewById(R.id.search_edit_text);
        searchET.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action, not only search, hides the keyboard and calls doDeepSearch; returning
        // true consumes the action.
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                doDeepSearch();
                return true;
            }
        });
        mThemeManager.setTextViewStyle(searchET);
        ImageView deleteButton = (ImageView) mSearchBox.findViewById(R.id.cancel_button);
        mThemeManager.setBarButtonStyle(deleteButton);
        
        // The clear button keeps its layout image unless the theme supplies "clear_search_text".
        Drawable clearSearchDrawable = mThemeManager.getBitmapFromImageTheme("clear_search_text");
        if (clearSearchDrawable != null) {
            deleteButton.setImageDrawable(clearSearchDrawable);
        }
    }
    
    protected void initializeHeaderAndFooterButtons() {
        // The footer container is always looked up; the header views exist only when the custom
        // title layout placed header_layout in the window.
        this.mFooterCustomView = findViewById(R.id.gridview);
        
        this.mHeaderCustomView = findViewById(R.id.header_layout);
        if (this.mHeaderCustomView != null) {
            this.mHeaderCustomView.setVisibility(View.VISIBLE);
            this.mBackView = (ImageView) this.mHeaderCustomView.findViewById(R.id.back_icon);
            mAppIconView = (ImageView) this.mHeaderCustomView.findViewById(R.id.app_icon);
            this.mNotificationsView = (ImageView) this.mHeaderCustomView
                    .findViewById(R.id.notification_view);
            this.mHomeView = (ImageView) this.mHeaderCustomView.findViewById(R.id.home_view);
            this.mLogoutView = (ImageView) this.mHeaderCustomView.findViewById(R.id.logout_view);
            mProgressBar = (ProgressBar) mHeaderCustomView.findViewById(R.id.loading_progress);
            this.mTitle = (TextView) this.mHeaderCustomView.findViewById(R.id.title_text_view);
            this.mSubtitle = (TextView) this.mHeaderCustomView.findViewById(R.id.sub_title_text_view);
            this.mHomeLayout = (LinearLayout) this.mHeaderCustomView.findViewById(R.id.home_layout);
            this.mSideMenuButton = findViewById(R.id.sidemenu_button);
            // When notification messages are disabled the notification icon is hidden, and in the
            // standard style a non-start-up screen that wants Home shows a clickable home view in
            // its place.
            if (!mConfigurationManager.isNotificationMessageEnable()){
            	if (mNotificationsView != null) { 
            		mNotificationsView.setVisibility(View.GONE);
	                if (this.mHeaderStyle == Configuration.HeaderStyle.STANRARD_STYLE
	                        && !this.isStartUpLinkScreen() && mIsShownHome) {
	                    this.mHomeView.setVisibility(View.VISIBLE);
	                    this.mHomeView.setClickable(true);
	                }
            	}
            }
            else {
            	if (mNotificationsView != null) {
            		mNotificationsView.setVisibility(View.VISIBLE);
            	}
            }

            // A visible logout button replaces Back; this is the start-up case where the
            // configuration enables logout.
            if (this.mIsShownLogout && this.mLogoutView != null && this.mBackView != null) {
                this.mLogoutView.setVisibility(View.VISIBLE);
                this.mBackView.setVisibility(View.GONE);
            } else {
                if (mIsShownHome) {
                    if (this.mHomeView != null
                            && this.mHeaderStyle == Configuration.HeaderStyle.ANDROD_ICECREAM_STYLE) {
                        this.mHomeView.setVisibility(View.VISIBLE);
                        this.mHomeView.setClickable(true);
                    }
                }
            }
            
            // The steps below overwrite earlier home visibility. The final result is: start-up
            // screen hidden when the application hides the home icon, otherwise visible but not
            // clickable; other screens visible and clickable.
            if (isStartUpLinkScreen()) {
                if (this.mHomeView != null
                        && this.mHomeView.getVisibility() == View.VISIBLE) {
                    this.mHomeView.setVisibility(View.GONE);
                }
            }
            
            MyServices2ApplicationClass application = (MyServices2ApplicationClass) getApplication();
            if (application.shouldHideHomeIcon() && isStartUpLinkScreen()) {
                if (this.mHomeView != null) {
                    this.mHomeView.setVisibility(View.GONE);
                }
            } else {
                if (isStartUpLinkScreen()) {
                    if (this.mHomeView != null) {
                        this.mHomeView.setVisibility(View.VISIBLE);
                        this.mHomeView.setClickable(false);
                    }
                } else {
                    if (this.mHomeView != null) {
                        this.mHomeView.setVisibility(View.VISIBLE);
                        this.mHomeView.setClickable(true);
                    }
                }
            }
            // The pressed-title feedback is added only on non-start-up screens whose home layout
            // is clickable.
            if (!isStartUpLinkScreen()) {
                if (this.mHomeLayout != null && mHomeLayout.isClickable()) {
                    this.homeScreenTitleTouch();
                }
            }
            // The application class gets the last chance to change the finished header.
            application.customizeHeaderView(mHeaderCustomView, this);
        }
        
        // The footer content is inflated without a parent; setSuitableFooterVisibility then
        // attaches it to the footer or the header, which initializeFooterButtons needs in order to
        // find it by id.
        LayoutInflater activityLayoutInflater = LayoutInflater.from(this);
        mFooterButtonsLayout = (LinearLayout) activityLayoutInflater.inflate(
                R.layout.footer_content_layout, null);
        // The cancel button lives in the footer container itself, not in the movable button
        // layout, so it stays in the footer even when the buttons move to the header.
        mCancelButton = (LinearLayout) mFooterCustomView.findViewById(R.id.cancel_layout);
        setSuitableFooterVisibility();
        initializeFooterButtons();
    }
    
    /**
     * return True if User Locale is loaded, otherwise return false.
     * 
     * @return {@link Boolean}
     */
    public boolean isLocaleLoaded() {
        // True once the user's locale object has been loaded by the manager.
        return (mMyServicesManager.getMyLocalesObject() != null);
    }
    
    /**
     * return True if User Profile is loaded, otherwise return false.
     * 
     * @return {@link Boolean}
     */
    public boolean isProfileLoaded() {
        // True once the user's profile object has been loaded by the manager.
        return (mMyServicesManager.getMyProfileObject() != null);
    }
    
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // The screen size is reset and the footer placed again only when the controller is
        // initialized, because both depend on its state.
        super.onConfigurationChanged(newConfig);
        // check if controller Intilize or not
        if (mController.isContentsInitialized()) {
            mController.resetScreenWidthAndHeight();
            setSuitableFooterVisibility();
        }
        // The behind offset is a dimension resource that can differ by orientation, so it is
        // applied again.
        if (mSlidingMenu != null) {
            mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        }
        // Handle Localization
        ((MyServices2ApplicationClass) getApplication()).setDefaultLocaleConfiguration();
    }
    
    /**
     * Decides whether the footer buttons live in the header (landscape) or in the footer bar,
     * moves the button layout there, then shows or hides the footer bar. For example, landscape
     * without a custom header and without cancel moves the buttons up and hides the bar.
     */
    private void setSuitableFooterVisibility() {
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            mMoveFooterInLandScapeMode = true;
        } else {
            mMoveFooterInLandScapeMode = false;
        }

        // A custom header keeps the buttons in the footer unless the application allows moving the
        // header in landscape.
        if (hasCustomHeader && !(((MyServices2ApplicationClass) getApplication()).moveHeaderInLandscapeMode())) {
            mMoveFooterInLandScapeMode = false;
        }

        if (mFooterButtonsLayout != null) {
            // A view can have only one parent, so the layout is detached before each addView.
            if (this.mFooterButtonsLayout.getParent() != null) {
                ((ViewGroup) mFooterButtonsLayout.getParent())
                        .removeView(mFooterButtonsLayout);
            }
            if (mFooterCustomView != null) {
                ((ViewGroup) mFooterCustomView).addView(mFooterButtonsLayout);
            }
            // Remove from Footer first for all Cases To add in landscape mode
            if (mFooterButtonsLayout.getParent() != null) {
                    ((ViewGroup) mFooterButtonsLayout.getParent())
                        .removeView(mFooterButtonsLayout);
            }
            // The buttons go into the header's footer_buttons container only in landscape, when
            // cancel is not shown, a header exists and it is not custom; otherwise they go back
            // into the footer.
            if (mMoveFooterInLandScapeMode && !mIsShownCancel && mHeaderCustomView != null && !hasCustomHeader) {
                LinearLayout footerButtonsLayoutLand = (LinearLayout) this.mHeaderCustomView.findViewById(R.id.footer_buttons);
                
                footerButtonsLayoutLand.addView(mFooterButtonsLayout);
            } else {
                if (mFooterCustomView != null) {
                    ((ViewGroup) mFooterCustomView).addView(mFooterButtonsLayout);
                }
            }
        }
        
        // On a normal portrait screen the bar is shown when any footer flag, including cancel, is
        // set. In landscape or on a dialog screen the bar appears only for cancel.
        if (!mIsDialogActivity && !mMoveFooterInLandScapeMode) {
            if (mIsShownSearch || mIsShownRefresh || mIsShownShare|| mIsShownMore || mIsShownFilter
                    || mIsShownAddToContact
                    || mIsShownSetting || mIsShownAbout 
                    || mIsShownFav || mIsShownNote || mIsShownTranslate
                    || mIsShownAdd || mIsShownEdit || mIsShownSave
                    || mIsShownCancelEdit || mIsShownAddFriendsToGroup
                    || mIsShownDeleteFriendsFromGroup || mIsShownLeaveGroup
                    || mIsShownDeleteGroup || mIsShownWatchChallenges
                    || mIsShownSendSMS || mIsShownSendMail

                    || mIsShownCancel) {
                // show footer
                setFooterVisibility(true);
            } else {
                setFooterVisibility(false);
            }
        } else if (mIsShownCancel) {
            // show footer
            setFooterVisibility(true);
        } else {
            setFooterVisibility(false);
        }
    }
    
    /**
     * @return the mSearchBox
     */
    public RelativeLayout getSearchBox() {
        // Returns the inline search container found in onCreate.
        return mSearchBox;
    }
    
    /***************************************** Footer handling Begin ****************************************************************************/
    
    protected void initializeFooterButtons() {
        // Looks up by id from the window, so the inflated layout must already be attached by
        // setSuitableFooterVisibility.
        mFooterButtonsLayout = (LinearLayout) findViewById(R.id.footer_content_layout);
        this.mSearchButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.search_layout);
        this.mFilterButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.filter_layout);
        this.mRefreshButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.refresh_layout);
        this.mShareButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.share_layout);
        this.mAddToContactButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.add_to_contact_layout);
        this.mSettingButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.setting_layout);
        this.mAboutButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.about_layout);
        
        this.mFavButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.fav_layout_footer);
        this.mNoteButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.note_layout_footer);
        this.mChatStatusButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.chat_status_layout);
        this.mBookmarkButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.bookmark_layout_footer);
        this.mTranslateButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.translate_layout);
        
        this.mAddButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.add_layout);
        this.mEditButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.edit_layout);
        this.mSaveButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.save_layout);
        this.mCancelEditButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.cancel_edit_layout);
        
        this.mAddFriendsToGroupButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.add_to_group_layout);
        this.mDeleteFriendsFromGroupButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.remove_from_group_layout);
        this.mLeaveGroupButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.leave_group_layout);
        this.mDeleteGroupButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.delete_group_layout);
        this.mWatchChallengesButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.watch_challenges_layout);
        this.mSendSMSButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.send_sms_layout);
        this.mSendMailButton = (LinearLayout) mFooterButtonsLayout.findViewById(R.id.send_mail_layout);
        
        // Applies the current flags to the newly found buttons right away.
        invalidateFooter();
    }
    
    /**
     * Shows or hides the footer bar depending on the footer display mode.
     * 
     * @param visible {@link Boolean} True: to show footer otherwise, hide it.
     */
    protected void setFooterVisibility(boolean visible) {
        // Mode rules: HIDE never shows the bar; SHOW never hides it in portrait; other modes
        // animate the change. In landscape the bar is shown only when cancel is shown.
        if (mFooterCustomView != null) {
            if (visible) {
                if (footerDisplayMode == Configuration.FooterBarDisplayMode.HIDE) {
                    return;
                }

                // In landscape the buttons sit in the header, so the bar is kept hidden unless
                // cancel needs it.
                if (mMoveFooterInLandScapeMode && !mIsShownCancel) {
                    return;
                }
                if (footerDisplayMode != Configuration.FooterBarDisplayMode.SHOW) {
                    show(mFooterCustomView);
                }
                mFooterCustomView.setVisibility(View.VISIBLE);
            } else {

                // SHOW keeps the bar visible in portrait; in landscape it can still be hidden,
                // because the buttons sit in the header.
                if (footerDisplayMode == Configuration.FooterBarDisplayMode.SHOW && !mMoveFooterInLandScapeMode) {
                    return;
                }

                if (footerDisplayMode != Configuration.FooterBarDisplayMode.SHOW) {
                    dismiss(mFooterCustomView);
                }
                mFooterCustomView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Toggles the footer bar after a touch on the fragment container when any button flag is set:
     * a visible bar, or any bar in landscape, is hidden; a GONE bar is shown. Cancel alone does
     * not trigger it.
     */
    protected void changeFooterVisibility() {
        if (mFooterCustomView != null) {
            if (mIsShownSearch || mIsShownRefresh || mIsShownShare|| mIsShownMore
                    || mIsShownFilter
                    || mIsShownAddToContact
                    || mIsShownSetting || mIsShownAbout 
                    || mIsShownFav || mIsShownNote || mIsShownTranslate
                    || mIsShownAdd || mIsShownEdit || mIsShownSave
                    || mIsShownCancelEdit || mIsShownAddFriendsToGroup
                    || mIsShownDeleteFriendsFromGroup || mIsShownLeaveGroup
                    || mIsShownDeleteGroup || mIsShownWatchChallenges
                    || mIsShownSendSMS || mIsShownSendMail) {
                if (mFooterCustomView.getVisibility() == View.VISIBLE
                        || getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    setFooterVisibility(false);
                } else if (mFooterCustomView.getVisibility() == View.GONE) {
                    setFooterVisibility(true);
                }
            }
        }
    }
    
    /**
     * The view mode is compared with ordinals of the bridge plugin's ViewMode. In portrait,
     * AUTOHIDE or DISABLE hides the bar, and any other mode shows it when one of the listed button
     * flags is set; in landscape the bar is always hidden.
     */
    public void controlShowingFooterViaJavascript(int viewMode) {
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            if ((viewMode == NativeBridgePlugin.ViewMode.AUTOHIDE.ordinal())
                    || (viewMode == NativeBridgePlugin.ViewMode.DISABLE.ordinal())) {
                mFooterCustomView.setVisibility(View.GONE);
            } else {
                if (mFooterCustomView != null) {
                    if (mIsShownSearch || mIsShownRefresh || mIsShownShare|| mIsShownMore
                            || mIsShownFilter
                            || mIsShownAddToContact
                            || mIsShownSetting || mIsShownAbout || mIsShownFav) {
                        mFooterCustomView.setVisibility(View.VISIBLE);
                    }
                    
                }
            }
        } else {
            mFooterCustomView.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Runs the menu_push_down_out animation only when the view is not yet visible; it does not
     * change visibility itself.
     */
    public void show(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.clearAnimation();
            v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.menu_push_down_out));
            v.getAnimation().start();
        }
    }
    
    /**
     * Runs the menu_push_up_in animation only when the view is not already GONE; the caller sets
     * visibility.
     */
    public void dismiss(View v) {
        if (v.getVisibility() != View.GONE) {
            v.clearAnimation();
            v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.menu_push_up_in));
            v.getAnimation().start();
        }
        
    }
    
    /**
     * The flag is cleared even when search is disabled, so the menu key release that follows a
     * search request never opens the side menu.
     */
    @Override
    public boolean onSearchRequested() {
        // the following menu key up should not toggle the side menu
        mOpenMenuOnUp = false;
        if (mSearchEnabled) {
            search(null);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Menu searches only when the search button is both shown and enabled.
        if (keyCode == KeyEvent.KEYCODE_MENU && mIsShownSearch && mSearchEnabled) {
            search(null);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For example, after onSearchRequested the next Menu release skips the toggle, resets the
        // flag and goes to the default handling; the release after that toggles the menu again.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // menu key toggles the side menu
            if (mSlidingMenu != null && mOpenMenuOnUp) {
                mSlidingMenu.toggle(true);
                return true;
            }
            mOpenMenuOnUp = true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Returning false leaves the touch to the container's children; the footer is toggled on every
     * touch event, including moves.
     */
    public void mFragmentContainerOnTouch() {
        mFragmentContainer = (FrameLayout) findViewById(R.id.menu_fragment_container);
        mFragmentContainer.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeFooterVisibility();
                return false;
            }
        });
    }
    
    /**
     * Applies the footer background and each footer icon. Themed icons win, several buttons fall
     * back to resized bundled drawables, and the group, SMS, mail and challenge buttons always use
     * bundled drawables.
     */
    protected void applyFooterTheme() {
        StyleTheme footerStyle = mThemeManager.getDefaultFooterStyle();
        if (footerStyle != null) {
            Drawable footerBgDrawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(
                    footerStyle.getBackgroundCode());
            if (footerBgDrawable != null) {
                mFooterCustomView.setBackgroundDrawable(footerBgDrawable);
            }
        }
        
        // mSearchButton must already be found by initializeFooterButtons, because it is
        // dereferenced here.
        if (mSearchIcon != null) {
            ((ImageView) mSearchButton.findViewById(R.id.search)).setImageDrawable(mSearchIcon);
        }
        if (mFilterIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.filter)).setImageDrawable(mFilterIcon);
        }
        if (mRefreshIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.refresh)).setImageDrawable(mRefreshIcon);
        }
        if (mShareIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.share)).setImageDrawable(mShareIcon);
        }
        // The cancel image is looked up in the footer container, matching where the cancel button
        // lives.
        if (mCancelIcon != null) {
            ((ImageView) mFooterCustomView.findViewById(R.id.cancel)).setImageDrawable(mCancelIcon);
        }
        if (mSettingIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.settings)).setImageDrawable(mSettingIcon);
        }
        if (mAddToContactIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.add_to_contact)).setImageDrawable(mAddToContactIcon);
        }
        if (mAboutIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.about)).setImageDrawable(mAboutIcon);
        }
        
        // themed icons fall back to the bundled resources
        if (mFavIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.fav)).setImageDrawable(mFavIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.fav))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.favorite));
        }
        if (mNoteIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.note)).setImageDrawable(mNoteIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.note))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.notes_add_32));
        }
        if (mChatStatusIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.chat_status)).setImageDrawable(mChatStatusIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.chat_status))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.chat_status_normal));
        }
        if (mBookmarkIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.bookmark)).setImageDrawable(mBookmarkIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.bookmark))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.bookmark_add_32));
        }
        if (mTranslateIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.translate)).setImageDrawable(mTranslateIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.translate))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.toolbar_translate));
        }
        if (mAddIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.add)).setImageDrawable(mAddIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.add))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.add));
        }
        if (mEditIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.edit)).setImageDrawable(mEditIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.edit))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.edit));
        }
        if (mCancelEditIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.cancel_edit)).setImageDrawable(mCancelEditIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.cancel_edit))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.cancel_edit));
        }
        if (mSaveIcon != null) {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.save)).setImageDrawable(mSaveIcon);
        } else {
            ((ImageView) mFooterButtonsLayout.findViewById(R.id.save))
                    .setImageDrawable(getResizedImageFromResources(R.drawable.save));
        }
        
        ((ImageView) mFooterButtonsLayout.findViewById(R.id.add_to_group))
                .setImageDrawable(getResizedImageFromResources(R.drawable.add_member_to_group));
        ((ImageView) mFooterButtonsLayout.findViewById(R.id.leave_group))
                .setImageDrawable(getResizedImageFromResources(R.drawable.leave_group));
        ((ImageView) mFooterButtonsLayout.findViewById(R.id.delete_group))
                .setImageDrawable(getResizedImageFromResources(R.drawable.remove_group));
        ((ImageView) mFooterButtonsLayout.findViewById(R.id.send_sms))
                .setImageDrawable(getResizedImageFromResources(R.drawable.sendsms));
        ((ImageView) mFooterButtonsLayout.findViewById(R.id.send_mail))
                .setImageDrawable(getResizedImageFromResources(R.drawable.sendmail));
        ((ImageView) mFooterButtonsLayout.findViewById(R.id.watch_challenges))
                .setImageDrawable(getResizedImageFromResources(R.drawable.clock));
        
        // Applies the theme's bar-button style to each themed footer icon, including cancel, which
        // lives in the footer container.
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.search));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.refresh));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.share));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.filter));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.settings));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.add_to_contact));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.settings));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.about));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.fav));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.note));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.translate));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.add));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.edit));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.save));
        mThemeManager.setBarButtonStyle((ImageView) mFooterButtonsLayout.findViewById(R.id.cancel_edit));
        mThemeManager.setBarButtonStyle((ImageView) mFooterCustomView.findViewById(R.id.cancel));
        
        // Resets the search, refresh, share and translate icon opacity after the icons were
        // replaced.
        inValidateRefreshSearchButtons();
    }
    
    /**
     * Click handler with an empty body in this class.
     */
    public void menuStatusOnClick(View v) {}
    
    /**
     * Tracks the tap, then opens the launcher link without the tip check; on the start-up screen
     * only the tracking happens.
     */
    public void home(View v) {
        if (mTracker != null) {
            // Track the Event
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_home));
        }
        
        if (!isStartUpLinkScreen()) {
            openStartUpLink(false);
        }
    }
    
    /**
     * Header title tap; does nothing on the start-up screen.
     */
    public void homeScreenTitle(View v) {
        if (!isStartUpLinkScreen()) {
            home(v);
        }
    }
    
    /**
     * Gives pressed feedback on the home title area: on down, move or hover-enter the pressed
     * fonts apply and the app icon alpha drops to 192 of 255; on up, cancel or outside the
     * defaults and full alpha return. Returning false lets the click still happen.
     */
    public void homeScreenTitleTouch() {
        mHomeLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getActionMasked() == MotionEvent.ACTION_DOWN)
                        || (event.getActionMasked() == MotionEvent.ACTION_MOVE)
                        || (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER)) {

                    if (mHeaderPressedStyle != null) {
                        mThemeManager.setTextViewFont(
                                mTitle,
                                mHeaderPressedStyle
                                        .getPrimaryFontCode());
                        mThemeManager
                                .setTextViewFont(
                                        mSubtitle,
                                        mHeaderPressedStyle
                                                .getSecondaryFontCode());
                    }

                    if (mAppIcon != null) {
                        mAppIcon.setAlpha(192);
                    }

                } else if ((event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                        || (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE)
                        || (event.getActionMasked() == MotionEvent.ACTION_UP)) {
                    // UnPressed
                    if (mHeaderDefaultStyle != null) {
                        mThemeManager.setTextViewFont(mTitle,
                                mHeaderDefaultStyle.getPrimaryFontCode());
                        mThemeManager.setTextViewFont(mSubtitle,
                                mHeaderDefaultStyle.getSecondaryFontCode());
                    }
                    if (mAppIcon != null) {
                        mAppIcon.setAlpha(255);
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Header back button; goes through onBackPressed, so on the start-up screen it shows the exit
     * dialog.
     */
    public void back(View v) {
        Log.i("Info", "This is Back");
        onBackPressed();
    }

    /**
     * Measures the icon centre again before opening the popup so the arrow position is current.
     */
    public void notification(View v) {
        if (mTracker != null) {
            // Track the Event
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_notification));
        }

        calculateNoticiationsArrowCenter();
        Intent intent = new Intent(this, NotificationPopupActivity.class);
        // The popup title is the link content's name value, or the header subtitle's current text
        // when there is no link content.
        if (mLink != null && mLink.getLinkContent() != null) {
            intent.putExtra(PARENT_LINK_NAME,
                    mLink.getLinkContent().getName().getValue());
        } else {
            intent.putExtra(PARENT_LINK_NAME, mSubtitle.getText());
        }
        startActivity(intent);
    }
    
    /**
     * This method is called when pressing the refresh button
     */
    public void refresh(View v) {
        // Only tracks the tap in this class; the request itself is not started here.
        if (mTracker != null) {
            // Track the Event
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_refresh));
        }
    }
    
    // search within the given link and root
    public void search(LinkEntity link, String rootId) {
        // Replaces the screen's link and root id before searching, so later searches from this
        // screen also use them.
        this.mLink = link;
        this.mRootId = rootId;
        search(null);
    }

    /**
     * Focuses the search field first. Then, because && binds tighter than ||, the inline box opens
     * only on the medical-entities or transportation screens without a forced search; every other
     * case opens the search result screen.
     */
    public void search(View v) {
        if (mTracker != null) {
            // Track the Event
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_search));
        }
        
        ((EditText) mSearchBox.findViewById(R.id.search_edit_text)).requestFocus();
        
        if (this instanceof MedicalEntitiesActivity
                && !this.mForceSearch
                || this instanceof TransportationRouteActivity
                && !this.mForceSearch) {
            // Inline search shows the box and the cancel button, hides search, filter, refresh and
            // share, and forces the footer visible so cancel can be reached.
            this.mSearchBox.setVisibility(View.VISIBLE);
            this.mIsShownCancel = true;
            this.mCancelButton.setVisibility(View.VISIBLE);
            
            this.mIsShownSearch = false;
            this.mSearchButton.setVisibility(View.GONE);
            
            this.mIsShownFilter = false;
            this.mFilterButton.setVisibility(View.GONE);
            
            this.mIsShownRefresh = false;
            this.mRefreshButton.setVisibility(View.GONE);

            this.mIsShownShare = false;
            this.mShareButton.setVisibility(View.GONE);
            
            setFooterVisibility(true);
        } else {
            // The result screen receives the root id and a one-item list holding the current link,
            // which may be null.
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra(ROOT_ID, mRootId);
            ArrayList<BaseEntity> links = new ArrayList<BaseEntity>();
            links.add(mLink);
            intent.putExtra("links_list", links);
            
            // CLEAR_TOP with SINGLE_TOP reuses an existing result screen in the task and clears
            // the screens above it, rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
    
    /**
     * Filter and share handlers: filter only logs, share only tracks the tap.
     */
    public void filter(View v) {
        Log.i("Info", "This is Filter");
    }
    public void share(View v) {
        if (mTracker != null) {
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_share));
        }
    }
    
    /**
     * Runs on a new thread. It tracks the event, marks the next start as a first start, sets the
     * web activity's first-login flag, clears credentials, stops the tip timer, closes every
     * screen including home through FORCE_CLOSE_APP with the home flag, and then starts the login
     * screen.
     */
    public void logout(View v) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Track the Event
                if (mTracker != null) {
                    mTracker.trackEvent(
                        getResources().getString(
                                R.string.ga_app_state),
                                getResources().getString(
                                    R.string.ga_logout));
                }
                // Setting first start-up again means openStartUpLink tracks the install event and
                // passes true to the tip check after the next login.
                mController.setFirstStartUp(true);
                MyServices2CordovaWebActivity.mFirstTimeLogin = true;
                mMyServicesManager.clearUserCredentials();
                mMyServicesManager.cancelTipTimer();
                Intent intent = new Intent(FORCE_CLOSE_APP);
                intent.putExtra(FLAG_FORCE_CLOSE_HOME, true);
                LocalBroadcastManager.getInstance(MyServices2BaseActivity.this.getApplicationContext())
                        .sendBroadcast(intent);
                Intent intentLogIn = new Intent(
                        MyServices2BaseActivity.this, LoginActivity.class);
                startActivity(intentLogIn);
            }
        };
        t.start();
    }
    
    /**
     * show logout dialog
     * @param v
     */
    public void logoutWithConfirmation (View v) {
        // Tracks the tap and asks for confirmation; the dialog's OK listener performs logout.
        if (mTracker != null) {
            mTracker.trackEvent(
                getResources().getString(R.string.ga_ui_events),
                getResources().getString(R.string.ga_logout));
        }
        showDialog(LOGOUT_DIALOG);
    }
    
    /**
     * Footer cancel button; closes this screen.
     */
    public void cancel(View v) {
        finish();
    }
    
    /**
     * Clears the search text only; the box and the footer flags stay as they are.
     */
    public void cancelSearch(View v) {
        ((EditText) mSearchBox.findViewById(R.id.search_edit_text)).setText("");
    }
    
    /**
     * Opens the about screen, then tracks the tap.
     */
    public void about(View v) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        
        if (mTracker != null) {
            // Track the Event
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_about));
        }
    }
    
    /**
     * The footer button handlers from here to sendMail only write a log line in this class.
     */
    public void addToContact(View v) {
        Log.i("Info", "This is Add to Contact");
    }
    
    public void setting(View v) {
        Log.i("Info", "This is Setting");
    }
    
    public void favorite(View v) {
        Log.i("Info", "This is Favorite");
    }
    
    public void note(View v) {
        Log.i("Info", "This is Note");
    }
    
    public void bookmark(View v) {
        Log.i("Info", "This is Bookmark");
    }
    
    public void translate(View v) {
        Log.i("Info", "This is Translate");
    }
    
    public void add(View v) {
        Log.i("Info", "This is Add");
    }
    
    public void edit(View v) {
        Log.i("Info", "This is Edit");
    }
    
    public void save(View v) {
        Log.i("Info", "This is Save");
    }
    
    public void cancelEdit(View v) {
        Log.i("Info", "This is Cancel Edit");
    }
    
    public void addFriendsToGroup(View v) {
        Log.i("Info", "This is Add Friends To Group");
    }
    
    public void removeMembersFromGroup(View v) {
        Log.i("Info", "This is Remove Members From Group");
    }
    
    public void leaveGroup(View v) {
        Log.i("Info", "This is Leave Group");
    }
    
    public void deleteGroup(View v) {
        Log.i("Info", "This is Delete Group");
    }
    
    public void watchChallenges(View v) {
        Log.i("Info", "This is Watch Challenges");
    }
    
    public void sendSMS(View v) {
        Log.i("Info", "This is Send SMS");
    }
    
    public void sendMail(View v) {
        Log.i("Info", "This is Send Mail");
    }

    /**
     * Tracks the tap, then opens or closes the side menu when one was added.
     */
    public void sideMenu(View v) {
        if (mTracker != null) {
            // Track the Event
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_sidemenu));
        }
        if (mSlidingMenu != null) {
            mSlidingMenu.toggle();
        }
    }

    /**
     * Opens the link with the fixed id shown, when the link manager has it, under the current root
     * id; the title is the current link's display name, or empty when there is no link.
     */
    public void radio(View v) {
        LinkEntity link = mLinkManager.getLink("769");
        if (link != null) {
            MyServices2ApplicationClass application = (MyServices2ApplicationClass) getApplication();
            String title = mLink != null ? mLink.getDisplayName(true) : "";
            application.handleLinkSelection(mRootId, title, link, this, true);
        }
    }
    
    /**
     * Empty in this class; the search field's editor action calls it.
     */
    public void doDeepSearch() {
        // Overridden by child classes
    }

    /**
     * Shows the invalid-link notice whose listener finishes this screen.
     */
    public void showCorruptedDialog() {
        showDialog(CORRUPTED_LINK_DIALOG_WITH_FINISH);
    }

    /**
     * Method that controls which buttons should be visible or hidden
     */
    public void invalidateFooter() {
        // Each button is visible only when the footer mode is not HIDE and its own flag is set;
        // search also needs search enabled in the configuration. For example, mIsShownSearch true
        // with search disabled in the configuration still hides the search button.
        boolean showFooter = true;
        if (footerDisplayMode == Configuration.FooterBarDisplayMode.HIDE) {
            showFooter = false;
        }

        if (showFooter && mIsShownSearch && isSearchEnabledConfig) {
            this.mSearchButton.setVisibility(View.VISIBLE);
        } else {
            this.mSearchButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownFilter) {
            this.mFilterButton.setVisibility(View.VISIBLE);
        } else {
            this.mFilterButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownRefresh) {
            this.mRefreshButton.setVisibility(View.VISIBLE);
        } else {
            this.mRefreshButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownShare) {
            this.mShareButton.setVisibility(View.VISIBLE);
        } else {
            this.mShareButton.setVisibility(View.GONE);
        }
        // The cancel button follows the same rule as the others, although it sits in the footer
        // container.
        if (showFooter && this.mIsShownCancel) {
            this.mCancelButton.setVisibility(View.VISIBLE);
        } else {
            this.mCancelButton.setVisibility(View.GONE);
        }

        if (showFooter && this.mIsShownAddToContact) {
            this.mAddToContactButton.setVisibility(View.VISIBLE);
        } else {
            this.mAddToContactButton.setVisibility(View.GONE);
        }

        if (showFooter && this.mIsShownSetting) {
            this.mSettingButton.setVisibility(View.VISIBLE);
        } else {
            this.mSettingButton.setVisibility(View.GONE);
        }

        if (showFooter && this.mIsShownAbout) {
            this.mAboutButton.setVisibility(View.VISIBLE);
        } else {
            this.mAboutButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownFav) {
            this.mFavButton.setVisibility(View.VISIBLE);
        } else {
            this.mFavButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownNote) {
            this.mNoteButton.setVisibility(View.VISIBLE);
        } else {
            this.mNoteButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownChatStatus) {
            this.mChatStatusButton.setVisibility(View.VISIBLE);
        } else {
            this.mChatStatusButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownBookmark) {
            this.mBookmarkButton.setVisibility(View.VISIBLE);
        } else {
            this.mBookmarkButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownTranslate) {
            this.mTranslateButton.setVisibility(View.VISIBLE);
        } else {
            this.mTranslateButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownAdd) {
            this.mAddButton.setVisibility(View.VISIBLE);
        } else {
            this.mAddButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownEdit) {
            this.mEditButton.setVisibility(View.VISIBLE);
        } else {
            this.mEditButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownSave) {
            this.mSaveButton.setVisibility(View.VISIBLE);
        } else {
            this.mSaveButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownCancelEdit) {
            this.mCancelEditButton.setVisibility(View.VISIBLE);
        } else {
            this.mCancelEditButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownAddFriendsToGroup) {
            this.mAddFriendsToGroupButton.setVisibility(View.VISIBLE);
        } else {
            this.mAddFriendsToGroupButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownDeleteFriendsFromGroup) {
            this.mDeleteFriendsFromGroupButton.setVisibility(View.VISIBLE);
        } else {
            this.mDeleteFriendsFromGroupButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownLeaveGroup) {
            this.mLeaveGroupButton.setVisibility(View.VISIBLE);
        } else {
            this.mLeaveGroupButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownDeleteGroup) {
            this.mDeleteGroupButton.setVisibility(View.VISIBLE);
        } else {
            this.mDeleteGroupButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownWatchChallenges) {
            this.mWatchChallengesButton.setVisibility(View.VISIBLE);
        } else {
            this.mWatchChallengesButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownSendSMS) {
            this.mSendSMSButton.setVisibility(View.VISIBLE);
        } else {
            this.mSendSMSButton.setVisibility(View.GONE);
        }

        if (showFooter && mIsShownSendMail) {
            this.mSendMailButton.setVisibility(View.VISIBLE);
        } else {
            this.mSendMailButton.setVisibility(View.GONE);
        }

        // Button visibility is settled first, then the enabled state and opacity of the search,
        // refresh, share and translate icons.
        inValidateRefreshSearchButtons();
    }

    /**
     * Restores the default flags: search and refresh shown, everything else listed hidden. Share,
     * chat status and the Enabled flags are left as they are, and nothing is redrawn until
     * invalidateFooter or setSuitableFooterVisibility runs.
     */
    protected void resetFooter() {
        mIsShownSearch = true;
        mIsShownRefresh = true;
        mIsShownMore = false;
        mIsShownLogout = false;
        mIsShownAbout = false;

        mIsShownFilter = false;
        mIsShownCancel = false;
        mIsShownAddToContact = false;
        mIsShownSetting = false;
        
        mIsShownFav = false;
        mIsShownNote = false;
        mIsShownBookmark = false;
        mIsShownTranslate = false;
        
        mIsShownAdd = false;
        mIsShownEdit = false;
        mIsShownSave = false;
        mIsShownCancelEdit = false;
        
        mIsShownAddFriendsToGroup = false;
        mIsShownDeleteFriendsFromGroup = false;
        mIsShownLeaveGroup = false;
        mIsShownDeleteGroup = false;
        mIsShownWatchChallenges = false;
        mIsShownSendSMS = false;
        mIsShownSendMail = false;
    }
    
    /**
     * Enabled icons are drawn fully opaque (alpha 255) and disabled ones at alpha 100, about 39
     * percent, and the image view's enabled state follows the flag. The alpha is set on the
     * drawable object, so every view drawing that same drawable shows it.
     */
    private void inValidateRefreshSearchButtons() {
        if (mFooterCustomView != null) {
            ImageView searchImage = (ImageView) mSearchButton
                    .findViewById(R.id.search);
            if (searchImage != null) {
                if (mSearchIcon != null) {
                    searchImage.setImageDrawable(mSearchIcon);
                }

                if (mSearchEnabled) {
                    searchImage.getDrawable().setAlpha(255);

                } else {
                    searchImage.getDrawable().setAlpha(100);
                }
                searchImage.invalidate();
                searchImage.setEnabled(mSearchEnabled);
            }
            ImageView refreshImage = (ImageView) mRefreshButton
                    .findViewById(R.id.refresh);
            if (refreshImage != null) {
                if (mRefreshIcon != null) {
                    refreshImage.setImageDrawable(mRefreshIcon);
                }
                if (mRefreshEnabled) {
                    refreshImage.getDrawable().setAlpha(255);

                } else {
                    refreshImage.getDrawable().setAlpha(100);
                }
                refreshImage.setEnabled(mRefreshEnabled);
            }
            ImageView shareImage = (ImageView) mShareButton
                    .findViewById(R.id.share);
            if (shareImage != null) {
                if (mShareIcon != null) {
                    shareImage.setImageDrawable(mShareIcon);
                }
                if (mShareEnabled) {
                    shareImage.getDrawable().setAlpha(255);
                } else {
                    shareImage.getDrawable().setAlpha(100);
                }
                shareImage.setEnabled(mShareEnabled);
            }

            // translate
            ImageView translateImage = (ImageView) mTranslateButton
                    .findViewById(R.id.translate);
            if (translateImage != null) {
                if (mTranslateIcon != null) {
                    translateImage.setImageDrawable(mTranslateIcon);
                }
                if (mTranslateEnabled) {
                    translateImage.getDrawable().setAlpha(255);
                } else {
                    translateImage.getDrawable().setAlpha(100);
                }
                translateImage.setEnabled(mTranslateEnabled);
            }
        }
    }
    
    /**
     * getResizedImageFromResources
     *  use it with all imageViews from resources
     * @param resourceId
     * @return
     */
    public BitmapDrawable getResizedImageFromResources(int resourceId) {
        // Scales a bundled drawable to the action bar icon size; the dimension pixels are
        // truncated to int, for example 32.7 becomes 32. The resource must be a bitmap, because it
        // is cast to BitmapDrawable.
        float width = getResources().getDimension(R.dimen.actionbar_icon_width);
        float height = getResources()
                .getDimension(R.dimen.actionbar_icon_height);
        return mThemeManager.getResizedImage(
                (BitmapDrawable) getResources().getDrawable(resourceId),
                (int) width, (int) height, true);
    }

    /**
     * Same action bar sizing for a bitmap drawable the caller already holds.
     */
    public BitmapDrawable getResizedImage(BitmapDrawable bitmap) {
        float width = getResources().getDimension(R.dimen.actionbar_icon_width);
        float height = getResources()
                .getDimension(R.dimen.actionbar_icon_height);
        return mThemeManager.getResizedImage(bitmap, (int) width,
                (int) height, true);
    }
    
    /**
     * Returns the current displayed fragment in activity
     * @return {@code MyServices2BaseFragment}
     */
    public MyServices2BaseFragment getFragment() {
        // The fragment last assigned to mFragmentView, which may not yet be committed to the
        // container.
        return mFragmentView;
    }
    
    /**
     * Returns the parameter of the current link content with the given key
     * @param paramKey
     * @return the parameter, or null when there is no link
     */
    public Parameter getLinkParameter(String paramKey) {
        // Assumes the link content is a CustomContent; a different content type throws
        // ClassCastException.
        return mLink != null ? ((CustomContent) mLink.getLinkContent()).getParamWithKey(paramKey) : null;
    }

    /**
     * With sharing configured, shows a list with Share, plus Open URL for a tip whose URL value is
     * set; position 0 starts sharing and position 1 opens the tip URL in a browser. Without
     * sharing nothing is shown. The method returns true in both cases.
     */
    public boolean showLongPressDialog(final SharableItem sharableItem, String title) {
        if (isShareAvailable()) {
            String[] listItems;
            String actionShare = getString(R.string.action_label_share);
            if (sharableItem instanceof Tip && ((Tip) sharableItem).getUrl() != null && 
                    ((Tip) sharableItem).getUrl().getValue() != null) {
                String actionOpenURL = getString(R.string.open_url);
                listItems = new String[] {actionShare, actionOpenURL};
            } else {
                listItems = new String[] {actionShare};
            }
            Dialog alertDialog = MyServices2Utils.getListAlertDialog(this, title, null, null, null, null, listItems, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    switch (position) {
                    case 0:
                        MyServices2Controller.getInstance().getSharingManager().sharingOptions(
                                sharableItem, MyServices2BaseActivity.this);
                        break;
                    case 1:
                        Tip tip = (Tip) sharableItem;
                        // The event label is the tip text value, or empty when the tip has no
                        // text.
                        if (mTracker != null) {
                            mTracker.trackEvent(
                                    getResources().getString(
                                            R.string.ga_tip_of_the_day),
                                    getResources().getString(
                                            R.string.ga_access_url),
                                    tip.getText() != null ? tip.getText().getValue() : "");
                        }
                        MyServices2Utils.openURLBrowser(MyServices2BaseActivity.this, tip.getUrl().getValue());
                        break;

                    default:
                        break;
                    }
                    
                }
            }, false);
            alertDialog.show();
        }
        return true;
    }
    
    /**
     * Replaces the status text and error info, then shows them at once; a null errorInfo shows the
     * message without the tap hint.
     */
    public void setMessage(String message, EMEServerErrorInfo errorInfo) {
        mErrorMessage = message;
        mErrorInfo = errorInfo;
        showErrorMessage();
    }
    
    /**
     * Sets both header lines directly: a blank or null subtitle hides the subtitle view, any other
     * shows it. A single-title header then folds the subtitle into the title.
     */
    protected void setHeaderNames(String title, String subtitle) {
        mTitle.setText(title);
        if (subtitle != null && subtitle.trim().length() > 0) {
            mSubtitle.setText(subtitle);
            mSubtitle.setVisibility(View.VISIBLE);
        } else {
            mSubtitle.setVisibility(View.GONE);
        }
        // should always be called after setting header names and theme
        adjustHeaderSingleTitle();
    }
    
    /**
     * When the application asks for a single header line, a visible subtitle replaces the title
     * and is hidden. For example, title "Services" with subtitle "Clinics" ends as title
     * "Clinics". A second call sees the subtitle GONE and changes nothing.
     */
    protected final void adjustHeaderSingleTitle() {
        boolean enableSingleTitle = ((MyServices2ApplicationClass) getApplication())
                .showSingleTitleInHeader();
        if (enableSingleTitle) {
            if (mSubtitle != null && mSubtitle.getVisibility() != View.GONE) {
                // move the subtitle text into the title
                mSubtitle.setVisibility(View.GONE);
                mTitle.setText(mSubtitle.getText());
            }
        }
    }
    
    /**
     * add footer button in the footer bar of the activity with resource Icon
     * 
     * @param buttonId weather you can use your own resource id or R.Integer.
     * @param imageId using the resource of the drawable
     * @param onClickMethod: the event will be raised when click on the button.
     **/
    public void addFooterButton(int buttonId, int imageId, View.OnClickListener onClickMethod) {
        
        // An existing button with this id is shown and its first child gets the resized icon and
        // the listener. Otherwise a new centred button with weight 1 holding a clickable icon is
        // added at the end of the button layout.
        View view = mFooterButtonsLayout.findViewById(buttonId);
        if (view != null) {
            LinearLayout button = (LinearLayout) view;
            button.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) button.getChildAt(0);
            icon.setImageDrawable(getResizedImageFromResources(imageId));
            icon.setOnClickListener(onClickMethod);
        } else {
            
            LinearLayout button = new LinearLayout(getApplicationContext());
            button.setId(buttonId);
            
            // Weight 1 lets added buttons share the bar's free width equally with the other
            // weighted children.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                             LinearLayout.LayoutParams.WRAP_CONTENT,
                                                             LinearLayout.LayoutParams.WRAP_CONTENT,
                                                             1);
            button.setLayoutParams(params);
            
            button.setGravity(Gravity.CENTER);
            
            ImageView icon = new ImageView(this);
            icon.setClickable(true);
            icon.setImageDrawable(getResizedImageFromResources(imageId));
            icon.setOnClickListener(onClickMethod);
            button.addView(icon);
            mFooterButtonsLayout.addView(button);
        }
    }
    
    /**
     * add footer button in the footer bar of the activity with an Icon url
     * 
     * @param buttonId weather you can use your own resource id or R.Integer.
     * @param icon: Icon url will be displayed as button on the footer.
     * @param onClickMethod: the event will be raised when click on the button.
     **/
    public void addFooterButton(int buttonId, String icon, View.OnClickListener onClickMethod) {
        
        // Describes the remote icon at action bar size and marks it as not a theme image, so
        // setLinkIconImage loads it from the given URL.
        ImageDetails imageData = new ImageDetails();
        imageData.setIsThemeImage(false);
        imageData.setWidth(getResources().getDimensionPixelOffset(
                R.dimen.actionbar_icon_width));
        imageData
                .setHeight(getResources().getDimensionPixelOffset(
                        R.dimen.actionbar_icon_height));
        imageData.setUrl(icon);
        
        View view = mFooterButtonsLayout.findViewById(buttonId);
        if (view != null) {
            LinearLayout button = (LinearLayout) view;
            button.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) button.getChildAt(0);
            // A reused button shows the bundled loading image until setLinkIconImage sets the
            // remote icon.
            imageView.setImageDrawable(getResizedImageFromResources(R.drawable.loading));
            MyServices2Utils.setLinkIconImage(imageView, imageData, this);
            imageView.setOnClickListener(onClickMethod);
        } else {
            
            LinearLayout button = new LinearLayout(getApplicationContext());
            button.setId(buttonId);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                             LinearLayout.LayoutParams.WRAP_CONTENT,
                                                             LinearLayout.LayoutParams.WRAP_CONTENT,
                                                             1);
            button.setLayoutParams(params);
            
            button.setGravity(Gravity.CENTER);
            
            ImageView imageView = new ImageView(this);
            imageView.setClickable(true);
            MyServices2Utils.setLinkIconImage(imageView, imageData, this);
            imageView.setOnClickListener(onClickMethod);
            button.addView(imageView);
            mFooterButtonsLayout.addView(button);
        }
    }
    
    /**
     * Only hides the button; it stays in the layout, so a later addFooterButton with the same id
     * finds it and shows it again. The id must exist, because the result is not null-checked.
     */
    public void removeFooterButton(int buttonId) {
        View view = mFooterButtonsLayout.findViewById(buttonId);
        view.setVisibility(View.GONE);
        
    }
    
    public LinkEntity getLink() {
        return this.mLink;
    }
    /**
     * Hides the soft keyboard whenever the side menu finishes opening, using the decor view's
     * window token.
     */
    @Override
    public void onOpened() {
    	InputMethodManager imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    
    /**
     * Get current slidingMenu
     * @return
     */
    public SlidingMenu getSlidingMenu() {
        // Null until addSideMenu has run.
        return mSlidingMenu;
    }
    
    
    /**
     * Creates the callback manager on first request, after which onActivityResult starts
     * forwarding results to it.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }
    
    /**
     * Replaces any existing manager; passing null stops onActivityResult from forwarding results.
     */
    public void setCallbackManager(final CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }
    
}

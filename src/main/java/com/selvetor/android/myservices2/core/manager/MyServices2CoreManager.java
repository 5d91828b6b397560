package com.selvetor.android.myservices2.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Constants;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRServerManager;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.io.File;

/**
 * 
 * Base manager of the core library, it keeps the proxies in sync with the
 * authentication state and handles the failures of the server requests
 * 
 */
public abstract class MyServices2CoreManager extends EMESRServerManager {

    /**
     * LocalBroadcast action name sent when the authentication state changes
     */
    public static final String      AUTHENTICATION_STATE_CHANGED_ACTION         = "com.selvetor.android.myservices2.AUTHENTICATION_STATE_CHANGED";
    /**
     * use this key to get the token from the intent
     */
    public static final String      AUTHENTICATION_STATE_CHANGED_TOKEN          = "token";
    /**
     * use this key to get the username from the intent
     */
    public static final String      AUTHENTICATION_STATE_CHANGED_USERNAME       = "username";
    /**
     * use this key to get the password from the intent
     */
    public static final String      AUTHENTICATION_STATE_CHANGED_PASSWORD       = "password";
    /**
     * use this key to get the country from the intent
     */
    public static final String      AUTHENTICATION_STATE_CHANGED_COUNTRY_ID     = "country-id";
    
    /**
     * use this key to get a boolean that determine if the last request should
     * fire again
     */
    public static final String      AUTHENTICATION_STATE_CHANGED_SHOULD_FIRE_LAST_REQUEST     = "should-fire-request";
    
    /**
     * use this key to get the new state or the authentication from the intent
     */
    public static final String      AUTHENTICATION_STATE_CHANGED_NEW_STATE      = "authentication-state";
    /**
     * Action name for the Broadcast which carries the GCM registration id for a
     * device
     */
    public static final String      GCM_REGISTRATION_UNREGISTRATION_BROADCAST_ACTION        = "com.selvetor.android.myservices2.GCM_REGISTERED_UNREGISTERED";
    /**
     * use this key to get the GCM registration id from the intent
     */
    public static final String      REGISTRATION_ID        = "registration_id";
    /**
     * whether the user is currently authenticated
     */
    protected static volatile boolean mIsUserAuthenticated                          = false;
    /**
     * the request that failed because of an expired token, kept to be fired
     * again after the authentication
     */
    protected EMEServerRequest      mPreInValidTokenRequest                         = null;
    protected LocalBroadcastManager mLocalBroadcastManager                          = null;
    /**
     * This Broadcast is received when the authentication state changes, it
     * updates the proxies with the new state
     */
    private BroadcastReceiver       mUserAuthenticationStateChangedReceiver         = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing flag reads as false, so the pending request is only re-fired when a sender
            // asks for it.
            boolean shouldFirePrevRequest = intent.getBooleanExtra(AUTHENTICATION_STATE_CHANGED_SHOULD_FIRE_LAST_REQUEST, false);
            AuthenticationState newState = (AuthenticationState)intent.getSerializableExtra(AUTHENTICATION_STATE_CHANGED_NEW_STATE);
            switch(newState)
            {
                // For the same user, the credentials are copied to every proxy first, so a
                // re-fired pending request goes out with the new token.
                case AUTHENTICATION_STATE_SUCCESS_SAME_USER:
                    setProxyCredientials(intent);
                    handleAuthenticationComplated(shouldFirePrevRequest);
                    break;
                // A new user gets the cache cleared and reloaded from file before the credentials
                // are set. The pending request is not re-fired here, and mPreInValidTokenRequest
                // is left as it is.
                case AUTHENTICATION_STATE_SUCCESS_NEW_USER:
                    clearCacheInfo();
                    loadPersistentDataFromFile();
                    setProxyCredientials(intent);
                    break;
                // Both suspension states only clear the tokens. The pending request is kept or
                // dropped in handleRequestFailure before this broadcast is sent.
                case AUTHENTICATION_STATE_SESSION_EXPIRED:
                case AUTHENTICATION_STATE_SESSION_INVALIDATED:
                    handleSessionSuspended(newState);
                    break;
                // A failed authentication changes nothing on the proxies.
                case AUTHENTICATION_STATE_FAILED:
                    break;
            }
        }

        
    };
    private BroadcastReceiver       mDeviceTokenReceiver                            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The registration id is applied to the default proxy only, not to the other proxies
            // in mProxyList.
            MyServices2Proxy proxy = getDefaultProxy();
            String deviceId = intent.getStringExtra(REGISTRATION_ID);
            Log.i("MyServices2", String.format("%s %s", getClass().getName(), deviceId));
            proxy.setDeviceId(deviceId);
        }
    };
    
    
    /**
     * Overwrites the token, password, username and country of every proxy with the intent's
     * values. An extra that is absent sets the matching field to null.
     */
    private void setProxyCredientials(Intent intent){
        String token = intent.getStringExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_TOKEN);
        String username = intent.getStringExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_USERNAME);
        String password = intent.getStringExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_PASSWORD);
        String countryId = intent.getStringExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_COUNTRY_ID);
        for (int i=0; i<mProxyList.size(); i++) {
            MyServices2Proxy proxy = (MyServices2Proxy)mProxyList.get(i);
            proxy.setToken(token);
            proxy.setPassword(password);
            proxy.setUsername(username);
            proxy.setCountryId(countryId);
        }
    }
    
    /**
     * Keeps the default proxy at index 0 of mProxyList. The previous default is removed first, so
     * the list never holds two defaults.
     */
    public void setDefaultProxy(MyServices2Proxy proxy) {
        if (mDefaultProxy!=null){
            mProxyList.remove(mDefaultProxy);
        }
        mDefaultProxy = proxy;
        mProxyList.add(0,proxy);
    }
    /**
     * by default invalidates the token of all the proxy instances, derived
     * classes may override it
     */
    protected void handleSessionSuspended(AuthenticationState newState)
    {
        // Clears the token on every proxy, default included. Requests sent before a new login
        // therefore carry no token.
        for(int i = 0;i < mProxyList.size();i++)
        {
            MyServices2Proxy proxy = (MyServices2Proxy)mProxyList.get(i);
            proxy.setToken(null);
        }
    }
    
    @Override
    public MyServices2Proxy getDefaultProxy()
    {
        return (MyServices2Proxy)super.getDefaultProxy();
    }
    
    /**
     * AuthenticationState enum holding the states of the users
     */
    public static enum AuthenticationState
    {
        AUTHENTICATION_STATE_SUCCESS_SAME_USER,
        AUTHENTICATION_STATE_SUCCESS_NEW_USER,
        AUTHENTICATION_STATE_SESSION_EXPIRED,
        AUTHENTICATION_STATE_SESSION_INVALIDATED,
        AUTHENTICATION_STATE_FAILED,
    }
    
    protected EMEGATracker mTracker;
    protected Context      mContext;
    
    /**
     * Points the persistence file at the app's internal files directory before any load, so
     * loadPersistentDataFromFile reads and writes there. Both receivers are registered here and
     * stay registered until finalize.
     */
    public MyServices2CoreManager(MyServices2Proxy defaultProxy, Context context) {
        super(defaultProxy);
        mContext = context;
        mTracker = MyServices2Controller.getInstance().getEMEGATracker();
        File filesDir = mContext.getFilesDir();
        File persistanceFile = new File(filesDir, getCacheFileName());
        // set the Persistence file to the absolute path of the internal storage
        setPersistenceFilePath(persistanceFile.getAbsolutePath());
        
        // The receivers listen on the local broadcast manager only, so only broadcasts from this
        // process reach them, including the ones sendAuthenticationChangeBroadcast sends.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(mUserAuthenticationStateChangedReceiver,
                                                new IntentFilter(AUTHENTICATION_STATE_CHANGED_ACTION));
        mLocalBroadcastManager.registerReceiver(mDeviceTokenReceiver,
                                                new IntentFilter(GCM_REGISTRATION_UNREGISTRATION_BROADCAST_ACTION));
    }
    
    /**
     * @return the String name of the file
     */
    protected abstract String getCacheFileName();
    
    /**
     * destructor
     */
    protected void finalize() throws Throwable
    {
        mLocalBroadcastManager.unregisterReceiver(mUserAuthenticationStateChangedReceiver);
        mLocalBroadcastManager.unregisterReceiver(mDeviceTokenReceiver);
        super.finalize();
    }
    
    @Override
    protected void methodCallbacksNotified(EMESRCallbackMethodId methodID, Object[] receivedData)
    {
    }
    
    @Override
    protected boolean processSRCallback(EMESRCallbackMethodId methodID, Object[] receivedData)
    {
        return false;
    }
    
    /**
     * fire the pending request again after the authentication is done
     */
    protected void handleAuthenticationComplated(boolean shouldFirePrevRequest)
    {
        // The pending request is cleared whether or not it was fired, so it can be re-dispatched
        // at most once.
        if(shouldFirePrevRequest && mPreInValidTokenRequest != null)
        {
            dispatchRequest(mPreInValidTokenRequest, mPreInValidTokenRequest.getUIListener());
        }
        mPreInValidTokenRequest = null;
    }
    
    protected void handleSearchOnServer(EMEServerRequest request)
    {
    }
    
    /**
     * Override this function in case of handling failure with different way
     */
    @Override
    protected boolean handleRequestFailure(EMEServerRequest request)
    {

        boolean shouldThrowToTheUI = true;
        EMEServerErrorInfo errorInfo = request.getErrorInfo();
        
        // add logs to google analytics for error code but not internet
        if(mTracker != null && !errorInfo.getErrorCode().equals("eme-proxy-connection-error-code"))
        {
            mTracker.trackEvent(mContext.getResources().getString(R.string.ga_app_error), errorInfo.getErrorCode());
        }
        
        StringBuffer error = new StringBuffer();
        error.append("[").append(errorInfo.getErrorCode()).append("] ");
        // Without a user message, or on a connection error, the generic "connect to internet" text
        // is used. It is also written back into errorInfo so the UI shows the same text.
        if(errorInfo.getUserMessage() != null && !errorInfo.getErrorCode().equals("eme-proxy-connection-error-code"))
        {
            error.append(errorInfo.getUserMessage());
        }else{
            error.append(mContext.getString(R.string.connect_to_internet));
            errorInfo.setUserMessage(mContext.getString(R.string.connect_to_internet));
        }
        if(errorInfo.getDetailedMessage() != null)
        {
            error.append(". ").append(errorInfo.getDetailedMessage());
        }
        if(errorInfo.getCause() != null)
        {
            error.append(". CAUSED BY [").append(errorInfo.getCause().getClass().getSimpleName()).append("] ")
                    .append(errorInfo.getCause().getMessage());
        }
        Log.e("MyServices2", error.toString());
        // check for authentication error Code
        if(MyServices2Utils.isAuthoErrorCode(errorInfo.getErrorCode()))
        {
            // this is the case when the session is invalidated, so drop the pending request
            mPreInValidTokenRequest = null;
            sendAuthenticationChangeBroadcast(false, AuthenticationState.AUTHENTICATION_STATE_SESSION_INVALIDATED);
        }
        else if(errorInfo.getErrorCode().equals(MyServices2Constants.SESSION_EXPIRED) || errorInfo.getErrorCode().equals(MyServices2Constants.IDLE_SUBSCRIBER))
        {
            // this is the case when the session is expired, keep the request to fire it again after authentication
            mPreInValidTokenRequest = request;
            mPreInValidTokenRequest.setErrorInfo(null);
            sendAuthenticationChangeBroadcast(false, AuthenticationState.AUTHENTICATION_STATE_SESSION_EXPIRED);
            shouldThrowToTheUI = false;
        }else{
            // When a LOGIN request fails while a request is pending, the pending request is sent
            // again through the default proxy and then discarded. Any other failure just discards
            // it.
            if (request.getMethodID() == MyServices2MethodIds.LOGIN && mPreInValidTokenRequest!=null){
                dispatchRequest(mPreInValidTokenRequest, getDefaultProxy(), mPreInValidTokenRequest.getUIListener());
                mPreInValidTokenRequest = null;
            }else{
                mPreInValidTokenRequest = null;
            }    
        }
        // The return value tells the caller whether to pass the failure on to the UI listener.
        // Only the session-expired codes return false.
        return shouldThrowToTheUI;
    }
    
    public void sendAuthenticationChangeBroadcast(boolean shouldFireFailedRequest, AuthenticationState newState)
    {
        Intent intent = new Intent(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_ACTION);
        intent.putExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_NEW_STATE, newState);
        intent.putExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_SHOULD_FIRE_LAST_REQUEST, shouldFireFailedRequest);
        // Credentials are attached only for success states, taken from the default proxy. The
        // receiver then copies them to every proxy.
        if(AuthenticationState.AUTHENTICATION_STATE_SUCCESS_SAME_USER == newState || AuthenticationState.AUTHENTICATION_STATE_SUCCESS_NEW_USER == newState)
        {
            // send the new token to the application
            intent.putExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_TOKEN, getDefaultProxy().getToken());
            intent.putExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_USERNAME, getDefaultProxy().getUsername());
            intent.putExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_PASSWORD, getDefaultProxy().getPassword());
            intent.putExtra(MyServices2CoreManager.AUTHENTICATION_STATE_CHANGED_COUNTRY_ID, getDefaultProxy().getCountryId());
        }
        // This is a synchronous send, so the registered receivers have finished updating the
        // proxies when this method returns.
        mLocalBroadcastManager.sendBroadcastSync(intent);
    }
    
    public abstract void updateManagerContent(boolean forceUpdate, final EMERequestUIListener uiListener);
    
    public void initManager(String deviceID, boolean updated)
    {
        // Persistent data is loaded before the device id is set on the default proxy.
        loadPersistentDataFromFile();

        getDefaultProxy().setDeviceId(deviceID);         
    }
}

package com.selvetor.android.utils.googleanalytics;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

/**
 * Singleton wrapper that builds Google Analytics Measurement Protocol hits as key/value maps and
 * sends them through one GA Tracker for a fixed tracking id.
 */
public class EMEGATracker {

    public static String SESSION_START = "start";
    public static String SESSION_END = "end";
    
    public static String EVENT_HIT_TYPE = "event";
    public static String PAGEVIEW_HIT_TYPE = "pageview";
    public static String SOCIAL_HIT_TYPE = "social";
    public static String TIMING_HIT_TYPE = "timing";
    public static String EXCEPTION_HIT_TYPE = "exception";

    public static String SOCIAL_FACEBOOK = "Facebook";
    public static String SOCIAL_TWITTER = "Twitter";
    public static String SOCIAL_ACTION_TWEET = "Tweet";
    public static String SOCIAL_ACTION_SHARE = "Share";

    protected String mUserId;
    protected String mTrackingId;
    protected boolean mDebugMode;
    protected boolean mManualDispatch;
    protected HashMap<String, String> mHitParameters;
    
    protected static EMEGATracker instance;
    
    protected String mVersionId;
    protected Context mContext;
    protected Tracker mGaTracker;
    private GoogleAnalytics mGaInstance;
    private String mSessionControl;
    
    /**
     * The context and ids are used only on the first call; later calls return the existing
     * instance and ignore their arguments. Not synchronized, so two threads racing on the first
     * call can each build one.
     */
    public static EMEGATracker getInstance(Context context, String gaTrackingId, String versionId) {

        if (instance == null) {
            instance = new EMEGATracker(context, gaTrackingId, versionId);
        }
        return instance;
    }

    protected EMEGATracker(Context context, String gaTrackingId, String versionId) {
        mTrackingId = gaTrackingId;
        mVersionId = versionId;
        mContext = context;
        // The GA tracker is bound to the tracking id given here, so a later setTrackingId changes
        // only the "&tid" value put into each hit, not this tracker.
        mGaInstance = GoogleAnalytics.getInstance(context);
        mGaTracker = mGaInstance.getTracker(gaTrackingId);
        mHitParameters = new HashMap<String, String>();
    }

    /**
     * Return user id
     * 
     * @return user id
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * Set user id
     * 
     * @param userId the user id
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Get google analytics track id
     * 
     * @return google analytics track id
     */
    public String getTrackingId() {
        return mTrackingId;
    }

    /**
     * Set google analytics track id
     * 
     * @param trackingId google analytics track id
     */
    public void setTrackingId(String trackingId) {
        this.mTrackingId = trackingId;
    }

    /**
     * Debug mode if set to true
     * 
     * @return true if in debug mode
     */
    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * set debug mode
     * 
     * @param debuggable true means in debug mode
     */
    public void setDebugMode(boolean debuggable) {
        this.mDebugMode = debuggable;
    }

    /**
     * Check if in manual dispatch
     * 
     * @return if manual dispatch mode
     */
    public boolean isManualDispatch() {
        return mManualDispatch;
    }

    /**
     * set manual dispatch mode
     * 
     * @param manualDispatch if manual dispatch mode
     */
    public void setManualDispatch(boolean manualDispatch) {
        this.mManualDispatch = manualDispatch;
    }

    /**
     * get version id
     * 
     * @return application versioin id
     */
    public String getVersionId() {
        return mVersionId;
    }

    /**
     * set version id
     * 
     * @param versionId
     */
    public void setVersionId(String versionId) {
        this.mVersionId = versionId;
    }

    public void openSession() {
        Log.i("EMEGATracker", "openSession");        
        // "&sc" is held until the next hit and put into that hit's map only, so it does not carry
        // over to later hits.
        mSessionControl = SESSION_START;
    }

    public void closeSession() {
        Log.i("EMEGATracker", "closeSession");     
        mSessionControl = SESSION_END;
    }

    /**
     * A value of -1 means "no value": the "&ev" key is left out of the hit. So -1 itself can never
     * be sent as an event value.
     */
    public void trackEvent(String category, String action, String label, long value) {

        String event_value = Long.toString(value);
        if (value == -1) {
            event_value = null;
        }

        trackEvent(category, action, label, event_value);
    }

    /**
     * Shares the mHitParameters map with every other track method, so concurrent calls can mix
     * parameters from different hits.
     */
    public void trackEvent(String category, String action, String label, String value) {      
        Log.i("EMEGATracker", String.format("%s %s %s %s %s", "trackEvent", category,action,label,value));
        
        // Clear previous event hit data
        mHitParameters.clear();
        // Common parameters go in after the clear and before the hit-specific keys; this order
        // keeps a stale "&el" or "&ev" from an earlier event out of this hit.
        addCommanPayloadParameters();
        
        // Category specific parameters
        mHitParameters.put("&t", EVENT_HIT_TYPE);
        mHitParameters.put("&ec", category);
        mHitParameters.put("&ea", action);
        // Label and value are optional; a null leaves the key out of the hit instead of sending
        // the text "null".
        if(label != null)
            mHitParameters.put("&el", label);
        if(value != null)
            mHitParameters.put("&ev", value);
        
        //Send hit
        mGaTracker.send(mHitParameters);
    }

    /**
     * Passes -1 so the long overload drops the event value.
     */
    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, -1);
    }
    
    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, -1);
    }

    public void trackScreen(String screen_name) {
        Log.i("EMEGATracker", String.format("%s %s", "trackScreen",screen_name));
        
        // Clear previous event hit data
        mHitParameters.clear();
        addCommanPayloadParameters();
        
        // Category specific parameters
        mHitParameters.put("&t", PAGEVIEW_HIT_TYPE);
        // Sends the screen name under "&cd".
        mHitParameters.put("&cd", screen_name);
        
        //Send hit
        mGaTracker.send(mHitParameters);
    }

    public void trackCampaign(String campaign_id, String campaign) {

    }

    public void trackCampaign(String campaign_id, String campaign, String keyword) {

    }

    public void trackSocailNetworkAction(String network, String action, String url) {
        Log.i("EMEGATracker", String.format("%s %s %s %s", "trackSocailNetworkAction", network,action,url));
        
        // Clear previous event hit data
        mHitParameters.clear();
        addCommanPayloadParameters();
        
               
        
        // Category specific parameters
        mHitParameters.put("&t", SOCIAL_HIT_TYPE);
        mHitParameters.put("&sn", network);
        mHitParameters.put("&sa", action);
        mHitParameters.put("&st", url);
        
        //Send hit
        mGaTracker.send(mHitParameters);
    }
    
    public void trackTiming(String category, String timtingName, long timingValue) {
        Log.i("EMEGATracker", String.format("%s %s %s %s", "trackTiming", category,timtingName,timingValue));
        
        // Clear previous event hit data
        mHitParameters.clear();
        addCommanPayloadParameters();
        
               
        
        // Category specific parameters
        mHitParameters.put("&t", TIMING_HIT_TYPE);
        mHitParameters.put("&utc", category);
        mHitParameters.put("&utv", timtingName);
        // The timing is sent as a decimal string, for example 1500 becomes "1500". The unit is
        // whatever the caller measured.
        mHitParameters.put("&utt", Long.toString(timingValue));
        
        //Send hit
        mGaTracker.send(mHitParameters);
    }
    
    public void trackException(String description, Boolean fatal) {
        Log.i("EMEGATracker", String.format("%s %s %s", "trackException", description,fatal));
        
        // Clear previous event hit data
        mHitParameters.clear();
        addCommanPayloadParameters();
                
        // Category specific parameters
        mHitParameters.put("&t", EXCEPTION_HIT_TYPE);
        mHitParameters.put("&exd", description);
        // fatal must not be null; the boxed Boolean is unboxed by toString() and sends "true" or
        // "false".
        mHitParameters.put("&exf", fatal.toString());
        
        //Send hit
        mGaTracker.send(mHitParameters);
    }
    
    /**
     * Insert the parameters common to all types of GA hits.
     */
    protected void addCommanPayloadParameters() {
        mHitParameters.put("&av", mVersionId);
        mHitParameters.put("&tid", mTrackingId);
        mHitParameters.put("&cid", mUserId);
        if (mSessionControl != null) {
            mHitParameters.put("&sc", mSessionControl);
            mSessionControl = null;
        }
    }
}

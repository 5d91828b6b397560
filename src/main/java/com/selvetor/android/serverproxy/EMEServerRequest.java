/*
 * Carries one server call's method, parameters, body, URL, cache settings, status, response and
 * error details, and tells Observable listeners each time the status is set. The request key is
 * built on first read and then kept: a key set with setRequestKey wins, then a key generator, then
 * a string made from the method name and the parameters in insertion order. The cache key falls
 * back to the request key in the same way. Parameters added after the first key read do not change
 * the kept key, so callers should finish adding them first.
 */
package com.selvetor.android.serverproxy;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class EMEServerRequest
extends Observable {
    private EMERequestMethodID mMethodID;
    private EMERequestStatus mStatus;
    private Object mResponse;
    private String mRequestKey;
    private String mSessionRRN;
    private Map<String, Object> mParamsMap;
    private String mRequestURL;
    private EMEServerErrorInfo mErrorInfo;
    private EMERequestKeyGenerator mKeyGenerator;
    private EMERequestCache mCacheInfo;
    private EMERequestUIListener mUIListener;
    private EMERequestCacheSchema mCacheSchema;
    private String mCacheKey;
    private EMEProxy mServerProxy;
    private EMEServerManager mServerManager;
    private boolean mPersistableCache;
    private Date mRequestTimestamp;
    private byte[] mRequestBody;
    private boolean mSecureConnection;
    private boolean mAcceptCookie;
    private Hashtable<String, Object> mMetaData;
    private long mRequestInterval;

    public EMEServerRequest() {
        // LinkedHashMap keeps insertion order, so the built key depends on the order of
        // addParameter calls: the same pairs added in another order give a different key.
        this.mParamsMap = new LinkedHashMap<String, Object>();
        this.mCacheSchema = EMERequestCacheSchema.EME_REQUEST_CACHE_CLEAR_OLD;
        this.mStatus = EMERequestStatus.EME_REQUEST_STATUS_NOT_STARTED;
        // Set at construction; setRequestTimestamp can replace it.
        this.mRequestTimestamp = new Date();
        this.mPersistableCache = true;
        this.mSecureConnection = false;
        this.mAcceptCookie = false;
    }

    /**
     * The method ID stays null with this constructor unless setMethodID is called, but the
     * generator is used for the key in its place.
     */
    public EMEServerRequest(EMERequestKeyGenerator keyGenerator) {
        this();
        this.mKeyGenerator = keyGenerator;
    }

    public EMEServerRequest(EMERequestMethodID methodID) {
        this();
        this.mMethodID = methodID;
    }

    public void setRequestKey(String requestKey) {
        this.mRequestKey = requestKey;
    }

    /**
     * Example: method name "login" with user=a and then pin=1 builds "[login]-[user,a]_[pin,1]_",
     * and removing the last character gives "[login]-[user,a]_[pin,1]". With no parameters,
     * "[login]-" becomes "[login]".
     */
    public String getRequestKey() {
        if (this.mRequestKey != null) {
            return this.mRequestKey;
        } else if (this.mKeyGenerator == null) {
            StringBuffer keyBuilder = new StringBuffer(String.format("[%s]-", new Object[]{this.mMethodID.getMethodName()}));
            Set<String> keySet = this.mParamsMap.keySet();
            for (String key : keySet) {
                keyBuilder.append(String.format("[%s,%s]_", new Object[]{key, this.mParamsMap.get(key)}));
            }
            // drop the trailing separator ('-' or '_')
            keyBuilder.deleteCharAt(keyBuilder.length() - 1);
            this.mRequestKey = keyBuilder.toString();
        } else {
            // The generator runs only once per request, because its result is stored in
            // mRequestKey and returned on every later call.
            this.mRequestKey = this.mKeyGenerator.generateKeyForServerRequest(this);
        }
        return this.mRequestKey;
    }

    /**
     * Kept after the first call, so a later setRequestKey does not change the cache key.
     */
    public String getCacheKey() {
        if (this.mCacheKey == null) {
            this.mCacheKey = this.getRequestKey();
        }
        return this.mCacheKey;
    }

    public String getSessionRRN() {
        return this.mSessionRRN;
    }

    public void setSessionRRN(String sessionRRN) {
        this.mSessionRRN = sessionRRN;
    }

    public EMERequestMethodID getMethodID() {
        return this.mMethodID;
    }

    public void setMethodID(EMERequestMethodID methodID) {
        this.mMethodID = methodID;
    }

    public EMERequestStatus getStatus() {
        return this.mStatus;
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * object is marked changed. Observers run before the interval is updated, so during
     * notification they see the old value. Example: IN_PROGRESS at 1000 ms stores 1000, and
     * COMPLETED at 1450 ms stores 450. FAILED and NOT_STARTED leave the interval as it was.
     */
    public void setStatus(EMERequestStatus status) {
        this.mStatus = status;
        this.setChanged();
        this.notifyObservers((Object)status);
        // mRequestInterval holds the start time while in progress, then the elapsed time
        switch (status) {
            case EME_REQUEST_STATUS_IN_PROGRESS: {
                this.mRequestInterval = new Date().getTime();
                break;
            }
            case EME_REQUEST_STATUS_COMPLETED: {
                this.mRequestInterval = new Date().getTime() - this.mRequestInterval;
            }
        }
    }

    public Object getResponse() {
        return this.mResponse;
    }

    public void setResponse(Object mResponse) {
        this.mResponse = mResponse;
    }

    @Deprecated
    public String getRequestBody() {
        String body;
        try {
            // Decodes the stored bytes as UTF-8; the catch falls back to the platform default
            // charset.
            body = new String(this.mRequestBody, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            body = new String(this.mRequestBody);
        }
        return body;
    }

    /**
     * Returns the stored array itself, so changes to it change the request body.
     */
    public byte[] getBody() {
        return this.mRequestBody;
    }

    /**
     * Encodes as UTF-8; if that encoding is unsupported, the previous body is kept.
     */
    @Deprecated
    public void setRequestBody(String requestBody) {
        try {
            this.mRequestBody = requestBody.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setRequestBody(byte[] requestBody) {
        this.mRequestBody = requestBody;
    }

    /**
     * An empty array counts as having no body, the same as null.
     */
    public boolean hasHTTPBody() {
        return this.mRequestBody != null && this.mRequestBody.length > 0;
    }

    public EMEServerErrorInfo getErrorInfo() {
        return this.mErrorInfo;
    }

    public void setErrorInfo(EMEServerErrorInfo mErrorInfo) {
        this.mErrorInfo = mErrorInfo;
    }

    public void addParameter(String paramKey, Object paramValue) {
        this.mParamsMap.put(paramKey, paramValue);
    }

    /**
     * getParameter casts to String, so values stored through the Object overload must be read with
     * getParameterObject when they are not Strings, or the cast throws ClassCastException.
     */
    public void addParameter(String paramKey, String paramValue) {
        this.mParamsMap.put(paramKey, paramValue);
    }

    public String getParameter(String paramKey) {
        // Returns null both for a missing key and for a key stored with a null value.
        return this.mParamsMap.containsKey(paramKey) ? (String)this.mParamsMap.get(paramKey) : null;
    }

    public Object getParameterObject(String paramKey) {
        return this.mParamsMap.containsKey(paramKey) ? this.mParamsMap.get(paramKey) : null;
    }

    /**
     * Returns the live map, so changes made through it affect the built key only until the key is
     * first read.
     */
    public Map<String, Object> getParamsMap() {
        return this.mParamsMap;
    }

    public String getRequestURL() {
        return this.mRequestURL;
    }

    public void setRequestURL(String requestURL) {
        this.mRequestURL = requestURL;
    }

    public EMERequestCache getCacheInfo() {
        return this.mCacheInfo;
    }

    public void setCacheInfo(EMERequestCache mCacheInfo) {
        this.mCacheInfo = mCacheInfo;
    }

    public EMERequestUIListener getUIListener() {
        return this.mUIListener;
    }

    public void setUIListener(EMERequestUIListener mUIListener) {
        this.mUIListener = mUIListener;
    }

    public boolean isPersistableCache() {
        return this.mPersistableCache;
    }

    public void setPersistableCache(boolean persistableCache) {
        this.mPersistableCache = persistableCache;
    }

    public EMERequestCacheSchema getCacheSchema() {
        return this.mCacheSchema;
    }

    public void setCacheSchema(EMERequestCacheSchema mCacheSchema) {
        this.mCacheSchema = mCacheSchema;
    }

    /**
     * Both append schemas count as extending; only CLEAR_OLD does not.
     */
    public boolean isExtendingRequest() {
        return this.mCacheSchema != EMERequestCacheSchema.EME_REQUEST_CACHE_CLEAR_OLD;
    }

    public EMEProxy getServerProxy() {
        return this.mServerProxy;
    }

    public void setServerProxy(EMEProxy serverProxy) {
        this.mServerProxy = serverProxy;
    }

    public EMEServerManager getServerManager() {
        return this.mServerManager;
    }

    public void setServerManager(EMEServerManager serverManager) {
        this.mServerManager = serverManager;
    }

    public void setRequestTimestamp(Date requestDate) {
        this.mRequestTimestamp = requestDate;
    }

    public Date getRequestTimestamp() {
        return this.mRequestTimestamp;
    }

    public boolean isSecureConnection() {
        return this.mSecureConnection;
    }

    public void setSecureConnection(boolean secureConnection) {
        this.mSecureConnection = secureConnection;
    }

    public boolean isAcceptCookie() {
        return this.mAcceptCookie;
    }

    public void setAcceptCookie(boolean acceptCookie) {
        this.mAcceptCookie = acceptCookie;
    }

    /**
     * The table is created on the first add. Hashtable throws NullPointerException for a null key
     * or value.
     */
    public void addMetaData(String key, Object data) {
        if (this.mMetaData == null) {
            this.mMetaData = new Hashtable<String, Object>();
        }
        this.mMetaData.put(key, data);
    }

    public long getRequestInterval() {
        return this.mRequestInterval;
    }

    /**
     * setStatus overwrites this value on IN_PROGRESS and COMPLETED transitions.
     */
    public void setRequestInterval(long requestInterval) {
        this.mRequestInterval = requestInterval;
    }

    /**
     * Returns null when no metadata was ever added or the key is absent.
     */
    public Object getMetaData(String key) {
        return this.mMetaData != null ? this.mMetaData.get(key) : null;
    }

    public static enum EMERequestStatus {
        EME_REQUEST_STATUS_NOT_STARTED,
        EME_REQUEST_STATUS_IN_PROGRESS,
        EME_REQUEST_STATUS_COMPLETED,
        EME_REQUEST_STATUS_FAILED;

    }

    public static enum EMERequestCacheSchema {
        EME_REQUEST_CACHE_CLEAR_OLD,
        EME_REQUEST_CACHE_APPEND_ON_TOP,
        EME_REQUEST_CACHE_APPEN_ON_BOTTOM;

    }

    /**
     * When set through the constructor, used by getRequestKey in place of the built key; it is
     * called with the request itself.
     */
    public static interface EMERequestKeyGenerator {
        public String generateKeyForServerRequest(EMEServerRequest request);
    }

}

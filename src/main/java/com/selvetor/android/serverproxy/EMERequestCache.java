package com.selvetor.android.serverproxy;

import java.io.Serializable;
import java.util.Date;

/**
 * Servers request cache object
 * 
 */
public class EMERequestCache implements Serializable {
	
	/**
	 * Instances are serialized, so the listener below is transient and is null after
	 * deserialization until set again.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Cache update mode
	 */
	public enum EMECacheUpdateMode {
		EME_REQUEST_UPDATE_MODE_MANUAL,
		EME_REQUEST_UPDATE_MODE_AUTOMATIC
	}
	
	/**
	 * Cache update UI 
	 */
	public enum EMECacheUpdateUI {
		EME_REQUEST_UPDATE_UI_FOREGROUND,
		EME_REQUEST_UPDATE_UI_BACKGROUND,
		EME_REQUEST_UPDATE_UI_BLOCKING
	}
	
	/**
	 * The time stamp for the request caching
	 */
	private Date mTimeStamp;
	
	/**
	 * Cache duration
	 */
	private long mDuration;
	
	/**
	 * Cache key to retrieve the cache data from storage
	 */
	private String mCacheKey;
	
	/**
	 * Sets if cache is invalidated(to overrides the data in case of duration is not passed)
	 */
	private boolean mInvalidated;
	
	/**
	 * Defines the cache update UI(Foreground, background or show progress and block user)
	 */
	private EMECacheUpdateUI updateUI;
	
	/**
	 * Defines the update mode(Manual or Automatic) 
	 */
	private EMECacheUpdateMode updateMode;
	
	/**
	 * The request method
	 */
	private EMERequestMethodID methodID;
	
	/**
	 * The request listener
	 */
	private transient EMERequestUIListener mUIListener;
	
	public EMERequestCache(EMERequestMethodID requestMethod){
		// Store the start date if the request cache info
		mTimeStamp = new Date();
		methodID = requestMethod;
	}
	
	/**
	 * Check if cache is expired or not
	 * @return
	 */
	public boolean isExpired(){
		// Uses strict before(), so the cache is still valid at the exact expiration millisecond.
		return getExpirationDate().before(new Date());
	}
	
	/**
	 * Get the expiration date for this cached data 
	 * @return
	 */
	public Date getExpirationDate(){
		// Duration is in seconds and multiplied to milliseconds, e.g. a duration of 300 gives a
		// timestamp plus 300000 ms. A duration of zero expires the cache at the moment it is
		// created.
		return new Date(mTimeStamp.getTime() + (mDuration * 1000));
	}

	/**
	 * @return the mCacheKey
	 */
	public String getCacheKey() {
		return mCacheKey;
	}

	/**
	 * @param cacheKey the cacheKey to set
	 */
	public void setCacheKey(String cacheKey) {
		this.mCacheKey = cacheKey;
	}

	/**
	 * @return the mInvalidated
	 */
	public boolean isInvalidated() {
		return mInvalidated;
	}

	/**
	 * @param invalidated the mInvalidated to set
	 */
	public void setInvalidated(boolean invalidated) {
		this.mInvalidated = invalidated;
	}

	/**
	 * @return the updateUI
	 */
	public EMECacheUpdateUI getUpdateUI() {
		return updateUI;
	}

	/**
	 * @param updateUI the updateUI to set
	 */
	public void setUpdateUI(EMECacheUpdateUI updateUI) {
		this.updateUI = updateUI;
	}

	/**
	 * @return the updateMode
	 */
	public EMECacheUpdateMode getUpdateMode() {
		return updateMode;
	}

	/**
	 * @param updateMode the updateMode to set
	 */
	public void setUpdateMode(EMECacheUpdateMode updateMode) {
		this.updateMode = updateMode;
	}

	/**
	 * @return the methodID
	 */
	public EMERequestMethodID getMethodID() {
		return methodID;
	}

	/**
	 * @param methodID the methodID to set
	 */
	public void setMethodID(EMERequestMethodID methodID) {
		this.methodID = methodID;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return mDuration;
	}

	/**
	 * @param duration the mDuration to set
	 */
	public void setDuration(long duration) {
		this.mDuration = duration;
	}
	
	/**
	 * Cached data is ignored once it has expired or was marked invalidated, whichever happens
	 * first.
	 */
	public boolean shouldIgnoreCahceData(){
		return this.isExpired() || this.isInvalidated(); 
	}

	/**
	 * @param listener the listener to set 
	 */
	public void setUIListener(EMERequestUIListener listener) {
		mUIListener = listener;
	}

	/**
	 * @return the mUIListener
	 */
	public EMERequestUIListener getUIListener() {
		return mUIListener;
	}

}

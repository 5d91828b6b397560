package com.selvetor.android.serverproxy;

/**
 * Callback interface used by a server request to communicate with the object (usually a screen)
 * that sent it. All the calls are made in the UI thread.
 */
public interface EMERequestUIListener
{
	/**
	 * Called when the request is about to be sent to the server.
	 * 
	 * @param methodID identifier of the request
	 */
	public void requestWillStart(EMERequestMethodID methodID);

	/**
	 * Called when the request ended, whether it completed or failed.
	 * 
	 * @param methodID identifier of the request
	 * @param response the parsed response, or null on failure
	 * @param errorInfo the error, or null on success
	 */
	public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo);

	/**
	 * Asks whether the request with this cache key should be sent again when its cached data
	 * expires.
	 * 
	 * @param methodID identifier of the request
	 * @param cacheKey the cache key of the request
	 * @return true to schedule the update
	 */
	public boolean shouldScheduleRequrestUpdate(EMERequestMethodID methodID, String cacheKey);

	/**
	 * Called when a scheduled update is due, so the listener can send the request again.
	 * 
	 * @param requestCache the cache record of the request
	 */
	public void notifyStartScheduledRequestUpdate(EMERequestCache requestCache);

	/**
	 * Called when cached data exists for the dispatched request.
	 * 
	 * @param methodID identifier of the request
	 * @param cacheKey the key to read the data with from the manager cache
	 */
	public void notfiyDataRetrievedFromCache(EMERequestMethodID methodID, String cacheKey);

	/**
	 * Asks whether {@link #requestCompleted(EMERequestMethodID, Object, EMEServerErrorInfo)} should
	 * be called for the ended request.
	 * 
	 * @param methodID identifier of the request
	 * @return true to be told of the response
	 */
	public boolean shouldNotifyRequestListenerWithResponse(EMERequestMethodID methodID);
}

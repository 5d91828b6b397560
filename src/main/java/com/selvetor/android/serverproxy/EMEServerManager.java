/*
 * Abstract base that sends server requests through proxies and decides per call whether to go to
 * the server, fake an offline reply, use cached data or schedule a later refresh. Responses live
 * in two caches: a temporary in-memory one and a persisted one that is serialized to a file
 * together with the per-key caching rules. As an Observer it receives request status changes,
 * posts start and end notifications to the Handler's thread, and lets subclasses process responses
 * and failures. mPendingRequests, keyed by request key, stops an unfinished request from being
 * sent twice, and mScheduleTimersMap holds one refresh Timer per cache key. Requests made while a
 * group is open are queued in the group manager, and the next one is dispatched when the previous
 * one ends.
 */
package com.selvetor.android.serverproxy;

import android.os.Handler;
import android.util.Log;

import com.selvetor.android.serverproxy.EMERequestCache.EMECacheUpdateMode;
import com.selvetor.android.serverproxy.EMERequestCache.EMECacheUpdateUI;
import com.selvetor.android.serverproxy.EMEServerRequest.EMERequestStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class EMEServerManager implements Observer{

	public static final String OFFLINE_MODE_BROADCAST_RECEIVER_STRING = "com.selvetor.android.serverproxy.ENABLEOFFLINE";
	
	protected EMEProxy mDefaultProxy;
	
	protected String mPersistenceFilePath;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the manager, so every
	 * listener callback posted here runs on that thread, and construction fails on a thread
	 * without a Looper.
	 */
	protected Handler mHandler = new Handler();;
	
	public static String DEFAULT_PROXY_KEY = "default_proxy";

	/**
	 * getProxy searches this list by runtime class; the proxy constructor puts the default proxy
	 * in it first.
	 */
	protected Vector<EMEProxy> mProxyList = new Vector<EMEProxy>();
	
	/**
	 *Hashtable to hold the cached data from server calls 
	 */
	protected Hashtable<String, Object> mPersistedCache = new Hashtable<String, Object>();
	
	/**
	 * Only in memory and never written by savePersistentDataToFile; getDataFromCache checks it
	 * before mPersistedCache.
	 */
	protected Hashtable<String, Object> mTemporaryCache = new Hashtable<String, Object>();
	
	/**
	 * An entry exists from the moment a request is sent until endRequestProcessing removes it.
	 */
	protected HashMap<String, EMEServerRequest>  mPendingRequests = new HashMap<String, EMEServerRequest>();
	
	/**
	 * Per-cache-key caching rules, saved as the second element of the persistence file.
	 */
	protected HashMap<String, EMERequestCache> mRequestCaching = new HashMap<String, EMERequestCache>();
	
	/**
	 * Each timer is cancelled before any new send, refresh schedule or invalidation for the same
	 * key.
	 */
	protected HashMap<String, Timer> mScheduleTimersMap = new HashMap<String, Timer>();
	
	/**
	 * When true, dispatchRequest sends a request with caching info only if that info is
	 * invalidated.
	 */
	protected boolean mOfflineModeEnabled = false;
	
	/**
	 * Only when true does a finished request store its response and caching info and rewrite the
	 * persistence file.
	 */
	protected boolean mShouldAllowOffline = false;
	
	/**
	 * In offline mode, makes a request that is not sent run simulateOfflineRequest instead of
	 * scheduling a refresh.
	 */
	protected boolean mShouldSimulateOfflineRequest = false;
	
	/**
	 * beginRequestGroup opens a current group here, and later dispatches join that group instead
	 * of being sent.
	 */
	private EMERequestGroupManager mRequestGroupManager = EMERequestGroupManager.getInstance();
	
	protected EMEServerManager(){
	}
	
	public EMEServerManager(EMEProxy proxy){
		this();
		mDefaultProxy = proxy;
		mProxyList.add(proxy);
	}
	
	
	public EMEProxy getDefaultProxy(){
		return mDefaultProxy;
	}
	
	public String getPersistenceFilePath() {
		return mPersistenceFilePath;
	}


	public void setPersistenceFilePath(String persistenceFilePath) {
		mPersistenceFilePath = persistenceFilePath;
	}


	/**
	 * Returns false without reading when the file is missing, true after a full read, and false on
	 * any exception; a null path fails in the File constructor and lands in the catch.
	 */
	public boolean loadPersistentDataFromFile(){
		Exception excep = null; 
		String persistanceFileName = this.getPersistenceFilePath();
		
		try{
			
			File persistanceFile = new File(persistanceFileName);
			if(!persistanceFile.exists()){
				return false;
			}
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(persistanceFileName));
			
			Object readInObject = in.readObject();
			// Two formats are accepted: the two-element list written by savePersistentDataToFile,
			// or an older file holding only the persisted cache.
			if(readInObject instanceof ArrayList){
				ArrayList<Object>readInObjectList = (ArrayList<Object>) readInObject;
				//first retrieve persistent cache
				mPersistedCache = (Hashtable<String, Object>) readInObjectList.get(0);
				//retrieve request info
				mRequestCaching = (HashMap<String, EMERequestCache>) readInObjectList.get(1);
			}else{
				//handle  backward compatibility
				mPersistedCache = (Hashtable<String, Object>) readInObject;
				mRequestCaching  = new HashMap<String, EMERequestCache>();
			}
			
			in.close();
			
		} catch (Exception e) {
			excep = e;
		} finally {
			// The finally block also runs after the early return and after exceptions, so neither
			// map is left null even when the file stored null elements.
			if(mPersistedCache == null){
				mPersistedCache = new Hashtable<String, Object>();
			}
			if(mRequestCaching == null){
				mRequestCaching  = new HashMap<String, EMERequestCache>();
			}		
		}
		return (excep == null);

	}
	
	/**
	 * Pending requests and scheduled timers are left as they are; File.delete quietly returns
	 * false if the file is missing, but a null path throws here because nothing catches it.
	 */
	public void clearCacheInfo(){
		this.mPersistedCache.clear();
		this.mTemporaryCache.clear();
		this.mRequestCaching.clear();
		String cashFilePath = this.getPersistenceFilePath();
		File file = new File(cashFilePath); 
		file.delete();
	}
	/**
	 * Overwrites the file with the persisted cache and the caching rules; a value that cannot be
	 * serialized makes writeObject throw, and the method returns false.
	 */
	public boolean savePersistentDataToFile() {
		boolean saved = false;
		String persistanceFileName =  this.getPersistenceFilePath();
		try {
			//save both persistent cache and caching info
			ArrayList<Object> objectsToPersist = new ArrayList<Object>();
			objectsToPersist.add(mPersistedCache);
			objectsToPersist.add(mRequestCaching);
			// Called only for its log line; the result is ignored.
			getUsedMemorySize();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(persistanceFileName, false));
			out.writeObject(objectsToPersist);
			out.flush();
			out.close();
			saved = true;
		} catch (Exception e) {
			// Do NOTHIG, just let things fail safely and silently
		}
		
		return saved;
	}
	
	public static long getUsedMemorySize() {
        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            // Each figure is cut to whole mebibytes before subtracting, so 3.9 MiB free of 10.2
            // MiB total logs 10 - 3 = 7; -1 is returned only if an exception occurs.
            freeSize = info.freeMemory()  / (1024 * 1024);
            totalSize = info.totalMemory()  / (1024 * 1024);
            usedSize = totalSize - freeSize;
            Log.i("memory info   ", "freeSize: "+freeSize+" - totalSize: "+totalSize+" - usedSize: "+usedSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }
	
	/**
	 * A key may exist in both caches; readers get the temporary value first.
	 */
	public void addDataToCache(String key, Object value, boolean persistCacheData){
		if(!persistCacheData){
			mTemporaryCache.put(key, value);			
		}
		else{
			mPersistedCache.put(key, value);
		}
	}
	
	/**
	 * Hashtable rejects null keys, so a null key throws, and since it stores no null values, a
	 * null result means the key is absent.
	 */
	public Object getDataFromCache(String key){
		Object retObject = null;
		if(mTemporaryCache.containsKey(key)){
			retObject = mTemporaryCache.get(key);
		}
		else if(mPersistedCache.containsKey(key)){
			retObject = mPersistedCache.get(key);
		}
		return retObject;
	}

	/**
	 * The file is rewritten only when the persisted cache actually held the key.
	 */
	public void removeDataFromCache(String key){
		mTemporaryCache.remove(key);
		if(mPersistedCache.containsKey(key)){
			
			mPersistedCache.remove(key);
			
			//Save the new Cache to the disk :
			savePersistentDataToFile();
		}
	}
	public void  addProxy(EMEProxyImpl  proxy){
		mProxyList.add(proxy);
	}
	
	public Object dispatchRequest(EMEServerRequest request, EMERequestUIListener uiListener){
		return dispatchRequest(request, mDefaultProxy, uiListener);
	}
	
	 /**
	  * Defaults to sending on a background thread.
	  */
	 public Object dispatchRequest(EMEServerRequest request, EMEProxy proxy, EMERequestUIListener uiListener){
		 return dispatchRequest(request, proxy, uiListener, true);
	 }
	
	/**
	 * This method is synchronized; endRequestProcessing removes the pending entry under the same
	 * lock.
	 */
	public synchronized Object dispatchRequest(EMEServerRequest request, EMEProxy proxy, EMERequestUIListener uiListener, boolean asyncProcessing){
		// The value returned is whatever was cached when the call was made, or null; fresh
		// responses reach callers only through their listeners.
		Object cachedData = null;
		
		// cacheRequestData uses the same choice when it stores the response, so reads and writes
		// use the same cache.
		Hashtable<String, Object> requiredCache = (request.isPersistableCache()?mPersistedCache:mTemporaryCache) ;
		
		String requestKey = request.getRequestKey();
		
		String cacheKey = request.getCacheKey();
		
		EMEServerRequest pendingRequest = mPendingRequests.get(requestKey);
		
		boolean shouldSendRequest = false;
		
		// A request whose earlier instance is still pending in any other state is not sent again
		// and only gets the cached value.
		if(pendingRequest == null ||  pendingRequest.getStatus() ==  EMERequestStatus.EME_REQUEST_STATUS_COMPLETED || pendingRequest.getStatus() ==  EMERequestStatus.EME_REQUEST_STATUS_FAILED){
			request.setUIListener(uiListener);
			request.setServerProxy(proxy);			
			request.setServerManager(this);
			//process current request group if any
			EMERequestGroup requestGroup  = this.mRequestGroupManager.getCurrentGroup();
			// With a group open, the request is only queued, no cache is read, and null is
			// returned.
			if(requestGroup == null){
				EMERequestCache requestCaching =  mRequestCaching.get(cacheKey);
				//check cached data
				cachedData =  requiredCache.get(cacheKey);
				// Example: online, with caching info that neither ignores cached data nor belongs
				// to an extending request, nothing is sent, a refresh may be scheduled and the
				// cached value is returned; without caching info the request is always sent.
				if(requestCaching != null){
					if(mOfflineModeEnabled){
						shouldSendRequest = requestCaching.isInvalidated();
					}
					else{
						if(requestCaching.shouldIgnoreCahceData() || request.isExtendingRequest()){
							shouldSendRequest = true;
						}
					}
					//update listener 
					if(requestCaching.getUIListener() == null){
						requestCaching.setUIListener(uiListener);
					}
				}
				else{
					shouldSendRequest = true;
				}
				
				if(shouldSendRequest == true){
					// Stops a scheduled refresh for this key from firing on top of the request
					// being sent now.
					cancelPreviouslyScheduledUpdate(cacheKey);
					if(asyncProcessing){
						this.sendRequestInbackground(request, proxy);
					}
					else{
						this.sendRequest(request, proxy);
					}
				}
				else if(mOfflineModeEnabled && mShouldSimulateOfflineRequest){
					cancelPreviouslyScheduledUpdate(cacheKey);
					this.simulateCurrentOfflineRequest(request);
				}
				//try to reschedule request
				else{
					//check caching information and reschedule a request
					this.scheduleRequestCacheExpirationInfo(request);
				}
	
				// Called synchronously on the caller's thread, even when the request is also being
				// sent.
				if(cachedData != null){
					if(request.getUIListener() != null){
						request.getUIListener().notfiyDataRetrievedFromCache(request.getMethodID(), cacheKey);
					}
				}		
			}
			//check if we have pending group
			else{
				requestGroup.addRequest(request);
			}
		}
		else{
			//request is already in progress, just return the cached data
			cachedData = requiredCache.get(cacheKey);
		}
		return cachedData;
	}
	
	/**
	 * Runs the proxy on the caller's thread while the dispatch lock is held; the pending entry is
	 * recorded before dispatch so that endRequestProcessing can remove it afterwards.
	 */
	private void sendRequest(EMEServerRequest request, EMEProxy proxy){
		mPendingRequests.put(request.getRequestKey(), request);
		proxy.dispatchRequest(request, this);
	}
	
	public void update(Observable observable, Object data) {
		
		// The status is read from the request, not from data, and data only has to be an
		// EMERequestStatus; statuses other than the three handled are ignored.
		if(observable instanceof EMEServerRequest && data instanceof EMERequestStatus){
			EMEServerRequest request = (EMEServerRequest) observable;
			EMERequestStatus newStatus =request.getStatus();
			switch(newStatus)
			{
			case EME_REQUEST_STATUS_IN_PROGRESS:{
				initiateRequestNotification(request);
				break;
			}
			case EME_REQUEST_STATUS_COMPLETED:{
				// The listener notification is only posted, so endRequestProcessing usually
				// removes the pending entry before any listener runs.
				processResponse(request);	
				initiateRequestNotification(request);
				endRequestProcessing(request);
				break;
			}
			case EME_REQUEST_STATUS_FAILED:{
				//handle errors
				boolean shouldContinue = handleRequestFailure(request);
				// When the subclass returns false, no end notification is posted, so no caching
				// happens and a group this request belongs to does not advance.
				if(shouldContinue){
					initiateRequestNotification(request);
				}
				endRequestProcessing(request);
				break;
			}
			default:
				break;
			}
		}
	}
	
	protected abstract boolean handleRequestFailure(EMEServerRequest	 request);
	
	protected abstract void processResponse(EMEServerRequest  req);
	
	
	/**
	 * A null key or a key without caching info only cancels the timer; otherwise the info is
	 * marked invalidated, so the next dispatch in offline mode sends the request.
	 */
	public void invalidateCache(String cacheKey){
		if(cacheKey != null){
			cancelPreviouslyScheduledUpdate(cacheKey);
			EMERequestCache requestCaching =  mRequestCaching.get(cacheKey);
			if(requestCaching != null){
				requestCaching.setInvalidated(true);
			}
		}
	}
	
	public void beginRequestGroup(String groupID){
		this.mRequestGroupManager.beginRequestGroup(groupID);
	}
	
	public boolean dispatchCurrentRequestGroup(EMEGroupUIListener groupListener){
		return (this.mRequestGroupManager.dispatchCurrentRequestGroup(groupListener));
	}
	
	/**
	 * Default hook: returning false makes the simulated request fail with a generated error while
	 * offline mode stays on.
	 */
	protected boolean simulateOfflineRequest(EMEServerRequest request){
		return false;
	}
	
	
	private void scheduleRequestCacheExpirationInfo(EMEServerRequest request){
		EMERequestCache requestCaching =  request.getCacheInfo();
		boolean shouldScheduleRequest = false;
		if(requestCaching != null){
			if(requestCaching.getUIListener()!= null){
				// A refresh is scheduled only in automatic mode, and only if the request has a
				// listener and it agrees.
				shouldScheduleRequest = (requestCaching.getUpdateMode() == EMECacheUpdateMode.EME_REQUEST_UPDATE_MODE_AUTOMATIC) && request.getUIListener() != null;
				if(shouldScheduleRequest){
					shouldScheduleRequest = request.getUIListener().shouldScheduleRequrestUpdate(request.getMethodID(), requestCaching.getCacheKey());
				}
				if(shouldScheduleRequest){
					this.scheduleRequest(requestCaching, requestCaching.getUIListener());
				}

			}
		}
	}
	
	//Handle offline mode
	private void simulateCurrentOfflineRequest(final EMEServerRequest request){
		
		// Registers so that update sees the faked status changes below.
		request.addObserver(this);		
		Thread offlineThread = new Thread(new Runnable(){
			public void run(){
				request.setStatus(EMERequestStatus.EME_REQUEST_STATUS_IN_PROGRESS);//just faking request  life cycle
				boolean simulationSucceeded = simulateOfflineRequest(request);
				//if simulation did not create any kind of information 
				//just create dummy error
				if(simulationSucceeded == false && mOfflineModeEnabled ==true){
					EMEServerErrorInfo errorInfo = new EMEServerErrorInfo();
					errorInfo.setDetailedMessage("Could not connect to server");
					errorInfo.setUserMessage("Could not connect to server");
					errorInfo.setErrorCode("0");
					request.setErrorInfo(errorInfo);
				}
				//delay the thread just to show the processing window
				synchronized(this){
					try {
						this.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//just faking request  life cycle
					request.setStatus((request.getErrorInfo()==null)?EMERequestStatus.EME_REQUEST_STATUS_COMPLETED:EMERequestStatus.EME_REQUEST_STATUS_FAILED);
				}
			}
			});
		offlineThread.start();
	}
	
	
	private void sendRequestInbackground(final EMEServerRequest request, final EMEProxy proxy){
		// The entry is recorded on the caller's thread, under the dispatch lock, before the thread
		// starts, so a duplicate dispatch sees it at once.
		mPendingRequests.put(request.getRequestKey(), request);
		Thread requestThread = new Thread(new Runnable(){
			public void run(){
				Log.i("Info", "sendRequestInbackground");
				proxy.dispatchRequest(request, EMEServerManager.this);
			}
		});
		requestThread.start();
	}
	
	
	/**
	 * Removing the observer stops further status updates from this request; the lock is the same
	 * one dispatchRequest holds.
	 */
	protected void endRequestProcessing(EMEServerRequest request){
		//clean up any additional data structures
		request.deleteObserver(this);
		synchronized(this){
			mPendingRequests.remove(request.getRequestKey());
		}
	}
	
	private void initiateRequestNotification(final EMEServerRequest request){
		//make processing in the UI thread
		mHandler.post(new Runnable(){
			public void run() {				
				// The status is read when the runnable runs, so if it changed after posting, the
				// newer status decides between start and end.
				initiateRequestNotificationInUIThread(request);
			}
		});
		
	}
	
	private void initiateRequestNotificationInUIThread(EMEServerRequest request){
		//check request group
		EMERequestGroup group =  mRequestGroupManager.getRequestGroupForRequest(request);
		
		if (request.getStatus() == EMERequestStatus.EME_REQUEST_STATUS_IN_PROGRESS) {
			//The request is begin
			invokeRequestStartNotification(request, group);
		} else {//The request ended!
			invokeRequestEndNotification(request, group);
		}
		
	}
	
	private void invokeRequestStartNotification(EMEServerRequest request, EMERequestGroup group){
		//notify listener that the whole group is starting first
		if(group != null && group.isFirstRequest(request)){
			EMEGroupUIListener groupListener = group.getGroupListener();
			if(groupListener != null){
				groupListener.requestGroupWillStart(group.getGroupID());
			}
		}
		
		EMERequestUIListener requestListener = request.getUIListener();
		if (requestListener != null) {
			requestListener.requestWillStart(request.getMethodID());
		}
		
	}
	
	/**
	 * Order is listener completion, then caching and scheduling, then the group step; the group is
	 * completed and removed when no next request exists or its listener refuses.
	 */
	private void invokeRequestEndNotification(EMEServerRequest request, EMERequestGroup group){
		//The request has completed you could notify interested view
		EMERequestUIListener requestListener = request.getUIListener();
		
		if (requestListener != null && requestListener.shouldNotifyRequestListenerWithResponse(request.getMethodID())) {
			requestListener.requestCompleted(request.getMethodID(), request.getResponse(), request.getErrorInfo());
		}
		//Create caching info if none was created .
		//if error the just create caching information to prevent connecting to the server again
		this.handleRequestCacheing(request);
		
		//dispatch other requests in the group if any
		if(group != null){
			EMEGroupUIListener groupListener = group.getGroupListener();
			EMEServerRequest nextRequest	 = group.nextRequest(request);
			boolean okToContinueWithNextRequest = true;
			//check with the listener if it is ok to send the new request
			if(groupListener != null){
				okToContinueWithNextRequest = groupListener.shouldSendNextReuest(group.getGroupID(), request.getMethodID());
			}
			if(nextRequest != null && okToContinueWithNextRequest == true){
				this.mRequestGroupManager.dispatchRequest(nextRequest);
			}
			else{
				if(groupListener != null){
					groupListener.requestGroupCompleted(group.getGroupID(), group.getResponses(), group.getErrors());
				}
				this.mRequestGroupManager.removeRequestGroup(group);
			}
		}
	}
	
	private void handleRequestCacheing(EMEServerRequest request){
		//if no caching info was created  and request errors out ,
		//just create caching info for it
		if (request.getErrorInfo() != null) {
			EMERequestCache requestCache = mRequestCaching.get(request.getCacheKey());
			
			if(requestCache ==  null){
				requestCache = new EMERequestCache(request.getMethodID());
				requestCache.setCacheKey(request.getCacheKey());
				requestCache.setDuration(0L);
				requestCache.setUpdateMode(EMECacheUpdateMode.EME_REQUEST_UPDATE_MODE_MANUAL);
				requestCache.setUpdateUI(EMECacheUpdateUI.EME_REQUEST_UPDATE_UI_BACKGROUND);
				requestCache.setUIListener(request.getUIListener());
			}
			request.setCacheInfo(requestCache);
		}
		
		
		EMERequestCache requestCaching = request.getCacheInfo();
		
		EMERequestUIListener requestListener = request.getUIListener();
		
		if(this.mShouldAllowOffline){
			this.cacheRequestData(request);
		}
		
		if(requestListener != null && requestCaching !=null){
			// The listener is asked here and again inside scheduleRequestCacheExpirationInfo, and
			// both must agree.
			boolean shouldScheduleRequest = requestListener.shouldScheduleRequrestUpdate(request.getMethodID(), requestCaching.getCacheKey());
			if(shouldScheduleRequest){
				this.scheduleRequestCacheExpirationInfo(request);
			}		
		}
	}

	/**
	 * The TimerTask runs on the Timer's own thread and posts to the Handler; after notifying, it
	 * cancels and removes its own timer.
	 */
	private void scheduleRequest(final EMERequestCache requestCache, final EMERequestUIListener uiListener){
		//cancel old scheduled timer if any
		this.cancelPreviouslyScheduledUpdate(requestCache.getCacheKey());
		TimerTask task = new TimerTask(){
			public void run() {
				mHandler.post(new Runnable(){
					public void run(){
						uiListener.notifyStartScheduledRequestUpdate(requestCache);
						cancelPreviouslyScheduledUpdate(requestCache.getCacheKey());
					}
				});
			}
		};
		//schedule it (duration is in seconds)
		Timer timer = new Timer();
		// Duration is in seconds: 30 becomes 30000 ms, 0 fires almost at once, and a negative
		// value makes Timer.schedule throw IllegalArgumentException.
		timer.schedule(task, requestCache.getDuration() * 1000L);
		mScheduleTimersMap.put(requestCache.getCacheKey(), timer);			
	}
	
	private void cancelPreviouslyScheduledUpdate(String cacheKey){
		//cancel old scheduled timer if any
		if(this.mScheduleTimersMap.containsKey(cacheKey)){
			Timer prevTimer = mScheduleTimersMap.get(cacheKey);
			// cancel ends the timer's thread and its pending task; purge drops the cancelled tasks
			// from its queue.
			prevTimer.cancel();
			prevTimer.purge();
			mScheduleTimersMap.remove(cacheKey);	
		}
	}
	
	private void cacheRequestData(EMEServerRequest request){
		EMERequestCache requestCaching = request.getCacheInfo();
		
		//Put the response in the cache :
		if(request.getResponse() != null && request.getErrorInfo() == null){
			//Checking if the cached response should be persistent :
			Hashtable<String, Object> requiredCache = (request.isPersistableCache()?mPersistedCache:mTemporaryCache) ;
			requiredCache.put(request.getCacheKey(), request.getResponse());
		}
		
		// The stored caching rules follow the request: a request without cache info removes the
		// key's entry.
		if(requestCaching != null){
			this.mRequestCaching.put(request.getCacheKey(), requestCaching);
		}
		else{
			this.mRequestCaching.remove(request.getCacheKey());
		}

		//Save any request caching if needed !
		this.savePersistentDataToFile();
	
	}
	
	public EMEProxy getProxy(Object serviceID){
		EMEProxy retProxy = this.mDefaultProxy; 
		for(int counter = 0; counter < this.mProxyList.size(); counter++){
			// Returns the first proxy whose runtime class equals serviceID's class, or the default
			// proxy if none matches; a null serviceID throws NullPointerException.
			if(this.mProxyList.get(counter).getClass() == serviceID.getClass()){
				retProxy = this.mProxyList.get(counter);
				break;
			}
		}
		return retProxy;
	}
}

/*
 * Builds an abstract SignalR client proxy that sends server requests one at a time as hub
 * invocations and passes server-pushed hub callbacks to registered listeners. It builds a hub
 * connection from the superclass's address fields and opens it only while auto-connect is on and
 * the network is up. Connectivity broadcasts, connection state changes and connection errors all
 * lead back to opening or closing the connection through the same internal methods. Requests wait
 * in a FIFO queue; each result, error or cancellation completes the head, which dispatches the
 * next one. One replaceable Timer drives the connect, reconnect and invocation timeouts, and
 * subclasses supply the hub methods, callbacks and Gson.
 */
package com.selvetor.android.serverproxy.signalr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selvetor.android.serverproxy.EMEProxyImpl;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.Subscription;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public abstract class EMESRServerProxy extends EMEProxyImpl implements StateChangedCallback,Credentials,Logger,ErrorCallback {
	/**
	 * Ties one request to its invocation future: a result goes through
	 * handleServerInvocationResponse, while an error or a cancellation becomes a connection-error
	 * EMEServerErrorInfo for handleRequestError, which also advances the queue.
	 */
	private class EMEHubInvocationWrapper<E extends EMEServerResponse> implements Action<E>,ErrorCallback, Runnable {
		private EMEServerRequest 	mRequest;
		private SignalRFuture<E>	mInvocationFuture;
		public EMEHubInvocationWrapper(EMEServerRequest request,SignalRFuture<E> invocationFuture) {
			mRequest = request;
			mInvocationFuture = invocationFuture;
			mInvocationFuture
				   .done(this)
			       .onError(this)
			       .onCancelled(this);
		}
		@Override
		public void run(E obj) throws Exception {
			handleServerInvocationResponse(mRequest, obj);
		}
		@Override
		public void onError(Throwable error) {
			error.printStackTrace();
			EMEServerErrorInfo errorInfo = new EMEServerErrorInfo();
			errorInfo.setCause(new Exception(error));
			errorInfo.setErrorCode("eme-proxy-connection-error-code");
			errorInfo.setUserMessage(error.getLocalizedMessage());
			handleRequestError(mRequest,errorInfo);		
		}
		/**
		 * This Runnable is the future's cancel handler, reached when the invocation timeout or
		 * clearConnectionState cancels the future.
		 */
		@Override
		public void run() {
			EMEServerErrorInfo errorInfo = new EMEServerErrorInfo();
			errorInfo.setCause(new Exception("Request cancelled"));
			errorInfo.setErrorCode("eme-proxy-connection-error-code");
			errorInfo.setUserMessage("Request cancelled");
			handleRequestError(mRequest,errorInfo);
		}		
	}
	/**
	 * Forwards the raw JSON arguments of one subscribed hub method, tagged with its method id, to
	 * handleSRServerCallback for typed decoding.
	 */
	private class EMEHubOnDataCallbackWrapper implements Action<JsonElement[]> {
		private EMESRCallbackMethodId  			mMethodId;
		public EMEHubOnDataCallbackWrapper(EMESRCallbackMethodId methodID) {
			mMethodId = methodID;
		}

		@Override
		public void run(JsonElement[] eventParameters) throws Exception {
			handleSRServerCallback(mMethodId,eventParameters);
		}		
	}
	/**
	 * Queued request and observer; the observer is attached to the request only when the request
	 * is dispatched or failed.
	 */
	private class Invocation {
		private EMEServerRequest	mRequest;
		private Observer 			mObserver;
		
		public Invocation( EMEServerRequest request,Observer observer) {
			mRequest  = request;
			mObserver = observer;
		}
	}
	static {
		// Runs once at class load, so the Android platform component is set before any connection
		// is built.
		Platform.loadPlatformComponent(new AndroidPlatformComponent());
	}
	/**
	 * Limits automatic reconnect attempts after a Disconnected state; the counter resets on
	 * Connected or once the limit is reached.
	 */
	protected static final int MAX_RETIES 							= 60;
	/**
	 * Timeouts are in seconds and are multiplied by 1000 for the Timer: invocations 35 s,
	 * connecting 70 s, reconnecting 35 s.
	 */
	protected static final int INVOCATION_TIME_OUT 					= 35;
	protected static final int CONNECTING_TIME_OUT					= (INVOCATION_TIME_OUT * 2);
	protected static final int RECONNECTING_TIME_OUT				= INVOCATION_TIME_OUT;
	protected boolean 													mAutoConnect			= false;
	/**
	 * Delay in milliseconds before each automatic reconnect attempt.
	 */
	protected int 														mAutoConnectInterval	= 1000;
	protected int 														mRetriesCount			= 0;
	/**
	 * Holds the connect or reconnect watchdog and the current invocation timeout;
	 * cancelTimeOutTimer drops every task and replaces the timer.
	 */
	protected Timer 											 		mTimeOutTimer			= new Timer();
	private BroadcastReceiver 											mMonitorConnectivityReceiver;
	protected Map<String,HubProxy>										mHubProxies;
	protected Set<EMESRProxyListener>									mProxyListeners;
	/**
	 * FIFO queue whose head is the request in flight; only the head is ever dispatched.
	 */
	protected List<Invocation>											mPendingInvoications;
	/**
	 * Wrapper of the head invocation, read by its timeout task to cancel the future.
	 */
	protected EMEHubInvocationWrapper<? extends EMEServerResponse>		mCurrentInvocationWrapper;
	protected EMEHubConnection											mSRHubConnection;
	/**
	 * Pending start future, cancelled by closeSRConnectionInternal if the connection never reached
	 * Connected.
	 */
	protected SignalRFuture<Void>										mConnectingFuture;

	
	public EMESRServerProxy(String clientVersion,String terminalID,String UDID,Context context) {
		super(clientVersion,terminalID,UDID,context);
		// Any connectivity change opens or closes the connection; opening still needs
		// mAutoConnect.
		mMonitorConnectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
		    	if (isNetworkConnected()) {
		    		openSRConnectionInternal();
		    	} 
		    	else {
		    		closeSRConnectionInternal();
		    	}
			}
		};
		mHubProxies 		 		= new HashMap<String,HubProxy>();		
		mProxyListeners     	 	= new HashSet<EMESRProxyListener>();
		mPendingInvoications 		= new Vector<EMESRServerProxy.Invocation>();
		this.mApplicationContext.registerReceiver(mMonitorConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	@Override
	public void setServerAddress(String fullAddress,boolean secureConnection) {
		super.setServerAddress(fullAddress,secureConnection);
		// A new address rebuilds the connection, stopping the old one and dropping its hub
		// proxies.
		setupSRConnection();
	}
	@Override
	public void setServerURL(String serverIP,String serverPort,String serverSecurePort,boolean usesSecureConnection) {
		super.setServerURL(serverIP, serverPort, serverSecurePort, usesSecureConnection);
		setupSRConnection();
	}	
	public void openSRConnection() {
		// The flag is set first because openSRConnectionInternal does nothing without it.
		mAutoConnect = true;
		openSRConnectionInternal();
	}
	public void closeSRConnection() {
		// Cleared first so the coming Disconnected state change schedules no reconnect.
		mAutoConnect = false;
		closeSRConnectionInternal();
	}
	
	@Override
	public void dispatchRequest(EMEServerRequest request,Observer notifyObserver) {
		// A request is dispatched right away only if the queue was empty; otherwise
		// handleInvoicationCompleted dispatches it later. With three requests added while one is
		// in flight, the second goes out when the first completes.
		mPendingInvoications.add(new Invocation(request,notifyObserver));
		if(mPendingInvoications.size() == 1) {
			dispatchInvocation(mPendingInvoications.get(0));
		}
	}
	public void resitserProxyListener(EMESRProxyListener proxyListener) {
		mProxyListeners.add(proxyListener);
	}
	public void unregisterProxyListener(EMESRProxyListener proxyListener) {
		mProxyListeners.remove(proxyListener);
	}
	@Override
	public synchronized void stateChanged(ConnectionState oldState, ConnectionState newState) {
        for (EMESRProxyListener listener : mProxyListeners) {
        	listener.connectionStateChanged(oldState, newState);
		}
        if (newState == ConnectionState.Disconnected) {
        	cancelTimeOutTimer();
        	mConnectingFuture = null;
        	// Each attempt uses a new one-shot Timer. With mRetriesCount at 59 the 60th attempt is
        	// scheduled and the count becomes 60; the next Disconnected fails 60 > 60, resets the
        	// count to 0 and schedules nothing.
        	if (MAX_RETIES > mRetriesCount && mAutoConnect) {
        		Timer reconnectTimer = new Timer();
        		reconnectTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						openSRConnectionInternal();
					}
				}, mAutoConnectInterval);
        		mRetriesCount += 1;
        	} 
        	else {
        		mRetriesCount = 0;
        	}
        } 
        else if (newState == ConnectionState.Connected) {
        	mRetriesCount = 0;
        	mConnectingFuture = null;
        	cancelTimeOutTimer();
        	// A connection that finishes connecting after closeSRConnection is stopped at once.
        	if (!mAutoConnect && mSRHubConnection != null) {
        		mSRHubConnection.stop();
        	}
        } 
        else if (newState == ConnectionState.Connecting || newState == ConnectionState.Reconnecting){
        	int timeOutVal;
        	if (newState == ConnectionState.Connecting) {
        		timeOutVal = CONNECTING_TIME_OUT;
        	} else {
        		timeOutVal = RECONNECTING_TIME_OUT;
        	}
        	mTimeOutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					closeSRConnectionInternal();
					setupSRConnection();
					openSRConnectionInternal();
				}
			}, timeOutVal * 1000);
        }
	}
	private void cancelTimeOutTimer() {
		// A cancelled Timer cannot schedule again, so a new one replaces it; this also drops any
		// pending invocation timeout.
		mTimeOutTimer.cancel();
    	mTimeOutTimer = new Timer();
	}
	@Override
	public void log(String message, LogLevel level) {
		
	}
	@Override
	public synchronized void onError(Throwable error) {
		error.printStackTrace();
		log(error.getMessage(), LogLevel.Critical);
		clearConnectionState();
		openSRConnectionInternal();
	}
	protected synchronized void setupSRConnection() {
        // Hub proxies belong to the old connection, so they are cleared with it.
        if (mSRHubConnection != null) {
        	closeSRConnectionInternal();
        	mHubProxies.clear();
        }
        String serverUrl = null;
        if(mSecuredConnection) {
        	serverUrl = String.format("https://%s:%s", mServerIP,mSecurePort);
        } 
        else {
        	serverUrl = String.format("http://%s:%s" , mServerIP,mNormalPort);
        }
        mSRHubConnection = new EMEHubConnection(serverUrl);
        // This object receives the new connection's state changes and errors.
        mSRHubConnection.stateChanged(this);
        mSRHubConnection.setGson(createConnectionGson());
		mSRHubConnection.error(this);		
	}
	protected void handleSRServerCallback(EMESRCallbackMethodId methodID,JsonElement[] callbackParameters) {
		 Object[] parameters = null;
		 // Null argument types send null parameters to listeners; otherwise the counts must match
		 // and each element is decoded with the connection's Gson.
		 Type[]	parametersTypes = methodID.getArgsClasses();
		 if (parametersTypes != null) {
			 if (parametersTypes.length != callbackParameters.length) {
			        throw new RuntimeException("The handler has " + parametersTypes.length +
			        	      " parameters, but there are " + callbackParameters.length + " values.");			
			}
			parameters = new Object[parametersTypes.length];
			for (int currentIndex=0;currentIndex < callbackParameters.length;currentIndex++) {
				parameters[currentIndex] = mSRHubConnection.getGson().fromJson(callbackParameters[currentIndex], parametersTypes[currentIndex]);
			}
		 }		 
		 for (EMESRProxyListener eventListener : mProxyListeners) {
            eventListener.handleReceivedProxyCallback(methodID, parameters);
		 }
	}
	protected Object[] getInvocationArguments(EMEServerRequest request) {
		// Arguments are passed by position in the key set's iteration order of the params map.
		Set<String> argNames = request.getParamsMap().keySet();
		Object[]	paramsValues = new Object[argNames.size()];
		int atIndex = 0;
		for(String argName:argNames) {
			paramsValues[atIndex++] = request.getParameterObject(argName);
		}
		return paramsValues;
	}
	protected void registerCallback(EMESRCallbackMethodId methodID) {
		// Assumes a proxy for the hub already exists, as registerCallbackMethods ensures.
		Subscription subscriber = mHubProxies.get(methodID.getHubName()).
				    		      subscribe(methodNameForMethodID(methodID));
		subscriber.addReceivedHandler(new EMEHubOnDataCallbackWrapper(methodID));
	}
	protected void handleServerInvocationResponse(EMEServerRequest request,EMEServerResponse response) {
		EMEServerErrorInfo errInfo = checkResponseError(response);
		if (errInfo != null) {
			handleRequestError(request, errInfo);
		} 
		else {
			handleRequestResponse(request,response);
		}
	}
	@Override
	protected void handleRequestError(EMEServerRequest request, EMEServerErrorInfo errorInfo) {
		super.handleRequestError(request, errorInfo);
		// Success and error both end here, so each completes the head of the queue.
		handleInvoicationCompleted();
	}
	@Override
	protected void handleRequestResponse(EMEServerRequest request, Object modelResponse) {
		super.handleRequestResponse(request, modelResponse);
		handleInvoicationCompleted();
	}
	protected EMEServerErrorInfo checkResponseError(EMEServerResponse response) {
		EMEServerErrorInfo errInfo = null;
		// Error code 0 means success; code 12 gives error code "12", with the server message as
		// both the detailed and the user message.
		if (response.getErrorCode() != 0) {
			errInfo = new EMEServerErrorInfo();
			errInfo.setErrorCode(String.valueOf(response.getErrorCode()));
			errInfo.setDetailedMessage(response.getErrorMessage());
			errInfo.setUserMessage(response.getErrorMessage());
		}
		return errInfo;
	}
	protected void createConnectionHubs(EMESRRequestMethodID[] serverMethods) {
		for(EMESRRequestMethodID serverMethodId:serverMethods) {
			// One proxy per hub name, however many methods share it.
			if (!mHubProxies.containsKey(serverMethodId.getHubName())) {
				HubProxy hubProxy = mSRHubConnection.createHubProxy(serverMethodId.getHubName());
				mHubProxies.put(serverMethodId.getHubName(),hubProxy);
			}
		}
	}
	protected void registerCallbackMethods(EMESRCallbackMethodId[] clientMethods) {
		for(EMESRCallbackMethodId clientMethodId:clientMethods) {
			HubProxy hubProxy = mHubProxies.get(clientMethodId.getHubName());
			if (hubProxy == null) {
				hubProxy = mSRHubConnection.createHubProxy(clientMethodId.getHubName());
				mHubProxies.put(clientMethodId.getHubName(),hubProxy);
			}
			registerCallback(clientMethodId);
		}
	}
	protected ClientTransport getSRConnectionTransport() {
		// Server-sent events transport with this object as its logger; subclasses may override.
		return new ServerSentEventsTransport(this);
	}
	protected abstract EMESRRequestMethodID[] getServerMethods();
	protected abstract EMESRCallbackMethodId[] getCallbackMethods();
	protected abstract Gson createConnectionGson();

	private synchronized void openSRConnectionInternal() {
		if (mSRHubConnection == null) {
			setupSRConnection();
		}
		// Only a Disconnected connection is started; other states are left as they are.
		if (mAutoConnect && isNetworkConnected()) {
			ConnectionState currentState = mSRHubConnection.getState();
			switch (currentState) {
			case Disconnected:
			{
				// Hubs and subscriptions are rebuilt on each start, so they belong to the current
				// connection.
				mHubProxies.clear();
				createConnectionHubs(getServerMethods());
				registerCallbackMethods(getCallbackMethods());
				mSRHubConnection.setCredentials(this);
				// The captured connection is compared after the start completes.
				final EMEHubConnection connection = mSRHubConnection;
				mConnectingFuture = connection.start(getSRConnectionTransport());
				mConnectingFuture.done(new Action<Void>() {
					@Override
					public void run(Void obj) throws Exception {
						// A start that completes after its connection was dropped is stopped here.
						if (connection != mSRHubConnection) {
							connection.stop();
						}
					}
				});
				break;
			}
			default:
				break;
			}
		}
	}
	private void dispatchInvocation(Invocation invocation) {
		EMEServerRequest request = invocation.mRequest;
		request.addObserver(invocation.mObserver);

		request.setStatus(EMEServerRequest.EMERequestStatus.EME_REQUEST_STATUS_IN_PROGRESS);
		EMESRRequestMethodID methodID =  (EMESRRequestMethodID)request.getMethodID();
		HubProxy hubProxy = mHubProxies.get(methodID.getHubName());
		// With a live hub and a Connected state the request is invoked and its future cancelled
		// after 35 s, which ends in the cancel handler.
		if (hubProxy != null && mSRHubConnection.getState() == ConnectionState.Connected) {
			Object[] arguments = getInvocationArguments(request);
			SignalRFuture<? extends EMEServerResponse> invocationFuture = hubProxy.invoke(methodID.getResponseClass(), 
								   methodNameForMethodID(methodID), 
								   arguments
								  );			
			mCurrentInvocationWrapper = new EMEHubInvocationWrapper<>(request, invocationFuture );
			mTimeOutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mCurrentInvocationWrapper.mInvocationFuture.cancel();
				}
			}, INVOCATION_TIME_OUT * 1000);
		} 
		else {
			// Otherwise it waits up to 500 ms on this object's monitor, fails the request, and
			// tries to open the connection.
			synchronized(this) {
				try {
					this.wait(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handleConnectionError(invocation.mRequest);
			openSRConnectionInternal();
		}
	}
	/**
	 * Completes the head: clears its timeout and wrapper, removes it, and dispatches the next
	 * request if one is queued.
	 */
	private final void handleInvoicationCompleted() {
		cancelTimeOutTimer();
		mCurrentInvocationWrapper = null;
		mPendingInvoications.remove(0);
		if (mPendingInvoications.size() > 0) {
			dispatchInvocation(mPendingInvoications.get(0));
		}		
	}
	private void clearConnectionState() {
		if (mCurrentInvocationWrapper != null) {
			mCurrentInvocationWrapper.mInvocationFuture.cancel();
			mCurrentInvocationWrapper = null;
		}
		// The loop ends because each handleConnectionError goes through handleRequestError to
		// handleInvoicationCompleted, which removes the head.
		while (mPendingInvoications.size() > 0) {
			Invocation invocation = mPendingInvoications.get(0);
			invocation.mRequest.addObserver(invocation.mObserver);
			handleConnectionError(invocation.mRequest);
		}
		// A null connection makes the next open build a new one.
		mSRHubConnection = null;
	}
	private void handleConnectionError(EMEServerRequest request) {
		EMEServerErrorInfo errorInfo = new EMEServerErrorInfo();
		errorInfo.setErrorCode("eme-proxy-connection-error-code");
		errorInfo.setUserMessage("Request dispatching failure");
		errorInfo.setDetailedMessage("SR connection error");
		handleRequestError(request,errorInfo);					
	}
	private synchronized void closeSRConnectionInternal() {
		if (mSRHubConnection != null && 
				  mSRHubConnection.getState() == ConnectionState.Connected) {
			mSRHubConnection.stop(); 
		} else if (mConnectingFuture != null && !mConnectingFuture.isCancelled()) {
			mConnectingFuture.cancel(true);
		}
		// Runs after stopping or cancelling, so the queue and connection are cleared in both
		// cases.
		clearConnectionState();
	}
}

/*
 * Fans SignalR hub callbacks and connection state changes out to listeners kept per callback
 * method. Both proxy notifications are posted to mHandler, so processSRCallback, the listeners and
 * methodCallbacksNotified run in that order on the handler's thread, not on the calling one. The
 * listener map is the only shared state. Every access to it is synchronized, and the posted tasks
 * iterate over copies taken by getListeners, so listeners can register or unregister while being
 * told.
 */
package com.selvetor.android.serverproxy.signalr;

import com.selvetor.android.serverproxy.EMEProxy;
import com.selvetor.android.serverproxy.EMEServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Server manager that also handles the callbacks of a SignalR proxy. A received callback is first
 * processed by {@link #processSRCallback(EMESRCallbackMethodId, Object[])}; when that returns true
 * the listeners registered for the callback are told, then
 * {@link #methodCallbacksNotified(EMESRCallbackMethodId, Object[])} is called. Everything runs in
 * the UI thread.
 */
public abstract class EMESRServerManager extends EMEServerManager implements EMESRProxyListener {

	/**
	 * The listeners registered for each callback method
	 */
	private HashMap<EMESRCallbackMethodId, Set<EMESRListener>> mListeners = new HashMap<EMESRCallbackMethodId, Set<EMESRListener>>();

	public EMESRServerManager(EMEProxy proxy) {
		super(proxy);
	}

	/**
	 * Registers the listener to be told of the callback method and of the connection state
	 */
	public synchronized void registerListener(EMESRCallbackMethodId methodID, EMESRListener listener) {
		// A LinkedHashSet keeps the registration order and drops a second registration of the same
		// listener for the same method.
		Set<EMESRListener> listeners = mListeners.get(methodID);
		if (listeners == null) {
			listeners = new LinkedHashSet<EMESRListener>();
			mListeners.put(methodID, listeners);
		}
		listeners.add(listener);
	}

	/**
	 * Unregisters the listener from all the callback methods
	 */
	public synchronized void unregisterListener(EMESRListener listener) {
		// Emptied sets stay in the map; getListeners then simply adds nothing from them.
		for (Set<EMESRListener> listeners : mListeners.values()) {
			listeners.remove(listener);
		}
	}

	@Override
	public void connectionStateChanged(ConnectionState oldState, final ConnectionState newState) {
		// oldState is dropped. Only listeners registered for at least one method are told, each of
		// them once even when registered for several, because getListeners(null) merges the sets.
		mHandler.post(new Runnable() {
			public void run() {
				for (EMESRListener listener : getListeners(null)) {
					listener.handleConnectionStateChanged(newState);
				}
			}
		});
	}

	@Override
	public void handleReceivedProxyCallback(final EMESRCallbackMethodId methodID, final Object[] receivedData) {
		mHandler.post(new Runnable() {
			public void run() {
				// The listeners are copied only after processSRCallback returns, so a listener
				// registered during processing is told. A false result skips both the listeners
				// and methodCallbacksNotified.
				if (processSRCallback(methodID, receivedData)) {
					for (EMESRListener listener : getListeners(methodID)) {
						listener.handleReceivedCallback(methodID, receivedData);
					}
					methodCallbacksNotified(methodID, receivedData);
				}
			}
		});
	}

	/**
	 * Processes a received callback before the listeners are told.
	 * 
	 * @return false to keep the callback from the listeners
	 */
	protected abstract boolean processSRCallback(EMESRCallbackMethodId methodID, Object[] receivedData);

	/**
	 * Called after the listeners were told of a received callback.
	 */
	protected void methodCallbacksNotified(EMESRCallbackMethodId methodID, Object[] receivedData) {
	}

	/**
	 * @return a copy of the listeners of the method, or of all the listeners (each once) for null,
	 * so a listener may unregister while being told
	 */
	private synchronized List<EMESRListener> getListeners(EMESRCallbackMethodId methodID) {
		// Merging into a set removes listeners that appear under several methods, and returning a
		// new list lets the caller iterate without holding the lock.
		Set<EMESRListener> result = new LinkedHashSet<EMESRListener>();
		if (methodID == null) {
			for (Set<EMESRListener> listeners : mListeners.values()) {
				result.addAll(listeners);
			}
		} else if (mListeners.containsKey(methodID)) {
			result.addAll(mListeners.get(methodID));
		}
		return new ArrayList<EMESRListener>(result);
	}
}

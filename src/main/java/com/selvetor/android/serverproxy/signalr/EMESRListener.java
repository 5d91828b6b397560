package com.selvetor.android.serverproxy.signalr;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Listener registered on an {@link EMESRServerManager EMESRServerManager} for hub callbacks. All
 * the calls are made in the UI thread.
 */
public interface EMESRListener {

	/**
	 * Called when the server called a callback method the listener is registered for, after the
	 * manager processed it.
	 * 
	 * @param methodID the callback method
	 * @param data the callback arguments
	 */
	public void handleReceivedCallback(EMESRCallbackMethodId methodID, Object[] data);

	/**
	 * Called when the state of the SignalR connection changes.
	 */
	public void handleConnectionStateChanged(ConnectionState newState);
}

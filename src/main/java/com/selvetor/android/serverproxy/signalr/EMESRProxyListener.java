package com.selvetor.android.serverproxy.signalr;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Listener registered on an {@link EMESRServerProxy EMESRServerProxy} to be told of the
 * connection state and of the hub callbacks received.
 */
public interface EMESRProxyListener {

	/**
	 * Called when the state of the SignalR connection changes.
	 */
	public void connectionStateChanged(ConnectionState oldState, ConnectionState newState);

	/**
	 * Called when the server calls a subscribed callback method.
	 * 
	 * @param methodID the callback method
	 * @param receivedData the callback arguments parsed to the method's argument types
	 */
	public void handleReceivedProxyCallback(EMESRCallbackMethodId methodID, Object[] receivedData);
}

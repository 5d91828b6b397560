/*
 * Subclasses the SignalR client HubConnection without adding any behaviour, passing the server
 * address straight to its constructor.
 */
package com.selvetor.android.serverproxy.signalr;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

/**
 * The SignalR hub connection used by {@link EMESRServerProxy EMESRServerProxy}.
 */
public class EMEHubConnection extends HubConnection {

	/**
	 * @param url the server address, e.g. {@code http://host:port}
	 */
	public EMEHubConnection(String url) {
		super(url);
	}
}

/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.Request;

/**
 * Adds the credentials (headers) to every request the connection sends.
 */
public interface Credentials {
	void prepareRequest(Request request);
}

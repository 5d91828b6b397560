/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client.transport;

import java.io.InputStream;

import microsoft.aspnet.signalr.client.Action;

/**
 * Reads the events the server pushes on the open connect response.
 */
public interface ClientTransport {
	/**
	 * Hands the data of each event to the handler, in order, until the stream ends.
	 */
	void readEvents(InputStream stream, Action<String> eventHandler) throws Exception;
}

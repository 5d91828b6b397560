/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

/**
 * Told of an error of a connection or of a future.
 */
public interface ErrorCallback {
	void onError(Throwable error);
}

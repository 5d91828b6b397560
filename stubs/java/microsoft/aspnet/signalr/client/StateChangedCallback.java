/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

/**
 * Told of every state change of a connection.
 */
public interface StateChangedCallback {
	void stateChanged(ConnectionState oldState, ConnectionState newState);
}

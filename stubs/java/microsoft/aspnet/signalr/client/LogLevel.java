/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

/**
 * The levels of the messages given to a {@link Logger}.
 */
public enum LogLevel {
	Critical,
	Information,
	Verbose
}

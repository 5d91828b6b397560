/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

/**
 * An action run with a value: a future's result or a hub callback's arguments.
 */
public interface Action<E> {
	void run(E obj) throws Exception;
}

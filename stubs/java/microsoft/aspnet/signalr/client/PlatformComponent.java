/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

/**
 * Describes the platform the client runs on.
 */
public interface PlatformComponent {
	/**
	 * @return the name of the operating system, sent in the User-Agent header
	 */
	String getOSName();
}

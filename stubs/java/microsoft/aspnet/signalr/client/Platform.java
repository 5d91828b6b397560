/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

/**
 * Holds the platform component the connections describe themselves with.
 */
public class Platform {
	private static PlatformComponent sComponent;

	public static void loadPlatformComponent(PlatformComponent component) {
		sComponent = component;
	}

	/**
	 * @return the User-Agent header value of the requests
	 */
	public static String getUserAgent() {
		// The library's User-Agent also names the language and client version.
		return "SignalR-stand-in (os=" + (sComponent == null ? "java" : sComponent.getOSName()) + ")";
	}
}

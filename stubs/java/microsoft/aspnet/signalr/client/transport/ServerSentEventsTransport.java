/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

/**
 * Reads a text/event-stream: each event is one or more "data: ..." lines ended by an empty line.
 * Other lines (comments starting with ':', other fields) are skipped.
 */
public class ServerSentEventsTransport implements ClientTransport {
	private final Logger mLogger;

	public ServerSentEventsTransport(Logger logger) {
		mLogger = logger;
	}

	@Override
	public void readEvents(InputStream stream, Action<String> eventHandler) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		mLogger.log("Event stream opened", LogLevel.Information);
		StringBuilder data = null;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty()) {
				if (data != null) {
					mLogger.log("Event received: " + data, LogLevel.Verbose);
					eventHandler.run(data.toString());
					data = null;
				}
			} else if (line.startsWith("data:")) {
				String value = line.substring("data:".length());
				if (value.startsWith(" ")) {
					value = value.substring(1);
				}
				if (data == null) {
					data = new StringBuilder(value);
				} else {
					data.append('\n').append(value);
				}
			}
		}
		mLogger.log("Event stream ended", LogLevel.Information);
	}
}

/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.Action;

/**
 * The handlers of one callback method of a hub; each gets the callback's arguments as JSON.
 */
public class Subscription {
	private final List<Action<JsonElement[]>> mHandlers = new CopyOnWriteArrayList<Action<JsonElement[]>>();

	public Subscription addReceivedHandler(Action<JsonElement[]> handler) {
		mHandlers.add(handler);
		return this;
	}

	void onReceived(JsonElement[] args) {
		for (Action<JsonElement[]> handler : mHandlers) {
			try {
				handler.run(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client.hubs;

import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * One hub of a {@link HubConnection}: invokes its server methods and holds the subscriptions to
 * its callback methods.
 */
public class HubProxy {
	private final HubConnection mConnection;
	private final String mHubName;
	private final Map<String, Subscription> mSubscriptions = new HashMap<String, Subscription>();

	HubProxy(HubConnection connection, String hubName) {
		mConnection = connection;
		mHubName = hubName;
	}

	/**
	 * Invokes a server method of the hub.
	 * 
	 * @param resultClass the class the result is parsed to
	 * @param method the method name
	 * @param args the arguments, serialised with the connection's Gson
	 */
	public <E> SignalRFuture<E> invoke(Class<E> resultClass, String method, Object... args) {
		return mConnection.invoke(mHubName, resultClass, method, args);
	}

	/**
	 * @return the subscription to the callback method, made on first use
	 */
	public synchronized Subscription subscribe(String method) {
		Subscription subscription = mSubscriptions.get(method);
		if (subscription == null) {
			subscription = new Subscription();
			mSubscriptions.put(method, subscription);
		}
		return subscription;
	}

	synchronized Subscription getSubscription(String method) {
		return mSubscriptions.get(method);
	}
}

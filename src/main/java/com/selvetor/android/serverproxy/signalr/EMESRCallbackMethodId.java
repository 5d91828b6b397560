package com.selvetor.android.serverproxy.signalr;

import com.selvetor.android.serverproxy.EMERequestMethodID;

import java.lang.reflect.Type;

/**
 * Identifies a method the SignalR server calls on the client (a hub callback).
 */
public interface EMESRCallbackMethodId extends EMERequestMethodID {

	/**
	 * @return the name of the hub the callback is subscribed on
	 */
	public String getHubName();

	/**
	 * @return the type of each callback argument, in the server's argument order, or null to pass
	 * no parsed arguments
	 */
	public Type[] getArgsClasses();
}

package com.selvetor.android.serverproxy.signalr;

import com.selvetor.android.serverproxy.EMERequestMethodID;

/**
 * Identifies a SignalR hub method invoked by the client.
 */
public interface EMESRRequestMethodID extends EMERequestMethodID {

	/**
	 * @return the name of the hub the method belongs to
	 */
	public String getHubName();

	/**
	 * @return the class the method result is parsed to
	 */
	public Class<? extends EMEServerResponse> getResponseClass();
}

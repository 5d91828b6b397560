package com.selvetor.android.serverproxy;

/**
* Creates the {@link EMEServerConnection EMEServerConnection} used to send a request.
*/
public interface EMEConnectionFactory
{
	/**
	 * @param request the request to be sent
	 * @return the connection to send the request with
	 */
	public EMEServerConnection createConnectionForRequest(EMEServerRequest request);
}

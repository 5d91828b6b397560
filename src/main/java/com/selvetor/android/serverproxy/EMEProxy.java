package com.selvetor.android.serverproxy;

import java.util.Observer;

/**
* Interface of a server proxy: it sends the server requests and reports their status to the
* observer through {@link EMEServerRequest#setStatus(EMEServerRequest.EMERequestStatus)}.
*/
public interface EMEProxy
{
	/**
	 * Sends the request to the server.
	 * 
	 * @param request the request to send
	 * @param observer notified of every status change of the request
	 */
	public void dispatchRequest(EMEServerRequest request, Observer observer);

	/**
	 * @param methodID identifier of the request
	 * @return the method name sent to the server for this identifier
	 */
	public String methodNameForMethodID(EMERequestMethodID methodID);

	/**
	 * Set the language code used for the communication with the server; e.g. ar for Arabic.
	 */
	public void setLanguage(String language);

	/**
	 * Set server IP address
	 */
	public void setServerIP(String serverIP);

	/**
	 * Set the secure server port
	 */
	public void setSecureServerPort(String serverSecurePort);

	/**
	 * Set the normal server port
	 */
	public void setNormalServerPort(String serverPort);

	/**
	 * Set whether the connection is secured (HTTPS)
	 */
	public void setSecuredConnection(boolean securedConnection);
}

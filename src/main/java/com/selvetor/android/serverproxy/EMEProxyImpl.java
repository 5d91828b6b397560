package com.selvetor.android.serverproxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
* Base implementation of {@link EMEProxy EMEProxy} holding the server address, ports, language,
* identifiers and connection settings used for the communication with the server.
*/
public abstract class EMEProxyImpl implements EMEProxy
{
	/** server url */
	protected String mServerIP;
	protected String mSecurePort;
	protected String mNormalPort;
	
	/** language used for the communication with the server **/
	protected String mLanguage;
	
	/** version number **/
	protected String mVersion;
	
	/** terminal id **/
	protected String mTerminalID;
	
	/** service id **/
	protected String mServiceID;
	
	/** Secured connection **/
	protected boolean mSecuredConnection;
	
	/**
	 * Response string encoding.
	 */
	protected String mResponseEncoding;
	

	protected Context mApplicationContext;
	
	
	/**
	 * Class Constructor
	 * 
	 * @param version
	 * @param terminalID
	 * @param serviceID
	 */
	public EMEProxyImpl(String version, String terminalID, String serviceID, Context applicationContext)
	{
		mSecurePort = "443";
		mNormalPort = "80";
		mResponseEncoding = "UTF-8";
		mLanguage = "en";
		
		//store the version
		mVersion = version;
		
		// terminal id
		mTerminalID = terminalID;
		
		// get service id
		mServiceID = serviceID;
		
		mApplicationContext = applicationContext;
		
	}
	
	
	
	/**
	 * After receiving data and processing them properly, 
	 * we need to pass the instance of EMEServerResponse back to the requester. 
	 * 
	 * @param request is the instance of EMEServerRequest object
	 * @param response is the instance of EMEServerResponse passed to requester
	 */
	protected void handleRequestResponse(EMEServerRequest request, Object response)
	{
		//set the response into the request and mark the request as completed
		request.setResponse(response);
		request.setStatus(EMEServerRequest.EMERequestStatus.EME_REQUEST_STATUS_COMPLETED);
	}
	
	/**
	 * Handling errors of type EMEServerErrorInfo; 
	 * In this case the instance will be passed back to the requester 
	 * 
	 * @param request is the instance of EMEServerRequest object
	 * @param errorInfo is the instance of EMEErrorInfo for the errors that was encountered while processing the request
	 * */
	protected void handleRequestError(EMEServerRequest request, EMEServerErrorInfo errorInfo)
	{
		//set error in request and mark the request as failed
		request.setErrorInfo(errorInfo);
		request.setStatus(EMEServerRequest.EMERequestStatus.EME_REQUEST_STATUS_FAILED);
	}
	
	/**
	 * 
	 * Get server address in the format {@code server_ip:server_port}
	 *@return string representing the server address including IP and port; i.e. {@code 192.168.20.50:8080}
	 */
	public String getServerAddress()
	{
		return mServerIP + ":" +mNormalPort;
	}
	
	public String getSecureServerAddress()
	{
		return mServerIP + ":" +mSecurePort;
	}
	
	/**
	 * Set server IP address
	 *
	 * @param serverIP address
	 */
	public void setServerIP(String serverIP)
	{
		mServerIP = serverIP;
	}
	
	/**
	 * Set server port
	 *
	 * @param serverPort
	 */
	public void setNormalServerPort(String serverPort)
	{
		mNormalPort = serverPort;
	}
	
	/**
	 * sets the secure port for the server
	 * 
	 * @param serverSecurePort port number as string
	 */
	public void setSecureServerPort(String serverSecurePort)
	{
		mSecurePort = serverSecurePort;
	}
	
	/**
	 * sets the server IP, ports and the connection security protocol
	 * 
	 * @param serverIP server IP address as string
	 * @param serverPort server port as string
	 * @param serverSecurePort server secure port as string
	 * @param securedConnection secure connection protocol to be used; either HTTPS if {@code true}, or HTTP if {@code false}
	 */
	public void setServerURL(String serverIP, String serverPort, String serverSecurePort, boolean securedConnection)
	{
		mServerIP = serverIP;
		mNormalPort = serverPort;
		mSecurePort = serverSecurePort;
		mSecuredConnection = securedConnection;
	}
	
   /*
	* sets the server address as string separated by ':' and determine the connection security protocol
	* if the connection is secure, the port is stored as the secure server port, else it is stored
	* as the normal server port
	*
	*  @param address server IP address as in format "ip:port"
	*  @param securedConnection sets if the connection is secure or not
	*/
	public void setServerAddress(String address, boolean securedConnection)
	{
		String[] components = address.split(":");
		
		mServerIP = components[0];
		mSecuredConnection = securedConnection;
		
		if(components.length >= 2 && securedConnection)
			mSecurePort = components[1];
		else if(components.length >= 2)
			mNormalPort = components[1];
	}
	
	/**
	 * 
	 * get the language code used for the communication with the server; e.g. ar for Arabic.
	 * @return string represent the communication code language.
	 */
	public String getLanguage()
	{
		return mLanguage;
	}
	
	/**
	 * set the language code is used for the communication with the server; e.g. ar for Arabic.
	 */
	public void setLanguage(String language)
	{
		mLanguage = language;
	}
	
	public String getVersion() {
		return mVersion;
	}
	
	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}
	
	public String getTerminalID() {
		return mTerminalID;
	}
	
	public void setTerminalID(String mTerminalID) {
		this.mTerminalID = mTerminalID;
	}
	
	public String getServiceID() {
		return mServiceID;
	}
	
	public void setServiceID(String mServiceID) {
		this.mServiceID = mServiceID;
	}
	
	public boolean isSecuredConnection() {
		return mSecuredConnection;
	}
	
	public void setSecuredConnection(boolean mSecuredConnection) {
		this.mSecuredConnection = mSecuredConnection;
	}
	
	protected boolean isNetworkConnected()
	{
		// Requires a non-null application context; the three-argument constructor leaves it null.
		ConnectivityManager connectivityManager = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    if (activeNetInfo != null)
	    {
	    	return activeNetInfo.isConnected();
	    }
	    else
	    {
	    	return false;
	    }
	}	
}

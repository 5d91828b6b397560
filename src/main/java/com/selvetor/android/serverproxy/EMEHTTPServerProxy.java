package com.selvetor.android.serverproxy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.serverproxy.filedownloader.EMEServerFileRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.BasicCookieStore;

/**
* The class responsible for implementing the HTTP/HTTPS communication protocol with the server
*
*/
public abstract class EMEHTTPServerProxy extends EMEProxyImpl implements EMEConnectionFactory
{
	/** cookie container **/
	protected CookieStore mCookieStore;
	
	/** Object that is responsible to create {@link EMEServerConnection EMEServerConnection} **/
	protected EMEConnectionFactory mConnectionFactory; 
	
	
	/**
	 * Class contructor 
	 *
	 * @param version
	 * @param terminalID
	 * @param serviceID
	 */
	public EMEHTTPServerProxy(String version, String terminalID,String serviceID,Context applicationContext)
	{
		super(version, terminalID, serviceID,applicationContext);
		mCookieStore = new BasicCookieStore();
		// By default the proxy builds its own connections; setConnectionFactory can swap this out.
		mConnectionFactory = this;
	}

	/**
	 * Class contructor
	 *
	 * @param version
	 * @param terminalID
	 * @param serviceID
	 */
	public EMEHTTPServerProxy(String version, String terminalID,String serviceID)
	{
		// Without a context, offline-mode broadcasts are skipped, and isNetworkConnected cannot be
		// used.
		this(version,terminalID,serviceID,null);
	}
	
	/**
	 * @param connectionFactory
	 * @brief used to set a new connectionFactory
	 */
	public void setConnectionFactory(EMEConnectionFactory connectionFactory)
	{
		mConnectionFactory = connectionFactory;
	}
	
	
	/**
	 * Creation of EMEServerConnection here. 
	 * @param request {@link EMEServerRequest EMEServerRequest} **/
	@Override
	public EMEServerConnection createConnectionForRequest(EMEServerRequest request)
	{
		return new EMEServerConnection();
	}
	
	/**
	 * Dispatching a normal sever request.
	 * 
	 * @param request object required to be sent along with the request.
	 * @param observer object associated to this request, which will be notified whether the request completed or failed.
	 */
	public void dispatchRequest(EMEServerRequest request, Observer observer)
	{
		// Any exception from connection setup through response parsing lands in the catch below.
		// That catch marks the request failed, so the observer is always told.
		boolean responseReceived = false;
		try
		{
			// add the listener to the request so he can be notified.
			if(null != observer)
			{
				// The observer is registered before any status change so it sees the progress,
				// completion and failure updates.
				request.addObserver(observer);
			}
				
			
			//create the required server connection
			EMEServerConnection connection = mConnectionFactory.createConnectionForRequest(request);

			
			//initialize the required server connection, as to what to add to the connection and how to configure it.
			prepareServerConnection(connection, request);

			String requestURL = createRequestURL(request);
			request.setRequestURL(requestURL);
			
			request.setStatus(EMEServerRequest.EMERequestStatus.EME_REQUEST_STATUS_IN_PROGRESS);

			// pause briefly before sending the request
			synchronized (this) 
			{
				try {
					// Waits on this proxy's monitor for up to 800 ms. A notify on the same object
					// would end the pause early.
					wait (800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			//send the request
			HttpResponse httpResponse = null;
			// The shared cookie store is attached only for requests that accept cookies, so other
			// requests neither send nor store cookies.
			if(request.isAcceptCookie())
			{
				httpResponse = connection.sendRequest(request, mCookieStore);
				
			}else{
				httpResponse = connection.sendRequest(request, null);
			}
			responseReceived = true;
				
			
			//handle response even if it was an error.
			handleResponseReceived(request, httpResponse);
			
		}catch (Exception e)
		{
			Log.i("Info","I'm here /////////////////////");
			e.printStackTrace();
			
			if (!responseReceived)
			{
				enableOfflineMode();
			}

			e.printStackTrace();

			EMEServerErrorInfo errorInfo = new EMEServerErrorInfo();
			errorInfo.setCause(e);
			// Failures to reach the host map to the timeout code. Every other exception, including
			// parse errors, maps to the generic connection error code.
			if (e instanceof ConnectException || e instanceof  ConnectTimeoutException
					|| e instanceof  ConnectionPoolTimeoutException
					|| e instanceof  HttpHostConnectException)
			{
				errorInfo.setErrorCode("eme-proxy-connection-timeout-code");
			}
			else
			{
				errorInfo.setErrorCode("eme-proxy-connection-error-code");
			}
			errorInfo.setUserMessage(responseReceived ? "Server Error" : "Network Error");
			handleRequestError(request, errorInfo);
		}
	}
	
	
	private void handleResponseReceived(EMEServerRequest request, HttpResponse httpResponse) throws Exception,
			IllegalStateException, IOException
	{
		//handle possible HTTP/HTTPs errors
		EMEServerErrorInfo errorInfo = checkForHTTPResponse(httpResponse);
		// A non-200 status ends handling here. No cache info, date or body is read.
		if (errorInfo != null)
		{
			handleRequestError(request, errorInfo);
		}
		else
		{	
			//if the request was successful we need to check for any cached information or meta-data associated with the particular request
			EMERequestCache recentCache = prepareCachInfo(request, httpResponse);
			request.setCacheInfo(recentCache);
			//parse Server Header date
			try
			{
				// The Date header uses the RFC 1123 form, for example "Sun, 06 Nov 1994 08:49:37
				// GMT". An English locale is required for the day and month names. A missing or
				// malformed header only leaves the timestamp unset.
				String serverDate = httpResponse.getFirstHeader("Date").getValue();
		
				SimpleDateFormat parser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
				
				Date mRequestTimestamp = parser.parse(serverDate);
				request.setRequestTimestamp(mRequestTimestamp);
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		
			//check for the custom headers, or any attached errors that might be found.
			errorInfo = checkRequestHeadersForErrors(httpResponse);
			if (errorInfo != null)
			{
				handleRequestError(request, errorInfo);
			}
			//if the object is of type file request then we don't need to read the stream here.
			else if(!(request instanceof EMEServerFileRequest))
			{
				
				//read the response body as a string.
				String httpResponseRawData = convertStreamToString(httpResponse.getEntity().getContent(), mResponseEncoding);
				
				//process and handle the data we received.	
				handleServerRawResponse(request, httpResponseRawData);
			}
		}
		
	}
	
	/**
	 * Extract meta-data information used for Caching
	 * 
	 * @param request 
	 * @param response is an HttpResponse object.
	 * @return EMERequestCache 
	 */
	protected EMERequestCache prepareCachInfo(EMEServerRequest request,HttpResponse response)
	{
		// get expiration is allowed
		String trueValue = "true";
		
		// Header names as sent by the server. expirationUpdateMode reads the "Expiration.method"
		// header and expirationUpdateMethod reads "Expiration.mode".
		String expirationIsAllowed = "Expiration"+"."+"is_allowed";
		String expirationDuration = "Expiration"+"."+"duration";
		String expirationUpdateMode = "Expiration"+"."+"method";
		String expirationUpdateMethod = "Expiration"+"."+"mode";

		EMERequestCache requestCache = null;
		Header isAllowedHeader = response.getFirstHeader(expirationIsAllowed);
		//the Expiration is allowed 
		if(isAllowedHeader != null && isAllowedHeader.getValue().equals(trueValue))
		{
			requestCache = new EMERequestCache(request.getMethodID());
			requestCache.setCacheKey(request.getCacheKey());		
			
			//cache duration
			String duration = response.getFirstHeader(expirationDuration).getValue();
			// Once caching is allowed, all three other headers are required. A missing header or a
			// non-numeric value throws, and the request fails through dispatchRequest.
			requestCache.setDuration(Long.parseLong(duration));
			
			//update mode
			String mode = response.getFirstHeader(expirationUpdateMode).getValue();
			int updateMode = Integer.parseInt(mode);
			// The header value is an ordinal. For example, "1" selects the second
			// EMECacheUpdateMode constant. An out-of-range value throws
			// ArrayIndexOutOfBoundsException.
			requestCache.setUpdateMode(EMERequestCache.EMECacheUpdateMode.values()[updateMode]);
			
			//update UI
			String method = response.getFirstHeader(expirationUpdateMethod).getValue();
			int updateMethod = Integer.parseInt(method);
			requestCache.setUpdateUI(EMERequestCache.EMECacheUpdateUI.values()[updateMethod]);

			requestCache.setUIListener(request.getUIListener());
		}
		
		return requestCache;
		
	}
	
	/**
	 * Check with the server response code. 
	 * 
	 * @param httpResponse is an HttpResponse object.
	 */
	private EMEServerErrorInfo checkForHTTPResponse(HttpResponse httpResponse)
	{
		// check for HTTP response code
		EMEServerErrorInfo httpResponseError = null;
		// Only exactly 200 counts as success; other 2xx codes are reported as errors. For example,
		// a 404 gives error code "404" and the full status line as the message.
		if(httpResponse.getStatusLine().getStatusCode() != 200)
		{
			httpResponseError = new EMEServerErrorInfo();
			httpResponseError.setErrorCode(Integer.toString(httpResponse.getStatusLine().getStatusCode()));
			httpResponseError.setUserMessage(httpResponse.getStatusLine().toString());
		}
		return httpResponseError;
	}	
	
	
	private void enableOfflineMode()
	{
		if(mApplicationContext != null)
		{
			// Broadcast locally within the app, so only in-process receivers registered for this
			// action get it.
			LocalBroadcastManager  localBroadcastManager = LocalBroadcastManager.getInstance(mApplicationContext);
			Intent intent = new Intent("com.selvetor.android.serverproxy.ENABLEOFFLINE");
			localBroadcastManager.sendBroadcast(intent);
		}
		
	}
	/**
	 * Converting the response stream to String.
	 * 
	 * @param is is an InputStream object.
	 */
	private String convertStreamToString(InputStream is,String encoding) throws IOException
	{
		// Returns "" when reading or decoding fails, so callers get an empty body rather than an
		// exception.
		String ret = "";
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copyStream ( is, bos );
			ret = bos.toString ( encoding );
			bos.close ();
			System.gc ();
		}
		catch(Exception e)
		{
			Log.i("EMEServerProxy", "convertStreamToString");
			e.printStackTrace();	
		}
		
		return ret; 
	}
	private void copyStream ( InputStream input, OutputStream output )
	{
		try
		{
			byte [] buffer = new byte [ 1024 ];
			int count = 0;
			// Copies in 1024-byte chunks until end of stream. A read error stops the copy, and the
			// bytes read so far are kept.
			while((count = input.read(buffer, 0, 1024)) != -1)
			{
				  output.write(buffer, 0, count);
			}
		}
		catch(Exception e)
		{
			Log.i("EMEServerProxy", "copyStream");
			e.printStackTrace();			
		}

	}
	
	/**
	 * Handling the response. 
	 * First parse the payload data, then checking for any possible errors. 
	 * Then parse the payload response and processing them. 
	 * @param request instance of EMEServerRequest sent from the framework
	 * @param responseData data from the server after reading the input stream
	 */
	protected void handleServerRawResponse(EMEServerRequest request, String responseData) throws Exception
	{
		// parseHTTPBody reports server errors by filling errorInfo. A non-null error code means
		// failure, and the payload is then ignored.
		EMEServerErrorInfo errorInfo = new EMEServerErrorInfo();
		Object payload = parseHTTPBody(responseData,errorInfo);
		
		// handle error code
		if(errorInfo.getErrorCode() != null)		
		{
			handleRequestError(request, errorInfo);
		}else
		{
			//parse the payload data and create Response object
			Object response = parsePayload(payload,request);
		
			//process the received data and pass them to back the requester
			handleRequestResponse(request, response);
		}
	}
	
	/**
	 * Creating the request URL. 
	 * Common method used by each service group.
	 * @param request {@link EMEServerRequest EMEServerRequest}
	 */
	protected abstract String createRequestURL(EMEServerRequest request);
	
	
	/**
	 * Adding additional data to connection such as headers or body. 
	 * @param connection {@link EMEServerConnection EMEServerConnection}
	 * @param request {@link EMEServerRequest EMEServerRequest}
	 */
	public abstract void prepareServerConnection(EMEServerConnection connection, EMEServerRequest request);
	
	/**
	 * Parsing the payload data, return the payload data. 
	 * Every sub class should override this method and return the payload data.
	 * 
	 * @param responseData data from the server after reading the input stream
	 */
	public abstract Object parseHTTPBody(String responseData,EMEServerErrorInfo errorInfo) throws Exception;
	
	/**
	 * Checking for any server errors in the headers coming in the response. 
	 * In case of errors, handle the errors at the framework level. 
	 * @param response an HttpResponse object.
	 */
	protected abstract EMEServerErrorInfo checkRequestHeadersForErrors(HttpResponse response);
	
	
	/**
	 * Parsing the payload data, return the response object. 
	 * Every sub class should override this method to return an 
	 * instance of base response class.
	 *  
	 * @param payloadData object in the response
	 * @param request instance of EMEServerRequest sent from the framework
	 */
	public abstract Object parsePayload(Object payloadData,EMEServerRequest request) throws Exception;
}

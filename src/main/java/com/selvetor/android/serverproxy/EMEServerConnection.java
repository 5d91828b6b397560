/*
 * Sends one EMEServerRequest over HTTP and returns the raw response. Each sendRequest call builds
 * a fresh client, turns the request into a POST when it has a body or a GET otherwise, copies the
 * stored header fields onto it, and executes it. When a cookie store is supplied, it is attached
 * through a per-call context. The header table is shared by every request sent through this
 * instance.
 */
package com.selvetor.android.serverproxy;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * The server connection helper class that handle the connection process with simple 
 * interfaces
 * 
 */
public class EMEServerConnection {
	
	/**
	 * Hashtable rejects null keys and values, so addHeaderField with either null throws
	 * NullPointerException; setHeaderFields stores the caller's table itself, so later add and
	 * remove calls change that table.
	 */
	private Hashtable<String, String> mHeaderFields;
	
	public EMEServerConnection(){
		mHeaderFields = new Hashtable<String, String>();
	}
	
	public void addHeaderField(String headerKey, String headerValue){
		mHeaderFields.put(headerKey, headerValue);
	}
	
	public void removeHeaderField(String key){
		mHeaderFields.remove(key);
	}
	
	public void setHeaderFields(Hashtable<String, String> headerFields){
		mHeaderFields = headerFields;
	}
	
	public HttpResponse sendRequest(EMEServerRequest request, CookieStore cookieStore) throws Exception{
		HttpClient httpClient = prepareHttpClient();
		
		HttpRequestBase httpRequest = createNativeRequest(request);
		
		HttpResponse httpResponse;
		// Binding the store in a local context lets cookies the server sets land in the caller's
		// store, ready for the next request that passes the same store.
		if(cookieStore!=null){
			HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			httpResponse = httpClient.execute(httpRequest, localContext);
		}
		else{
			httpResponse = httpClient.execute(httpRequest);
		}
		return httpResponse;
	}
	
	protected HttpRequestBase createNativeRequest(EMEServerRequest request){
		HttpRequestBase nativeRequest;
		
		String requestUrl = request.getRequestURL();
		
		// POST versus GET follows hasHTTPBody alone; a POST whose body is null or empty is still
		// sent, just without an entity.
		if(request.hasHTTPBody())
		{
			nativeRequest = new HttpPost(requestUrl);
			
			byte[] requestBody = request.getBody();
			addRequestBody((HttpPost)nativeRequest, requestBody);
		}
		else
			nativeRequest = new HttpGet(requestUrl);
		
		addHeaderFieldsToRequest(nativeRequest);

		return nativeRequest;
	}
	
	protected void addRequestBody(HttpPost nativeRequest, byte[] requestBody){
		if(requestBody != null && requestBody.length > 0){
			ByteArrayEntity reqEntity = new ByteArrayEntity(requestBody);
			nativeRequest.setEntity(reqEntity);
		}
	}
	
	protected void addHeaderFieldsToRequest(HttpRequestBase httpRequest){
		Iterator<String> it = mHeaderFields.keySet().iterator();
		while(it.hasNext())
		{
			String curKey = it.next();
			// addHeader appends, so a key already set on the request gains a second value rather
			// than being replaced.
			httpRequest.addHeader(curKey, mHeaderFields.get(curKey));
		}
	}
	
	protected HttpClient prepareHttpClient(){
		// use the platform's default trust store...
		HttpClient httpClient = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	       
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));
	
	        // A new connection manager is built on every call, so connections are not pooled
	        // across sendRequest calls.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	        httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// The fallback client drops the HTTP/1.1 and UTF-8 parameters and the hostname
			// verifier set above.
			httpClient = new DefaultHttpClient();
		}

		return httpClient;
	}
}

/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request a connection is about to send.
 */
public class Request {
	private final String mVerb;
	private final String mUrl;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private byte[] mContent;

	public Request(String verb, String url) {
		mVerb = verb;
		mUrl = url;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public String getVerb() {
		return mVerb;
	}

	public String getUrl() {
		return mUrl;
	}

	public byte[] getContent() {
		return mContent;
	}

	public void setContent(byte[] content) {
		mContent = content;
	}
}

/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes. It talks plain HTTP
 * (java.net.HttpURLConnection) to the chat hub of the server stand-in with this protocol:
 *
 * connect:  GET {url}/signalr/connect, with the headers Credentials.prepareRequest adds.
 *           The server answers 200 with a text/event-stream that stays open. Each event is one
 *           line "data: <json>" followed by an empty line.
 *           The first event is {"C":"<connectionId>"}: the connection is then Connected.
 *           Each later event is a hub callback {"H":"<hub>","M":"<method>","A":[args...]}, handed
 *           (args as JsonElement[]) to the handlers subscribed on that hub proxy for that method.
 * invoke:   POST {url}/signalr/send?connectionId=<id>, with the same headers and the body
 *           {"H":"<hub>","M":"<method>","A":[args as the connection's Gson serialises them],"I":"<n>"}
 *           (n counts the invocations of the connection from 1). The reply is {"I":"<n>","R":<result>}
 *           or {"I":"<n>","E":"<error>"}: the invocation's SignalRFuture completes with R parsed
 *           to the requested class, or fails with E through its error handlers.
 * states:   Disconnected -> Connecting -> Connected, told through the StateChangedCallback. When the
 *           stream of a Connected connection drops, the state goes to Reconnecting and the connect
 *           is sent once more (its first event makes it Connected again); when a connect fails, the
 *           state goes to Disconnected and the error goes to the ErrorCallback (and to the start
 *           future).
 * stop:     the connection becomes Disconnected at once and, if it had a connection id, sends
 *           POST {url}/signalr/abort?connectionId=<id> (same headers, no body, answer ignored); the
 *           server then ends that connection's event stream. Events still read on a stopped stream
 *           are dropped, and the stream is closed.
 *
 * One background thread reads the stream of each start, one thread sends the invocations in order.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * A connection to the hubs of a server.
 */
public class HubConnection {
	private final String mUrl;
	private Gson mGson = new Gson();
	private Credentials mCredentials;
	private StateChangedCallback mStateChangedCallback;
	private ErrorCallback mErrorCallback;
	private ConnectionState mState = ConnectionState.Disconnected;
	private String mConnectionId;
	/** counts the starts and stops, so a stream thread of an earlier start ends quietly */
	private int mSession;
	private final Map<String, HubProxy> mHubProxies = new HashMap<String, HubProxy>();
	private final AtomicInteger mInvocationCount = new AtomicInteger();
	private ExecutorService mInvokeThread;

	/**
	 * @param url the server address, e.g. {@code http://127.0.0.1:8080}
	 */
	public HubConnection(String url) {
		mUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public void stateChanged(StateChangedCallback callback) {
		mStateChangedCallback = callback;
	}

	public void error(ErrorCallback callback) {
		mErrorCallback = callback;
	}

	public void setCredentials(Credentials credentials) {
		mCredentials = credentials;
	}

	public void setGson(Gson gson) {
		mGson = gson;
	}

	public Gson getGson() {
		return mGson;
	}

	public synchronized ConnectionState getState() {
		return mState;
	}

	public synchronized HubProxy createHubProxy(String hubName) {
		HubProxy hubProxy = mHubProxies.get(hubName);
		if (hubProxy == null) {
			hubProxy = new HubProxy(this, hubName);
			mHubProxies.put(hubName, hubProxy);
		}
		return hubProxy;
	}

	/**
	 * Opens the connection unless it is open or opening. The future completes when the server
	 * gave the connection id; cancelling it stops the connection.
	 */
	public SignalRFuture<Void> start(final ClientTransport transport) {
		final SignalRFuture<Void> future = new SignalRFuture<Void>();
		final int session;
		synchronized (this) {
			if (mState != ConnectionState.Disconnected) {
				future.setResult(null);
				return future;
			}
			session = ++mSession;
		}
		future.onCancelled(new Runnable() {
			public void run() {
				stop(session);
			}
		});
		setState(ConnectionState.Connecting);
		Thread streamThread = new Thread(new Runnable() {
			public void run() {
				readStream(session, transport, future);
			}
		}, "signalr-stream");
		streamThread.setDaemon(true);
		streamThread.start();
		return future;
	}

	/**
	 * Makes the connection Disconnected and asks the server to end the stream.
	 */
	public void stop() {
		int session;
		synchronized (this) {
			session = mSession;
		}
		stop(session);
	}

	private void stop(int session) {
		final String connectionId;
		synchronized (this) {
			if (session != mSession) {
				return;
			}
			mSession++;
			connectionId = mConnectionId;
			mConnectionId = null;
		}
		if (connectionId != null) {
			// a blocked read of the stream can't be ended from here, so the server ends the stream
			getInvokeThread().execute(new Runnable() {
				public void run() {
					try {
						// The abort names the connection by its id here; the library sends the
						// connection token and the transport name.
						HttpURLConnection connection = open(new Request("POST", mUrl + "/signalr/abort?connectionId=" + URLEncoder.encode(connectionId, "UTF-8")));
						connection.getResponseCode();
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		setState(ConnectionState.Disconnected);
	}

	<E> SignalRFuture<E> invoke(String hubName, final Class<E> resultClass, String method, Object[] args) {
		final SignalRFuture<E> future = new SignalRFuture<E>();
		final String connectionId;
		synchronized (this) {
			connectionId = (mState == ConnectionState.Connected) ? mConnectionId : null;
		}
		if (connectionId == null) {
			future.triggerError(new IllegalStateException("The connection is not connected"));
			return future;
		}
		JsonObject message = new JsonObject();
		message.addProperty("H", hubName);
		message.addProperty("M", method);
		JsonArray jsonArgs = new JsonArray();
		for (Object arg : args) {
			jsonArgs.add(mGson.toJsonTree(arg));
		}
		message.add("A", jsonArgs);
		message.addProperty("I", String.valueOf(mInvocationCount.incrementAndGet()));
		final byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
		getInvokeThread().execute(new Runnable() {
			public void run() {
				if (future.isCancelled()) {
					return;
				}
				try {
					// The message goes as a JSON body keyed by connection id here; the library
					// posts it as form data under "data", with the connection token and transport
					// in the query.
					Request request = new Request("POST", mUrl + "/signalr/send?connectionId=" + URLEncoder.encode(connectionId, "UTF-8"));
					request.addHeader("Content-Type", "application/json; charset=UTF-8");
					request.setContent(body);
					HttpURLConnection connection = open(request);
					int status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("send answered HTTP " + status);
					}
					JsonObject reply = JsonParser.parseString(readAll(connection.getInputStream())).getAsJsonObject();
					connection.disconnect();
					if (reply.has("E")) {
						future.triggerError(new Exception(reply.get("E").getAsString()));
					} else {
						future.setResult(mGson.fromJson(reply.get("R"), resultClass));
					}
				} catch (Exception e) {
					future.triggerError(e);
				}
			}
		});
		return future;
	}

	private void readStream(final int session, ClientTransport transport, final SignalRFuture<Void> startFuture) {
		Exception error;
		while (true) {
			HttpURLConnection stream = null;
			try {
				// Connect is sent without a negotiate step or query parameters here; the library
				// first negotiates a connection token and passes it, the transport name and the
				// hub list in the connect URL.
				stream = open(new Request("GET", mUrl + "/signalr/connect"));
				int status = stream.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("connect answered HTTP " + status);
				}
				transport.readEvents(stream.getInputStream(), new Action<String>() {
					public void run(String data) throws IOException {
						handleEvent(session, data, startFuture);
					}
				});
				error = new IOException("The event stream ended");
			} catch (Exception e) {
				error = e;
			} finally {
				if (stream != null) {
					stream.disconnect();
				}
			}
			boolean reconnect;
			synchronized (this) {
				if (session != mSession) {
					return;
				}
				// A dropped stream gets one more connect here, and a failure while Reconnecting
				// ends in Disconnected; the library keeps retrying until its disconnect timeout
				// passes.
				reconnect = (mState == ConnectionState.Connected);
				mConnectionId = null;
				if (!reconnect) {
					mSession++;
				}
			}
			if (!reconnect) {
				break;
			}
			setState(ConnectionState.Reconnecting);
		}
		setState(ConnectionState.Disconnected);
		startFuture.triggerError(error);
		if (mErrorCallback != null) {
			mErrorCallback.onError(error);
		}
	}

	/**
	 * @throws IOException when the connection was stopped, to end the reading of the stream
	 */
	private void handleEvent(int session, String data, SignalRFuture<Void> startFuture) throws IOException {
		synchronized (this) {
			if (session != mSession) {
				throw new IOException("The connection was stopped");
			}
		}
		JsonObject event = JsonParser.parseString(data).getAsJsonObject();
		if (event.has("C")) {
			synchronized (this) {
				if (session != mSession) {
					throw new IOException("The connection was stopped");
				}
				mConnectionId = event.get("C").getAsString();
			}
			setState(ConnectionState.Connected);
			startFuture.setResult(null);
		} else if (event.has("H")) {
			HubProxy hubProxy;
			synchronized (this) {
				hubProxy = mHubProxies.get(event.get("H").getAsString());
			}
			Subscription subscription = (hubProxy == null) ? null : hubProxy.getSubscription(event.get("M").getAsString());
			if (subscription != null) {
				JsonArray jsonArgs = event.has("A") ? event.getAsJsonArray("A") : new JsonArray();
				JsonElement[] args = new JsonElement[jsonArgs.size()];
				for (int i = 0; i < args.length; i++) {
					args[i] = jsonArgs.get(i);
				}
				subscription.onReceived(args);
			}
		}
	}

	private void setState(ConnectionState newState) {
		ConnectionState oldState;
		synchronized (this) {
			oldState = mState;
			if (oldState == newState) {
				return;
			}
			mState = newState;
		}
		if (mStateChangedCallback != null) {
			mStateChangedCallback.stateChanged(oldState, newState);
		}
	}

	/**
	 * Opens the HTTP connection of the request, with the credentials' headers, and writes its body.
	 */
	private HttpURLConnection open(Request request) throws IOException {
		if (mCredentials != null) {
			mCredentials.prepareRequest(request);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		connection.setRequestMethod(request.getVerb());
		connection.setRequestProperty("User-Agent", Platform.getUserAgent());
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			if (header.getValue() != null) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (request.getContent() != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(request.getContent());
			out.close();
		}
		return connection;
	}

	private synchronized ExecutorService getInvokeThread() {
		if (mInvokeThread == null) {
			mInvokeThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "signalr-invoke");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return mInvokeThread;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}

/*
 * Stand-in for the SignalR Java client library (microsoft.aspnet.signalr.client), which no package
 * registry serves. Own code, written from the calls the app makes; the protocol it speaks is
 * described in hubs/HubConnection.java.
 */
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending result of an operation. It ends once: with a result (done handlers), an error
 * (error handlers) or a cancel (cancelled handlers). A handler added after the end runs at once.
 * Handlers run in the thread that ends the future.
 */
public class SignalRFuture<V> {
	private boolean mEnded;
	private boolean mCancelled;
	private V mResult;
	private Throwable mError;
	private final List<Action<V>> mDoneHandlers = new ArrayList<Action<V>>();
	private final List<ErrorCallback> mErrorHandlers = new ArrayList<ErrorCallback>();
	private final List<Runnable> mCancelledHandlers = new ArrayList<Runnable>();

	public SignalRFuture<V> done(Action<V> action) {
		boolean runNow;
		synchronized (this) {
			mDoneHandlers.add(action);
			runNow = mEnded && !mCancelled && mError == null;
		}
		if (runNow) {
			runDone(action);
		}
		return this;
	}

	public SignalRFuture<V> onError(ErrorCallback errorCallback) {
		boolean runNow;
		synchronized (this) {
			mErrorHandlers.add(errorCallback);
			runNow = mError != null;
		}
		if (runNow) {
			errorCallback.onError(mError);
		}
		return this;
	}

	public SignalRFuture<V> onCancelled(Runnable action) {
		boolean runNow;
		synchronized (this) {
			mCancelledHandlers.add(action);
			runNow = mCancelled;
		}
		if (runNow) {
			action.run();
		}
		return this;
	}

	/**
	 * Cancels the future unless it has ended, and runs the cancelled handlers.
	 */
	public void cancel() {
		List<Runnable> handlers;
		synchronized (this) {
			if (mEnded) {
				return;
			}
			mEnded = true;
			mCancelled = true;
			handlers = new ArrayList<Runnable>(mCancelledHandlers);
		}
		for (Runnable handler : handlers) {
			handler.run();
		}
	}

	/**
	 * @return true if this call cancelled the future
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (mEnded) {
				return false;
			}
		}
		cancel();
		return isCancelled();
	}

	public synchronized boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * Ends the future with its result, unless it has ended.
	 */
	public void setResult(V result) {
		List<Action<V>> handlers;
		synchronized (this) {
			if (mEnded) {
				return;
			}
			mEnded = true;
			mResult = result;
			handlers = new ArrayList<Action<V>>(mDoneHandlers);
		}
		for (Action<V> handler : handlers) {
			runDone(handler);
		}
	}

	/**
	 * Ends the future with an error, unless it has ended.
	 */
	public void triggerError(Throwable error) {
		List<ErrorCallback> handlers;
		synchronized (this) {
			if (mEnded) {
				return;
			}
			mEnded = true;
			mError = error;
			handlers = new ArrayList<ErrorCallback>(mErrorHandlers);
		}
		for (ErrorCallback handler : handlers) {
			handler.onError(error);
		}
	}

	private void runDone(Action<V> action) {
		try {
			// An exception from a done handler is only printed here; the library hands it to the
			// future's error handling.
			action.run(mResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

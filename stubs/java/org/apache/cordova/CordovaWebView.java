/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.CordovaWebView): a WebView that hosts web
 * pages with plug-ins.
 *
 * The page loads src/main/assets/cordova.js (or the host injects it); its cordova.exec(success, fail,
 * service, action, args) calls the Java object this view adds as "_cordovaNative", PluginManager runs
 * plugin.execute(action, args, callbackContext) for the plug-in named service in res/xml/config.xml,
 * and each CallbackContext result comes back through NativeToJsMessageQueue to the page's success or
 * fail callback. The bridge is a JavaScript interface, so it keeps working when the host replaces the
 * WebViewClient or the WebChromeClient.
 */
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;
import org.apache.cordova.api.PluginResult;

/**
 * A WebView whose pages reach the plug-ins through cordova.exec. Its context must be the host activity
 * and implement CordovaInterface.
 */
public class CordovaWebView extends WebView {

	private static final String LOG_TAG = "CordovaWebView";

	/** The name of the Java object the page's cordova.js calls. */
	private static final String BRIDGE_NAME = "_cordovaNative";

	/** The plug-ins of this view. */
	public PluginManager pluginManager;

	/** The host activity. */
	private CordovaInterface cordova;

	/** Carries plug-in results to the page. */
	private NativeToJsMessageQueue jsMessageQueue;

	public CordovaWebView(Context context) {
		super(context);
		// A context that doesn't implement CordovaInterface throws ClassCastException here,
		// whereas Cordova's CordovaWebView only logs that the activity must implement it.
		cordova = (CordovaInterface) context;
		getSettings().setJavaScriptEnabled(true);
		jsMessageQueue = new NativeToJsMessageQueue(this, cordova);
		pluginManager = new PluginManager(this, cordova);
		pluginManager.init();
		addJavascriptInterface(new ExposedJsApi(), BRIDGE_NAME);
		setWebChromeClient(new CordovaChromeClient(cordova));
		initWebViewClient(cordova);
	}

	/**
	 * Keeps http, https and file pages in this view and hands other links (tel:, mailto:, ...) to the
	 * activity that handles them.
	 */
	private void initWebViewClient(final CordovaInterface cordova) {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:"))
					return false;
				try {
					cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.w(LOG_TAG, "no activity for " + url);
				}
				return true;
			}
		});
	}

	/**
	 * Sends a plug-in result to the page's callbacks of callbackId.
	 */
	public void sendPluginResult(PluginResult result, String callbackId) {
		jsMessageQueue.addPluginResult(result, callbackId);
	}

	/**
	 * The host is paused: the page gets a "pause" event; unless keepRunning, the page's timers stop.
	 */
	public void handlePause(boolean keepRunning) {
		// No plug-in is told of the pause here, whereas Cordova calls the plug-ins' onPause with
		// keepRunning.
		fireDocumentEvent("pause");
		if (!keepRunning)
			pauseTimers();
	}

	/**
	 * The host is resumed: the page's timers run again and the page gets a "resume" event.
	 */
	public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
		// keepRunning is ignored and no plug-in hears of the resume, whereas Cordova passes
		// keepRunning to the plug-ins' onResume.
		resumeTimers();
		fireDocumentEvent("resume");
	}

	/**
	 * The host is done with this view: the page is unloaded and the plug-ins are dropped.
	 */
	public void handleDestroy() {
		loadUrl("about:blank");
		// The plug-ins are dropped without the onDestroy call Cordova makes on each of them.
		pluginManager.clearPluginObjects();
	}

	private void fireDocumentEvent(String type) {
		evaluateJavascript("if (window.cordova) { cordova.fireDocumentEvent('" + type + "'); }", null);
	}

	/**
	 * The object the page's cordova.js calls; it runs on the WebView's bridge thread.
	 */
	public class ExposedJsApi {

		@JavascriptInterface
		public void exec(String service, String action, String callbackId, String arguments) {
			pluginManager.exec(service, action, callbackId, arguments);
		}
	}
}

/*
 * Stand-in for the Cordova 2.x library (org.apache.cordova.api.PluginManager): maps the service names
 * that the page passes to cordova.exec to plug-in classes and runs the calls.
 *
 * The names come from res/xml/config.xml in Cordova 2.x's <plugins> form:
 *   <cordova><plugins><plugin name="ServiceName" value="full.class.Name"/></plugins></cordova>
 * Every <plugin> element of the file counts; other elements (<access>, <preference>, ...) are skipped.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The plug-ins of one CordovaWebView. A plug-in object is created at its first call and kept until
 * clearPluginObjects.
 */
public class PluginManager {

	private static final String LOG_TAG = "PluginManager";

	/** The host activity the plug-ins are initialized with. */
	private CordovaInterface ctx;

	private final CordovaWebView mWebView;

	/** service name to plug-in class name, read from config.xml */
	private final HashMap<String, String> mPluginClasses = new HashMap<String, String>();

	/** service name to the plug-in object created for it */
	private final HashMap<String, CordovaPlugin> mPlugins = new HashMap<String, CordovaPlugin>();

	public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
		mWebView = webView;
		ctx = cordova;
	}

	/**
	 * Drops the plug-in objects and reads the plug-in names from res/xml/config.xml again.
	 */
	public synchronized void init() {
		clearPluginObjects();
		mPluginClasses.clear();
		loadPlugins();
	}

	/**
	 * Drops the plug-in objects; the next call of a service creates its plug-in anew.
	 */
	public synchronized void clearPluginObjects() {
		mPlugins.clear();
	}

	private void loadPlugins() {
		Activity activity = ctx.getActivity();
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		if (id == 0) {
			Log.w(LOG_TAG, "res/xml/config.xml is missing: no plug-ins");
			return;
		}
		XmlResourceParser xml = activity.getResources().getXml(id);
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					// The onload attribute is not read, so every plug-in is made at its first
					// call, whereas Cordova creates those marked onload="true" at startup;
					// url-filter elements are skipped too.
					String name = xml.getAttributeValue(null, "name");
					String value = xml.getAttributeValue(null, "value");
					if (name != null && value != null)
						mPluginClasses.put(name, value);
				}
				eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(LOG_TAG, "config.xml could not be read", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "config.xml could not be read", e);
		} finally {
			xml.close();
		}
	}

	/**
	 * @return the plug-in of the service, created and initialized at its first use, or null when
	 *         config.xml names no such service or its class can't be created
	 */
	public synchronized CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = mPlugins.get(service);
		if (plugin == null) {
			String className = mPluginClasses.get(service);
			if (className == null)
				return null;
			try {
				plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				Log.e(LOG_TAG, "plug-in " + className + " could not be created", e);
				return null;
			}
			mPlugins.put(service, plugin);
			plugin.initialize(ctx, mWebView);
		}
		return plugin;
	}

	/**
	 * Runs one cordova.exec call of the page on the calling thread.
	 * 
	 * @param service the plug-in's name in config.xml
	 * @param action the action handed to the plug-in
	 * @param callbackId the id of the page's callbacks
	 * @param rawArgs the arguments as a JSON array
	 */
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(callbackId, mWebView);
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			// Cordova sends Status.CLASS_NOT_FOUND_EXCEPTION here, and INVALID_ACTION and
			// JSON_EXCEPTION below; this stub sends ERROR with a message in all three cases.
			callbackContext.error("Class not found: " + service);
			return;
		}
		try {
			JSONArray args = new JSONArray(rawArgs);
			if (!plugin.execute(action, args, callbackContext))
				callbackContext.error("Invalid action: " + action);
		} catch (JSONException e) {
			callbackContext.error("JSON error: " + e.getMessage());
		}
	}
}

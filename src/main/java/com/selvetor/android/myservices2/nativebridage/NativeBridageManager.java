package com.selvetor.android.myservices2.nativebridage;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;
import org.json.JSONException;

/**
 * Acts as a bridge between the cordova framework and the web contents.
 */
public class NativeBridageManager {
	
	/**
	 * The %s is placed inside a single quoted JavaScript string, so the value must first pass
	 * through escapeJavaScriptString.
	 */
	private static final String LOAD_URL_JS_CALL = "javascript:NativeBridge.openWebLink('%s')";
	
	/**
	 *  HashMap to save the cached WebViews 
	 */
	private HashMap<String, CordovaWebView> mCachedWebViews = new HashMap<String, CordovaWebView>();
	
	
	/**
	 * Function to return the corresponding webView or create a new webView for WebContent passed to 
	 * be displayed
	 * 
	 * @param context
	 * @param webContent
	 * @param remoteBasePath
	 * @param localBasePath
	 * @return the cached or newly created webView
	 */
	public CordovaWebView getWebView(Context context, WebContent webContent, String remoteBasePath, String localBasePath)
	{
		CordovaWebView webView = null;
		String url = null;
		String cacheKey =  webContent.getCacheKey();
		// The context must implement CordovaInterface, or this cast throws ClassCastException.
		CordovaInterface cordova = (CordovaInterface) context;
		
		// get the corresponding webview if already created before
		if	(cacheKey != null )
		{
			// When a cached view exists, its URL is the JS bridge call built below, so the page is
			// not loaded again.
			webView = mCachedWebViews.get(cacheKey);
			try {
				// a cached webView is driven through the JS bridge instead of reloading the page
				url = String.format(LOAD_URL_JS_CALL, escapeJavaScriptString(webContent.toJSON().toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// if no cached webView for this key then create a new one
		if ( webView == null )
		{
			webView = new CordovaWebView(context);
			
			if	(cacheKey != null )
				mCachedWebViews.put(cacheKey, webView);
			
			// A missing URL becomes an empty string, which still gets the local or remote base
			// path applied.
			if ( webContent.getURL() != null && webContent.getURL().getValue() != null )
				url = webContent.getURL().getValue();
			else
				url = "";

		
			//if it is local content then add the file : prefix
			if ( webContent.isLocal() )
			{
				// For local content only the path part of the URL is kept, and it is then resolved
				// through getWebFileLocalPath.
				Uri localUri = Uri.parse(url);
				if ( localUri.getPath() != null)
					url = localUri.getPath();
				
				
				url = String.format("file://%s",  MyServices2Utils.getWebFileLocalPath(context, url));
				
			}
			else
			{
				// web content is remote so append the base path to download it
				url = MyServices2Utils.getFullURLAddress(remoteBasePath, url);
			}
		}
		else
		{
			// replace the old context with the new one
			try {
				// A reused view still refers to the context that created it, so the Cordova fields
				// and the plugin manager are pointed at the new one through reflection.
				Field f = CordovaWebView.class.getDeclaredField("cordova");
				f.setAccessible(true);
				f.set(webView, cordova);
				
				
				f = PluginManager.class.getDeclaredField("ctx");
				f.setAccessible(true);
				f.set(webView.pluginManager, cordova);
				
				// Plugins are cleared and set up again so that they start from the new context.
				webView.pluginManager.clearPluginObjects();
				webView.pluginManager.init();
				
				f = CordovaWebView.class.getDeclaredField("jsMessageQueue");
				f.setAccessible(true);
				Object jsMessageQueue = f.get(webView);
				
				Class<?> cls =  Class.forName("org.apache.cordova.NativeToJsMessageQueue");
				f = cls.getDeclaredField("cordova");
				f.setAccessible(true);
				
				f.set(jsMessageQueue, cordova);
			
				
				webView.setWebChromeClient(new CordovaChromeClient(cordova));
				
				Method method = CordovaWebView.class.getDeclaredMethod("initWebViewClient", CordovaInterface.class);
				method.setAccessible(true);
				method.invoke(webView, cordova);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
			
		}
	
		// Async content starts invisible, so whatever shows it later has to make it visible.
		if ( webContent.isAsync() )
			webView.setVisibility(View.INVISIBLE);
		else
			webView.setVisibility(View.VISIBLE);
	
		webView.loadUrl(url);
		return webView;
	}
	
	/**
	 * Escapes a value so it can be embedded inside a single quoted JavaScript string literal
	 * 
	 * @param value
	 * @return the escaped value
	 */
	private static String escapeJavaScriptString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			default:
				if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	
}

/*
 * Shows one WebContent inside a Cordova web view that is placed in a frame layout the fragment
 * builds itself. The caller must pass the content through setWebContent before the view is
 * created. onViewCreated then gets the web view from the native bridge manager, using the server
 * URL and the files directory, configures it and adds it at full size. Page events drive the
 * activity's loading tip, and remote pages get the bundled cordova.js injected. Links that are not
 * http or https, and downloads, are handed to other apps. File-chooser requests wait in
 * mUploadMessage until handleChooseFile delivers a result, and mGoBack decides whether a back
 * press is used by the page.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.nativebridage.NativeBridageManager;
import com.selvetor.android.utils.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CordovaWebView;

public class WebLinkFragment extends MyServices2BaseFragment implements View.OnClickListener {
	
	/**
	 * JavaScript URL that asks the page's NativeBridge object to go back; goBack uses it for async
	 * content instead of the web view's own history.
	 */
	private static final String GO_BACK_JS_CALL = "javascript:NativeBridge.goBack()";
	private CordovaWebView mWebView;
	private WebContent mWebContent;
	/**
	 * Cleared at creation for async content until pageLoaded reports success, and cleared after a
	 * load error, so goBack then returns false.
	 */
	private boolean mGoBack = true;
	private FrameLayout mFragmentLayout;

	public WebLinkFragment(){
		
	}
	
	/**
	 * Must be called before the view is created; onViewCreated returns early without it, and the
	 * page callbacks read this field directly.
	 */
	public void setWebContent(WebContent webContent){
		mWebContent = webContent;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A bare frame is returned so the web view can be attached later, and detached again in
		// onDestroyView when it is kept rather than destroyed.
		mFragmentLayout = new FrameLayout(mAttachedActivity);
		return mFragmentLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Re-created by the system without setWebContent: the activity replaces this fragment.
		if(mWebContent == null)
			return;
		
		// For async content the tip is not dismissed by onPageFinished, which only does that for
		// non-async content.
		if(mWebContent.isAsync())
			mAttachedActivity.showLoadingTip();
		
		mGoBack = !mWebContent.isAsync();
		
		String severAddress = MyServices2Controller.getInstance().getSettingsManager().getServerURL();
		NativeBridageManager bridageManager = MyServices2Controller.getInstance().getNativeBridageManager(); 
		// The web view is supplied by the bridge manager rather than created here, which is why
		// onDestroyView may keep it instead of destroying it.
		mWebView = bridageManager.getWebView(mAttachedActivity,mWebContent, severAddress, mAttachedActivity.getFilesDir().getAbsolutePath());
		customizeWebViewSettings();
		mFragmentLayout.addView(mWebView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void stopLoading(){
		if(mWebView!=null)
			mWebView.stopLoading();
	}
	
	@Override
	public void onDestroyView() {
		// Without caching the web view is destroyed; with caching it is paused and removed from
		// the frame, because a view that still has a parent cannot be added to another layout.
		if(mWebView != null && mWebContent != null && !mWebContent.isCacheEnabled()){
			mWebView.handleDestroy();
		}else if(mWebView != null){
			mWebView.handlePause(true);
			mFragmentLayout.removeAllViews();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mWebView!=null)
			mWebView.handlePause(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mWebView != null)
			mWebView.handleResume(true, true);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void customizeWebViewSettings(){
		mWebView.getSettings().setBuiltInZoomControls(mWebContent.isEnableZoom());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// Downloads are not fetched in the web view; the URL is opened with ACTION_VIEW so another
		// app handles it.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)  
		    {  
		        handler.cancel(); // Reject pages with invalid SSL certificates
		    }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mAttachedActivity.showLoadingTip();
			}
			
			@Override
		    public  boolean shouldOverrideUrlLoading(WebView view, String urlString) {
		        boolean isNative = false;
		        
		        // Any scheme other than http or https, for example tel: or mailto:, is sent out as
		        // an intent and the load is cancelled by returning true, even when no app accepts
		        // it.
		        if(!urlString.startsWith("http:") && !urlString.startsWith("https:"))
		        {
		        	isNative = true;
		        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
		        }
		        
		        return isNative;
		    }
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The getActivity() check stops the error page from loading after the fragment has
				// been detached.
				if(getActivity() == null || mAttachedActivity.isFinishing())
					return;
				
				// The failed page is replaced by the "not available" string rendered as HTML.
				view.loadData(mAttachedActivity.getString(R.string.description_na), "text/html; charset=UTF-8", "utf-8");
				mAttachedActivity.dismissLoadingTip();
				mGoBack = false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(mAttachedActivity.isFinishing())
					return;
				
				super.onPageFinished(view, url);
				if(!mWebContent.isAsync())
					mAttachedActivity.dismissLoadingTip();
				
				// The tag on the web view records the injection: null or false means try again,
				// true means done, so a web view that keeps its tag is not injected twice. Local
				// content is never injected.
				if(!mWebContent.isLocal() && (mWebView.getTag() == null || !(Boolean)mWebView.getTag())){
					try {
						InputStream cordovaJsStream = mAttachedActivity.getResources().getAssets().open("cordova.js");
						String cordovaJS = ObjectUtils.convertStreamToString(cordovaJsStream, "UTF-8");
						cordovaJsStream.close(); 
						System.gc();
						// The whole asset text is run in the current page as one javascript: URL.
						mWebView.loadUrl(String.format("javascript:%s", cordovaJS));
						mWebView.setTag(true);
					} catch (IOException e) {
						// Marking failure lets the next finished page try again.
						mWebView.setTag(false);
						e.printStackTrace();
					}
				}	
			}
		});
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient(){
			
			@SuppressWarnings("unused")
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,final GeolocationPermissions.Callback callback) {
				// The user decides for each page that asks; the answer is not kept.
				Dialog dialog = MyServices2Utils.getAlertDialog(mAttachedActivity, getString(R.string.app_name),
						getString(R.string.allow_location, origin), getString(R.string.ok_btn), getString(R.string.cancel_btn),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								callback.invoke(origin, true, false);
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								callback.invoke(origin, false, false);
							}
						});
				// Not cancelable, so the callback is always answered by one of the two buttons.
				dialog.setCancelable(false);
				dialog.show();
			}
			
			// File upload callbacks invoked by the WebView
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
				// Only one request is held; a new one replaces the old. handleChooseFile passes
				// the chosen Uri to this callback.
				mUploadMessage = uploadMsg;

				try {
					// The chooser offers any openable file, and the camera capture is added as an
					// extra option; 2888 is the request code the activity receives.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					
					Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.choose_file));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
					mAttachedActivity.startActivityForResult(chooserIntent, 2888);
				} catch (Exception e) {
					Toast.makeText(getActivity().getApplicationContext(), "Exception:"+e,Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

		// Forwards with an empty accept type to the two-argument version.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg,"");

		}

		// The capture argument is ignored, and the request goes to the two-argument version.
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        this.openFileChooser(uploadMsg, acceptType);
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Delegates to the three-argument overload, which logs the text; returning true marks
			// the message as handled.
			onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
		    Log.d("androidruntime", "Show console messages, Used for debugging: " );
		    return true;
		}
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			  Log.d("androidruntime", "Show console messages, Used for debugging: " + message);
		}
		});
	}

	public void  refresh() {
		if(mWebView!=null)
			mWebView.reload();
	}
	
	/**
	 * Returns true when the page takes the back press. For async content with mGoBack set, the
	 * JavaScript call is sent and true is returned whether or not the page moves. Non-async
	 * content with history goes back on the UI thread. Otherwise false lets the caller handle back
	 * itself.
	 */
	public boolean goBack(){
		if(mAttachedActivity == null || mAttachedActivity.isFinishing())
			return false;
		
		boolean canGoBack = true;
		
		if(mGoBack && mWebContent.isAsync())
			mWebView.loadUrl(GO_BACK_JS_CALL);
		else if(mGoBack && mWebView.canGoBack())
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWebView.goBack();
				}
			});
		}
		else
			canGoBack = false;

		return canGoBack;
	}
	
	public void  pageLoaded(String msg){
		// A null message or the literal text "null" means success: the web view is shown and back
		// navigation is enabled.
		if((msg == null || msg.equals("null")) && mWebView!=null){
			mWebView.setVisibility(View.VISIBLE);
			mWebView.invalidate();
			mGoBack  = true;
		}
		else{
			// Any other message is shown in a dialog whose OK button uses this fragment as its
			// listener, so pressing it finishes the activity through onClick.
			MyServices2Utils.getAlertDialog(mAttachedActivity, mAttachedActivity.getString(R.string.app_name), msg, mAttachedActivity.getString(android.R.string.ok), null, this, null).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the pageLoaded error dialog registers this listener.
		mAttachedActivity.finish();
	}
	
	private ValueCallback<Uri> mUploadMessage;
	
	public void handleChooseFile(Uri result){
		// Results that arrive with no pending request are dropped, and clearing the field after
		// delivery makes a second result for the same request do nothing.
		if (null == mUploadMessage)
			return;

		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;

	}
}

/*
 * Posts a message to Twitter through twitter4j, running an OAuth sign-in in the browser first when
 * no login has been saved. tweet() checks a login flag in shared preferences. If the flag is
 * missing, loginToTwitter gets a request token on a worker thread and opens its authentication
 * URL. When the callback URI comes back, afterLogin must be called: it swaps the verifier for an
 * access token, saves the token, secret and flag, and then posts the pending message.
 * updateTwitterStatus splits the message into chunks, posts each chunk and shows the result in a
 * toast. The client, request token and preferences are static, so they are shared across instances
 * and remain between the login start and afterLogin.
 */
package com.selvetor.android.myservices2.share.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingConfiguration;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.utils.utils.PhoneUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 *This class is responsible for sharing feature by using API integration
 */

public class TwitterSharingManager {	
	 
    // Twitter OAuth key constants
	private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	/**
	 * Boolean login flag. isTwitterLoggedInAlready reads only this flag, never the stored token
	 * strings.
	 */
	private static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	
	// Twitter length constants
	private static final int MAX_TWEET_LENGTH = 140;
	
	// Twitter preference object
	private static SharedPreferences mSharedPreferences;
	
	//Shared preferences Key
	private static final String TWITTER_PREFERENCES_KEY = "twitter_oauth";
	
	// Twitter OAuth URL constants
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	static final String URL_TWITTER_AUTH = "auth_url";
	
	// Twitter4j
	private static Twitter twitter;
	/**
	 * Request token from loginToTwitter. afterLogin needs it together with the verifier, so it has
	 * to last from the browser hand-off until the callback arrives.
	 */
	private static RequestToken requestToken;
	
	private Activity mSharingActivity;
	private SharingConfiguration mSharingConfiguration;
	/**
	 * The last message given to tweet(). It is kept so afterLogin can post it once sign-in
	 * completes.
	 */
	private String mTweetMessage;
	/**
	 * Chunks built in onPreExecute and posted in order by doInBackground.
	 */
	private Vector<String> mTweetsList;
	private ConnectionDetector mConnectionDetector;
	
	/**
	 * Created here only when the constructor's checks pass; otherwise onPreExecute creates it on
	 * first use.
	 */
	private Dialog pDialog;
	
	/**
	 * Constructor
	 * @param activity {@link Activity} :the Activity that share a tweet
	 */
	public TwitterSharingManager(Activity activity){
		mSharingActivity = activity;
		mSharingConfiguration = MyServices2Controller.getInstance().getConfigurationManager().getSharingConfiguration();
		mConnectionDetector = new ConnectionDetector(activity);
		// Three outcomes: offline, Twitter consumer key or secret empty, or ready. The first two
		// only show an error and leave the preferences and dialog unset by this instance.
		if(!mConnectionDetector.isConnectingToInternet()){
			MyServices2Utils.showErrorMessage(mSharingActivity,
					mSharingActivity.getResources().getString(R.string.connect_to_internet));
		}else if (mSharingConfiguration.getSharingMethodByType(SharingMethod.SharingMethodEnum.TWITTER).getTwitterConsumerKey().length() == 0
				|| mSharingConfiguration.getSharingMethodByType(SharingMethod.SharingMethodEnum.TWITTER).getTwitterConsumerSecret().length() == 0) {
			MyServices2Utils.showErrorMessage(mSharingActivity,
					mSharingActivity.getResources().getString(R.string.set_twitter_settings));
		}else{
			// Mode 0 is Context.MODE_PRIVATE.
			mSharedPreferences = activity.getSharedPreferences(TWITTER_PREFERENCES_KEY, 0);
			pDialog = MyServices2Utils.getProgressDialog(mSharingActivity,
					"Updating to twitter...", false);
		}
	}
		 
    /**
     * Function to login twitter
     * */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	private void loginToTwitter() {	
		// Getting the request token is network I/O, so it runs off the main thread; every message
		// to the user is posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				// Check if already logged in
				if (!isTwitterLoggedInAlready()) {
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(mSharingConfiguration.getSharingMethodByType(SharingMethod.SharingMethodEnum.TWITTER).getTwitterConsumerKey());
					builder.setOAuthConsumerSecret(mSharingConfiguration.getSharingMethodByType(SharingMethod.SharingMethodEnum.TWITTER).getTwitterConsumerSecret());
					Configuration configuration = builder.build();
					TwitterFactory factory = new TwitterFactory(configuration);
					// Stored in the static field so that afterLogin can reuse this client with its
					// consumer credentials.
					twitter = factory.getInstance();
					
					// Relaxes the StrictMode thread policy for this worker thread on API levels
					// above 9.
					if (android.os.Build.VERSION.SDK_INT > 9) {
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);
					}
					try {
						// The callback URL tells Twitter where to redirect after the user
						// authorizes; afterLogin only accepts URIs with this prefix.
						requestToken = twitter
								.getOAuthRequestToken(getCallBackURL());
						mSharingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken
								.getAuthenticationURL())));
					} catch (TwitterException e) {
						e.printStackTrace();
						mSharingActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MyServices2Utils.showErrorMessage(mSharingActivity,
										mSharingActivity.getResources().getString(R.string.fail_get_token));								
							}
						});
					}
				}else{
					mSharingActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							MyServices2Utils.showErrorMessage(mSharingActivity,
									mSharingActivity.getResources().getString(R.string.you_are_already_loggedin));							
						}
					});
				}
			}
		}).start();
	  }
		 
    /**
     * Check user already logged in your application using twitter Login flag is
     * fetched from Shared Preferences
     * */
	private boolean isTwitterLoggedInAlready() {
		// Gives false when preferences were never set or the flag is absent, and the stored flag
		// otherwise.
		if (mSharedPreferences != null
				&& mSharedPreferences.contains(PREF_KEY_TWITTER_LOGIN)) {
			return mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
		} else {
			return false;
		}		
	}
		 
    /**
     * Function to update status
     * */
	public void tweet(String message) {
		mTweetMessage = message;
		// A blank message such as "   " trims to length 0 and only produces an error.
		// mTweetMessage has already been overwritten by then.
		if (message.trim().length() == 0) {
			mSharingActivity.runOnUiThread(new Runnable() {
				public void run() {
					MyServices2Utils.showErrorMessage(mSharingActivity,
							mSharingActivity.getResources().getString(R.string.no_data_to_share));
				}
			});
		} else {
			// Without a saved login, the message is only remembered here; afterLogin posts it
			// after the callback.
			if (!isTwitterLoggedInAlready()) {
				loginToTwitter();
			} else {				
				// doInBackground ignores this argument and reads mTweetsList instead.
				new updateTwitterStatus().execute(mTweetMessage);
			}			
		}
	}
	
	/**
	  * inner class to update status in twitter
	  * */
	class updateTwitterStatus extends AsyncTask<String, String, String> {
		  
         @Override
         protected void onPreExecute() {
             super.onPreExecute();
             // Null when the constructor stopped at the connectivity or credential check.
             if (pDialog == null) {
                 pDialog = MyServices2Utils.getProgressDialog(mSharingActivity,
                         "Updating to twitter...", false);
             }
             pDialog.show();
             // The check uses the trimmed length. A 150-character message is split; a
             // 140-character message is sent untrimmed as a single tweet.
             if(mTweetMessage.trim().length() > MAX_TWEET_LENGTH){
            	 divideTweetMessage(mTweetMessage);
             }else{
            	 mTweetsList = new Vector<String>();
                 mTweetsList.add(mTweetMessage);
             }
         }
         
         @SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
		@Override
		protected String doInBackground(String... args) {
			String message = "";
			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(mSharingConfiguration.getSharingMethodByType(SharingMethod.SharingMethodEnum.TWITTER).getTwitterConsumerKey());
				builder.setOAuthConsumerSecret(mSharingConfiguration.getSharingMethodByType(SharingMethod.SharingMethodEnum.TWITTER).getTwitterConsumerSecret());
				// Access Token
				String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
				// Access Token Secret
				String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");
				if (android.os.Build.VERSION.SDK_INT > 9) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		            StrictMode.setThreadPolicy(policy);
		        }
		
				// Missing preferences give empty strings here, so the client is built with an
				// empty token.
				AccessToken accessToken = new AccessToken(access_token,	access_token_secret);
				// A local client, separate from the static field, is built fresh on each run.
				Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
		
				 // Update status
				for (String tweetMessage : mTweetsList) {
					// A failure stops the loop: chunks already posted stay on Twitter and later
					// chunks are not sent.
					twitter.updateStatus(tweetMessage);
				}

			} catch (TwitterException e) {
				Log.i("Info","TwitterSharingManager : doInBackground");
				e.printStackTrace();
				// Maps the HTTP status to a message. For example, 403 reports a duplicate status,
				// and any code not listed here, such as 429, gets the generic failure text.
				switch (e.getStatusCode()) {
				case 403:
					message = mSharingActivity.getResources().getString(R.string.twitter_dublicate_status_error);
					break;
					case 500:
						message = mSharingActivity.getResources().getString(R.string.twitter_internal_error);
						break;
					case 502:
						message = mSharingActivity.getResources().getString(R.string.twitter_server_down);
						break;
					case 503:
						message = mSharingActivity.getResources().getString(R.string.twitter_server_overloaded);
						break;
					default:
						message = mSharingActivity.getResources().getString(R.string.twitter_sharing_fail);
						break;
				}
				return message;
			}

			// Reached only when every chunk was posted without an exception.
			return mSharingActivity.getResources().getString(R.string.timeline_updated);
		}
        
        @Override  
        protected void onPostExecute(final String message) {  
            if(pDialog.isShowing()){
           	 	pDialog.dismiss();
            }
             
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this immediately.
            mSharingActivity.runOnUiThread(new Runnable() {         	
                @Override
                public void run() {
                     Toast.makeText(mSharingActivity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
	}
	
	/**
	 * Function to if login returns the result
	 * @param uri {@link Uri} : the Twitter authorization uri.
	 */
	public void afterLogin(final Uri uri) {
		// Check if already logged in
		if (!isTwitterLoggedInAlready()) {
			Thread thread = new Thread(new Runnable(){
				@Override
			    public void run() {
					
					// A null URI, or one without the callback prefix, is silently ignored. Any
					// exception, including a missing client or request token when loginToTwitter
					// has not run in this process, ends in the catch below.
					try {
						// oAuth verifier
						if (uri != null && uri.toString().startsWith(getCallBackURL())) {
							
							// The verifier comes from the oauth_verifier query parameter of the
							// callback URI.
							String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
							
							// Get the access token
							AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
							
							// Shared Preferences
							SharedPreferences.Editor e = mSharedPreferences.edit();
							
							// After getting access token, access token secret store them in application preferences
							e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
							e.putString(PREF_KEY_OAUTH_SECRET,accessToken.getTokenSecret());
							
							// Store login status - true
							e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
							// commit writes the token, secret and flag before they are read back
							// below.
							e.commit(); // save changes
														
							String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
							String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");
							
							// Signs the static client with the new token so later calls through it
							// act for the user.
							AccessToken mAccessToken = new AccessToken(access_token,access_token_secret);
							twitter.setOAuthAccessToken(mAccessToken);
							// Post the pending tweet
							mSharingActivity.runOnUiThread(new Runnable() {

				                public void run() {
				                	// The AsyncTask is started from the UI thread rather than from
				                	// this worker thread.
				                	new updateTwitterStatus().execute(mTweetMessage);
				                }				              });				
							
						}
						
					} catch (Exception e) {
						Log.i("Info","TwitterSharingManager : afterLogin");
						e.printStackTrace();
						// The login failure is reported through the sharing manager's onComplate
						// rather than shown here.
						MyServices2Controller.getInstance().getSharingManager()
								.onComplate(mSharingActivity.getResources().getString(R.string.twitter_login_fail));
					}
				}
			});
			thread.start();
			
		}
	}
	
	
	/**
	 * @return The {@link Activity} which the setup from.
	 */
	public Activity getSharingActivity() {
		return mSharingActivity;
	}
	
	/**
	 * Function to divide the message to list of sub messages each with at most 140 characters
	 * @param tweetMessage {@link String} : the tweet message.
	 */
	private void divideTweetMessage(String tweetMessage) {
		  // A match is either up to 140 characters followed by whitespace or end of input, with
		  // that whitespace included, or, when no such break exists, up to 140 characters in a
		  // row. DOTALL lets newlines count as characters. For "aaaa " repeated 30 times (150
		  // characters), the first chunk is 140 characters ending at a space and the second is the
		  // last 10. The final empty match is dropped by the trim check.
		  mTweetsList = new Vector<String>();
		  Pattern regex = Pattern.compile("(.{1,140}(?:\\s|$))|(.{0,140})", Pattern.DOTALL);
		  Matcher regexMatcher = regex.matcher(tweetMessage);
		  while (regexMatcher.find()) {
			  	if(regexMatcher.group().trim().length() > 0){
			  		mTweetsList.add(regexMatcher.group());
			  	}
		  }
	}
	
	/**
	 * @return the OAuth callback URL for this application.
	 */
	private String getCallBackURL(){
		return String.format("x-oauthflow-twitter://%s", PhoneUtils.getApplicationPackageName(mSharingActivity));
	}
}

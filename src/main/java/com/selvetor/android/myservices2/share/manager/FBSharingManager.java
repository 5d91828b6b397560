/*
 * Connects an activity to the Facebook SDK for two jobs: loading the signed-in user's profile, and
 * posting a link through the share dialog. The constructor reads the Facebook app id from the
 * sharing configuration held by MyServices2Controller and sets up the SDK with it, so an instance
 * must exist before either job runs. Profile sync checks connectivity and reuses a valid access
 * token or logs in with read permissions. It then requests the "me" graph fields and sends a
 * FacebookProfile in a local broadcast. Sharing checks connectivity, stores the parameter bundle
 * and shows a ShareDialog. No network, login cancel or error, and share success, cancel or error
 * are each reported as a message string to the controller's SharingManager through onComplate.
 */
package com.selvetor.android.myservices2.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.SharingConfiguration;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.share.model.FacebookProfile;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to handle the sharing to facebook and get facebook profile information
 * 
 */

public class FBSharingManager {

    /**
     * Activity passed to the constructor and used for resources, system services, the SDK login
     * and dialog, and as the LocalBroadcastManager context. Login and sharing cast it to
     * MyServices2BaseActivity for its callback manager, so those paths need an activity of that
     * type.
     */
    Activity mActivity;
    // facebook components
    List<String> readPermisssions;

    /**
     * Permissions requested by loginAndPostToWall when it logs in with publish permissions.
     */
    private ArrayList<String> publishPermissions;
    /**
     * Filled in asynchronously by the graph callback in getPersonalData, so it stays null until a
     * profile with an id has loaded, and becomes null again if the URL could not be built.
     */
    private URL mUserProfileImageURL;
    /**
     * Broadcast action for a loaded profile; the FacebookProfile travels in the extra "profile",
     * so receivers must register for this action with LocalBroadcastManager.
     */
    public static final String GRAPH_USER_LOADED = "graph_user_loaded";

    private static final String LOG_TAG = "Facebook sharing manager";
    /**
     * Facebook app id after null handling and trimming; it is never null once the constructor
     * returns.
     */
    private String mFbSharingAppId;
    private SharingConfiguration mSharingConfiguration;
    /**
     * Bundle stored by shareOnFB and read by postToWall, which uses the key "message" and the
     * optional key "link".
     */
    private Bundle mSharingParameters;
    /**
     * Holds the SDK's LoginManager singleton from the most recent login attempt.
     */
    private LoginManager loginManager;

    /**
     * Reads the app id once and sets up the SDK with it, so the id in force is whatever the
     * configuration held when this instance was built.
     */
    public FBSharingManager(Activity activity) {
        mActivity = activity;
        
        // permission list for facebook to be able to get the user id , email ,
        // name and basic data
        readPermisssions = Arrays.asList("public_profile");

        // permission to be able to share post to wall
        publishPermissions = new ArrayList<String>();
        publishPermissions.add("publish_actions");

        mSharingConfiguration = MyServices2Controller.getInstance().getConfigurationManager()
                .getSharingConfiguration();
        mFbSharingAppId = mSharingConfiguration.getSharingMethodByType(
                SharingMethod.SharingMethodEnum.FACEBOOK).getFacebookAppId();

        // A missing id becomes an empty string so the trim below cannot throw; an id such as " 123
        // " is stored as "123".
        if (mFbSharingAppId == null) {
            mFbSharingAppId = "";
        }
        mFbSharingAppId = mFbSharingAppId.trim();
        
        // The SDK is set up with the application context rather than the activity, so it does not
        // hold the activity itself.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        FacebookSdk.setApplicationId(mFbSharingAppId);
    }

    /**
     * this method fire the login process and get all the profile data of the
     * user then launch the data once it is ready using local broadcast in event
     * "graph_user_loaded" in the new facebook sdk
     */
    public void synchPersonalProfileWithFaceBook() {

        // checks if network is available

        ConnectivityManager cm =
                (ConnectivityManager) mActivity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so null is treated the same
        // as a disconnected network.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Log.i("Myservices2", "testing network connectivity");
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // A present, unexpired token skips the login step and goes straight to the graph
            // request.
            if (AccessToken.getCurrentAccessToken() != null &&
                    !AccessToken.getCurrentAccessToken().isExpired()) {
                getPersonalData();
            } else {
                loginAndGetPersonalData();
            }
        } else {
            Log.i("Myservices2", "network unavailable");
            String message =
                    mActivity.getResources()
                            .getString(
                                    R.string.network_unavailable);
            // Offline: the shared SharingManager is pointed at this activity and then given the
            // localized network_unavailable text; no profile broadcast is sent.
            SharingManager sharingManager = MyServices2Controller.getInstance()
                    .getSharingManager();
            sharingManager.setActivity(mActivity);
            sharingManager.onComplate(message);
        }

    }

    // login to FB first then get the personal data of that user
    /**
     * this method fire the login process and after complete call the
     * getPersonalData to get all the user profile data once it is ready using
     * local broadcast in event "graph_user_loaded"
     */
    private void loginAndGetPersonalData() {

        // Rechecks the token and also requires the public_profile permission, so a valid token
        // that lacks it still leads to a login.
        if (AccessToken.getCurrentAccessToken() != null &&
                !AccessToken.getCurrentAccessToken().isExpired() &&
                AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile"))
        {
            getPersonalData();
        } else {
            loginManager = LoginManager.getInstance();
            
            // The SDK delivers the login result to this callback through the activity's callback
            // manager once the login screen returns.
            loginManager.registerCallback(((MyServices2BaseActivity) mActivity)
                    .getCallbackManager(), new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // After a successful login the new token is current, so getPersonalData picks
                    // it up from AccessToken.
                    getPersonalData();
                }

                @Override
                public void onCancel() {
                    SharingManager sharingManager = MyServices2Controller.getInstance()
                            .getSharingManager();
                    sharingManager.setActivity(mActivity);
                    // Cancelling login ends the sync with the facebook_login_cancel message and no
                    // broadcast.
                    sharingManager.onComplate(mActivity.getString(R.string.facebook_login_cancel));
                }

                @Override
                public void onError(FacebookException exception) {
                    SharingManager sharingManager = MyServices2Controller.getInstance()
                            .getSharingManager();
                    sharingManager.setActivity(mActivity);
                    // Login errors pass the exception's localized message on as the completion
                    // text.
                    sharingManager.onComplate(exception.getLocalizedMessage());
                }
            });
            
            // Starts the login UI with only public_profile; the outcome arrives later in one of
            // the three callbacks above.
            loginManager.logInWithReadPermissions(mActivity, readPermisssions);
        }
    }

    /**
     * this method fire the request to get my own data once the login done and
     * the user accessToken is ready using local broadcast in event
     * "graph_user_loaded"
     */
    private void getPersonalData() {
        // Builds a "me" request with the current token; onCompleted runs when the response
        // arrives, after this method has returned.
        GraphRequest request =
                GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object,
                                    GraphResponse response) {
                                // A null object ends the callback silently: nothing is broadcast
                                // and no completion message is sent.
                                if (object != null) {
                                    
                                    FacebookProfile facebookProfile = new FacebookProfile();
                                    // Both sizes stay 0 unless the response has an id, in which
                                    // case they are computed for the picture URL.
                                    float scaledWidth = 0,scaledHeight = 0;
                                    // The id is read first because the picture URL below is built
                                    // from facebookProfile.getId().
                                    if(object.has("id")){
                                        try {
                                            facebookProfile.setId(object.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // set the user profile image
                                        try {
                                            // applyDimension converts the resource value as DIP
                                            // using the display metrics; the int casts below then
                                            // drop the fraction, so 150.7 becomes 150.
                                            scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources()
                                                    .getDimension(R.dimen.facebook_image_width), mActivity.getResources()
                                                    .getDisplayMetrics());
                                            scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources()
                                                    .getDimension(R.dimen.facebook_image_width), mActivity.getResources()
                                                    .getDisplayMetrics());

                                            mUserProfileImageURL = new URL(String.format("http://graph.facebook.com/%s/picture?width="+Integer.toString((int)scaledWidth)+"&height="+Integer.toString((int)scaledHeight) , facebookProfile.getId()));
                                        } catch (MalformedURLException e) {
                                            // A URL that cannot be built leaves the image URL
                                            // null, while the rest of the profile is still filled
                                            // in and broadcast.
                                            mUserProfileImageURL = null;
                                        }
                                    }
                                    // Each remaining field is set only when the key is present; a
                                    // JSONException is printed and that field is left unset, so
                                    // receivers must allow for missing values.
                                    if(object.has("name")){
                                        try {
                                            facebookProfile.setName(object.getString("name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    
                                    if(object.has("email")){
                                        try {
                                            facebookProfile.setEmail(object.getString("email"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    
                                    if(object.has("birthday")){
                                        try {
                                            facebookProfile.setBirthday(object.getString("birthday"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    
                                    if(object.has("gender")){
                                        try {
                                            facebookProfile.setGender(object.getString("gender"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    
                                    if(object.has("first_name")){
                                        try {
                                            facebookProfile.setFirstName(object.getString("first_name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    
                                    if(object.has("last_name")){
                                        try {
                                            facebookProfile.setLastName(object.getString("last_name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // putExtra with a FacebookProfile compiles only if that class
                                    // is Serializable or Parcelable; the broadcast reaches only
                                    // receivers registered in this process.
                                    Intent intent = new Intent(GRAPH_USER_LOADED);
                                    intent.putExtra(
                                            "profile", facebookProfile);
                                    LocalBroadcastManager.getInstance(
                                            mActivity).sendBroadcast(intent);
                                }

                            }
                        });
        
        Bundle parameters = new Bundle();
        // This list must match the keys parsed in onCompleted; a new field needs both an entry
        // here and a matching block there.
        parameters.putString("fields", "id,name,email,birthday,gender,first_name,last_name");
        request.setParameters(parameters);
        // Runs the request in the background and returns at once; results come only through the
        // callback above.
        request.executeAsync();
    }

    /**
     * call the sharing to share it on facebook
     * 
     * @param sharingParameters
     */
    public void shareOnFB(Bundle sharingParameters) {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Same connectivity test as the profile sync: a null or disconnected network counts as
        // offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Log.i("Myservices2", "testing network connectivity");
        if (activeNetwork != null && activeNetwork.isConnected()) {
            Log.i("Myservices2", "network available");
            // Stored in the field because postToWall takes no arguments, and loginAndPostToWall's
            // success callback calls postToWall later with this same bundle.
            mSharingParameters = sharingParameters;

            Log.i("Myservices2", "testing user login to facebook");

            // Shows the share dialog straight away without checking for an access token.
            postToWall();

        } else {
            Log.i("Myservices2", "network unavailable");
            String message =
                    mActivity.getResources()
                            .getString(
                                    R.string.network_unavailable);

            // make callback to MyServices2Controller
            MyServices2Controller.getInstance().getSharingManager()
                    .onComplate(message);
        }

    }

    // log the user into FB in case the session is null or expired then call
    // repost to wall to post this sharing
    private void loginAndPostToWall() {

        // Logs in with publish permissions and then retries the post, so mSharingParameters must
        // already hold a bundle from shareOnFB.
        loginManager = LoginManager.getInstance();
        
        loginManager.registerCallback(((MyServices2BaseActivity) mActivity)
                .getCallbackManager(), new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success the post runs again with the bundle stored earlier.
                postToWall();
            }

            @Override
            public void onCancel() {
                SharingManager sharingManager = MyServices2Controller.getInstance()
                        .getSharingManager();
                sharingManager.setActivity(mActivity);
                // Cancelling login reports facebook_login_cancel and nothing is shared.
                sharingManager.onComplate(mActivity.getString(R.string.facebook_login_cancel));
            }

            @Override
            public void onError(FacebookException exception) {
                SharingManager sharingManager = MyServices2Controller.getInstance()
                        .getSharingManager();
                sharingManager.setActivity(mActivity);
                sharingManager.onComplate(exception.getLocalizedMessage());
            }
        });
        
        // Starts the login UI; the outcome arrives asynchronously in the callback registered
        // above.
        loginManager.logInWithPublishPermissions(mActivity, publishPermissions);
    }

    /**
     * Returns null until getPersonalData has loaded a profile with an id, or if the URL could not
     * be built.
     */
    public URL getUserProfileImageURL() {
        return mUserProfileImageURL;
    }

    public void setUserProfileImageURL(URL mUserProfileImage) {
        this.mUserProfileImageURL = mUserProfileImage;
    }

    /**
     * post the data to the wall using the new FB Sdk
     */
    private void postToWall() {

        // A new dialog is created on each call, and its callback is registered on the activity's
        // callback manager, which delivers the share result.
        ShareDialog shareDialog = new ShareDialog(mActivity);
        
        shareDialog.registerCallback(((MyServices2BaseActivity) mActivity)
                .getCallbackManager(), new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(LOG_TAG, "success");
                SharingManager sharingManager = MyServices2Controller.getInstance()
                        .getSharingManager();
                // Success reports the facebook_sharing_done text to the SharingManager.
                sharingManager.onComplate(mActivity.getResources().getString(R.string.facebook_sharing_done));
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(LOG_TAG, "error");
                SharingManager sharingManager = MyServices2Controller.getInstance()
                        .getSharingManager();
                // Errors pass the exception's localized message as the completion text.
                sharingManager.onComplate(error.getLocalizedMessage().toString());
            }

            @Override
            public void onCancel() {
                Log.d(LOG_TAG, "cancel");
                SharingManager sharingManager = MyServices2Controller.getInstance()
                        .getSharingManager();
                // A cancelled dialog reports facebook_sharing_cancel.
                sharingManager.onComplate(mActivity.getResources().getString(R.string.facebook_sharing_cancel));
            }
        });
        
        // The description comes from the "message" key; if the key is absent getString returns
        // null and no description is set.
        ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder()
        .setContentDescription(mSharingParameters.getString("message"));

        String link;

        // A "link" entry is shared when present; otherwise the settings manager's download URL is
        // used, so every post carries a URL.
        if ((link = mSharingParameters.getString("link", null)) != null) {
            linkContentBuilder.setContentUrl(Uri.parse(link));
        } else {
            linkContentBuilder.setContentUrl(Uri.parse(MyServices2Controller.getInstance()
                    .getSettingsManager().getDownloadURL()));
        }

        
        // If the dialog cannot show link content, nothing is shown and none of the callbacks run,
        // so no completion message is sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = linkContentBuilder.build();
            shareDialog.show(linkContent);
        }

    }
}

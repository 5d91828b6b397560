/*
 * Hosts a profile fragment and drives the server requests behind it. On creation it reads the
 * signed-in username, attaches the fragment, gives it any countries, languages and profile the
 * manager already caches, and asks the manager to load only the missing pieces as a request group.
 * Each finished request arrives in requestCompleted, which routes by method id to a handler that
 * either feeds the fragment or sets mErrorMessage before the base class runs. The group callback
 * refreshes the fragment on full success, and after a back press it finishes the activity once the
 * next group completes.
 */
package com.selvetor.android.myservices2.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Countries;
import com.selvetor.android.myservices2.core.model.Governorates;
import com.selvetor.android.myservices2.core.model.Languages;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.view.fragments.ProfileFragment;
import com.selvetor.android.serverproxy.EMEGroupUIListener;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.utils.model.ImageDetails;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class ProfileActivity extends AuthenticationFlowBaseActivity implements EMEGroupUIListener {

	private String mUserMSISDN;
	private Dialog mDialog;

	private boolean mIsBackPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags are set before super.onCreate so they already hold while the base class runs
		// its own creation.
		mIsShownRefresh = true;
		mIsShownSearch = true;
		mRefreshEnabled = false;
		mSearchEnabled = false;
		super.onCreate(savedInstanceState);
		// Read after super.onCreate, because the manager is used from the base class; it must also
		// come before initView, which hands this value to the fragment.
		mUserMSISDN = mMyServicesManager.getUsername();
		// initView must run first: loadData casts mFragmentView and calls into the fragment.
		initView();
		loadData();
	}

	@Override
	protected void setHeaderNames() {
		super.setHeaderNames();
		// The profile title is applied only when no link is set; otherwise the base class's header
		// is left as it is.
		if (mLink == null) {
			mTitle.setText(R.string.profile);
		}
	}

	private void initView() {
		// The MSISDN is given to the fragment before it is added to the view.
		mFragmentView = new ProfileFragment();
		((ProfileFragment) mFragmentView).setMSISDN(mUserMSISDN);
		addFragmentToView();
	}

	public void loadData() {
		// Each flag starts true and is cleared when the manager already holds that object, which
		// then goes straight to the fragment. For example, with only countries cached the call
		// below becomes loadProfileInitialValues(false, true, true, ...), so only languages and
		// the profile are fetched.
		boolean loadCountries = true, loadLanguage = true, loadProfile = true;

		if (mMyServicesManager.getCountriesObject() != null) {
			loadCountries = false;
			((ProfileFragment) mFragmentView).setCountries(mMyServicesManager
					.getCountriesObject());
		}
		if (mMyServicesManager.getLanguagesObject() != null) {
			loadLanguage = false;
			((ProfileFragment) mFragmentView).setLanguages(mMyServicesManager
					.getLanguagesObject());
		}
		if (mMyServicesManager.getMyProfileObject() != null) {
			loadProfile = false;
			((ProfileFragment) mFragmentView).setMyProfile(mMyServicesManager
					.getMyProfileObject());
		}
		// This activity is passed in both listener positions, so it gets the per-request callbacks
		// and the group callback.
		mMyServicesManager.loadProfileInitialValues(loadCountries,
				loadLanguage, loadProfile, this, this);
	}

	public void loadGovernorate(String countryId) {
		// The reply comes back through requestCompleted as GET_GOVERNORATES.
		mMyServicesManager.getGovernorates(countryId, this);
	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		// One loading dialog per request start; requestCompleted removes it before dispatching.
		showDialog(LOADING_DIALOIG);

	}

	@Override
	public void requestGroupWillStart(String groupID) {
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		removeDialog(LOADING_DIALOIG);

		if (methodID == MyServices2MethodIds.GET_COUNTRIES) {
			handleGetCountries(response, errorInfo);
		} else if (methodID == MyServices2MethodIds.GET_LANGUAGES) {
			handleGetLanguages(response, errorInfo);
		} else if (methodID == MyServices2MethodIds.GET_MY_PROFILE) {
			handleGetMyProfile(response, errorInfo);
			// A successful profile load returns here and skips the base class's requestCompleted;
			// with an error it falls through so the base class sees it along with the message the
			// handler set.
			if (errorInfo == null) {
				return;
			}
		} else if (methodID == MyServices2MethodIds.GET_GOVERNORATES) {
			handleGetGovernorate(response, errorInfo);
		} else if (methodID == MyServices2MethodIds.UPDATE_MY_PROFILE) {
			handleUpdateProfile(response, errorInfo);
		} else if (methodID == MyServices2MethodIds.CHANGE_PASSWORD) {
			handleChangePassword(response, errorInfo);
		} else if (methodID == MyServices2MethodIds.UPLOAD_PROFILE_IMAGE) {
			handleUploadProfileImage(response, errorInfo);
		}

		// Every other method id, success or failure, reaches the base class after its handler has
		// set any error message.
		super.requestCompleted(methodID, response, errorInfo);
	}

	@Override
	public void requestGroupCompleted(String groupID,
			HashMap<EMERequestMethodID, Object> responses,
			HashMap<EMERequestMethodID, EMEServerErrorInfo> error) {

		// The fragment is refreshed only when the whole group succeeded and it is still attached;
		// the error map holds every request of the group, with null for one that succeeded.
		if ((error == null || Collections.frequency(error.values(), null) == error.size()) && mFragmentView.isAdded()) {
			((ProfileFragment) mFragmentView).notifyDataUpdated();
		}

		// The flag is set only in onBackPressed, so any group finishing after a back press, such
		// as the save started from the confirmation dialog, closes the activity whether or not it
		// succeeded.
		if (mIsBackPressed) {
			finish();
		}
	}

	@Override
	public boolean shouldSendNextReuest(String groupID,
			EMERequestMethodID requestMethodID) {
		// Every request in a group is sent, whatever the earlier ones returned.
		return true;
	}

	private void handleGetCountries(Object response, EMEServerErrorInfo error) {
		// A null response is treated as a failure, the same as an error.
		if (error == null && response != null) {
			((ProfileFragment) mFragmentView).setCountries((Countries) response);
		} else {
			mErrorMessage = getString(R.string.failed_to_get_countries);
		}
	}

	private void handleGetLanguages(Object response, EMEServerErrorInfo error) {
		// initializeData runs only when languages arrive from the server, not when loadData took
		// them from the manager's cache.
		if (error == null && response != null) {
			((ProfileFragment) mFragmentView).setLanguages((Languages) response);
			((ProfileFragment) mFragmentView).initializeData();
		} else {
			mErrorMessage = getString(R.string.failed_to_get_languages);
		}
	}

	private void handleGetMyProfile(Object response, EMEServerErrorInfo error) {
		if (error == null && response != null) {
			((ProfileFragment) mFragmentView).setMyProfile((Profile) response);
		} else {
			mErrorMessage = getString(R.string.failed_to_get_profile);
		}
	}

	private void handleGetGovernorate(Object response, EMEServerErrorInfo error) {
		if (error == null && response != null) {
			((ProfileFragment) mFragmentView)
					.setGovernorates((Governorates) response);
		} else {
			((ProfileFragment) mFragmentView).setGovernorates(null);
			mErrorMessage = getString(R.string.failed_to_get_governorate);
		}
	}

	private void handleUpdateProfile(Object response, EMEServerErrorInfo error) {
		if (error == null) {
			// The flow is continued with false while in the sign-up process and with true
			// otherwise.
			if (mInSignupProcess) {
				continueAuthenticationFlow(false);
			} else {
				continueAuthenticationFlow(true);
			}
		} else {
			mErrorMessage = getString(R.string.failed_to_update_profile);
		}
	}

	private void handleChangePassword(Object response, EMEServerErrorInfo error) {
		if (error == null) {

			// Kept in a field so the anonymous OK listener can dismiss the same dialog.
			mDialog = MyServices2Utils.getAlertDialog(this, getResources().
					getString(R.string.change_password), getResources().
					getString(R.string.password_changed_successfuly), getResources().
					getString(R.string.ok_btn), null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					}, null);

			mDialog.show();

		} else {
			mErrorMessage = getString(R.string.failed_to_change_password);
		}
	}

	private void handleUploadProfileImage(Object response,
			EMEServerErrorInfo error) {

		// A successful upload needs no action here.
		if (error != null) {
			mErrorMessage = getString(R.string.failed_to_upload_profile_image);
		}
	}

	public void save(Profile profile, Bitmap fbImage) {
		// The bitmap is turned into a byte stream, and the profile and image are sent in one
		// update, with this activity again as both listeners.
		mMyServicesManager.updateProfileAndProfileImage(profile, false,
				MyServices2Utils.getBitmapAsByteStream(fbImage), this, this);
	}

	public void changePassword() {
		// This overload only opens the dialog; the two-argument overload sends the request,
		// answered as CHANGE_PASSWORD.
		MyServices2Utils.getChangePasswordDialog(this).show();
	}

	public void changePassword(String currentPassword, String newPassword) {
		mMyServicesManager.changePassword(currentPassword, newPassword, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code for picking a profile image from the gallery
		if (requestCode == 1000
				&& resultCode == Activity.RESULT_OK && data != null) {
			// The picked image is shown at once in the fragment's image view, before anything is
			// uploaded.
			MyServices2Utils.setImageViewSrcFromGallery(this, data,
					((ProfileFragment) mFragmentView).getProfileImage());

			ImageDetails changedImage = new ImageDetails();

			// The image name is the display name followed by the current time in milliseconds
			// since the epoch, so each pick gets a new name.
			changedImage.setName(((ProfileFragment) mFragmentView).
					getUpdatedProfile().getDisplayName()
					+ new Date().getTime());

			((ProfileFragment) mFragmentView).
					getUpdatedProfile().setImage(changedImage);
		}
		// Called for every result, including other request codes and cancelled picks.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Set before the dialog so the group completion of a save started from it finishes the
		// activity.
		mIsBackPressed  = true;

		  View.OnClickListener okOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OK saves the edited profile; finishing is left to requestGroupCompleted.
					save(((ProfileFragment) mFragmentView).getUpdatedProfile(),
							((ProfileFragment) mFragmentView).getProfileImageAsBitmap());
				}
			};

			View.OnClickListener cancelOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel leaves without saving.
					finish();
				}
			};

			boolean isUpdated = ((ProfileFragment) mFragmentView).showConfirmationDialog(
					okOnClickListener, cancelOnClickListener);

			// When the fragment reports false, the activity finishes at once instead of waiting on
			// the dialog.
			if (!isUpdated) {
				finish();
			}

	}
}

/*
 * Edits the user's profile through a working copy. setMyProfile keeps the loaded profile and makes
 * mUpdatedProfile from it, the pickers write straight into that copy, and getUpdatedProfile adds
 * the typed fields and the gender from the views when it is called. ProfileActivity supplies the
 * number, countries, languages and governorates, and it receives the user's actions through a cast
 * of mAttachedActivity, so the fragment works only inside that activity. Data may arrive before or
 * after onCreateView, so initializeData returns early while there is no view and is run again
 * through notifyDataUpdated. The save-confirmation check compares the copy with the loaded profile
 * to tell whether anything changed.
 */
package com.selvetor.android.myservices2.core.view.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Countries;
import com.selvetor.android.myservices2.core.model.Country;
import com.selvetor.android.myservices2.core.model.Governorate;
import com.selvetor.android.myservices2.core.model.Governorates;
import com.selvetor.android.myservices2.core.model.Language;
import com.selvetor.android.myservices2.core.model.Languages;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.view.ProfileActivity;
import com.selvetor.android.utils.model.DateLocalized;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment of the profile screen: shows the user's profile (picture, mobile number, display
 * name, e-mail, gender, date of birth, country, governorate, languages and status) for editing.
 * The edits go to a copy of the profile, which ProfileActivity saves; the picture is picked from
 * the gallery through ProfileActivity.
 */
public class ProfileFragment extends MyServices2BaseFragment {

	/** Holds Reference to Current View **/
	private View mFragmentView;

	private ImageView mProfileImage;
	private TextView mImageHintTV;
	private TextView mMSISDNTV;
	private EditText mDisplayNameET;
	private EditText mEmailET;
	private RadioButton mMaleRB;
	private RadioButton mFemaleRB;
	private EditText mDateOfBirthET;
	private EditText mCountryET;
	private EditText mGovernorateET;
	private EditText mPrimaryLanguageET;
	private EditText mSecondaryLanguageET;
	private EditText mStatusET;
	private Button mChangePasswordButton;
	private Button mSaveButton;

	private ThemeManager mThemeManager;
	private Dialog mDialog;

	private String mMSISDN;
	private Countries mCountries;
	private Languages mLanguages;
	private Governorates mGovernorates;

	/** The profile as loaded **/
	private Profile mMyProfile;

	/** The copy of the profile that holds the user's edits **/
	private Profile mUpdatedProfile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.profile_fragment, container, false);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();

		// The views must be found before the data, theme and listener steps, which all use them.
		initializeViews();
		initializeData();
		initializeTheme();
		initializeActions();

		return mFragmentView;
	}

	/***************************************************************************
	 * Data set by ProfileActivity
	 **************************************************************************/

	public void setMSISDN(String msisdn) {
		mMSISDN = msisdn;
	}

	public void setCountries(Countries countries) {
		mCountries = countries;
	}

	public void setLanguages(Languages languages) {
		mLanguages = languages;
	}

	/**
	 * Sets the profile to edit; earlier edits are dropped.
	 */
	public void setMyProfile(Profile profile) {
		mMyProfile = profile;
		// mMyProfile is kept as the baseline for showConfirmationDialog and isProfileImageChanged,
		// while every edit goes into this new copy.
		mUpdatedProfile = new Profile(profile);
	}

	/**
	 * Sets the governorates of the chosen country, or null when there are none.
	 */
	public void setGovernorates(Governorates governorates) {
		// Passing null makes the next tap on the governorate field ask ProfileActivity to load
		// them, rather than open a list.
		mGovernorates = governorates;
	}

	/**
	 * Shows the edited profile in the views, once they exist.
	 */
	public void initializeData() {
		// The method is public and may run before onCreateView, when the view fields are still
		// null; onCreateView calls it again once they exist.
		if (mFragmentView == null) {
			return;
		}
		Profile profile = getEditedProfile();

		// A number set by ProfileActivity takes precedence; the profile's own number is shown only
		// when none was set.
		mMSISDNTV.setText(mMSISDN != null ? mMSISDN : profile.getMSISDN());
		mDisplayNameET.setText(profile.getDisplayName());
		mEmailET.setText(profile.getEmail());
		mStatusET.setText(profile.getStatus());
		// Any gender other than FEMALE, null included, checks the male button, so
		// getUpdatedProfile will later write MALE for such a profile.
		if (profile.getGender() == Profile.Gender.FEMALE) {
			mFemaleRB.setChecked(true);
		} else {
			mMaleRB.setChecked(true);
		}
		showDateOfBirth(profile);
		// A null country or governorate clears its field. For example, after a country change
		// resets the governorate, a refresh empties that field.
		mCountryET.setText(profile.getCountry() != null ? profile.getCountry().getName() : null);
		mGovernorateET.setText(profile.getGovernorate() != null ? profile.getGovernorate().getName() : null);
		// A code is shown as its language name when the list contains it; otherwise the raw code
		// is shown.
		mPrimaryLanguageET.setText(getLanguageName(profile.getPrimaryLangCode()));
		mSecondaryLanguageET.setText(getLanguageName(profile.getSecondaryLangCode()));

		// A picture picked from the gallery is already shown; only the stored picture is loaded.
		if (profile.getImage() != null && !isProfileImageChanged()) {
			MyServices2Utils.setLinkIconImage(mProfileImage, profile.getImage(), mAttachedActivity);
		}
	}

	/**
	 * Shows the data again after it was updated.
	 */
	public void notifyDataUpdated() {
		// Every field is rebuilt from the edited copy. Text typed since the last getUpdatedProfile
		// call has not reached the copy yet, so it is replaced by the copy's values.
		initializeData();
	}

	/***************************************************************************
	 * Results read by ProfileActivity
	 **************************************************************************/

	public ImageView getProfileImage() {
		return mProfileImage;
	}

	/**
	 * @return the edited profile, with the texts and gender of the views
	 */
	public Profile getUpdatedProfile() {
		// Until this call, the typed fields and the gender exist only in the views, so each call
		// copies them into the edited profile. The pickers have already written the country,
		// governorate, languages and date. Without a view, the copy is returned unchanged.
		Profile profile = getEditedProfile();
		if (mFragmentView != null) {
			// A field holding only spaces stores null, not an empty string.
			profile.setDisplayName(getTextOrNull(mDisplayNameET));
			profile.setEmail(getTextOrNull(mEmailET));
			profile.setStatus(getTextOrNull(mStatusET));
			profile.setGender(mFemaleRB.isChecked() ? Profile.Gender.FEMALE : Profile.Gender.MALE);
		}
		return profile;
	}

	/**
	 * @return the picture picked from the gallery, or null when the picture was not changed
	 */
	public Bitmap getProfileImageAsBitmap() {
		// Only a picture that differs from the loaded one is returned. While the stored picture is
		// shown, the result is null, so save receives no bitmap.
		if (mProfileImage != null && isProfileImageChanged()) {
			Drawable drawable = mProfileImage.getDrawable();
			// Any drawable that is not a BitmapDrawable also gives null.
			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return null;
	}

	/**
	 * Asks whether to save the changes, when the profile was changed.
	 * 
	 * @return true when the dialog is shown, false when nothing was changed
	 */
	public boolean showConfirmationDialog(View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// getUpdatedProfile first copies the views into the edited profile, so unsaved typing
		// counts as a change. With nothing loaded, the edits are compared with an empty Profile.
		if (getUpdatedProfile().equals(getLoadedProfile())) {
			return false;
		}
		mDialog = MyServices2Utils.getAlertDialog(mAttachedActivity, getString(R.string.profile),
				getString(R.string.profile_save_changes), getString(R.string.ok_btn), getString(R.string.cancel_btn),
				okListener, cancelListener);
		mDialog.show();
		return true;
	}

	/***************************************************************************
	 * Private Helpers
	 **************************************************************************/

	private void initializeViews() {
		mProfileImage = (ImageView) mFragmentView.findViewById(R.id.profile_image);
		mImageHintTV = (TextView) mFragmentView.findViewById(R.id.profile_image_hint);
		mMSISDNTV = (TextView) mFragmentView.findViewById(R.id.profile_msisdn_text);
		mDisplayNameET = (EditText) mFragmentView.findViewById(R.id.profile_display_name_text);
		mEmailET = (EditText) mFragmentView.findViewById(R.id.profile_email_text);
		mMaleRB = (RadioButton) mFragmentView.findViewById(R.id.profile_gender_male);
		mFemaleRB = (RadioButton) mFragmentView.findViewById(R.id.profile_gender_female);
		mDateOfBirthET = (EditText) mFragmentView.findViewById(R.id.profile_date_of_birth_text);
		mCountryET = (EditText) mFragmentView.findViewById(R.id.profile_country_text);
		mGovernorateET = (EditText) mFragmentView.findViewById(R.id.profile_governorate_text);
		mPrimaryLanguageET = (EditText) mFragmentView.findViewById(R.id.profile_primary_language_text);
		mSecondaryLanguageET = (EditText) mFragmentView.findViewById(R.id.profile_secondary_language_text);
		mStatusET = (EditText) mFragmentView.findViewById(R.id.profile_status_text);
		mChangePasswordButton = (Button) mFragmentView.findViewById(R.id.profile_change_password_button);
		mSaveButton = (Button) mFragmentView.findViewById(R.id.profile_save_button);
	}

	private void initializeTheme() {
		mThemeManager.setTextViewStyle(mImageHintTV);
		mThemeManager.setTextViewStyle(mMSISDNTV);
		mThemeManager.setEditTextStyle(mDisplayNameET);
		mThemeManager.setEditTextStyle(mEmailET);
		mThemeManager.setEditTextStyle(mStatusET);
		mThemeManager.setRadioButtonStyle(mMaleRB);
		mThemeManager.setRadioButtonStyle(mFemaleRB);
		// The five fields that open a picker when tapped get the combo box look; the three typed
		// fields keep the edit text style.
		mThemeManager.setSpinnerStyle(mDateOfBirthET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
		mThemeManager.setSpinnerStyle(mCountryET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
		mThemeManager.setSpinnerStyle(mGovernorateET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
		mThemeManager.setSpinnerStyle(mPrimaryLanguageET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
		mThemeManager.setSpinnerStyle(mSecondaryLanguageET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
		mThemeManager.setButtonStyle(mChangePasswordButton);
		mThemeManager.setButtonStyle(mSaveButton);
	}

	private void initializeActions() {
		mProfileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picked picture comes back to ProfileActivity.onActivityResult.
				MyServices2Utils.openImageGallery(mAttachedActivity);
			}
		});

		mDateOfBirthET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDateOfBirthDialog();
			}
		});

		mCountryET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCountriesDialog();
			}
		});

		mGovernorateET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showGovernoratesDialog();
			}
		});

		mPrimaryLanguageET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLanguagesDialog(true);
			}
		});

		mSecondaryLanguageET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLanguagesDialog(false);
			}
		});

		mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ProfileActivity) mAttachedActivity).changePassword();
			}
		});

		// The views and the picture are read when the button is tapped, so the save includes the
		// current typing without going through the confirmation dialog.
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ProfileActivity) mAttachedActivity).save(getUpdatedProfile(), getProfileImageAsBitmap());
			}
		});
	}

	/**
	 * The edited profile; it starts as a copy of the loaded one, or empty when none was loaded.
	 */
	private Profile getEditedProfile() {
		// The copy is created once and then kept, so later calls and picker edits build up on the
		// same object until setMyProfile replaces it.
		if (mUpdatedProfile == null) {
			mUpdatedProfile = (mMyProfile != null) ? new Profile(mMyProfile) : new Profile();
		}
		return mUpdatedProfile;
	}

	/**
	 * The profile the edits are compared with.
	 */
	private Profile getLoadedProfile() {
		// With nothing loaded, this returns a new empty Profile, which matches the empty copy that
		// getEditedProfile makes in that case.
		return (mMyProfile != null) ? mMyProfile : new Profile();
	}

	/**
	 * A picture picked from the gallery replaces the image details of the edited profile.
	 */
	private boolean isProfileImageChanged() {
		Profile editedProfile = getEditedProfile();
		// The edited profile's isImageObjectMatched compares its image with the loaded profile's
		// image; any mismatch counts as a changed picture. Both profiles are never null here, so
		// this also works before setMyProfile.
		return !editedProfile.isImageObjectMatched(editedProfile.getImage(), getLoadedProfile().getImage());
	}

	private String getTextOrNull(EditText editText) {
		String text = editText.getText().toString().trim();
		// For example, "  abc " gives "abc", and "   " gives null.
		return text.length() > 0 ? text : null;
	}

	private void showDateOfBirth(Profile profile) {
		// Both the wrapper and its value may be null, and either one leaves the field empty.
		if (profile.getDateOfBirth() != null && profile.getDateOfBirth().getValue() != null) {
			// Formats with the default locale's date style, the same style the picker uses for the
			// text it stores.
			mDateOfBirthET.setText(DateFormat.getDateInstance().format(profile.getDateOfBirth().getValue()));
		} else {
			mDateOfBirthET.setText(null);
		}
	}

	private String getLanguageName(String languageCode) {
		if (languageCode == null) {
			return null;
		}
		// A linear search by code. A null list or no match falls through to showing the code
		// itself.
		if (mLanguages != null && mLanguages.getLanguageList() != null) {
			for (Language language : mLanguages.getLanguageList()) {
				if (languageCode.equals(language.getCode())) {
					return language.getName();
				}
			}
		}
		return languageCode;
	}

	private void showDateOfBirthDialog() {
		// Without a stored date, the picker opens on today's date.
		final Calendar calendar = Calendar.getInstance();
		Profile profile = getEditedProfile();
		if (profile.getDateOfBirth() != null && profile.getDateOfBirth().getValue() != null) {
			calendar.setTime(profile.getDateOfBirth().getValue());
		}
		new DatePickerDialog(mAttachedActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar dateOfBirth = Calendar.getInstance();
				// clear() unsets every field, so the stored Date is midnight of the chosen day and
				// not the current time. monthOfYear is zero-based like Calendar.MONTH; for
				// example, March arrives as 2.
				dateOfBirth.clear();
				dateOfBirth.set(year, monthOfYear, dayOfMonth);
				Date date = dateOfBirth.getTime();
				// The formatted text is stored together with the Date, and only the date field is
				// refreshed, not the whole form.
				getEditedProfile().setDateOfBirth(new DateLocalized(DateFormat.getDateInstance().format(date), date));
				showDateOfBirth(getEditedProfile());
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Lets the user choose the country; the governorates of the chosen country are loaded.
	 */
	private void showCountriesDialog() {
		// Nothing opens until ProfileActivity has set the countries.
		if (mCountries == null || mCountries.getCountryList() == null) {
			return;
		}
		// The names follow the order of the list, so the tapped position indexes the same list
		// directly.
		String[] items = new String[mCountries.getCountryList().size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = mCountries.getCountryList().elementAt(i).getName();
		}
		mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getString(R.string.choose_country), items,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						// mDialog is read when the item is tapped, and it still refers to this
						// list because the field is only replaced when another dialog is shown.
						mDialog.dismiss();
						Country country = mCountries.getCountryList().elementAt(position);
						Profile profile = getEditedProfile();
						// Picking the current country again keeps the governorate; only a
						// different id resets it. The comparison calls equals on the chosen
						// country's id, so that id must not be null.
						if (profile.getCountry() == null || !country.getId().equals(profile.getCountry().getId())) {
							// The governorate belongs to the country, so it is chosen again.
							profile.setCountry(country);
							profile.setGovernorate(null);
							// Dropping the cached governorates means that a tap before the new
							// country's list arrives requests it again, instead of listing the old
							// country's governorates.
							mGovernorates = null;
							mCountryET.setText(country.getName());
							mGovernorateET.setText(null);
							((ProfileActivity) mAttachedActivity).loadGovernorate(country.getId());
						}
					}
				}, true);
		mDialog.show();
	}

	/**
	 * Lets the user choose the governorate of the chosen country; when they are not loaded yet,
	 * loading them starts and a later tap shows them.
	 */
	private void showGovernoratesDialog() {
		final Profile profile = getEditedProfile();
		// The governorates may still be loading. A tap starts a load only when a country is
		// chosen; otherwise it does nothing.
		if (mGovernorates == null || mGovernorates.getGovernorateList() == null) {
			if (profile.getCountry() != null) {
				((ProfileActivity) mAttachedActivity).loadGovernorate(profile.getCountry().getId());
			}
			return;
		}
		String[] items = new String[mGovernorates.getGovernorateList().size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = mGovernorates.getGovernorateList().elementAt(i).getName();
		}
		mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getString(R.string.profile_choose_governorate),
				items, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						mDialog.dismiss();
						// The pick indexes the list as it is when tapped, the same list whose
						// names were shown.
						Governorate governorate = mGovernorates.getGovernorateList().elementAt(position);
						profile.setGovernorate(governorate);
						mGovernorateET.setText(governorate.getName());
					}
				}, true);
		mDialog.show();
	}

	/**
	 * Lets the user choose the primary or the secondary language.
	 */
	private void showLanguagesDialog(final boolean primaryLanguage) {
		// Nothing opens until ProfileActivity has set the languages.
		if (mLanguages == null || mLanguages.getLanguageList() == null) {
			return;
		}
		String[] items = new String[mLanguages.getLanguageList().size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = mLanguages.getLanguageList().elementAt(i).getName();
		}
		mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getString(R.string.profile_choose_language),
				items, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						mDialog.dismiss();
						Language language = mLanguages.getLanguageList().elementAt(position);
						// The same dialog serves both fields. The flag captured when it opens
						// decides which code and which field change, and nothing stops the two
						// languages from being the same.
						if (primaryLanguage) {
							getEditedProfile().setPrimaryLangCode(language.getCode());
							mPrimaryLanguageET.setText(language.getName());
						} else {
							getEditedProfile().setSecondaryLangCode(language.getCode());
							mSecondaryLanguageET.setText(language.getName());
						}
					}
				}, true);
		mDialog.show();
	}
}

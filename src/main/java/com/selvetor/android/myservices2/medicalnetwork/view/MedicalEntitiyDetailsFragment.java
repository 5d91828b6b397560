/*
 * Shows the details of one medical entity: its name, specialties, service type, and an address
 * block with description, city and governorate, up to two phone numbers and a fax. The hosting
 * activity must call setMedicalEntity before the view is created, because onCreateView reads the
 * entity. onCreateView first gets the shared managers from the controller singleton. It then runs
 * initialize, which binds the views and fills them in, and then initializeTheme, which applies
 * fonts and backgrounds. Specialty, service type, city and governorate codes are turned into
 * display names through the medical network object held by the manager, and each of those values
 * stays blank when that object is null.
 */
package com.selvetor.android.myservices2.medicalnetwork.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.BackgroundDrawable;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity;
import com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo;
import com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo;
import com.selvetor.android.myservices2.medicalnetwork.model.SpecialtyInfo;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

@SuppressLint("NewApi")
public class MedicalEntitiyDetailsFragment extends MyServices2BaseFragment {

	/**
	 * Set by the hosting activity; when null, initialize only binds the views and leaves the
	 * layout's own text in place.
	 */
	private MedicalEntity mMedicalEntity;
	private TextView mNameKey;
	private TextView mAddress;
	private MyServices2Manager mMyServices2Manager;
	private TextView mSpectialtyKey;
	private TextView mServiceTypeKey;
	private TextView mNameValue;
	private TextView mSpectialtyValue;
	private TextView mServiceTypeValue;
	private StyleTheme mListStyle;
	private ThemeManager mThemeManager;
	private LinearLayout mAddressLayout;
	private float mWidth;
	private float mHeight;
	/**
	 * Scaled once per view creation and shared by both phone rows.
	 */
	private BitmapDrawable mDialIcon;
	private EMEGATracker mTracker;
	private ServiceTypeInfo mServiceTypeInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragementView = inflater.inflate(
				R.layout.medical_entity_details, container, false);
		
		// Both managers must be fetched before initialize runs, because it uses mThemeManager for
		// the dial icon and the setters use mMyServices2Manager for code lookups.
		mMyServices2Manager = MyServices2Controller.getInstance()
				.getMyServices2Manager();
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		// May be null; initializeTheme then skips all font and style setup for the key and value
		// labels.
		mListStyle = mThemeManager.getDefaultListStyle();
		// initialize must come first, since initializeTheme styles the views it binds.
		initialize(fragementView);
		initializeTheme();

		return fragementView;
	}

	@SuppressLint("NewApi")
	private void initialize(View view) {
		
		// The name, specialty and service type rows reuse the same child ids for their key and
		// value labels, so each row is found first and the label is then looked up inside it.
		mNameKey = (TextView) view.findViewById(R.id.name).findViewById(
				R.id.key);
		mNameValue = (TextView) view.findViewById(R.id.name).findViewById(
				R.id.value);
		mSpectialtyKey = (TextView) view.findViewById(R.id.specialtiy)
				.findViewById(R.id.key);
		mSpectialtyValue = (TextView) view.findViewById(R.id.specialtiy)
				.findViewById(R.id.value);
		mServiceTypeKey = (TextView) view.findViewById(R.id.service_type)
				.findViewById(R.id.key);
		mServiceTypeValue = (TextView) view.findViewById(R.id.service_type)
				.findViewById(R.id.value);
		mAddress = (TextView) view.findViewById(R.id.address);
		mAddressLayout = (LinearLayout) view.findViewById(R.id.address_layout);
		mWidth = getResources().getDimension(R.dimen.actionbar_icon_width);
		// Both sizes come from the same width resource, so the dial icon is scaled to a square.
		mHeight = getResources().getDimension(R.dimen.actionbar_icon_width);
		mDialIcon = mThemeManager.getResizedImage(
				mThemeManager.getDialBitmapDrawable(), (int) mWidth,
				(int) mHeight, true);

		if (mMedicalEntity != null) {
			setName();
			setSpecialites();
			setServiceType();
			setAddress(view);
		}
		
	}

	/**
	 * Key labels and the address header get the primary font and value labels the secondary font.
	 * The backgrounds are set only when a screen style exists, which also means
	 * getBackgrounDrawable is only reached when getScreenStyle is non-null.
	 */
	private void initializeTheme() {
		if (mListStyle != null) {
			mThemeManager.setTextViewFont(mNameKey,
					mListStyle.getPrimaryFontCode());
			mThemeManager.setTextViewFont(mSpectialtyKey,
					mListStyle.getPrimaryFontCode());
			mThemeManager.setTextViewFont(mServiceTypeKey,
					mListStyle.getPrimaryFontCode());
			mThemeManager.setTextViewFont(mAddress,
					mListStyle.getPrimaryFontCode());

			mThemeManager.setTextViewFont(mNameValue,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewFont(mSpectialtyValue,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewFont(mServiceTypeValue,
					mListStyle.getSecondaryFontCode());

			mThemeManager.setTextViewStyle(mNameKey);
			mThemeManager.setTextViewStyle(mSpectialtyKey);
			mThemeManager.setTextViewStyle(mServiceTypeKey);
			mThemeManager.setTextViewStyle(mAddress);

			mThemeManager.setTextViewStyle(mNameValue);
			mThemeManager.setTextViewStyle(mSpectialtyValue);
			mThemeManager.setTextViewStyle(mServiceTypeValue);
		}
		StyleTheme screenStyle = mThemeManager.getScreenStyle();
		if (screenStyle != null) {
			Drawable backgrounDrawable = mThemeManager
					.getBackgrounDrawableFromBackgrounTheme(screenStyle
							.getBackgroundCode());
			mAddress.setBackgroundDrawable(backgrounDrawable);
			// The address layout gets a transparent fill with a themed border, while the address
			// header gets the screen style's background.
			mAddressLayout.setBackgroundDrawable(getBackgrounDrawable());
		}

	}

	private void setName() {
		mNameKey.setText(getResources().getString(R.string.name) + " : ");
		mNameValue.setText(mMedicalEntity.getName().getValue());
	}

	/**
	 * Builds a comma-separated list by appending to the value view's current text. For example,
	 * codes [A, B, C] where only B has no match give "NameA, , NameC", because the separator is
	 * added even when a lookup fails.
	 */
	private void setSpecialites() {
		mSpectialtyKey.setText(getResources()
				.getString(R.string.specialites) + " : ");
		// Must be cleared first, since the loop below appends to whatever text is already there.
		mSpectialtyValue.setText("");
		if (mMedicalEntity
				.getSpecialtyCodeList() != null) {
			for (int i = 0; i < mMedicalEntity
					.getSpecialtyCodeList().size(); i++) {
				if (mMyServices2Manager.getMedicalNetworkObject(null) != null) {
					SpecialtyInfo specialty = mMyServices2Manager
							.getMedicalNetworkObject(null)
							.getSpecialtyByCode(
									mMedicalEntity.getSpecialtyCodeList()
											.get(i));

					if (specialty != null)
						mSpectialtyValue.setText(mSpectialtyValue.getText()
								+ specialty.getName().getValue());
				}
				// Adds a separator after every element except the last. This happens even when the
				// network object is null, in which case only separators are shown.
				if ((i + 1) < mMedicalEntity.getSpecialtyCodeList()
						.size()) {
					mSpectialtyValue.setText(mSpectialtyValue.getText()
							+ ", ");
				}
			}
		} else {
			// Only a null list shows n/a; an empty list leaves the value blank.
			mSpectialtyValue.setText(getResources().getString(R.string.n_a));
		}
	}

	private void setServiceType() {
		mServiceTypeKey.setText(getResources().getString(
				R.string.service_type)
				+ " : ");
		mServiceTypeValue.setText("");
		// The looked-up service type is kept in a field because the dial click handlers read it
		// for tracking; it stays null when the code is empty or unknown or the network is not
		// loaded.
		if (!MyServices2Utils.isEmpty(mMedicalEntity
				.getServiceTypeCode())) {
			if (mMyServices2Manager.getMedicalNetworkObject(null) != null) {
				mServiceTypeInfo = mMyServices2Manager
						.getMedicalNetworkObject(null)
						.getServiceTypeByCode(
								mMedicalEntity.getServiceTypeCode());
				// An unknown code leaves both the value view and mServiceTypeInfo empty.
				if (mServiceTypeInfo != null)
					mServiceTypeValue.setText(mServiceTypeInfo.getName()
							.getValue());
			}
		} else {
			mServiceTypeValue.setText(getResources().getString(
					R.string.n_a));
		}
	}

	/**
	 * Fills the address sub-views from the entity's address. Each phone or fax row that has no
	 * data is hidden together with its label, and the remaining rows get the secondary font.
	 */
	private void setAddress(View view) {
		RelativeLayout addressDetails = (RelativeLayout) view
				.findViewById(R.id.address_details);

		TextView descriptionTV = (TextView) addressDetails
				.findViewById(R.id.description);
		TextView cityTV = (TextView) addressDetails.findViewById(R.id.city);
		TextView telephoneNumber1 = (TextView) addressDetails
				.findViewById(R.id.tel_phone1);
		ImageView dialIcon1 = (ImageView) addressDetails
				.findViewById(R.id.contact_dial_image1);

		TextView telephoneNumber2 = (TextView) addressDetails
				.findViewById(R.id.tel_phone2);
		ImageView dialIcon2 = (ImageView) addressDetails
				.findViewById(R.id.contact_dial_image2);
		TextView fax = (TextView) addressDetails.findViewById(R.id.fax_number);

		if (mMedicalEntity.getAddress() != null) {

			if (mMedicalEntity.getAddress().getDescription() != null
					&& !MyServices2Utils
							.isEmpty(mMedicalEntity.getAddress().getDescription().getValue())) {
				descriptionTV.setText(mMedicalEntity.getAddress().getDescription()
						.getValue());
			} else {
				descriptionTV.setText(getResources().getString(
						R.string.n_a));
			}

			// The city name is written with a trailing ", " so the governorate can be appended.
			// For example, city "X" and governorate "Y" give "X, Y", and a city with no
			// governorate gives "X, ". If the city lookup finds nothing, the view keeps its layout
			// text.
			if (mMedicalEntity.getAddress().getCityCode() != null
					&& !MyServices2Utils.isEmpty(mMedicalEntity.getAddress()
							.getCityCode())
					&& mMyServices2Manager.getMedicalNetworkObject(null) != null) {
				RegionInfo city = mMyServices2Manager
						.getMedicalNetworkObject(null).getCityByCode(
								mMedicalEntity.getAddress().getCityCode());

				if (city != null && city.getName() != null
						&& city.getName().getValue() != null) {
					cityTV.setText(city.getName().getValue() + ", ");
				}
			} else {
				cityTV.setText("");
			}

			// A governorate code that equals the literal string "null" is treated as missing, just
			// like an empty code.
			if (!MyServices2Utils
					.isEmpty(mMedicalEntity.getAddress().getGovernorateCode())
					&& !mMedicalEntity.getAddress().getGovernorateCode()
							.equals("null")
					&& mMyServices2Manager.getMedicalNetworkObject(null) != null) {

				RegionInfo governorate = mMyServices2Manager
						.getMedicalNetworkObject(null).getGovernorateByCode(
								mMedicalEntity.getAddress()
										.getGovernorateCode());

				if (governorate != null && governorate.getName() != null
						&& governorate.getName().getValue() != null) {
					cityTV.setText(cityTV.getText()
							+ governorate.getName().getValue());
				}

			} else {
				cityTV.setText("" + cityTV.getText());

			}
			// Text made only of whitespace counts as empty, and the row is hidden.
			if (cityTV.getText().toString().trim().length() == 0) {
				cityTV.setVisibility(View.GONE);
			}

			if (mMedicalEntity.getAddress().getTelephone1() != null
					&& !MyServices2Utils.isEmpty(mMedicalEntity.getAddress()
							.getTelephone1())) {

				telephoneNumber1.setText(mMedicalEntity.getAddress()
						.getTelephone1().trim());
				dialIcon1.setImageDrawable(mDialIcon);
				// The click handler reads the number from the entity again at tap time, untrimmed,
				// rather than from the text view.
				dialIcon1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The event is sent only when a tracker has been set and the service type
						// was resolved; its label is the service type name.
						if (mTracker != null && mServiceTypeInfo != null) {
							mTracker.trackEvent(
									getResources().getString(
											R.string.ga_medical_network),
									getResources()
											.getString(R.string.ga_call),
									mServiceTypeInfo.getName().getValue());
						}
						dial(mMedicalEntity.getAddress().getTelephone1());

					}
				});
			} else {
				((TextView) addressDetails.findViewById(R.id.tel))
						.setVisibility(View.GONE);
				telephoneNumber1.setVisibility(View.GONE);
				dialIcon1.setVisibility(View.GONE);

			}

			if (mMedicalEntity.getAddress().getTelephone2() != null
					&& !MyServices2Utils.isEmpty(mMedicalEntity.getAddress()
							.getTelephone2())) {
				telephoneNumber2.setText(mMedicalEntity.getAddress()
						.getTelephone2().trim());
				dialIcon2.setImageDrawable(mDialIcon);
				dialIcon2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mTracker != null && mServiceTypeInfo != null) {
							mTracker.trackEvent(
									getResources().getString(
											R.string.ga_medical_network),
									getResources()
											.getString(R.string.ga_call),
									mServiceTypeInfo.getName().getValue());
						}
						dial(mMedicalEntity.getAddress().getTelephone2());
						
					}
				});
			} else {
				((TextView) addressDetails.findViewById(R.id.tel2))
						.setVisibility(View.GONE);
				telephoneNumber2.setVisibility(View.GONE);
				dialIcon2.setVisibility(View.GONE);
			}

			if (mMedicalEntity.getAddress().getFax() != null
					&& !MyServices2Utils.isEmpty(mMedicalEntity.getAddress()
							.getFax())) {
				fax.setText(mMedicalEntity.getAddress().getFax().trim());
			} else {
				((TextView) addressDetails.findViewById(R.id.fax))
						.setVisibility(View.GONE);
				fax.setVisibility(View.GONE);

			}
			// These font and style calls run whichever rows were hidden above, and they use
			// mListStyle directly.
			mThemeManager.setTextViewFont(descriptionTV,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewStyle(descriptionTV);

			mThemeManager.setTextViewFont(cityTV,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewStyle(cityTV);

			mThemeManager.setTextViewFont(telephoneNumber1,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewStyle(telephoneNumber1);

			mThemeManager.setTextViewFont(telephoneNumber2,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewStyle(telephoneNumber2);

			mThemeManager.setTextViewFont(fax,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewStyle(fax);

		} else {
			// With no address, only the description view is shown, filled with the R.string.name
			// text. The phone, fax and city value views are hidden, but their labels are left as
			// they are.
			descriptionTV.setText(getResources().getString(R.string.name));
			mThemeManager.setTextViewFont(descriptionTV,
					mListStyle.getSecondaryFontCode());
			mThemeManager.setTextViewStyle(descriptionTV);
			cityTV.setVisibility(View.GONE);
			telephoneNumber1.setVisibility(View.GONE);
			dialIcon1.setVisibility(View.GONE);
			telephoneNumber2.setVisibility(View.GONE);
			dialIcon2.setVisibility(View.GONE);
			fax.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a border-only drawable: a transparent fill, a border colour taken from the screen
	 * style's secondary colour code, and a border width read in pixels from a dimension resource.
	 */
	private BackgroundDrawable getBackgrounDrawable(

	) {
		int normalColor = getResources().getColor(android.R.color.transparent);
		int borderColore = mThemeManager.findColorThemeWithCode(
				mThemeManager.getScreenStyle().getSecondaryColorCode())
				.getColor();
		int borderWidth = getResources().getDimensionPixelSize(
				R.dimen.border_width);
		return new BackgroundDrawable(normalColor, borderColore, borderWidth);

	}

	/**
	 * Uri.encode percent-escapes characters such as spaces so the number stays valid inside the
	 * tel: URI. ACTION_DIAL opens the dialer with the number filled in but does not place the
	 * call.
	 */
	private void dial(String telephone) {
		Uri number = Uri.parse("tel:" + Uri.encode(telephone));
		Intent dial = new Intent(Intent.ACTION_DIAL, number);
		startActivity(dial);
	}

	public MedicalEntity getMedicalEntity() {
		return mMedicalEntity;
	}

	/**
	 * Must be called before the fragment's view is created, because the entity is only read in
	 * onCreateView.
	 */
	public void setMedicalEntity(MedicalEntity mMedicalEntity) {
		this.mMedicalEntity = mMedicalEntity;
	}

}

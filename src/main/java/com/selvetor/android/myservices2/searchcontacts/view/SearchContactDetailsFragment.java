package com.selvetor.android.myservices2.searchcontacts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.model.ContactLink;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.Vector;

/**
 * Shows one Contact's details, grouped as contact info, company, contact details, manager and
 * direct reporters. setContact must be called before the view is created, or only the empty layout
 * is shown.
 */
public class SearchContactDetailsFragment extends MyServices2BaseFragment {

	private View mFragmentView = null;
	private Contact mContact;
	private StyleTheme mListStyle;
	@SuppressWarnings("unused")
	private StyleTheme mScreenStyle;
	private BitmapDrawable mDialIcon;
	private BitmapDrawable mSmsIcon;
	private BitmapDrawable mEmailIcon;
	private float mHeight;
	private float mWidth;
	private ThemeManager mThemeManager;
	private EMEGATracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated fresh on each call, so no views from an earlier creation are
		// reused.
		mFragmentView = null;
		mFragmentView = inflater.inflate(R.layout.search_contact_details,
				container, false);
		// The theme manager and tracker must be fetched before initialize, because every setter
		// and click handler reads them.
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mTracker = MyServices2Controller.getInstance().getEMEGATracker();
		// initialize fills the view only from the Contact set so far. A later setContact does not
		// refresh views that already exist.
		initialize(mFragmentView);
		return mFragmentView;
	}

	/**
	 * initialize contact details fragment, set contact details to fragment
	 * views
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void initialize(View view) {
		mListStyle = mThemeManager.getDefaultListStyle();
		mScreenStyle = mThemeManager.getScreenTitleStyle();
		// Width and height both come from the actionbar icon height dimension, so the dial, SMS
		// and email icons are drawn square.
		mWidth = getResources().getDimension(R.dimen.actionbar_icon_height);
		mHeight = getResources().getDimension(R.dimen.actionbar_icon_height);
		mDialIcon = mThemeManager.getResizedImage(
				mThemeManager.getDialBitmapDrawable(), (int) mWidth,
				(int) mHeight, true);
		// If the theme gives no dial image, the bundled dial_small drawable is resized to the same
		// size instead.
		if (mDialIcon == null) {
			BitmapDrawable dialIcon = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.dial_small);
			mDialIcon = mThemeManager.getResizedImage(dialIcon, (int) mWidth,
					(int) mHeight, true);
		}

		mSmsIcon = mThemeManager.getResizedImage(
				mThemeManager.getBitmapDrawableByCode("sms_small"),
				(int) mWidth, (int) mHeight, false);
		// The SMS and email icons fall back to bundled drawables in the same way when the theme
		// has no image for their codes.
		if (mSmsIcon == null) {
			BitmapDrawable smsIcon = (BitmapDrawable) getResources().getDrawable(
					R.drawable.action_sms);
			mSmsIcon = mThemeManager.getResizedImage(smsIcon,
					(int) mWidth, (int) mHeight, true);
		}
		mEmailIcon = mThemeManager.getResizedImage(
				mThemeManager.getBitmapDrawableByCode("inline_email"),
				(int) mWidth, (int) mHeight, false);
		if (mEmailIcon == null) {
			BitmapDrawable emailDrawable = (BitmapDrawable) getResources().getDrawable(
					R.drawable.email);
			mEmailIcon = mThemeManager.getResizedImage(emailDrawable, 
					(int) mWidth, (int) mHeight, true);
		}

		// With no Contact set, all groups keep their layout defaults and no click actions are
		// wired.
		if (mContact != null) {
			// Set Contact Info Group style data
			setContactInfoGroupStyle(view);
			// Set Contact Info Content
			setContactName(view);
			// The order of these calls does not matter. Each setter fills or hides only its own
			// views.
			setContactUserNam(view);
			setContactPosition(view);
			// Set Company info Group Style
			setContactCompanyGroupStyle(view);
			// Set Company info Contents
			setContactCompany(view);
			setContactDepartment(view);
			setContactLocation(view);
			// Set Remaining data Group Style
			setDetailsStyle(view);
			// Set Contact Details Content
			setMobile(view);
			setWork(view);
			setHome(view);
			setEmail(view);
			setAddress(view);
			// Set Contact Manager Style and Content
			if (mContact.getManager() != null
					&& !MyServices2Utils.isEmpty(mContact.getManager()
							.getName())) {
				setManagerGroupStyle(view);
				setManager(view);
			}
			// Set Contact Direct Reporters Style and Content
			if (mContact.getDirectReporters() != null
					&& mContact.getDirectReporters().size() > 0) {
				setReportersGroupStyle(view);
				setReporters(view);
			}

		}
	}

	/**
	 * setContactInfoGroupStyle set ContactInfo Background Drawable
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactInfoGroupStyle(View view) {
		LinearLayout contactInfoLayout = (LinearLayout) view
				.findViewById(R.id.contact_info_layout);

		contactInfoLayout
				.setBackgroundDrawable(getBackgrounDrawable(contactInfoLayout));
	}

	/**
	 * setContactName set contact full name with header style in contact info
	 * group
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactName(View view) {

		// The lookup goes through the group layout, so the ID is resolved inside
		// contact_info_layout.
		TextView contactNameTv = (TextView) view
				.findViewById(R.id.contact_info_layout).findViewById(
						R.id.contactNameTV);
		contactNameTv.setText(mContact.getFullName());
		// The full name uses the alert header theme, so it looks different from the other
		// list-styled fields.
		mThemeManager.setAlertViewHeaderTheme(contactNameTv, contactNameTv);
	}

	/**
	 * setContactUserNam set userName in contact info group, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactUserNam(View view) {
		TextView userNameTv = (TextView) view
				.findViewById(R.id.contact_info_layout).findViewById(
						R.id.user_name);
		// An empty or missing user name hides its view rather than showing a blank line. The
		// position, company, department and location setters follow the same rule.
		if (!MyServices2Utils.isEmpty(mContact.getUserName())) {
			userNameTv.setText(mContact.getUserName());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(userNameTv,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(userNameTv);
			}
		} else {
			userNameTv.setVisibility(View.GONE);
		}

	}

	/**
	 * setContactPosition set position in contact info group, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactPosition(View view) {
		TextView positionTv = (TextView) view
				.findViewById(R.id.contact_info_layout).findViewById(
						R.id.positionTV);
		if (!MyServices2Utils.isEmpty(mContact.getPosition())) {
			positionTv.setText(mContact.getPosition());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(positionTv,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(positionTv);
			}
		} else {
			positionTv.setVisibility(View.GONE);
		}

	}

	/**
	 * setContactCompanyGroupStyle set company group Background Drawable and
	 * company information label style
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactCompanyGroupStyle(View view) {
		LinearLayout companyInfo = (LinearLayout) view
				.findViewById(R.id.company_info_layout);
		companyInfo
				.setBackgroundDrawable(getBackgrounDrawable(companyInfo));

		TextView companyInfoLabel = (TextView) view
				.findViewById(R.id.company_info_layout).findViewById(
						R.id.companyInformationTV);

		if (mListStyle != null) {
			mThemeManager.setTextViewFont(companyInfoLabel,
					mListStyle.getPrimaryFontCode());
			mThemeManager.setTextViewStyle(companyInfoLabel);
		}

		// The bold typeface is applied after the theme style, so the group label stays bold
		// whatever the theme font sets.
		companyInfoLabel.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * setContactCompany set company in company group, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactCompany(View view) {
		TextView companyTV = (TextView) view
				.findViewById(R.id.company_info_layout).findViewById(
						R.id.companyTV);
		if (!MyServices2Utils.isEmpty(mContact.getCompany())) {
			companyTV.setText(mContact.getCompany());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(companyTV,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(companyTV);
			}
		} else {
			companyTV.setVisibility(View.GONE);
		}
	}

	/**
	 * setContactDepartment set department in company group, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactDepartment(View view) {
		TextView departmentTV = (TextView) view
				.findViewById(R.id.company_info_layout).findViewById(
						R.id.departmentTV);

		if (!MyServices2Utils.isEmpty(mContact.getDepartment())) {
			departmentTV.setText(mContact.getDepartment());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(departmentTV,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(departmentTV);
			}
		} else {
			departmentTV.setVisibility(View.GONE);
		}
	}

	/**
	 * setContactLocation set location in company group, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setContactLocation(View view) {
		TextView locationTV = (TextView) view
				.findViewById(R.id.company_info_layout).findViewById(
						R.id.locationTV);
		if (!MyServices2Utils.isEmpty(mContact.getLocation())) {
			locationTV.setText(mContact.getLocation());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(locationTV,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(locationTV);
			}
		} else {
			locationTV.setVisibility(View.GONE);
		}

	}

	/**
	 * setDetailsStyle set details group label style, and its Background
	 * Drawable when any contact detail exists
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setDetailsStyle(View view) {
		RelativeLayout contactDetils = (RelativeLayout) view
				.findViewById(R.id.contact_details_layout);
		TextView contactDetilsLabel = (TextView) contactDetils
				.findViewById(R.id.contactDetailsTV);

		if (mListStyle != null) {
			mThemeManager.setTextViewFont(contactDetilsLabel,
					mListStyle.getPrimaryFontCode());
			mThemeManager.setTextViewStyle(contactDetilsLabel);
		}
		contactDetilsLabel.setTypeface(null, Typeface.BOLD);
		StyleTheme screenStyle = mThemeManager.getScreenStyle();
		// The group background is tinted only when a screen style exists and at least one of
		// mobile, work, home, email or address is non-empty. With all five empty, the group keeps
		// its untinted layout background.
		if (screenStyle != null
				&& (!MyServices2Utils.isEmpty(mContact.getMobile())
						|| !MyServices2Utils.isEmpty(mContact.getWorkPhone())
						|| !MyServices2Utils.isEmpty(mContact.getHomePhone())
						|| !MyServices2Utils.isEmpty(mContact.getEmail()) || !MyServices2Utils
						.isEmpty(mContact.getAddress()))) {
			contactDetils
					.setBackgroundDrawable(getBackgrounDrawable(contactDetils));
		}
	}

	/**
	 * setMobile set mobile number with dial and sms actions in details group,
	 * hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setMobile(View view) {
		TextView mobile = (TextView) view.findViewById(
				R.id.contact_details_layout).findViewById(R.id.mobile);
		TextView mobileTV = (TextView) view.findViewById(
				R.id.contact_details_layout).findViewById(R.id.mobileTV);
		ImageView dialImage = (ImageView) view.findViewById(
				R.id.contact_details_layout).findViewById(
				R.id.contact_dial_image1);
		ImageView smsImage = (ImageView) view.findViewById(
				R.id.contact_details_layout).findViewById(
				R.id.contact_msg_image1);

		// Setting the icons and click actions is nested under the list style check, together with
		// the fonts.
		if (!MyServices2Utils.isEmpty(mContact.getMobile())) {
			mobileTV.setText(mContact.getMobile());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(mobile,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(mobileTV,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(mobile);
				mThemeManager.setTextViewStyle(mobileTV);

				dialImage.setImageDrawable(mDialIcon);
				smsImage.setImageDrawable(mSmsIcon);
				// The handler reads the contact's mobile when clicked, not when the listener was
				// attached.
				dialImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A missing tracker skips only the analytics event. The dial still
						// happens.
						if (mTracker != null) {
							mTracker.trackEvent(
									getResources().getString(
											R.string.ga_address_book),
									getResources()
											.getString(R.string.ga_call),
									mContact.getFullName());
						}
						MyServices2Utils.dial(mContact.getMobile(),
								mAttachedActivity);
					}
				});

				smsImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (mTracker != null) {
							mTracker.trackEvent(
									getResources().getString(
											R.string.ga_address_book),
									getResources().getString(R.string.ga_sms),
									mContact.getFullName());
						}
						// The SMS is opened with an empty body, addressed to the mobile number.
						MyServices2Utils.sendSMS(mContact.getMobile(), "",
								mAttachedActivity);
					}
				});
			}
		} else {
			// With no mobile, the label, value and both action icons are hidden together, so no
			// orphan icon remains in the row.
			mobile.setVisibility(View.GONE);
			mobileTV.setVisibility(View.GONE);
			dialImage.setVisibility(View.GONE);
			smsImage.setVisibility(View.GONE);
		}
	}

	/**
	 * setWork set workphone number in details group, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setWork(View view) {
		TextView work = (TextView) view.findViewById(
				R.id.contact_details_layout).findViewById(R.id.work);
		TextView workTV = (TextView) view.findViewById(
				R.id.contact_details_layout).findViewById(R.id.workTV);

		// The work phone shows text only and has no dial or SMS action.
		if (!MyServices2Utils.isEmpty(mContact.getWorkPhone())) {
			workTV.setText(mContact.getWorkPhone());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(work,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(workTV,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(work);
				mThemeManager.setTextViewStyle(workTV);

			}
		} else {
			work.setVisibility(View.GONE);
			workTV.setVisibility(View.GONE);
		}
	}

	/**
	 * setHome set home phone number with dial and sms actions in details
	 * group, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setHome(View view) {
		// Home uses the dial and SMS images numbered 3. The mobile row uses those numbered 1.
		TextView home = (TextView) view.findViewById(R.id.contact_details_layout).findViewById(R.id.home);
		TextView homeTV = (TextView) view.findViewById(R.id.contact_details_layout)
				.findViewById(R.id.homeTV);
		ImageView dialImage = (ImageView) view.findViewById(
				R.id.contact_details_layout).findViewById(
				R.id.contact_dial_image3);
		ImageView smsImage = (ImageView) view.findViewById(
				R.id.contact_details_layout).findViewById(
				R.id.contact_msg_image3);

		if (!MyServices2Utils.isEmpty(mContact.getHomePhone())) {
			homeTV.setText(mContact.getHomePhone());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(home,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(homeTV,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(home);
				mThemeManager.setTextViewStyle(homeTV);
				dialImage.setImageDrawable(mDialIcon);
				smsImage.setImageDrawable(mSmsIcon);

				dialImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mTracker != null) {
							mTracker.trackEvent(
									getResources().getString(
											R.string.ga_address_book),
									getResources()
											.getString(R.string.ga_call),
									mContact.getFullName());
						}
						MyServices2Utils.dial(mContact.getHomePhone(),
								mAttachedActivity);
					}
				});

				smsImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (mTracker != null) {
							mTracker.trackEvent(
									getResources().getString(
											R.string.ga_address_book),
									getResources().getString(R.string.ga_sms),
									mContact.getFullName());
						}
						MyServices2Utils.sendSMS(mContact.getHomePhone(), "",
								mAttachedActivity);
					}
				});
			}
		} else {
			home.setVisibility(View.GONE);
			homeTV.setVisibility(View.GONE);
			dialImage.setVisibility(View.GONE);
			smsImage.setVisibility(View.GONE);
		}
	}

	/**
	 * setEmail set email address with send email action in details group,
	 * hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setEmail(View view) {
		TextView email = (TextView) view.findViewById(
				R.id.contact_details_layout).findViewById(R.id.email);
		TextView emailTV = (TextView) view.findViewById(
				R.id.contact_details_layout).findViewById(R.id.emailTV);
		ImageView emailImage = (ImageView) view.findViewById(
				R.id.contact_details_layout).findViewById(
				R.id.contact_msg_image4);
		if (!MyServices2Utils.isEmpty(mContact.getEmail())) {
			emailTV.setText(mContact.getEmail());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(email,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(emailTV,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(email);
				mThemeManager.setTextViewStyle(emailTV);
				emailImage.setImageDrawable(mEmailIcon);
				emailImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (mTracker != null) {
							mTracker.trackEvent(
									getResources().getString(
											R.string.ga_address_book),
									getResources().getString(R.string.ga_email),
									mContact.getFullName());
							
						}
						// The email is opened with an empty subject and body.
						MyServices2Utils.sendEmail(mContact.getEmail(), "", "",
								mAttachedActivity);
					}
				});
			}
		} else {
			email.setVisibility(View.GONE);
			emailTV.setVisibility(View.GONE);
			emailImage.setVisibility(View.GONE);
		}

	}

	/**
	 * setAddress append address to the address label, hidden if empty
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setAddress(View view) {
		TextView address = (TextView) view.findViewById(R.id.addressTV);

		if (!MyServices2Utils.isEmpty(mContact.getAddress())) {
			// The address is appended to the label text already in the layout. For example, a
			// label "Address" and a value "X" gives "Address : X". Calling this twice on the same
			// view would append the value twice.
			address.setText(address.getText() + " : " + mContact.getAddress());
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(address,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(address);
			}
		} else {
			address.setVisibility(View.GONE);
		}

	}

	/**
	 * setManagerGroupStyle set Manager group Background Drawable and Manager
	 * label style, and show the group
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setManagerGroupStyle(View view) {
		LinearLayout contactManager = (LinearLayout) view
				.findViewById(R.id.manager_layout);
		contactManager
				.setBackgroundDrawable(getBackgrounDrawable(contactManager));

		TextView managerTV = (TextView) contactManager
				.findViewById(R.id.managerTV);

		if (mListStyle != null) {
			mThemeManager.setTextViewFont(managerTV,
					mListStyle.getPrimaryFontCode());
			mThemeManager.setTextViewStyle(managerTV);
		}
		managerTV.setTypeface(null, Typeface.BOLD);
		// The group is made visible only here, after its background and label are styled.
		contactManager.setVisibility(View.VISIBLE);
	}

	/**
	 * setManager set Manager Name in Manager group, clicking it opens the
	 * manager details
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setManager(View view) {
		TextView manager = (TextView) view.findViewById(R.id.managerNameTV);
		// This repeats the check from initialize, so the method can be called on its own without
		// failing on a missing manager.
		if (mContact.getManager() != null
				&& !MyServices2Utils.isEmpty(mContact.getManager().getName())) {
			manager.setText(mContact.getManager().getName());
			// The right-arrow drawable marks the name as tappable. It is set after the theme style
			// so it is not replaced.
			Drawable arrowDrawable = mThemeManager
					.getBitmapFromDefaultResources(R.drawable.arrow_right);
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(manager,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewStyle(manager);
			}
			manager.setCompoundDrawablesWithIntrinsicBounds(null, null,
					arrowDrawable, null);
			manager.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping opens the manager's details in a new screen and closes this one.
					openSelectedItem(mContact.getManager());
				}
			});
		} else {
			manager.setVisibility(View.GONE);
		}
	}

	/**
	 * setReportersGroupStyle set Reporters group Background Drawable and
	 * Reporter label style, and show the group
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */
	private void setReportersGroupStyle(View view) {
		LinearLayout reportersGroup = (LinearLayout) view
				.findViewById(R.id.reporters_layout);

		reportersGroup
				.setBackgroundDrawable(getBackgrounDrawable(reportersGroup));
		TextView reporterLabel = (TextView) reportersGroup
				.findViewById(R.id.reportersTV);
		if (mListStyle != null) {
			mThemeManager.setTextViewFont(reporterLabel,
					mListStyle.getPrimaryFontCode());
			mThemeManager.setTextViewStyle(reporterLabel);
		}
		reporterLabel.setTypeface(null, Typeface.BOLD);
		// The group becomes visible only after styling, matching the manager group.
		reportersGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * setReporters fill the reporters LinearLayout with a row per direct
	 * reporter
	 * 
	 * @param view
	 *            main container of contact details fragment
	 * 
	 * */

	private void setReporters(View view) {

		if (mContact.getDirectReporters() != null
				&& mContact.getDirectReporters().size() > 0) {
			// The adapter is used only to build the rows. They are added directly to a
			// LinearLayout, not to a ListView, so there is no row recycling.
			ReporterAdapter adapter = new ReporterAdapter(mAttachedActivity,
					mContact.getDirectReporters());
			LinearLayout listLayout = (LinearLayout) mFragmentView
					.findViewById(R.id.list);
			for (int i = 0; i < adapter.getCount(); i++) {
				// convertView is always null here, so getView inflates and styles a new row for
				// each reporter. The parent is null, so layout params in the row's root are not
				// resolved against a parent.
				View childView = adapter.getView(i, null, null);
				listLayout.addView(childView);

			}
		}
	}

	/**
	 * getBackgrounDrawable tint the background layer of the view with the
	 * screen secondary color, black if none
	 * 
	 * @param childView
	 *            view whose background is a layer list with a bgItem layer
	 * 
	 * @return Drawable to set the background of the view
	 * 
	 * */
	private Drawable getBackgrounDrawable(View childView) {
		// Precondition: the view's background is a LayerDrawable with a GradientDrawable layer
		// whose ID is bgItem. Any other background throws a ClassCastException or a
		// NullPointerException.
		LayerDrawable contentBg = (LayerDrawable) childView.getBackground();
		GradientDrawable contentGradientDrawable = (GradientDrawable) contentBg
				.findDrawableByLayerId(R.id.bgItem);
		// Black is used when there is no screen style or it has no secondary color code.
		int strokeColor = Color.BLACK;
		if (mThemeManager.getScreenStyle() != null
				&& mThemeManager.getScreenStyle().getSecondaryColorCode() != null) {
			strokeColor = mThemeManager
					.findColorThemeWithCode(
							mThemeManager.getScreenStyle()
									.getSecondaryColorCode()).getColor();
		}
		// mutate is called before tinting, so the color filter does not spread to other views that
		// share the same drawable state from resources.
		Drawable d = contentGradientDrawable.mutate();
		d.setColorFilter(strokeColor, PorterDuff.Mode.SRC_ATOP);

		// The whole layer list is returned, with only the bgItem layer tinted. The caller sets it
		// back as the same view's background.
		return contentBg;
	}

	/**
	 * getContact return Contact object
	 * 
	 * @return Contct object
	 * 
	 * */
	public Contact getContact() {
		return mContact;
	}

	/**
	 * setContact set contact object to be viewed in details
	 * 
	 * @param mContact
	 *            Contact object
	 * 
	 * */
	public void setContact(Contact mContact) {
		// This must be called before onCreateView for the details to be filled.
		this.mContact = mContact;
	}

	/**
	 * openSelectedItem open details of the selected contact (manager or
	 * reporter) and close the current screen
	 * 
	 * @param selectedLink
	 *            selected contact link
	 * 
	 * */
	private void openSelectedItem(ContactLink selectedLink) {

		Intent objIntent;

		objIntent = new Intent(mAttachedActivity,
				SearchContactDetailsActivity.class);
		// The attached activity must be a SearchContactDetailsActivity. The title is copied from
		// it so the new screen keeps the same title.
		objIntent.putExtra("Title", ((SearchContactDetailsActivity)mAttachedActivity).getActivityTitle());
		objIntent.putExtra("ContactLink", selectedLink);
		// The link extra is passed on only when the current activity has one.
		if (mAttachedActivity.getLink() != null) {
			objIntent.putExtra("link", mAttachedActivity.getLink());
		}
		mAttachedActivity.startActivity(objIntent);
		// The current screen is finished, so going back from the new details skips this contact.
		mAttachedActivity.finish();

	}

	/**
	 * Builds one row per direct reporter. Tapping a row opens that reporter's details.
	 */
	private class ReporterAdapter extends BaseAdapter {

		private final Vector<ContactLink> items;

		private final Context context;

		public ReporterAdapter(Context context, Vector<ContactLink> reporters) {
			this.context = context;
			this.items = reporters;

		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so a caller that loops over getCount adds nothing.
			return (items != null) ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (items != null) ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				rowView = inflater.inflate(R.layout.transportation_rounds_row,
						parent, false);
			}
			// The reporter is final so the click handler below opens the row it was created for.
			final ContactLink reporter = items.get(position);
			ImageView righArrow = (ImageView) rowView
					.findViewById(R.id.right_arrow_image);
			TextView reporterNameTV = (TextView) rowView
					.findViewById(R.id.first_line);
			// Theme styling, the arrow icon and the row background are applied only to newly
			// inflated rows. A reused row would keep the styling it already has.
			if (convertView == null) {

				if (mListStyle != null) {
					mThemeManager.setTextViewFont(reporterNameTV,
							mListStyle.getPrimaryFontCode());
					mThemeManager.setTextViewStyle(reporterNameTV);
				}

				float iconWidth = getResources().getDimension(
						R.dimen.right_arrow_width);
				float iconHeight = getResources().getDimension(
						R.dimen.right_arrow_height);
				BitmapDrawable rightIcon = mThemeManager
						.getBitmapDrawableByCode("details_small",
								(int) iconWidth, (int) iconHeight);

				// If the theme has no details_small image, the arrow from the row layout is kept.
				if (rightIcon != null) {
					righArrow.setImageDrawable(rightIcon);
				}

				mThemeManager.setListItemBackgroundStyle(rowView);
			}
			reporterNameTV.setText(reporter.getName());
			// The listener is set on every call, so a reused row opens its current reporter.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openSelectedItem(reporter);
				}
			});
			return rowView;
		}
	}
}

/*
 * Static readers of package and device facts; getCurrentVersionName and getPhoneNumber give null
 * rather than throwing when the platform cannot or will not give the value.
 */
package com.selvetor.android.utils.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Information about the phone and the installed application.
 */
public class PhoneUtils
{
	/**
	 * The version name of the running application, null when the package info cannot be read.
	 */
	public static String getCurrentVersionName(Context context)
	{
		String versionName = null;
		try
		{
			// Flag 0 asks for no extra package details; only versionName is read.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (NameNotFoundException e)
		{
			// The failure is only printed, and the method then returns null.
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * The two-letter language code of the phone's current locale, for example "en" or "ar".
	 */
	public static String getPhoneLanguage()
	{
		// Read from the default locale on every call, so a change of locale shows on the next
		// call.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The phone number stored on the SIM. Null when the SIM holds none, or when the application is
	 * not allowed to read the phone state.
	 */
	public static String getPhoneNumber(Context context)
	{
		String phoneNumber = null;
		try
		{
			// getLine1Number needs a phone-state permission; without it the SecurityException is
			// caught and the number stays null.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				phoneNumber = telephonyManager.getLine1Number();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		// An empty number is the same as none.
		if (phoneNumber != null && phoneNumber.length() == 0)
			phoneNumber = null;
		return phoneNumber;
	}

	public static String getApplicationPackageName(Context context)
	{
		return context.getPackageName();
	}
}

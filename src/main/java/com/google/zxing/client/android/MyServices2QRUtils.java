package com.google.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Helpers that announce a scanned QR code to the application through a broadcast named after its
 * own package.
 */
public class MyServices2QRUtils {

	/**
	 * broadcast extra name sent from qr code to note qr usage mode
	 */
	public static final String QRCODE_MODE_EXTRA_NAME = "MODE";

	/**
	 * broadcast extra name sent from qr code to note qr code type
	 */
	public static final String QRCODE_TYPE_EXTRA_NAME = "QR_TYPE";

	/**
	 * means qr code is used in scan only to handle actions related to this
	 * qrcode type
	 */
	public static final int QRCODE_MODE_SCAN = 1;

	/**
	 * means qr code is used in saving of this qrcode, in this case also parsing
	 * is required beside it's actions
	 */
	public static final int QRCODE_MODE_SAVE = 2;

	/**
	 * extra action name added to application package name to get broadcast
	 * handling qr code result handling
	 */
	public static final String QRCODE_HANDLE_ACTION = ".HANDLE_QRCODE";

	/**
	 * gets application package name
	 * 
	 * @param context
	 *            : activity context where the request occuring from
	 * @return application package name
	 */
	public static String getApplicationPackageName(Context context) {
		// Stays empty if the package lookup fails, which makes the broadcast action just
		// ".HANDLE_QRCODE".
		String packageName = "";
		try {
			packageName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * send qr code broadcast carrying the usage mode and the result type
	 * 
	 * @param context
	 *            : context activity from where the request occured, this
	 *            activity is used as a context here
	 * @param result
	 *            : qr code result
	 * @param mode
	 *            : qr code usage mode
	 */
	public static void sendQRBroadCast(Context context, Result result,int mode) {
		Intent intent = new Intent();
		// Action is the package name plus ".HANDLE_QRCODE", so only receivers registered for this
		// exact application action match.
		intent.setAction(getApplicationPackageName(context)
				+ QRCODE_HANDLE_ACTION);
		intent.putExtra(QRCODE_MODE_EXTRA_NAME, mode);
		// The type is sent as the enum constant name, so receivers must compare against those
		// names; a null result fails here before sending.
		intent.putExtra(QRCODE_TYPE_EXTRA_NAME, ResultParser.parseResult(result)
				.getType().name());
		context.sendBroadcast(intent);
	}
}

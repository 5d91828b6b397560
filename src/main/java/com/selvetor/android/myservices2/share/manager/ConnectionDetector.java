/*
 * Asks the system ConnectivityManager for the active network on every call and caches nothing. The
 * kept Context serves only to get that service.
 */
package com.selvetor.android.myservices2.share.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a network connection, before a share goes online.
 */
public class ConnectionDetector {

	private Context mContext;

	public ConnectionDetector(Context context) {
		mContext = context;
	}

	/**
	 * @return true when the active network is connected, false when there is no active network
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// With no active network, for example in airplane mode, getActiveNetworkInfo gives null,
		// which counts here as not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}

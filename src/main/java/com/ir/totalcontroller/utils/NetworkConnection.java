/*
 * Asks ConnectivityManager for the active network and reports whether it is connected; having no
 * active network counts as not connected.
 */
package com.ir.totalcontroller.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {

	/**
	 * True when some network is connected.
	 */
	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

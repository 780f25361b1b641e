package com.EvvaTor.apps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network connection is up.
 */
final class NetworkChecker {

	private NetworkChecker() {
	}

	/**
	 * The application of this process, for callers that have no Context at hand.
	 */
	static Context getApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when the active network is connected.
	 */
	static boolean isAvailable() {
		ConnectivityManager manager = (ConnectivityManager)
				getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

package com.EvvaTor.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store settings of this build (Google Play) and the store link opener.
 */
final class MarketIntents {
	/** Google Play build, not Amazon. */
	static boolean isAmazonStore() {
		return false;
	}

	/** This build carries no Amazon ASINs, so every sublink has the empty one. */
	static String getAsin(String sublink) {
		return "";
	}

	/** Play links are built from the sublink, not from an account link. */
	static boolean usesAccountLink() {
		return false;
	}

	/** No account links in this build. */
	static String getAccountLink(Context context, String sublink) {
		return null;
	}

	/**
	 * Views marketUri, or webUrl when no installed app resolves marketUri.
	 */
	static void openMarketLink(Context context, String marketUri, String webUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
		if (intent.resolveActivity(context.getPackageManager()) == null)
			intent.setData(Uri.parse(webUrl));
		// Starting from a non-activity context needs a new task.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

package com.EvvaTor.apps;

import android.content.Context;
import android.content.Intent;

/**
 * The ActionBarSherlock share action provider, as the options menu names it.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

	public ShareActionProvider(Context context) {
		super(context);
	}

	/**
	 * Sets the file name of the share history.
	 */
	public void a(String shareHistoryFileName) {
		setShareHistoryFileName(shareHistoryFileName);
	}

	/**
	 * Sets the intent to share.
	 */
	public void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}

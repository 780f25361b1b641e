/*
 * A broadcast receiver that holds a package-visible reference to an Audio43740 activity; its
 * onReceive takes no action.
 */
package com.EvvaTor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio43740 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

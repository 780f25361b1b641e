/*
 * Receives broadcasts for an Audio43740 activity, keeping a reference to it, and checks each
 * intent's action against the RINGTONE_SET and ERROR names sent by SetRingtoneService.
 */
package com.EvvaTor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio43740 activity;

	public SetRingtoneReceiver(Audio43740 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
		final String action = intent.getAction();
		
		if (!"com.EvvaTor.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
			"com.EvvaTor.apps.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}

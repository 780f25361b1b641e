/*
 * Finishes a background save for AudioCacheService, then starts any load that switchCache left
 * waiting. Each of the saved, cancelled and error outcomes is accepted only for
 * service.savingFileName. Each one clears the saving state and then calls loadCache on a non-empty
 * pendingFileName. Because of this, a cache switch still goes ahead when the save is cancelled or
 * fails.
 */
package com.EvvaTor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Listen for the results of saving the cache and load any cache that was
 * waiting for the save to finish.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    	
	final AudioCacheService service;
	
	public AudioCacheSaverReceiver(AudioCacheService s) {
		super();
		service = s;
	}
    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        /*
         * The cache was saved.
         */
        if ("com.EvvaTor.apps.AudioCacheSaver.broadcast.SAVED".equals(action)) {
        	String savedList = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
        	// saveCache records savingFileName, and it refuses a second save to a name that is
        	// still in progress, so the name has to be cleared below.
        	if (savedList != null && savedList.equals(service.savingFileName)) {
        		service.broadcastSaved(savedList);
				service.saving = false;
				service.savingFileName = "";
				// Example: switchCache("b.dat") while on "a.dat" sets pendingFileName to "b.dat"
				// and saves "a.dat". The SAVED event for "a.dat" then loads "b.dat".
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
        	}
        }
        else if ("com.EvvaTor.apps.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        	String canceledName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
        	if (canceledName != null && canceledName.equals(service.savingFileName)) {
				service.broadcastCancelled(canceledName);
				service.saving = false;
				service.savingFileName = "";
				// A cancelled save still releases the waiting load, so the switch is not left
				// pending.
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
        	}
        }
        else if ("com.EvvaTor.apps.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        	String errorName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
        	if (errorName != null && errorName.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				// A failed save also releases the waiting load.
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
        	}
        }
	}
}

/*
 * Applies the outcome of a background cache load to the AudioCacheService this receiver was built
 * with. A loader result is accepted only when its file name matches service.loadingFileName, so a
 * result for a superseded load is ignored. On success, the parcelled map replaces the service
 * cache and the service rebroadcasts the event. Every accepted outcome clears the loading state so
 * loadCache can start again.
 */
package com.EvvaTor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Listen for the results of loading a cache file and install the loaded cache
 * in the service.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    	
	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver(AudioCacheService s) {
		super();
		service = s;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        /*
         * The cache was loaded.
         */
        if ("com.EvvaTor.apps.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        	String loadedList = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
        	// loadCache sets loadingFileName when it starts a load, so after loading "a.dat" and
        	// then "b.dat", a late LOADED for "a.dat" fails this check.
        	if (loadedList != null && loadedList.equals(service.loadingFileName)) {
        		service.currentFileName = loadedList;
        		service.cache = (AudioCacheMap) intent.getParcelableExtra("com.EvvaTor.apps.extra.AUDIO_CACHE");
				// Clearing a matching pending name stops AudioCacheSaverReceiver from loading the
				// same file again once the next save finishes.
				if (loadedList.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				// The unparcelled map is a new object, so the service listener is attached here,
				// just as onCreate does for the first cache.
				service.cache.setListener(new ServiceCacheListener(service));
				service.broadcastLoaded(loadedList);
				service.loading = false;
				service.loadingFileName = "";
        	}
        }
        else if ("com.EvvaTor.apps.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
        	String canceledName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
        	if (canceledName != null && canceledName.equals(service.loadingFileName)) {
				service.broadcastCancelled(canceledName);
				service.loading = false;
				service.loadingFileName = "";
        	}
        }
        else if ("com.EvvaTor.apps.AudioCacheLoader.broadcast.ERROR".equals(action)) {
        	String errorName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
        	if (errorName != null && errorName.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
        	}
        }
	}
}

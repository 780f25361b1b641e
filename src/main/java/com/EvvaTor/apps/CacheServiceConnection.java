/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * switches the cache to this activity's own data file, then reads the playlist mode. On disconnect
 * it clears the bound flag, then calls processPendingCaching and getPlaylistMode.
 */
package com.EvvaTor.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio43740 audio;
    CacheServiceConnection(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void onServiceConnected(final ComponentName name, final IBinder service) {
        // get service
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        
        audio.audioCacheService.switchCache("Audio43740_cache.dat");
        
        audio.getPlaylistMode();
    }
    
    @Override public void onServiceDisconnected(final ComponentName name) {
        audio.cacheServiceBound = false;
        audio.processPendingCaching();
        audio.getPlaylistMode();
    }
}

/*
 * Runs a background pass that checks the cache service's record for each playlist item against
 * what is on external storage and against the playback service's current state, then refreshes the
 * list if anything changed. doInBackground needs audio, its playlist and its cache service to be
 * set. If the playback service is bound, the pass also requests downloads for queued items, sets
 * stale PLAYING or STREAMING entries to STOPPED, and writes the live status of the current item.
 * Without that service, only the cached-file check runs. Each write to the cache service sets a
 * dirty flag, which is returned and then read on the UI thread to decide whether to call
 * notifyDataSetChanged.
 */
package com.EvvaTor.apps;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground uses it without a null check.
     */
    Audio43740 audio;
    
    @Override protected Object doInBackground(final Object[] params) {
        boolean isDirty = false;
        
        // Without a playlist or a bound cache service there is nothing to check, so the task
        // returns false and the list is not refreshed.
        if ((audio.playlist != null) && (audio.audioCacheService != null)) {
            final String state = Environment.getExternalStorageState();
            
            final boolean externalStorageAvailable;
            // A read-only mount also counts as available, because the check below only looks for
            // an existing cached file.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                externalStorageAvailable = true;
            } else {
                externalStorageAvailable = false;
            }
            
            // Read once per pass. Downloads are requested only if the network was available at
            // this moment.
            final boolean networkAvailable = NetworkChecker.isAvailable();
            
            // if we have audio service access
            if (audio.audioService != null) {
                // If the service is playing a different playlist, AudioItem.empty() is used as the
                // current item and isPlaylistActive is false. That alone makes every PLAYING or
                // STREAMING entry become STOPPED below.
                final boolean isPlaylistActive = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = null;
                if (isPlaylistActive) {
                    currentItem = audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                
                final int itemCount = audio.playlist.size();
                AudioItem item = null;
                for (int i = 0; i < itemCount; i++) {
                    // bail if query cancelled
                    if (!isCancelled()) {
                        item = audio.playlist.getItem(i);
                        if (item != null) {
                            final String id = item.getId();
                            final boolean isCurrentItem = item.isSameAs(currentItem);
                            
                            // if we have a cache item entry
                            if (audio.audioCacheService.hasItem(id)) {
                                final CacheItem cacheItem = audio.audioCacheService.getCacheItem(id);
                                
                                // An item flagged as cached loses its flag when its file cannot be
                                // found. While storage is unmounted, every cached flag in the
                                // playlist is cleared.
                                if (cacheItem.isCached()) {
                                    boolean fileFound = false;
                                    
                                    if (externalStorageAvailable) {
                                        if (audio.isFileCached(id)) {
                                            fileFound = true;
                                        }
                                    }
                                    
                                    if (!fileFound) {
                                        audio.audioCacheService.setItemFlag(id, false);
                                        isDirty = true;
                                    }
                                }
                                
                                final ItemStatus cacheItemStatus = cacheItem.getStatus();
                                
                                // A QUEUED item is requested again only if the network is up, the
                                // item is cacheable and its download is not complete. If the
                                // network is down, a QUEUED item reaches the else-if, which does
                                // not match QUEUED, so it is left unchanged.
                                if (networkAvailable && (cacheItemStatus == ItemStatus.QUEUED)) {
                                    if (item.isCacheable()) {
                                        if (!item.getCacheState().isComplete()) {
                                            audio.audioCacheService.requestDownload(item.getId(), false, false);
                                        }
                                    }
                                } else if (((cacheItemStatus == ItemStatus.PLAYING) ||
                                    (cacheItemStatus == ItemStatus.STREAMING))) {
                                        // Example: an entry still marked PLAYING while the service
                                        // plays another playlist, or another item in this one, is
                                        // set to STOPPED.
                                        boolean stopped = false;
                                        
                                        if (!isPlaylistActive) {
                                            stopped = true;
                                        } else if (!isCurrentItem) {
                                            stopped = true;
                                        }
                                        
                                        if (stopped) {
                                            audio.audioCacheService.setItemStatus(id,
                                                ItemStatus.STOPPED);
                                            isDirty = true;
                                        }
                                    }
                            }
                            
                            // Runs even when hasItem was false. isStreaming true gives STREAMING
                            // and false gives PLAYING. A player that is neither playing nor paused
                            // leaves the status unchanged.
                            if (isPlaylistActive && isCurrentItem) {
                                if (audio.audioService.isPlaying()) {
                                    if (audio.audioService.isStreaming()) {
                                        audio.audioCacheService.setItemStatus(id,
                                            ItemStatus.STREAMING);
                                        isDirty = true;
                                    } else {
                                        audio.audioCacheService.setItemStatus(id,
                                            ItemStatus.PLAYING);
                                        isDirty = true;
                                    }
                                } else if (audio.audioService.isPaused()) {
                                    audio.audioCacheService.setItemStatus(id, ItemStatus.PAUSED);
                                    isDirty = true;
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            } else {
                // Without the playback service only the cached-file check runs: statuses keep
                // their values and no downloads are requested.
                final int itemCount = audio.playlist.size();
                AudioItem item = null;
                
                for (int i = 0; i < itemCount; i++) {
                    // bail if query cancelled
                    if (!isCancelled()) {
                        item = audio.playlist.getItem(i);
                        if (item != null) {
                            final String id = item.getId();
                            
                            // if we have a cache item entry
                            if (audio.audioCacheService.hasItem(id)) {
                                final CacheItem cacheItem = audio.audioCacheService
                                    .getCacheItem(id);
                                    
                                if (cacheItem.isCached()) {
                                    boolean fileFound = false;
                                    
                                    if (externalStorageAvailable) {
                                        if (audio.isFileCached(id)) {
                                            fileFound = true;
                                        }
                                    }
                                    if (!fileFound) {
                                        audio.audioCacheService.setItemFlag(id, false);
                                        isDirty = true;
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        
        // Boxed to fit AsyncTask's Object result; onPostExecute unboxes it.
        return new Boolean(isDirty);
    }
    
    @Override protected void onCancelled() {
    }
    
    /**
     * Runs on the UI thread. A cancelled task never refreshes the list, even if it already changed
     * cache records.
     */
    @Override protected void onPostExecute(final Object value) {
        final Boolean changedData = (Boolean) value;
        
        if (!isCancelled()) {
            if (changedData) {
                final BaseAdapter currentAdapter =
                    (BaseAdapter) audio.getListAdapter();
                if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}

package com.EvvaTor.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio43740 audio;
    
    PlaybackServiceConnection(final Audio43740 audio) {
        this.audio = audio;
    }
    
    /**
     * Stores the service and marks it bound. It then updates the controls and reconciles the
     * playlist with the service.
     */
    @Override public void onServiceConnected(final ComponentName name, final IBinder service) {
        // get service
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        // set bound
        audio.serviceBound = true;
        
        // update UI
        audio.updateModeIndicators();
        audio.updateSeekBar();
        
        // if the player is paused now
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.scheduleTimeHiding();
        }
        
        // if we have a playlist and the Service is available
        if (audio.playlist != null && audio.audioService != null) {
            // get the service data
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            
            // A non-empty service playlist that differs from the local one replaces it. A null or
            // empty service playlist is replaced by the local list instead.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                if (!audio.playlist.matches(servicePlaylist)) {
                    // take over the service's playlist
                    audio.playlist = servicePlaylist;
                    // The play mode is reapplied after every playlist hand-over in either
                    // direction.
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setPlayMode(audio.getPlaylistMode());
                    audio.getPlaylistMode();
                    
                    // update current list
                    final ItemListAdapter currentAdapter =
                        (ItemListAdapter) audio.getListAdapter();
                    if (currentAdapter != null) {
                        // Keeps the list adapter showing the same playlist object the activity now
                        // holds.
                        currentAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // hand our list to the service
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayMode(audio.getPlaylistMode());
            }
            
            audio.getPlaylistMode();
            
        }
        
        // Runs even when there is no playlist. It also makes the initial selection, which needs
        // both the service and the playlist.
        audio.refreshList(audio.getListView());
    }
    
    /**
     * Only the bound flag is cleared. The audioService reference is kept.
     */
    @Override public void onServiceDisconnected(final ComponentName name) {
        // clear bound
        audio.serviceBound = false;
    }
}

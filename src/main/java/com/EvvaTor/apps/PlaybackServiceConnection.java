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
        audio.updateControls();
        Audio43740.syncPlaybackState();
        
        // if the player is paused now
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.showPausedState();
        }
        
        // if we have a playlist and the Service is available
        if (audio.playlist != null && audio.audioService != null) {
            // get the service data
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            
            // A non-empty service playlist that differs from the local one replaces it. A null or
            // empty service playlist is replaced by the local list instead.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                if (audio.playlist.differsFrom(servicePlaylist)) {
                    // take over the service's playlist
                    audio.playlist = servicePlaylist;
                    // The play mode is reapplied after every playlist hand-over in either
                    // direction.
                    audio.audioService.refresh();
                    audio.audioService.setPlayMode(Audio43740.getPlayMode());
                    Audio43740.getPlayMode();
                    
                    // update current list
                    final PlaylistAdapter currentAdapter =
                        (PlaylistAdapter) audio.getListAdapter();
                    if (currentAdapter != null) {
                        // Keeps the list adapter showing the same playlist object the activity now
                        // holds.
                        currentAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // hand our list to the service
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlayMode(Audio43740.getPlayMode());
            }
            
            Audio43740.getPlayMode();
            
            // The initial selection is applied only once the service and playlist are both
            // present.
            if (audio.needsInitialSelection) {
                audio.updateStartSelection();
                audio.setStartSelection();
            }
        }
        
        // Runs even when there is no playlist.
        audio.refreshList();
    }
    
    /**
     * Only the bound flag is cleared. The audioService reference is kept.
     */
    @Override public void onServiceDisconnected(final ComponentName name) {
        // clear bound
        audio.serviceBound = false;
    }
}

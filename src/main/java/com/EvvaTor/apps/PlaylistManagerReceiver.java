/*
 * Receives the playlist manager's broadcasts and installs the resulting playlist in the Audio43740
 * activity. On PLAYLIST_LOADED and PLAYLIST_EXPANDED, the new playlist is read from the static
 * getter of Audio43740_PlaylistManager, given the saved repeat and shuffle modes, passed to the
 * service and shown in the list. PLAYLIST_NOT_LOADED falls back to expanding, and an ERROR with
 * the status ERROR_EXPANDING ends the progress indicator.
 */
package com.EvvaTor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio43740 activity;

	public PlaylistManagerReceiver(Audio43740 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// serviceIsPlayingList is computed before activity.playlist is replaced, because it
		// compares the service's playlist with the old one; a service that holds no playlist also
		// counts as playing this list.
		if ("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Whether the service should be given the new playlist afterwards
			boolean serviceIsPlayingList = 
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = 
					activity.getRepeatMode();
			
			PlaylistMode playlistMode = 
					activity.getPlaylistMode();
			
			Playlist newPlaylist = 
					Audio43740_PlaylistManager.getPlaylist();
			
			if (newPlaylist != null) {
				
				activity.playlist = newPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.updateServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				activity.updateModeIndicators();
				
				// A loaded playlist is saved back at once. The expanded case skips this step,
				// since expandPlaylist already sends SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				
				if (serviceIsPlayingList) {
				
					activity.audioService.setPlaylist(activity.playlist);
					
					activity.audioService.refreshPlaylist();
				}
				
				activity.updateSeekBar();
				
				// When the service is paused on this playlist, the hiding of the current time is
				// scheduled again.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused) {
					
					activity.scheduleTimeHiding();
				}
			}
			
		} else if ("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			activity.expandPlaylist();
			
		} else if ("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			// Whether the service should be given the new playlist afterwards
			boolean serviceIsPlayingList = 
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = 
					activity.getRepeatMode();
			
			PlaylistMode playlistMode = 
					activity.getPlaylistMode();
			
			Playlist newPlaylist = 
					Audio43740_PlaylistManager.getPlaylist();
			
			if (newPlaylist != null) {
				
				activity.playlist = newPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.updateServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				activity.updateModeIndicators();
				
				if (serviceIsPlayingList) {
				
					activity.audioService.setPlaylist(activity.playlist);
					
					activity.audioService.refreshPlaylist();
				}
			}
			
			// The progress ends even when the manager supplied no playlist.
			activity.hideProgress();
			
		} else if (!"com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
				"com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			String statusText = intent.getStringExtra("com.EvvaTor.apps.PlaylistManager.extra.STATUS");
			
			if (statusText != null) {
				
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws; only
				// ERROR_EXPANDING leads to any action.
				PlaylistStatus status = 
						PlaylistStatus.valueOf(statusText);
				
				switch (status) {
				case ERROR_EXPANDING:
					
					activity.hideProgress();
					
					break;
				default:
					
					break;
				}
			}
		}
	}

}

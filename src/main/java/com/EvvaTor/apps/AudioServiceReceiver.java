/*
 * Turns playback broadcasts from the audio service into updates of the Audio43740 activity it is
 * built with. Every broadcast is ignored unless isPlayingPlaylist confirms that the service plays
 * the activity's playlist. STATE_CHANGED updates buttons, seek bar, time and title for each player
 * state and then redraws the list. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED
 * sets the title, and ERROR shows its message as the title.
 */
package com.EvvaTor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio43740 activity;

	public AudioServiceReceiver(Audio43740 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		final String action = intent.getAction();
		
		if (activity.isPlayingPlaylist()) {
			
			if ("com.EvvaTor.apps.broadcast.STATE_CHANGED".equals(action)) {
				
				String stateExtra = intent.getStringExtra("com.EvvaTor.apps.extra.STATE");
				
				intent.getIntExtra("com.EvvaTor.apps.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must name a PlayerState constant; a null or unknown value makes
				// valueOf throw.
				PlayerState state = PlayerState.valueOf(stateExtra);
				
				switch (state) {

				case Preparing:
					
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					
					activity.updatePlayPauseButtons(true);
					
					activity.showCurrentTime();
					
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					
					activity.setCurrentTime("0:00");
					
					break;
					
				case Stopped:
					
					activity.resetSeekBar();
					
					activity.updatePlayPauseButtons(false);
					
					activity.showCurrentTime();
					
					// On stop the title is blanked, unless it is null or already the no_track
					// text, which is kept.
					if (activity.statusText != null &&
							!activity.statusText.equals(
									activity.getString(
											R.string.no_track)))
						activity.setTrackTitle("");
					
					break;

				case Playing:
					
					activity.updateSeekBar();
					
					activity.updatePlayPauseButtons(true);
					
					activity.showCurrentTime();
					
					break;
					
				case Paused:
					
					activity.updatePlayPauseButtons(false);
					
					activity.scheduleTimeHiding();
					
					break;
				
				default:
					
					break;
				}
				
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null)
					adapter.notifyDataSetChanged();
				
			} else if ("com.EvvaTor.apps.broadcast.POSITION_CHANGED".equals(action)) {
				
				if (activity.seekBar != null) {
					
					int seekPosition = 
							intent.getIntExtra(
									"com.EvvaTor.apps.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(seekPosition);
					
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.EvvaTor.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String text = 
						intent.getStringExtra("com.EvvaTor.apps.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text becomes no_track. A real text that arrives while the
				// service is stopped is blanked instead, unless the current title is null or the
				// no_track placeholder. For example, when stopped with title Wren, the new text
				// Robin sets an empty title.
				if (text == null ||
						text.length() == 0) {
					
					text = 
							activity.getString(
									R.string.no_track);
					
				} else if (activity.audioService != null &&
						
						activity.audioService.getState() == 
						
						PlayerState.Stopped &&
						
						activity.statusText != null &&
						
						!activity.statusText
							.equals(activity.getString(
									R.string.no_track))) {
				
					text = "";
				}
				
				activity.setTrackTitle(text);
				
			} else if (!"com.EvvaTor.apps.broadcast.TRACK_CHANGED".equals(action) &&
					"com.EvvaTor.apps.broadcast.ERROR".equals(action)) {
				
				// Only ERROR reaches this branch; its message replaces the title, and a missing
				// message leaves the title as it is.
				String errorMessage = 
						intent.getStringExtra("com.EvvaTor.apps.extra.ERROR_MESSAGE");
				
				if (errorMessage != null) 
					activity.setTrackTitle(errorMessage);
			}
		}
	}

}

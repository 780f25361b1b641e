/*
 * Handles user drags on the seek bar. The service seeks only when isPlayingPlaylist is true, but
 * the time label follows the thumb either way. Changes not made by the user, and any change while
 * there is no service, are ignored.
 */
package com.EvvaTor.apps;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio43740 audio;
    
    SeekListener(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean byUser) {
        if (byUser) {
            if (audio.audioService != null) {
                if (audio.isPlayingPlaylist()) {
                    audio.audioService.seekTo(progress);
                }
                
                audio.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }
    
    @Override public void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}

/*
 * Periodic tick that copies the service's playback position into the seek bar and time label,
 * posting progressRunnable again after progressDelay while playing. A position of -1 still goes to
 * the bar but shows 0:00. Without a seek bar it calls updateSeekBar instead. Without a service it
 * does nothing and does not post again.
 */
package com.EvvaTor.apps;

final class ProgressUpdater implements Runnable {
    final Audio43740 audio;
    
    ProgressUpdater(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int position = audio.audioService.getCurrentPosition();
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                
                // repost
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, Audio43740.progressDelay);
                }
                
            } else {
                audio.updateSeekBar();
            }
        }
    }
}

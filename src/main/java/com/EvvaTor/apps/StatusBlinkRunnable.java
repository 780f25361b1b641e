/*
 * Switches the current time label between visible and invisible on each run and stores the new
 * state in currentTimeHidden. INVISIBLE keeps the label's space in the layout. While the view is
 * null it does nothing.
 */
package com.EvvaTor.apps;

import android.view.View;

final class StatusBlinkRunnable implements Runnable {
    final Audio43740 audio;
    
    StatusBlinkRunnable(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void run() {
        if (audio.currentTimeView != null) {
            if (audio.currentTimeHidden) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            audio.currentTimeHidden = !audio.currentTimeHidden;
        }
    }
}

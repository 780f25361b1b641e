/*
 * When the dialog is cancelled, it cancels fetchTask with interruption, resets the track info view
 * and fields, and removes dialog 3. If there is no fetch task, cancelling does nothing.
 */
package com.EvvaTor.apps;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio43740 audio;
    
    CancelTaskListener(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void onCancel(final DialogInterface dialog) {
        if (audio.fetchTask != null) {
            // cancel, interrupt worker thread
            audio.fetchTask.cancel(true);
            audio.setupTrackInfoView();
            audio.clearTrackInfo();
            audio.removeDialog(3);
        }
    }
}

/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.EvvaTor.apps;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio43740 audio;
    
    DialogCancelListener(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is clicked, whichever
 * button it was.
 */
package com.EvvaTor.apps;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio43740 audio;
    
    DialogClickListener(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }
}

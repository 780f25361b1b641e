/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.EvvaTor.apps;

import android.widget.Toast;

final class ToastOnFailure implements Runnable {
    final Audio43740 audio;
    
    ToastOnFailure(final Audio43740 audio) {
        this.audio = audio;
    }
    
    @Override public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

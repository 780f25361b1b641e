/*
 * Scrolls the given view to trackInfoScrollY, with x fixed at 0. The offset is read when the
 * runnable runs, not when it is created.
 */
package com.EvvaTor.apps;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio43740 audio;
    final ScrollView scrollView;
    
    ScrollRunnable(final Audio43740 audio, final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    @Override public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

package com.EvvaTor.apps;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * The view is held only weakly, so a pending run does not keep a detached view alive.
 */
final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;
    
    public AnimationStarter(final View view, final Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }
    
    @Override
    public final void run() {
        final View view = (View) viewRef.get();
        final Animation animation = this.animation;
        // Skips the animation when the view was collected, when there is no animation, or when the
        // view is GONE (8).
        if ((view != null) && (animation != null) && (view.getVisibility() != 8)) {
            view.startAnimation(animation);
        }
    }
}

package com.EvvaTor.apps;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * The view is held only weakly, so a pending run does not keep a detached view alive.
 */
final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;
    
    public AnimationStarter(final View view, final Animation animation) {
        viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }
    
    @Override
    public final void run() {
        final View view = viewRef.get();
        // Skips the animation when the view was collected, when there is no animation, or when the
        // view is GONE.
        if ((view != null) && (animation != null) && (view.getVisibility() != View.GONE)) {
            view.startAnimation(animation);
        }
    }
}

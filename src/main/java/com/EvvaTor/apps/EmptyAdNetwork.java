/*
 * Ad network that is never available and does nothing: initialize, load and showIn all return
 * false, createView returns null, and both resource ids are 0. It is the type of the fallback
 * manager's ninth adapter field.
 */
package com.EvvaTor.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyAdNetwork extends AdNetwork {
    @Override protected boolean isAvailable() {
        return false;
    }
    
    @Override public View createView(final LayoutInflater inflater) {
        return null;
    }
    
    @Override public boolean initialize(final Activity audio) {
        return false;
    }
    
    @Override public boolean load(Activity activity, ViewGroup adContainer, AdLoadListener adListener) {
        return false;
    }
    
    @Override protected int getContainerId() {
        return 0;
    }
    
    @Override protected boolean showIn(View view) {
        return false;
    }
    
    @Override protected int getLayoutId() {
        return 0;
    }
}

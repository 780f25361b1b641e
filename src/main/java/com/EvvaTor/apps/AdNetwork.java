package com.EvvaTor.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad provider. AdFallbackManager sets callbacks and isFallback when it picks a network as a
 * fallback.
 */
abstract class AdNetwork {
	AdCallbacks callbacks;
	boolean isFallback;

	protected abstract boolean isAvailable();

	public abstract View createView(LayoutInflater inflater);

	public abstract boolean initialize(Activity activity);

	public abstract boolean load(Activity activity, ViewGroup adContainer, AdLoadListener adListener);

	/** Id of the view, under the activity's root, that holds this network's ad. */
	protected abstract int getContainerId();

	protected abstract boolean showIn(View view);

	protected abstract int getLayoutId();

	/** Activity lifecycle, as AdFallbackManager dispatches it; nothing to do by default. */
	void onActivityCreate(Activity activity) {
	}

	void onActivityStart(Activity activity) {
	}

	void onActivityResume(Activity activity) {
	}
}

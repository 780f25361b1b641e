/*
 * Stand-in: the ad SDKs behind the app's ad networks are not rebuilt, so every network here is
 * one that never loads or shows an ad.
 */
package com.EvvaTor.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract class StandInAdNetwork extends AdNetwork {
	@Override protected boolean isAvailable() {
		return false;
	}

	@Override public View createView(LayoutInflater inflater) {
		return null;
	}

	@Override public boolean initialize(Activity activity) {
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

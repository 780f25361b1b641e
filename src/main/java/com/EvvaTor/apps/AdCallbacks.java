package com.EvvaTor.apps;

import android.app.Activity;
import android.view.View;

/**
 * What an ad network calls back on its manager, and the activity's lifecycle hooks for the ads.
 * The hooks hand on to AdFallbackManager's dispatchers; the others have no dispatcher to reach.
 */
interface AdCallbacks {
	void resetFallbackIndex();

	void showNextFallbackAd(View root);

	static void onCreate(Activity activity) {
		AdFallbackManager.dispatchCreate(activity);
	}

	static void onStart(Activity activity) {
		AdFallbackManager.dispatchStart(activity);
	}

	static void onResume(Activity activity) {
		AdFallbackManager.dispatchResume(activity);
	}

	static void beforePause() {
	}

	static void onPause(Activity activity) {
		AdFallbackManager.dispatchPause();
	}

	static void onStop() {
	}

	static void onRestart() {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}

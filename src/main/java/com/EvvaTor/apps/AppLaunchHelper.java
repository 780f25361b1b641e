package com.EvvaTor.apps;

import android.app.Activity;

final class AppLaunchHelper {
	/** Called at the end of Audio43740.onCreate; this build has no launch-time work to do. */
	static void onCreate(Activity activity) {
	}
}

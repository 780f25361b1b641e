package com.EvvaTor.apps;

import android.os.Handler;

/**
 * Holds what Audio43740 needs to hide the current time after a delay while paused.
 */
final class TimeHider {
	
	final Handler handler = new Handler();
	
	final Runnable hideRunnable;
	
	/** True while a hide is scheduled or done. */
	boolean hidden;
	
	final long delayMillis = 1000;
	
	TimeHider(Runnable hideRunnable) {
		this.hideRunnable = hideRunnable;
	}
}

package com.EvvaTor.apps;

/**
 * Formats play times.
 */
final class TimeFormatter {
	
	private TimeFormatter() {
	}
	
	/** Milliseconds as "m:ss", e.g. 75000 gives "1:15". */
	static String format(int ms) {
		
		int seconds = ms / 1000 % 60;
		
		return ms / 60000 + (seconds < 10 ? ":0" : ":") + seconds;
	}
}

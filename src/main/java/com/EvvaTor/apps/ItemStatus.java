package com.EvvaTor.apps;

/**
 * Cache and playback status of an audio item.
 */
public enum ItemStatus {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR,
	PLAYING, STREAMING, STOPPED, PAUSED;

	/**
	 * True once the item's download has finished.
	 */
	public boolean isComplete() {
		return this == DOWNLOADED;
	}
}

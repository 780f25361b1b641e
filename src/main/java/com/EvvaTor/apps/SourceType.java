package com.EvvaTor.apps;

/**
 * Where an item's audio comes from.
 */
public enum SourceType {
	ASSET, FILE, URL, STREAM;
	
	/** True for a live stream, which has no fixed length and cannot be copied. */
	public boolean isLiveStream() {
		return this == STREAM;
	}
}

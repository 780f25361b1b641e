package com.EvvaTor.apps;

/**
 * One entry of an ItemCache.
 */
public final class CacheItem {

	final String source;
	String path = "";
	int size;
	ItemStatus status = ItemStatus.NONE;
	/** Set while the downloaded file is present. */
	boolean cached;
	/** Playback resume position in milliseconds. */
	int resumePosition;

	CacheItem(String source) {
		this.source = source;
	}

	/**
	 * A new item that belongs to no cache.
	 */
	public static CacheItem empty() {
		return new CacheItem("");
	}

	public boolean isCached() {
		return cached;
	}

	public ItemStatus getStatus() {
		return status;
	}
}

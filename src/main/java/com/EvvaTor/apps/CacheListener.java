package com.EvvaTor.apps;

/**
 * Told when the status of a cache item is set.
 */
public interface CacheListener {
	void onStatusChanged(String key, ItemStatus status);
}

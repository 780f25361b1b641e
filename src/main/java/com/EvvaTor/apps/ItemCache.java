package com.EvvaTor.apps;

/**
 * A cache of audio files keyed by their source URI. Setters add an item for an unknown key.
 */
public interface ItemCache {
	/** True when the key's file is marked present. */
	boolean isItemCached(String key);
	boolean hasItem(String key);
	/** The key's item, or CacheItem.empty(). */
	CacheItem getCacheItem(String key);
	/** A new file path in the cache directory for the given source. */
	String generateItemPath(String fromSource);
	void setItemFlag(String key, boolean flag);
	void setItemSize(String key, int fileSize);
	ItemStatus getItemStatus(String key);
	void setItemStatus(String key, ItemStatus status);
	void setItemSizeAndStatus(String key, int fileSize, ItemStatus status);
	void setItemPath(String key, String path);
	String getItemPath(String key);
	String getItemSource(String key);
	String getCacheDirectory();
	void setListener(CacheListener listener);
}

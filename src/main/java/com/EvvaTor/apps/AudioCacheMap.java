/*
 * Keeps per-source cache records (path, size, status, cached flag, resume position) in a hash map.
 * Reads go through getCacheItem, which returns CacheItem.empty() for an unknown key without
 * storing anything, while every item setter goes through item(), which creates the record on first
 * write. Only status changes reach the listener. toJSON and fromJSON turn the map into one JSON
 * object, which writeToParcel and CREATOR use for parcels and AudioCacheSaver and AudioCacheLoader
 * use for the file.
 */
package com.EvvaTor.apps;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * An ItemCache held in a map. It is parcelled, and saved, as JSON; the listener is not kept.
 */
public class AudioCacheMap implements ItemCache, Parcelable {

	/**
	 * A shared instance; AudioCacheService replaces it with one of its own.
	 */
	public static final AudioCacheMap DEFAULT = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();

	private CacheListener listener;

	/**
	 * The key's item, added when missing.
	 */
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem(key);
			items.put(key, item);
		}
		return item;
	}

	@Override
	public boolean isItemCached(String key) {
		// A key never set reads the empty item's flag and is not added, so hasItem stays false
		// afterwards.
		return getCacheItem(key).cached;
	}

	@Override
	public boolean hasItem(String key) {
		return items.containsKey(key);
	}

	@Override
	public CacheItem getCacheItem(String key) {
		CacheItem item = items.get(key);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String generateItemPath(String fromSource) {
		// The source is not used: each call names a fresh random UUID file under
		// getCacheDirectory(), so two calls for one source give different paths, and nothing is
		// recorded in the map.
		return new File(getCacheDirectory(), UUID.randomUUID().toString()).getPath();
	}

	@Override
	public void setItemFlag(String key, boolean flag) {
		item(key).cached = flag;
	}

	@Override
	public void setItemSize(String key, int fileSize) {
		item(key).size = fileSize;
	}

	@Override
	public ItemStatus getItemStatus(String key) {
		return getCacheItem(key).status;
	}

	@Override
	public void setItemStatus(String key, ItemStatus status) {
		item(key).status = status;
		// Size, path and flag setters stay silent; only a status change is reported, and only
		// while a listener is set.
		if (listener != null) {
			listener.onStatusChanged(key, status);
		}
	}

	@Override
	public void setItemSizeAndStatus(String key, int fileSize, ItemStatus status) {
		// The size is stored first, so it is already in the map by the time setItemStatus calls
		// the listener.
		setItemSize(key, fileSize);
		setItemStatus(key, status);
	}

	@Override
	public void setItemPath(String key, String path) {
		item(key).path = path;
	}

	@Override
	public String getItemPath(String key) {
		return getCacheItem(key).path;
	}

	@Override
	public String getItemSource(String key) {
		return getCacheItem(key).source;
	}

	/**
	 * The folder "audio" in the app's external cache directory, or in its internal one while
	 * external storage is missing.
	 */
	@Override
	public String getCacheDirectory() {
		Context context = NetworkChecker.getApplication();
		File dir = context.getExternalCacheDir();
		return new File(dir != null ? dir : context.getCacheDir(), "audio").getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		for (CacheItem item : items.values()) {
			// Entries are keyed by item.source rather than by the map key; fromJSON passes these
			// keys back through item().
			json.put(item.source, new JSONObject()
					.put("path", item.path)
					.put("size", item.size)
					.put("status", item.status.name())
					.put("cached", item.cached)
					.put("resume", item.resumePosition));
		}
		return json;
	}

	static AudioCacheMap fromJSON(JSONObject json) throws JSONException {
		AudioCacheMap map = new AudioCacheMap();
		// A missing field makes a getter throw JSONException and an unknown status name makes
		// valueOf throw IllegalArgumentException, so one bad entry fails the whole map.
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONObject value = json.getJSONObject(key);
			CacheItem item = map.item(key);
			item.path = value.getString("path");
			item.size = value.getInt("size");
			item.status = ItemStatus.valueOf(value.getString("status"));
			item.cached = value.getBoolean("cached");
			item.resumePosition = value.getInt("resume");
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			// writeToParcel cannot throw checked exceptions, so a JSON failure becomes an
			// unchecked IllegalStateException; CREATOR does the same when reading.
			dest.writeString(toJSON().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				return fromJSON(new JSONObject(in.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}

package com.EvvaTor.apps;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that keeps a cache of audio files keyed by their source URI.
 * It downloads and deletes cached files, saves and loads the cache,
 * and broadcasts what happens.
 */
public class AudioCacheService extends Service implements ItemCache {
	
	/**
	 * Name of the file the current cache was loaded from.
	 * 
	 * null or a blank String means no save is to be taken.
	 */
	String currentFileName = "";
	/**
	 * Name of the file a load is running for, or empty when none. Load results for any other name
	 * are ignored, and loadCache() does not restart a load of this name while it is set.
	 */
	String loadingFileName;
	boolean loading;
	/**
	 * Name of the file a save is running for, or empty when none. Save results for any other name
	 * are ignored, and saveCache() skips a repeat request for this name while it is set.
	 */
	String savingFileName;
	boolean saving;	
	/**
	 * Cache to load once the current save has finished.
	 */
	String pendingFileName = "";
	/**
	 * The actual ItemCache in use.
	 */
	ItemCache cache = new AudioCacheMap();
	/**
	 * A Handler that allows sending and processing of Messages and
	 * executing of Runnables.
	 */
	private final Handler handler = new Handler();
	/**
	 * A callback listener so Activities that use this service can be notified of
	 * events taking place at this level.
	 */
	CacheListener listener;
	/**
	 * Set by onCreate():
	 * Receives cache load events.
	 */
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Receives cache save events.
	 */
	private AudioCacheSaverReceiver saverReceiver;
	/**
	 * Maintains a BroadcastReceiver for file download events.
	 */
	private FileDownloaderReceiver downloaderReceiver;

	/**
	 * Registers a receiver for broadcasts sent from within this application only.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 a receiver registered at run time must declare whether other apps may send
		// to it. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Older platforms take no export flag here.
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Starts saving the cache to the given file, unless a save to that file
	 * is already under way.
	 * 
	 * @param cacheName The file name for the cache to be serialized to.
	 */
	private void saveCache(String cacheName) {
		// Nothing starts for a null or empty name, when there is no cache, or when a save to this
		// name is already running. A save to a different name can still start, and savingFileName
		// then tracks only the newest one.
		if (cacheName != null && cacheName.length() > 0 && cache != null && !cacheName.equals(savingFileName)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cast requires the cache in use to be an AudioCacheMap.
			intent.putExtra("com.EvvaTor.apps.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.EvvaTor.apps.extra.FILENAME", cacheName);
			// Both fields are set before startService(), so the saver receiver can match the
			// result against savingFileName.
			saving = true;
			savingFileName = cacheName;
			startService(intent);
		}
	}

	@Override
	public final boolean isItemCached(String key) {
		return cache != null ? cache.isItemCached(key) : false ;
	}

	@Override
	public final boolean hasItem(String key) {
		return cache != null ? cache.hasItem(key) : false ;
	}

	@Override
	public final CacheItem getCacheItem(String key) {
		return cache != null ? cache.getCacheItem(key) : CacheItem.empty();
	}

	@Override
	public final String generateItemPath(String fromSource) {
		return cache != null ? cache.generateItemPath(fromSource) : "";
	}

	@Override
	public final void setItemFlag(String key, boolean flag) {
		if (cache != null) {
			cache.setItemFlag(key, flag);
		}
	}

	/**
	 * Deletes the cached file for key on a background task. It returns true whenever the key is
	 * cached, even if the file is already gone or the stored path is empty. It returns false for a
	 * null or empty key, when there is no cache, or when NetworkChecker reports no network.
	 */
	public final boolean deleteItem(String key) {
		boolean result = false;
		String rmPath = "";
		if (cache != null && key != null && key.length() > 0 && NetworkChecker.isAvailable()) {
			// Only items known to the cache can be deleted.
			if (cache.isItemCached(key)) {
				result = true;
				rmPath = cache.getItemPath(key);
				// An empty stored path starts no delete, but result stays true.
				if (rmPath != null && rmPath.length() > 0) {
					if (new File(rmPath).exists()) {
						DeleteTask deleteTask = 
							new DeleteTask(new DeleteCallback(this, key, rmPath));
						// Delete on a background task.
						deleteTask.execute(rmPath);
					}
					else {
						// The file is already gone: clear the flag and mark the item ready.
						cache.setItemFlag(key, false);
						cache.setItemStatus(key, ItemStatus.READY);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Broadcasts that a cached file was deleted.
	 * 
	 * @param toCancel The key referencing the full URL that was deleted.
	 */
	void broadcastDeleted(String toCancel, String rmPath) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", toCancel);
        intent.putExtra("com.EvvaTor.apps.extra.TO_PATH", rmPath);
        sendBroadcast(intent);
	}

	/**
	 * Unless overwrite is set, an item whose file is still on disk is marked READY and announced
	 * as ALREADY_IN_CACHE, and no download happens. Otherwise a download is queued, which needs
	 * the network. It returns false when nothing was found or started, and also for a null or
	 * empty source.
	 */
	public final boolean requestDownload(String fromSource, boolean overwrite, boolean autoplay) {
		boolean result = false;
		String toSource = "";
		if (cache != null && fromSource != null && fromSource.length() > 0) {
			if (! overwrite && cache.isItemCached(fromSource)) {
				toSource = cache.getItemPath(fromSource);
				// A cached entry whose file has been removed falls through and is downloaded
				// again.
				if (new File(toSource).exists()) {
					// Download already complete.
					cache.setItemStatus(fromSource, ItemStatus.READY);
					result = true;
					Intent intent = new Intent();
					intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.ALREADY_IN_CACHE");
			        intent.addCategory(Intent.CATEGORY_DEFAULT);
			        intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", fromSource);
			        intent.putExtra("com.EvvaTor.apps.extra.TO_PATH", toSource);
			        intent.putExtra("com.EvvaTor.apps.extra.AUTOPLAY", autoplay);
			        sendBroadcast(intent);
				}
			}
			/*
			 * Not cached yet, or overwrite requested: queue a new download.
			 */
			if (! result) {
				if (NetworkChecker.isAvailable()) {
					cache.setItemStatus(fromSource, ItemStatus.QUEUED);
					File destDir = new File(cache.getCacheDirectory());
					// The downloader writes into this directory, so it must exist first. mkdirs()
					// also returns false when the directory already exists, so its result is not
					// used.
					destDir.mkdirs();
					// A new path is generated and stored before the downloader starts, so the
					// TO_PATH sent matches the cache entry.
					toSource = cache.generateItemPath(fromSource);
					cache.setItemPath(fromSource, toSource);
					
					Intent downloadIntent = new Intent(this, FileDownloader.class);
					downloadIntent.putExtra("com.EvvaTor.apps.extra.FROM_URI", fromSource);
					downloadIntent.putExtra("com.EvvaTor.apps.extra.TO_PATH", cache.getItemPath(fromSource));
					downloadIntent.putExtra("com.EvvaTor.apps.extra.ACCEPT_HEADER", "audio/*");
					downloadIntent.putExtra("com.EvvaTor.apps.extra.AUTOPLAY", autoplay);
					downloadIntent.putExtra("com.EvvaTor.apps.extra.OVERWRITE", false);
					ArrayList<String> disallowedTypes = new ArrayList<String>();
					// A text/html response is refused by type, so a web page is not stored in
					// place of the audio.
					disallowedTypes.add("text/html");
					downloadIntent.putStringArrayListExtra("com.EvvaTor.apps.extra.UNACCEPTABLE_MIME_TYPES", disallowedTypes);
					startService(downloadIntent);
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public final void setItemSize(String key, int fileSize) {
		if (cache != null) {
			cache.setItemSize(key, fileSize);
		}
	}

	@Override
	public final ItemStatus getItemStatus(String key) {
		return cache != null ? cache.getItemStatus(key) : ItemStatus.NONE ;
	}

	@Override
	public final void setItemStatus(String key, ItemStatus status) {
		if (cache != null) {
			cache.setItemStatus(key, status);
		}
	}

	@Override
	public final void setItemSizeAndStatus(String key, int fileSize, ItemStatus status) {
		if (cache != null) {
			cache.setItemSizeAndStatus(key, fileSize, status);
		}
	}

	@Override
	public final void setItemPath(String key, String path) {
		if (cache != null) {
			cache.setItemPath(key, path);
		}
	}

	@Override
	public final String getItemPath(String key) {
		return cache != null ? cache.getItemPath(key) : "" ;
	}

	/**
	 * Keeps the playback resume position of uri on its cache item, if it has one.
	 */
	public final void setResumePosition(String uri, int ms) {
		if (cache != null && cache.hasItem(uri)) {
			cache.getCacheItem(uri).resumePosition = ms;
		}
	}

	/**
	 * Asks the downloader to cancel, but only while the item's status is DOWNLOADING. Null, empty
	 * and unknown keys do nothing.
	 */
	public final void cancelDownload(String key) {
		// This may not do anything if the key is inactive.
		if (cache != null && key != null && key.length() > 0) {
			ItemStatus status = cache.getItemStatus(key);
			if (status != ItemStatus.QUEUED && status == ItemStatus.DOWNLOADING) {
				Intent intent = new Intent("com.EvvaTor.apps.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", key);
				startService(intent);
			}
		}
	}

	@Override
	public final String getItemSource(String key) {
		return cache != null ? cache.getItemSource(key) : "";
	}

	@Override
	public final String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "" ;
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts loading the cache from the given file, unless a load of that file
	 * is already under way.
	 * 
	 * @param cacheName The file name for the cache to be deserialized from.
	 */
	final void loadCache(String cacheName) {
		if (cacheName != null && cacheName.length() > 0) {
			// A different name starts a second load. loadingFileName then follows only the newest
			// load, so results from the older one are dropped.
			if (cache != null && !cacheName.equals(loadingFileName)) {
				
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.EvvaTor.apps.extra.FILENAME", cacheName);
				loading = true;
				loadingFileName = cacheName;
				startService(intent);
				// Once its load has started, the pending switch is cleared.
				if (cacheName.equals(pendingFileName)) {
					pendingFileName = "";
				}
			}
		}
	}
	 
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Tells Android to use onRebind() next time.
		return true;
	}
	
	/**
	 * Switches to a different cache. If the current cache needs to be saved, the operation
	 * will be delayed until the save is complete.
	 * 
	 * @param cacheName The name of the cache to switch to.
	 */
	public final void switchCache(String cacheName) {
		if (cacheName != null && cacheName.length() > 0) {
			// While a cache is loaded, the switch waits for it to be saved. The saver receiver
			// loads pendingFileName when any result for that save arrives.
			if (currentFileName != null && currentFileName.length() != 0) {
				if (!cacheName.equals(currentFileName)) {
					/*
					 * When the current cache is saved, switch directly to
					 * new cache.
					 */
					pendingFileName = cacheName;
					// If a save of currentFileName is already running, this starts nothing, and
					// the pending load follows that save's result.
					saveCache(currentFileName);
				} else {
					// No change, we're already there.
					pendingFileName = "";
				}
			}
			else {
				// First time.
				loadCache(cacheName);
			}
		}
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", fromUri);
        intent.putExtra("com.EvvaTor.apps.extra.TO_PATH", toPath);
        intent.putExtra("com.EvvaTor.apps.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", fromUri);
        intent.putExtra("com.EvvaTor.apps.extra.TO_PATH", toPath);
        sendBroadcast(intent);
	}

	/**
	 * The status is sent as its enum name, so receivers must compare against ItemStatus names.
	 */
	final void broadcastStatusChange(String key, ItemStatus status) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.STATUS", status.name());
        intent.putExtra("com.EvvaTor.apps.extra.FILE", key);
        sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String errorFile, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.EvvaTor.apps.extra.FILE", errorFile);
        sendBroadcast(intent);
	}
	 
	final void broadcastCancelled(String toCancel) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FILENAME", toCancel);
        sendBroadcast(intent);
	}

	final void broadcastSaved(String savedName) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FILENAME", savedName);
        sendBroadcast(intent);
	}

	final void broadcastLoaded(String loadedName) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FILENAME", loadedName);
        sendBroadcast(intent);
	}

    /**
     * Sends ERROR with an empty FILE extra and no ERROR_MESSAGE extra.
     */
    final void broadcastError() {
    	Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FILE", "");
        sendBroadcast(intent);
	}

	final void broadcastErrorFile(String errorFile) {
		Intent intent = new Intent();
		intent.setAction("com.EvvaTor.apps.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.EvvaTor.apps.extra.FILE", errorFile);
        sendBroadcast(intent);
	}

	 @Override
	public void onCreate() {
        /*
         * Replace the shared AudioCacheMap.DEFAULT instance with a cache of our own.
         */
        if (cache == null || cache == AudioCacheMap.DEFAULT) {
			cache = new AudioCacheMap();
		}
		// The service listener is attached to whichever cache is in use.
		cache.setListener(new ServiceCacheListener(this));
		/*
		 * Register broadcast receiver for downloaded Intents.
		 * This class will simply manage the cache.
		 */
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.EvvaTor.apps.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.EvvaTor.apps.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.EvvaTor.apps.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.EvvaTor.apps.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new FileDownloaderReceiver(this);
	        if (downloaderReceiver != null) {
	        	registerAppReceiver(downloaderReceiver, filter);
	        }
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.EvvaTor.apps.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.EvvaTor.apps.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.EvvaTor.apps.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        saverReceiver = new AudioCacheSaverReceiver(this);
	        if (saverReceiver != null) {
	        	registerAppReceiver(saverReceiver, filter);
				// No save result can arrive before this receiver is registered, so tracking starts
				// clear.
				saving = false;
				savingFileName = "";
	        }
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.EvvaTor.apps.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.EvvaTor.apps.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.EvvaTor.apps.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        loaderReceiver = new AudioCacheLoaderReceiver(this);
	        if (loaderReceiver != null) {
	        	registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
	        }
		}
	}
	 
	 @Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
	    	unregisterReceiver(downloaderReceiver);
	    	downloaderReceiver = null;
	    }
		if (saverReceiver != null) {
	    	unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
	    }
		if (loaderReceiver != null) {
	    	unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
	    }
		// This must run before cache is cleared below, because saveCache() starts nothing without
		// a cache. The saver receiver is already unregistered, so the result of this save is not
		// handled here. A null or empty currentFileName saves nothing.
		saveCache(currentFileName);
		if (cache != null) {
			cache.setListener(null);
		}
		// From here on, every ItemCache method of this service returns its empty default.
		cache = null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.EvvaTor.apps.AudioCache.action.START")) {
		}
		else if (action.equals("com.EvvaTor.apps.AudioCache.action.SAVE_CACHE")) {
			String cacheName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
			// A missing or empty name falls back to the default cache file.
			if (cacheName == null || cacheName.length() == 0) {
				// Use default.
				cacheName = "com.EvvaTor.apps_cache.dat";
			}
			saveCache(cacheName);
		}
		else if (action.equals("com.EvvaTor.apps.AudioCache.action.LOAD_CACHE")) {
			String cacheName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
			if (cacheName == null || cacheName.length() == 0) {
				// Use default.
				cacheName = "com.EvvaTor.apps_cache.dat";
			}
			loadCache(cacheName);
		}
		else if (action.equals("com.EvvaTor.apps.AudioCache.action.SET_ITEM")) {
		}
		else if (action.equals("com.EvvaTor.apps.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.EvvaTor.apps.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.EvvaTor.apps.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.EvvaTor.apps.extra.AUTOPLAY", false);
			requestDownload(fromUri, overwrite, autoplay);
		}
		else if (action.equals("com.EvvaTor.apps.AudioCache.action.DELETE")) {
			String toDelete = intent.getStringExtra("com.EvvaTor.apps.extra.FROM_URI");
			deleteItem(toDelete);
		}
		// START_NOT_STICKY: after the process is killed, the service is not restarted with a null
		// intent.
		return Service.START_NOT_STICKY;
	}

}

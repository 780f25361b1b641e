/*
 * Updates the entries in AudioCacheService's cache from FileDownloader broadcasts, and
 * re-announces most of them under the service's own AudioCache actions. Each branch ignores a
 * missing or empty FROM_URI, as well as any key the cache has no item for. requestDownload sets a
 * QUEUED status and a path for a key before it starts the download. The status then moves to
 * DOWNLOADING and ends as DOWNLOADED, CANCELLED or ERROR. The receiver reads service.cache
 * directly, and onDestroy unregisters it before setting that cache to null.
 */
package com.EvvaTor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Listen for download events and record the status of the downloaded items
 * in the cache.
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
    	
	final AudioCacheService service;
	
	public FileDownloaderReceiver(AudioCacheService s) {
		super();
		service = s;
	}
    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.EvvaTor.apps.FileDownloader.broadcast.DOWNLOADING".equals(action)){
        	String fromURI = intent.getStringExtra("com.EvvaTor.apps.extra.FROM_URI");
        	if (fromURI != null && fromURI.length() > 0) {
        		// Only keys the cache already knows are updated, so broadcasts for downloads that
        		// were not started through this service change nothing.
        		if (service.cache.hasItem(fromURI)) {
            		String toPath = intent.getStringExtra("com.EvvaTor.apps.extra.TO_PATH");
           			service.cache.setItemStatus(fromURI, ItemStatus.DOWNLOADING);
       				service.broadcastDownloading(fromURI, toPath);
        		}
        	}
        }
        /*
         * A downloaded file was completely downloaded and there were no errors.
         */
        if ("com.EvvaTor.apps.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        	String fromIntent = intent.getStringExtra("com.EvvaTor.apps.extra.FROM_URI");
        	if (fromIntent != null && fromIntent.length() > 0) {
				if (service.cache.hasItem(fromIntent)) {
					String toIntent = intent.getStringExtra("com.EvvaTor.apps.extra.TO_PATH");
					// The flag marks the file as present on disk. deleteItem sets it back to false
					// when it finds the file gone.
					service.cache.setItemFlag(fromIntent, true);
					service.cache.setItemStatus(fromIntent, ItemStatus.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.EvvaTor.apps.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromIntent, toIntent, autoplay);
				}
        	}
        }
        else if ("com.EvvaTor.apps.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	String canceledKey = intent.getStringExtra("com.EvvaTor.apps.extra.FROM_URI");
        	if (canceledKey != null && canceledKey.length() > 0) {
				if (service.cache.hasItem(canceledKey)) {
					// A cancellation only records the status here. No AudioCache broadcast
					// follows.
					service.cache.setItemStatus(canceledKey, ItemStatus.CANCELLED);
				}
        	}
        }
        else if ("com.EvvaTor.apps.FileDownloader.broadcast.ERROR".equals(action)) {
        	String errorKey = intent.getStringExtra("com.EvvaTor.apps.extra.FROM_URI");
        	if (errorKey != null && errorKey.length() > 0) {
				if (service.cache.hasItem(errorKey)) {
					service.cache.setItemStatus(errorKey, ItemStatus.ERROR);
					// A non-empty message goes out through broadcastErrorFile. Otherwise,
					// broadcastError sends an ERROR with an empty FILE extra.
					String errMsg = intent.getStringExtra("com.EvvaTor.apps.extra.ERROR_MESSAGE");
					if (errMsg != null && errMsg.length() > 0) {
						service.broadcastErrorFile(errMsg);
					}
					else {
						service.broadcastError();
					}	
				}
        	}
        }		
	}
}

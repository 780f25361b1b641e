/*
 * Runs on the IntentService worker thread, one request at a time, serialising the cache to UTF-8
 * JSON and reporting by a broadcast limited to this package, which AudioCacheSaverReceiver matches
 * against the file name it tracks.
 */
package com.EvvaTor.apps;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE extra to the file FILENAME in the app's files directory, and broadcasts
 * SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.EvvaTor.apps.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			// MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
			OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
			try {
				out.write(cache.toJSON().toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException | JSONException e) {
			result = "ERROR";
		}
		Intent broadcast = new Intent("com.EvvaTor.apps.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("com.EvvaTor.apps.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}

package com.EvvaTor.apps;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache saved in the file FILENAME of the app's files directory, and broadcasts LOADED
 * with FILENAME and AUDIO_CACHE, or ERROR with FILENAME. A file not saved yet loads as an empty
 * cache.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.EvvaTor.apps.extra.FILENAME");
		Intent broadcast = new Intent("com.EvvaTor.apps.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap cache = new AudioCacheMap();
			if (new File(getFilesDir(), fileName).exists()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream in = openFileInput(fileName);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				cache = AudioCacheMap.fromJSON(new JSONObject(bytes.toString("UTF-8")));
			}
			broadcast.putExtra("com.EvvaTor.apps.extra.AUDIO_CACHE", cache);
		} catch (IOException | JSONException e) {
			broadcast.setAction("com.EvvaTor.apps.AudioCacheLoader.broadcast.ERROR");
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("com.EvvaTor.apps.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}

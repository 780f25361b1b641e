package com.EvvaTor.apps;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies the AUDIO_ITEM track to external storage through the media store (before Android 10:
 * into the app's external files folder, then added by path) and makes it the default sound of
 * RINGTONE_TYPE. Broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.EvvaTor.apps.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.EvvaTor.apps.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.EvvaTor.apps.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		String result = "ERROR";
		try {
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			String name = new File(item.getUri()).getName();
			InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
					: item.getSource() == SourceType.FILE ? new FileInputStream(item.getUri())
					: new URL(item.getUri()).openStream();
			ContentResolver resolver = getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri uri;
			OutputStream out;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// The media store takes no file path from apps: the copy is written through it,
				// into the shared folder of the type.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				out = resolver.openOutputStream(uri);
			} else {
				File file = new File(getExternalFilesDir(directory), name);
				values.put(MediaStore.MediaColumns.DATA, file.getPath());
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				out = new FileOutputStream(file);
			}
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			// Needs the WRITE_SETTINGS permission.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			result = "RINGTONE_SET";
		} catch (IOException | RuntimeException e) {
			// A missing track, a refused insert or no WRITE_SETTINGS permission.
			result = "ERROR";
		}
		Intent broadcast = new Intent("com.EvvaTor.apps.SetRingtoneService." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast);
	}
}

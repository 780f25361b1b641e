package com.EvvaTor.apps;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP into TO_PATH, one request at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR. The CANCEL action stops the download of its FROM_URI.
 */
public class FileDownloader extends IntentService {

	static final String CANCEL = "com.EvvaTor.apps.FileDownloader.action.CANCEL";
	static final String FROM_URI = "com.EvvaTor.apps.extra.FROM_URI";
	static final String TO_PATH = "com.EvvaTor.apps.extra.TO_PATH";

	/**
	 * Sources whose download is to stop. A new request for a source takes it off.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel reaches the download under way.
		if (CANCEL.equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra(FROM_URI));
		} else {
			cancelled.remove(intent.getStringExtra(FROM_URI));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (CANCEL.equals(intent.getAction())) {
			return;
		}
		String from = intent.getStringExtra(FROM_URI);
		File file = new File(intent.getStringExtra(TO_PATH));
		if (file.exists() && !intent.getBooleanExtra("com.EvvaTor.apps.extra.OVERWRITE", false)) {
			broadcast("ERROR", intent, "File exists: " + file);
			return;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(from).openConnection();
			String accept = intent.getStringExtra("com.EvvaTor.apps.extra.ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				broadcast("ERROR", intent, "HTTP " + connection.getResponseCode());
				return;
			}
			// The media type without parameters such as charset.
			String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
			List<String> refused = intent.getStringArrayListExtra("com.EvvaTor.apps.extra.UNACCEPTABLE_MIME_TYPES");
			if (refused != null && refused.contains(type)) {
				broadcast("ERROR", intent, "Unacceptable type: " + type);
				return;
			}
			broadcast("DOWNLOADING", intent, null);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					if (cancelled.remove(from)) {
						out.close();
						file.delete();
						broadcast("CANCELLED", intent, null);
						return;
					}
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			broadcast("DOWNLOADED", intent, null);
		} catch (IOException e) {
			file.delete();
			broadcast("ERROR", intent, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Sends com.EvvaTor.apps.FileDownloader.broadcast.NAME within this app, with the request's
	 * extras and, when given, ERROR_MESSAGE.
	 */
	private void broadcast(String name, Intent request, String errorMessage) {
		Intent intent = new Intent("com.EvvaTor.apps.FileDownloader.broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtras(request);
		if (errorMessage != null) {
			intent.putExtra("com.EvvaTor.apps.extra.ERROR_MESSAGE", errorMessage);
		}
		sendBroadcast(intent);
	}
}

package com.EvvaTor.apps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist manager's background task: loads the saved playlist (LOADING), saves the
 * handed-over one (SAVING) or expands it from the resource arrays (EXPANDING).
 */
class PlaylistLoadTask extends AsyncTask<Void, Void, PlaylistStatus> {
	
	private static final String EXTRA = Audio43740_PlaylistManager.EXTRA;
	
	private final Audio43740_PlaylistManager manager;
	private final PlaylistStatus request;
	private final Intent intent;
	private final int startId;
	private Playlist playlist;
	
	PlaylistLoadTask(Audio43740_PlaylistManager manager, PlaylistStatus request, Intent intent,
			Playlist playlist, int startId) {
		this.manager = manager;
		this.request = request;
		this.intent = intent;
		this.playlist = playlist;
		this.startId = startId;
	}
	
	@Override
	protected PlaylistStatus doInBackground(Void... params) {
		
		String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		
		try {
			
			if (request == PlaylistStatus.LOADING) {
				
				File file = manager.getFileStreamPath(fileName);
				
				long maxAge = intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0);
				
				// A missing file, or one older than the maximum age (0 = any age), is not loaded.
				if (!file.exists() ||
						maxAge > 0 && System.currentTimeMillis() - file.lastModified() > maxAge)
					return PlaylistStatus.NOT_LOADED;
				
				StringBuilder json = new StringBuilder();
				
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(manager.openFileInput(fileName), "UTF-8"));
				
				try {
					for (String line; (line = reader.readLine()) != null; )
						json.append(line).append('\n');
				} finally {
					reader.close();
				}
				
				playlist = Playlist.fromJSON(new JSONObject(json.toString()));
				
				return PlaylistStatus.LOADED;
			}
			
			if (request == PlaylistStatus.SAVING) {
				
				// onStop may save before anything was loaded.
				if (playlist == null)
					return PlaylistStatus.ERROR_SAVING;
				
				save(fileName);
				
				return PlaylistStatus.SAVED;
			}
			
			expand();
			
		} catch (IOException | JSONException e) {
			
			Log.w("PlaylistLoadTask", e);
			
			// ERROR_LOADING, ERROR_SAVING or ERROR_EXPANDING
			return PlaylistStatus.valueOf("ERROR_" + request.name());
		}
		
		if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
			
			try {
				save(fileName);
			} catch (IOException | JSONException e) {
				// The expanded playlist is still handed back; it is saved again on onStop.
				Log.w("PlaylistLoadTask", e);
			}
		}
		
		return PlaylistStatus.EXPANDED;
	}
	
	@Override
	protected void onPostExecute(PlaylistStatus result) {
		manager.finish(result, playlist, startId);
	}
	
	private void save(String fileName) throws IOException, JSONException {
		
		FileOutputStream out = manager.openFileOutput(fileName, Context.MODE_PRIVATE);
		
		try {
			out.write(playlist.toJSON().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
	
	/**
	 * Builds the items from the four arrays: an "m3u" entry gives the tracks its file lists, any
	 * other entry one item of its type.
	 */
	private void expand() throws IOException {
		
		Resources res = manager.getResources();
		
		String[] files = res.getStringArray(intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
		String[] titles = res.getStringArray(intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
		String[] descriptions = res.getStringArray(
				intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
		String[] types = res.getStringArray(intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
		
		List<AudioItem> items = new ArrayList<AudioItem>();
		
		for (int i = 0; i < files.length; i++) {
			
			if ("m3u".equals(types[i]))
				readM3u(files[i], descriptions[i], items);
			else
				items.add(new AudioItem(files[i], titles[i], descriptions[i],
						PlaylistBuilder.toSourceType(types[i])));
		}
		
		playlist.setItems(items);
	}
	
	/**
	 * Adds the tracks of an M3U file, read from the playlist's asset folder or from an http(s)
	 * URL. A track takes the title of its #EXTINF line, else its name.
	 */
	private void readM3u(String file, String description, List<AudioItem> items)
			throws IOException {
		
		InputStream in = isUrl(file) ? new URL(file).openStream() :
				manager.getAssets().open(playlist.getFolder() + "/" + file);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		
		try {
			
			String title = null;
			
			for (String line; (line = reader.readLine()) != null; ) {
				
				line = line.trim();
				
				if (line.startsWith("#EXTINF:")) {
					
					title = line.substring(line.indexOf(',') + 1).trim();
					
				} else if (line.length() > 0 && !line.startsWith("#")) {
					
					items.add(new AudioItem(line, title != null ? title : line, description,
							isUrl(line) ? SourceType.URL : SourceType.ASSET));
					
					title = null;
				}
			}
			
		} finally {
			reader.close();
		}
	}
	
	private static boolean isUrl(String name) {
		return name.startsWith("http://") || name.startsWith("https://");
	}
}

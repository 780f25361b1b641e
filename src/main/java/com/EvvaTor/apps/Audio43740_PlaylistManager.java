package com.EvvaTor.apps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Loads, saves and expands the playlist of Audio43740 off the main thread and broadcasts the
 * outcome. Playlists go in and out through the static hand-over setPlaylist / getPlaylist.
 */
public class Audio43740_PlaylistManager extends Service {
	
	static final String EXTRA = "com.EvvaTor.apps.PlaylistManager.extra.";
	
	private static PlaylistStatus status = PlaylistStatus.NOT_LOADED;
	
	private static Playlist handedOver;
	
	/** True while a load, save or expansion is under way. */
	public static boolean isRunning(Context context) {
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	public static boolean isExpanding(Context context) {
		return status == PlaylistStatus.EXPANDING;
	}
	
	public static boolean isSaving(Context context) {
		return status == PlaylistStatus.SAVING;
	}
	
	public static PlaylistStatus getStatus(Context context) {
		return status;
	}
	
	public static void setPlaylist(Playlist playlist) {
		handedOver = playlist;
	}
	
	public static Playlist getPlaylist() {
		return handedOver;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Starts the request named by the action; SAVE and EXPAND work on the playlist handed over
	 * before the start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		String action = intent.getAction();
		
		status = action.endsWith(".LOAD") ? PlaylistStatus.LOADING :
				action.endsWith(".SAVE") ? PlaylistStatus.SAVING : PlaylistStatus.EXPANDING;
		
		new PlaylistLoadTask(this, status, intent, handedOver, startId).execute();
		
		return START_NOT_STICKY;
	}
	
	/**
	 * Called by the task on the main thread: keeps the outcome and a loaded or expanded playlist,
	 * and broadcasts PLAYLIST_&lt;status&gt;, or ERROR for an error status.
	 */
	void finish(PlaylistStatus result, Playlist playlist, int startId) {
		
		status = result;
		
		if (result == PlaylistStatus.LOADED || result == PlaylistStatus.EXPANDED)
			handedOver = playlist;
		
		Intent intent = new Intent("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast." +
				(result.name().startsWith("ERROR") ? "ERROR" : "PLAYLIST_" + result.name()));
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA + "STATUS", result.name());
		
		sendBroadcast(intent);
		
		stopSelf(startId);
	}
}

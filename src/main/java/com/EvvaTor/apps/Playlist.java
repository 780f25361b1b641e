package com.EvvaTor.apps;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The items of one playlist, its current item and its play modes. A current index of -1 means no
 * current item.
 */
public class Playlist {
	
	private final String folder;
	private final String activityClassName;
	
	private List<AudioItem> items = new ArrayList<AudioItem>();
	private int currentIndex = -1;
	private PlayerState state = PlayerState.Idle;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	
	Playlist(String folder, String activityClassName, PlaylistMode playlistMode,
			RepeatMode repeatMode) {
		this.folder = folder;
		this.activityClassName = activityClassName;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
	}
	
	/** True when the track-types array holds an expandable ("m3u") entry. */
	public static boolean isExpandable(Context context) {
		return Arrays.asList(context.getResources().getStringArray(R.array.Audio43740_track_types))
				.contains("m3u");
	}
	
	/**
	 * Locks nothing: PlaylistLoadTask saves and expands the playlist it is handed on its
	 * background thread, and callers never unlock, so this must not block.
	 */
	public static void lock() {
	}
	
	/** The asset folder that asset URIs are relative to. */
	public String getFolder() {
		return folder;
	}
	
	public int size() {
		return items.size();
	}
	
	/** The item at index, or null for an invalid index. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}
	
	public List<AudioItem> getItems() {
		return items;
	}
	
	public void setItems(List<AudioItem> items) {
		this.items = items;
	}
	
	public String getUri(int index) {
		return items.get(index).getUri();
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public void setCurrentIndex(int index) {
		currentIndex = index;
	}
	
	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}
	
	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}
	
	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}
	
	public int indexOf(AudioItem item) {
		
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item))
				return i;
		}
		
		return -1;
	}
	
	public int indexOf(String uri) {
		
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Moves to the next item. At the end of a track (AUTOMATIC) ONE_TRACK stays on the current
	 * item. Past the last item the list wraps unless repeat is OFF, which returns false and leaves
	 * the index unchanged.
	 */
	public boolean moveToNext(AdvanceMode advanceMode) {
		
		if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex))
			return true;
		
		int next = currentIndex + 1;
		
		if (next >= items.size()) {
			
			if (repeatMode == RepeatMode.OFF || items.isEmpty())
				return false;
			
			next = 0;
		}
		
		currentIndex = next;
		
		return true;
	}
	
	/** Moves to the previous item, wrapping to the last one unless repeat is OFF. */
	public boolean moveToPrevious() {
		
		int previous = currentIndex - 1;
		
		if (previous < 0) {
			
			if (repeatMode == RepeatMode.OFF || items.isEmpty())
				return false;
			
			previous = items.size() - 1;
		}
		
		currentIndex = previous;
		
		return true;
	}
	
	/** Puts the items in random order; the current item stays current. */
	public void shuffle() {
		
		AudioItem current = getCurrentItem();
		
		Collections.shuffle(items);
		
		if (current != null)
			currentIndex = items.indexOf(current);
	}
	
	/** True when both lists hold the same URIs in the same order. */
	public boolean hasSameOrder(Playlist other) {
		
		if (other == null || other.size() != items.size())
			return false;
		
		for (int i = 0; i < items.size(); i++) {
			if (!getUri(i).equals(other.getUri(i)))
				return false;
		}
		
		return true;
	}
	
	/** True for a playlist of the same folder and activity, whatever its items. */
	public boolean matches(Playlist other) {
		return other != null && equal(folder, other.folder)
				&& equal(activityClassName, other.activityClassName);
	}
	
	public boolean isSameInstance(Playlist other) {
		return this == other;
	}
	
	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
	
	public PlayerState getState() {
		return state;
	}
	
	public void setPlayerState(PlayerState state) {
		this.state = state;
	}
	
	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}
	
	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}
	
	public RepeatMode getRepeatMode() {
		return repeatMode;
	}
	
	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}
	
	/** Folder, activity, modes, current index and items; the player state is not saved. */
	public JSONObject toJSON() throws JSONException {
		
		JSONObject json = new JSONObject();
		
		json.put("folder", folder);
		json.put("activityClassName", activityClassName);
		json.put("playlistMode", playlistMode.name());
		json.put("repeatMode", repeatMode.name());
		json.put("currentIndex", currentIndex);
		
		JSONArray array = new JSONArray();
		
		for (AudioItem item : items)
			array.put(item.toJSON());
		
		json.put("items", array);
		
		return json;
	}
	
	public static Playlist fromJSON(JSONObject json) throws JSONException {
		
		Playlist playlist = new Playlist(json.optString("folder", null),
				json.optString("activityClassName", null),
				PlaylistMode.valueOf(json.getString("playlistMode")),
				RepeatMode.valueOf(json.getString("repeatMode")));
		
		playlist.currentIndex = json.getInt("currentIndex");
		
		JSONArray array = json.getJSONArray("items");
		
		for (int i = 0; i < array.length(); i++)
			playlist.items.add(AudioItem.fromJSON(array.getJSONObject(i)));
		
		return playlist;
	}
}

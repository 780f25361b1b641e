/*
 * Collects playlist settings through chained setters. build() then reads four parallel string
 * arrays from the context's resources, making one AudioItem per files entry and pairing entry i of
 * titles, descriptions and types with file i. The type string is mapped by toSourceType, which
 * PlaylistLoadTask also uses when it expands a playlist; here an "m3u" entry becomes one asset
 * item rather than the tracks it lists. The settings go into a new Playlist, which starts with no
 * current item.
 */
package com.EvvaTor.apps;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from the resource arrays R.array.Audio43740_track_files, _titles,
 * _descriptions and _types: one item per entry, nothing expanded.
 */
public class PlaylistBuilder {
	
	private Context context;
	private String path;
	private PlaylistType type = PlaylistType.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String activityClassName;
	
	public PlaylistBuilder(Context context) {
		this.context = context;
	}
	
	/** The asset folder of the playlist. */
	public PlaylistBuilder setPath(String path) {
		this.path = path;
		return this;
	}
	
	public PlaylistBuilder setContext(Context context) {
		this.context = context;
		return this;
	}
	
	public PlaylistBuilder setType(PlaylistType type) {
		this.type = type;
		return this;
	}
	
	public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}
	
	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}
	
	public PlaylistBuilder setActivityClassName(String activityClassName) {
		this.activityClassName = activityClassName;
		return this;
	}
	
	public Playlist build() {
		
		Resources resources = context.getResources();
		
		String[] files = resources.getStringArray(R.array.Audio43740_track_files);
		String[] titles = resources.getStringArray(R.array.Audio43740_track_titles);
		String[] descriptions = resources.getStringArray(R.array.Audio43740_track_descriptions);
		String[] types = resources.getStringArray(R.array.Audio43740_track_types);
		
		List<AudioItem> items = new ArrayList<AudioItem>();
		
		// The loop is bounded by the files array, so each of the other three arrays needs at least
		// as many entries; a shorter one throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < files.length; i++)
			items.add(new AudioItem(files[i], titles[i], descriptions[i], toSourceType(types[i])));
		
		// path becomes the playlist's folder, against which asset URIs and M3U files are resolved;
		// a null path or activity name stays null.
		Playlist playlist = new Playlist(path, activityClassName, playlistMode, repeatMode);
		
		playlist.setItems(items);
		
		return playlist;
	}
	
	/** "file", "url" and "stream" name their sources; "asset" and "m3u" entries are assets. */
	static SourceType toSourceType(String type) {
		
		// With the literal first, a null type falls through to ASSET without an exception, as does
		// any unknown string such as "video".
		if ("file".equals(type))
			return SourceType.FILE;
		
		if ("url".equals(type))
			return SourceType.URL;
		
		if ("stream".equals(type))
			return SourceType.STREAM;
		
		return SourceType.ASSET;
	}
}

package com.EvvaTor.apps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. The URI is a file name in the playlist's asset folder, a file path or a
 * URL, as the source says.
 */
public class AudioItem implements Parcelable {
	
	private final String uri;
	private final String title;
	private final String description;
	private final SourceType source;
	
	private String artist = "";
	private String album = "";
	private String year = "";
	
	public AudioItem(String uri, String title, String description, SourceType source) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.source = source;
	}
	
	public static AudioItem empty() {
		return new AudioItem("", "", "", SourceType.ASSET);
	}
	
	/** The id is the URI. */
	public String getId() {
		return uri;
	}
	
	public String getUri() {
		return uri;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public String getYear() {
		return year;
	}
	
	public SourceType getSource() {
		return source;
	}
	
	public boolean isAsset() {
		return source == SourceType.ASSET;
	}
	
	/** Only network URIs mean something to someone else. */
	public boolean hasShareableUri() {
		return source == SourceType.URL || source == SourceType.STREAM;
	}
	
	/** Only URL items can be downloaded into the cache. */
	public boolean isCacheable() {
		return source == SourceType.URL;
	}
	
	/** Items carry no cache state of their own; the cache service keeps the statuses. */
	public ItemStatus getCacheState() {
		return ItemStatus.NONE;
	}
	
	/** Same URI and source. */
	public boolean isSameAs(AudioItem other) {
		return other != null && uri.equals(other.uri) && source == other.source;
	}
	
	public static boolean isSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}
	
	public JSONObject toJSON() throws JSONException {
		
		JSONObject json = new JSONObject();
		
		json.put("uri", uri);
		json.put("title", title);
		json.put("description", description);
		json.put("source", source.name());
		json.put("artist", artist);
		json.put("album", album);
		json.put("year", year);
		
		return json;
	}
	
	public static AudioItem fromJSON(JSONObject json) throws JSONException {
		
		AudioItem item = new AudioItem(json.getString("uri"), json.optString("title"),
				json.optString("description"), SourceType.valueOf(json.getString("source")));
		
		item.artist = json.optString("artist");
		item.album = json.optString("album");
		item.year = json.optString("year");
		
		return item;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(source.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}
	
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		
		@Override
		public AudioItem createFromParcel(Parcel in) {
			
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					SourceType.valueOf(in.readString()));
			
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			
			return item;
		}
		
		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}

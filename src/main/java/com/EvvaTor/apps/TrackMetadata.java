package com.EvvaTor.apps;

/**
 * Tags of one track. Any of them may be null.
 */
final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();
    
    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;
    
    TrackMetadata(String title, String artist, String album, String year, String duration,
            String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }
    
    /** The result of a failed read: no tags. */
    static TrackMetadata empty() {
        return EMPTY;
    }
    
    String getArtist() {
        return artist;
    }
    
    String getAlbum() {
        return album;
    }
    
    String getYear() {
        return year;
    }
}

/*
 * Collects a track's six tags through chained setters, each of which returns the builder. build()
 * passes the tags to a new TrackMetadata in constructor order, and any tag left unset stays null.
 */
package com.EvvaTor.apps;

final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;
    
    TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
    
    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }
    
    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }
    
    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }
    
    TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }
    
    TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }
    
    /**
     * Each call makes a new object, so one builder can build again after more setters. An
     * untouched builder gives the all-null tags that TrackMetadata.EMPTY uses.
     */
    TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}

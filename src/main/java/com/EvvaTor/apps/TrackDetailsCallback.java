/*
 * Receives metadata read from a local file, puts the item title and the tag values into the
 * activity's track info fields, and shows dialog 2. A null result leaves artist, album and year
 * empty. The stream field is always blanked, and dialog 3 is removed before any field changes.
 */
package com.EvvaTor.apps;

/**
 * Shows the metadata read from the local file.
 */
final class TrackDetailsCallback implements MetadataListener {
    final Audio43740 audio;
    final AudioItem item;
    
    TrackDetailsCallback(final Audio43740 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override public void onMetadataLoaded(final TrackMetadata metaData) {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        
        // The title always comes from the item, never from the tags.
        audio.trackInfoTitle = item.getTitle();
        
        if (metaData != null) {
            audio.trackInfoArtist = metaData.getArtist();
            audio.trackInfoAlbum = metaData.getAlbum();
            audio.trackInfoYear = metaData.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        audio.trackInfoShoutcast = "";
        
        audio.trackInfoDescription =
            item.getDescription();
        audio.updateTrackInfoText();
        audio.showingTrackInfo = true;
        audio.setupTrackInfoView();
        audio.showDialog(2);
    }
}

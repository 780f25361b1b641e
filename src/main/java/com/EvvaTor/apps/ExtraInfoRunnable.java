/*
 * Removes dialog 3, clears and sets up the track info view, then fills the fields from the item's
 * title and description alone, with the other fields blank. The text is updated before
 * showingTrackInfo is set and dialog 2 is shown.
 */
package com.EvvaTor.apps;

/**
 * Shows the basic track information without metadata.
 */
final class ExtraInfoRunnable implements Runnable {
    final Audio43740 audio;
    final AudioItem item;
    
    ExtraInfoRunnable(final Audio43740 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override public void run() {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.setupTrackInfoView();
        
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        
        audio.trackInfoDescription =
            item.getDescription();
        
        audio.updateTrackInfoText();
        audio.showingTrackInfo = true;
        
        audio.showDialog(2);
    }
}

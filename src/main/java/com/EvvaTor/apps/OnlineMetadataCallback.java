/*
 * Removes dialog 3 and clears old info, then fills the track info fields from a stream's status
 * and shows dialog 2. The info counts as valid only if it is non-null and not the shared empty
 * instance. Valid info puts the current song under the item title and builds a status block of
 * several lines. Otherwise only the item title is shown.
 */
package com.EvvaTor.apps;

/**
 * Shows the stream information once it has been loaded.
 */
final class OnlineMetadataCallback implements OnlineInfoListener {
    final Audio43740 audio;
    final AudioItem item;
    
    OnlineMetadataCallback(final Audio43740 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override public void onInfoLoaded(final StreamInfo streamInfo) {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        
        boolean metadataValid = false;
        if (streamInfo != null) {
            // Compared by identity with StreamInfo.empty(), so only that exact instance counts as
            // missing.
            if ((streamInfo != StreamInfo.empty())) {
                metadataValid = true;
            }
        }
        
        if (metadataValid) {
            final String lineSeparator = System.getProperty("line.separator");
            // Example: item title Radio with song Song gives Radio, a blank line, then Song. An
            // empty song title leaves just the item title.
            if (streamInfo.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator +
                    streamInfo.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            
            // Lines in order: online or offline (any nonzero stream status counts as online),
            // current and unique listeners, peak, maximum and bitrate. They are joined by the
            // platform line separator, with none at the end.
            audio.trackInfoShoutcast = new StringBuilder()
                .append(
                    (streamInfo.getStreamStatus() != 0) ? audio.getString(R.string.metadata_status_online) :
                        audio.getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(audio.getString(R.string.metadata_current_listeners,
                    streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
                .append(lineSeparator)
                .append(audio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()))
                .append(lineSeparator)
                .append(audio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()))
                .append(lineSeparator)
                .append(audio.getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
                .toString();
                
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        
        audio.trackInfoDescription =
            item.getDescription();
        audio.updateTrackInfoText();
        audio.showingTrackInfo = true;
        audio.setupTrackInfoView();
        audio.showDialog(2);
    }
}

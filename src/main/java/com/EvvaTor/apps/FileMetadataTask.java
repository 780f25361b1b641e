package com.EvvaTor.apps;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file path or URL on a worker thread, like MetadataTask does for assets.
 */
final class FileMetadataTask extends AsyncTask<String, Void, TrackMetadata> implements MetadataSource {
    private MetadataListener listener;
    
    FileMetadataTask(MetadataListener listener) {
        this.listener = listener;
    }
    
    /**
     * Reads the first path or URL; a failure yields TrackMetadata.empty().
     */
    @Override protected TrackMetadata doInBackground(final String... uris) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // This form takes both file paths and http(s) URLs.
            mmr.setDataSource(uris[0], new HashMap<String, String>());
            
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            
            return new TrackMetadataBuilder().
                setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).
                setArtist(artist).
                setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).
                setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).
                setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).
                setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).
                build();
            
        } catch (final RuntimeException e) {
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            try {
                mmr.release();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /** A cancelled task never calls back. */
    @Override protected void onCancelled() {
        listener = null;
    }
    
    @Override protected void onPostExecute(final TrackMetadata metaData) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metaData);
        }
    }
}

/*
 * Reads a local track's tags off the UI thread and passes them to a listener. doInBackground hands
 * the first descriptor to readMetadata. That method points a MediaMetadataRetriever at the file
 * and reads title, artist, album, year, duration and genre into a TrackMetadata, releasing the
 * retriever in every case. onPostExecute delivers the result only if the task was not cancelled
 * and the listener is still set, and onCancelled drops the listener.
 */
package com.EvvaTor.apps;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements MetadataSource {
    private MetadataListener listener = null;
    
    public MetadataTask(MetadataListener listener) {
        this.listener = listener;
    }
    
    private static TrackMetadata readMetadata(final AssetFileDescriptor... fdArray) {
        // Only the first descriptor is read. If it is null, or reading throws a runtime exception,
        // the result is TrackMetadata.empty() rather than null.
        if (fdArray[0] != null) {
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                final AssetFileDescriptor af = fdArray[0];
                // Passing the start offset and length limits reading to the descriptor's own range
                // within the file.
                mmr.setDataSource(af.getFileDescriptor(), af.getStartOffset(), af.getLength());
                
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                
                // Uses the album artist when there is no track artist tag.
                if (artist == null) {
                    artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                
                return new TrackMetadataBuilder().
                    setTitle(title).
                    setArtist(artist).
                    setAlbum(album).
                    setYear(year).
                    setDuration(duration).
                    setGenre(genre).
                    build();
                
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
                
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } finally {
                // release the MediaMetadataRetriever
                try {
                    mmr.release();
                } catch (final java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
            
        // return empty metadata
        return TrackMetadata.empty();
    }
    
    @Override protected TrackMetadata doInBackground(final AssetFileDescriptor... fdArray) {
        return readMetadata(fdArray);
    }
    
    @Override protected void onCancelled() {
        listener = null;
    }
    
    @Override protected void onPostExecute(final TrackMetadata metaData) {
        if (!this.isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(metaData);
            }
        }
    }
}

package com.EvvaTor.apps;

/**
 * Receives the tags read by MetadataTask or FileMetadataTask, on the UI thread.
 */
interface MetadataListener {
    void onMetadataLoaded(TrackMetadata metadata);
}

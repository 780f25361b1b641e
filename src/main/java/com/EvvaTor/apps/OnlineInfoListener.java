package com.EvvaTor.apps;

/**
 * Receives the stream status read by UrlMetadataTask, on the UI thread.
 */
interface OnlineInfoListener {
    void onInfoLoaded(StreamInfo info);
}

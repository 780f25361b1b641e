/*
 * Holds the seven fields of one Shoutcast status line as UrlMetadataTask parses them: five
 * counters, the bitrate and the song title. Instances are immutable. The shared EMPTY instance,
 * all zeros with an empty title, is what every failed read returns.
 */
package com.EvvaTor.apps;

/**
 * One Shoutcast status line (/7.html).
 */
final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");
    
    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    /**
     * The last field of the line, split with a limit of seven so it keeps any commas. It is not
     * trimmed, unlike the numbers.
     */
    private final String songTitle;
    
    /**
     * Parameters follow the column order of the status line, so UrlMetadataTask passes fields 0 to
     * 6 straight through.
     */
    StreamInfo(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }
    
    /** The one instance that stands for "no info"; callers compare by identity. */
    static StreamInfo empty() {
        return EMPTY;
    }
    
    int getCurrentListeners() {
        return currentListeners;
    }
    
    int getStreamStatus() {
        return streamStatus;
    }
    
    int getPeakListeners() {
        return peakListeners;
    }
    
    int getMaxListeners() {
        return maxListeners;
    }
    
    int getUniqueListeners() {
        return uniqueListeners;
    }
    
    int getBitrate() {
        return bitrate;
    }
    
    String getSongTitle() {
        return songTitle;
    }
}

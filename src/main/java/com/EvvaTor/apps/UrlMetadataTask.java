package com.EvvaTor.apps;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status line of the Shoutcast server of a stream URL, from its /7.html page:
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 */
final class UrlMetadataTask extends AsyncTask<String, Void, StreamInfo> implements MetadataSource {
    private OnlineInfoListener listener;
    
    UrlMetadataTask(OnlineInfoListener listener) {
        this.listener = listener;
    }
    
    /** Any failure yields StreamInfo.empty(). */
    @Override protected StreamInfo doInBackground(final String... uris) {
        try {
            final URL stream = new URL(uris[0]);
            final HttpURLConnection connection = (HttpURLConnection)
                new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html")
                    .openConnection();
            // Shoutcast serves the stream instead of the page to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            
            final StringBuilder body = new StringBuilder();
            final BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    body.append(line);
                }
            } finally {
                reader.close();
                connection.disconnect();
            }
            
            // The line is the page's text once the tags are dropped; the title may hold commas.
            final String[] fields = body.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            return new StreamInfo(Integer.parseInt(fields[0].trim()),
                Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                Integer.parseInt(fields[5].trim()), fields[6]);
            
        } catch (final IOException | RuntimeException e) {
            e.printStackTrace();
            return StreamInfo.empty();
        }
    }
    
    /** A cancelled task never calls back. */
    @Override protected void onCancelled() {
        listener = null;
    }
    
    @Override protected void onPostExecute(final StreamInfo info) {
        if (!isCancelled() && listener != null) {
            listener.onInfoLoaded(info);
        }
    }
}

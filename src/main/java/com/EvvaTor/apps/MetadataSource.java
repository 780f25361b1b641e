package com.EvvaTor.apps;

/**
 * A running track info fetch (MetadataTask, FileMetadataTask, UrlMetadataTask).
 */
interface MetadataSource {
    /** AsyncTask.cancel: true interrupts the worker thread. */
    boolean cancel(boolean mayInterruptIfRunning);
}

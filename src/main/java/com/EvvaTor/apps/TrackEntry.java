/*
 * A node holding its owning TrackTree plus name, artist, album and genre, which all start as empty
 * strings, and a child list that starts empty. It can only be created from outside through the
 * package-private constructor, which ignores its byte argument.
 */
package com.EvvaTor.apps;

import java.util.ArrayList;
import java.util.List;

final class TrackEntry {
    String name;
    String artist;
    String album;
    String genre;
    
    List children;
    final TrackTree owner;
    
    private TrackEntry(final TrackTree owner) {
        this.owner = owner;
        
        name = "";
        artist = "";
        album = "";
        genre = "";
        
        children = new ArrayList();
    }

    TrackEntry(final TrackTree owner, final byte marker) {
        this(owner);
    }
}

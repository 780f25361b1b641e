package com.EvvaTor.apps;

/**
 * Kind of playlist; AUTOMATIC ones are built from the resource arrays.
 */
public enum PlaylistType {
	AUTOMATIC
}

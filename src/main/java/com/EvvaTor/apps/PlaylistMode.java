package com.EvvaTor.apps;

/**
 * Order in which a playlist is played.
 */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}

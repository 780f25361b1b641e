package com.EvvaTor.apps;

/**
 * Who moves to the next track: the user (MANUAL) or the end of a track (AUTOMATIC).
 */
public enum AdvanceMode {
	MANUAL, AUTOMATIC
}

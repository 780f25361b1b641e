package com.EvvaTor.apps;

/**
 * State of the playlist manager's last request.
 */
public enum PlaylistStatus {
	NOT_LOADED, LOADING, LOADED, SAVING, SAVED, EXPANDING, EXPANDED,
	ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}

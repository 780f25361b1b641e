package com.EvvaTor.apps;

/**
 * State of the audio player. Names are sent in broadcasts and saved in preferences.
 */
public enum PlayerState {
	Idle, Preparing, Stopped, Playing, Paused
}

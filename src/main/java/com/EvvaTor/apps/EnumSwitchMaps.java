/*
 * Maps each enum constant's ordinal to a small case number, so switches over PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode can branch on ints. Constants without an entry keep
 * 0, which matches no case. Each assignment catches NoSuchFieldError, so a constant missing at run
 * time leaves its slot at 0 instead of making class initialisation fail.
 */
package com.EvvaTor.apps;

/**
 * Ordinal lookup tables for switches over the app's enums.
 */
final class EnumSwitchMaps {
    /**
     * Sized with values().length, so there is one slot per constant. For example, the slot at
     * SHUFFLE's ordinal holds 2, and any unlisted mode reads 0.
     */
    static final int[] playlistModeCases = new int[PlaylistMode.values().length];
    static final int[] playlistStatusCases;
    static final int[] playerStateCases;
    static final int[] repeatModeCases;

    static {
        try {
            playlistModeCases[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistModeCases[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        playlistStatusCases = new int[PlaylistStatus.values().length];
        try {
            playlistStatusCases[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusCases[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusCases[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playerStateCases = new int[PlayerState.values().length];
        try {
            playerStateCases[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateCases[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateCases[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateCases[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeCases = new int[RepeatMode.values().length];
        try {
            repeatModeCases[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeCases[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeCases[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

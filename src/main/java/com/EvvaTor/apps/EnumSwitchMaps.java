package com.EvvaTor.apps;

/**
 * Ordinal lookup tables for switches over the app's enums.
 */
final class EnumSwitchMaps {
    /**
     * Maps each constant's ordinal to a case number starting at 1. A slot left at 0 means the
     * constant is not listed. This keeps switches valid if constants are reordered.
     */
    static final int[] enumMap$com$EvvaTor$apps$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] enumMap$com$EvvaTor$apps$PlaylistError;
    static final int[] enumMap$com$EvvaTor$apps$PlayerState;
    static final int[] enumMap$com$EvvaTor$apps$RepeatMode;

    static {
        // NoSuchFieldError is swallowed, so a constant missing from the enum leaves its slot at 0
        // instead of failing class initialization.
        try {
            enumMap$com$EvvaTor$apps$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        enumMap$com$EvvaTor$apps$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            enumMap$com$EvvaTor$apps$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        enumMap$com$EvvaTor$apps$PlayerState = new int[PlayerState.values().length];
        try {
            enumMap$com$EvvaTor$apps$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        enumMap$com$EvvaTor$apps$RepeatMode = new int[RepeatMode.values().length];
        try {
            enumMap$com$EvvaTor$apps$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            enumMap$com$EvvaTor$apps$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

package com.EvvaTor.apps;

/**
 * Owner of TrackEntry nodes. Nothing in the app builds a tree.
 */
final class TrackTree {
}

package com.EvvaTor.apps;

/**
 * Listener handed to AdNetwork.load.
 */
interface AdLoadListener {
}

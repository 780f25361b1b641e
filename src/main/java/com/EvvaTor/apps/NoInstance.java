package com.EvvaTor.apps;

/**
 * Created only through the package-private constructor; TokenHolder keeps the instance.
 */
public final class NoInstance {
    private NoInstance() {
    }

    /**
     * The byte is ignored. It only tells this constructor apart from the private one.
     */
    NoInstance(final byte marker) {
        this();
    }
}

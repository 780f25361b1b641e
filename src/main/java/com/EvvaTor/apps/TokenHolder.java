/*
 * Holds the NoInstance created through its package-private constructor.
 */
package com.EvvaTor.apps;

final class TokenHolder {
    public static final NoInstance token = new NoInstance((byte) 0);
}

/* Stand-in for an ad SDK that is not rebuilt: never shows an ad (see StandInAdNetwork). */
package com.EvvaTor.apps;

final class QuaternaryAdNetwork extends StandInAdNetwork {
}

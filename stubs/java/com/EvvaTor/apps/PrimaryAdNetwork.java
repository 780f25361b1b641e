/* Stand-in for an ad SDK that is not rebuilt: never shows an ad (an EmptyAdNetwork). */
package com.EvvaTor.apps;

final class PrimaryAdNetwork extends EmptyAdNetwork {
}

package com.solsabex.sdk.altbeacon.beacon;

import java.util.Collection;

/**
 * The range notifier: told at the end of each scan cycle of the beacons seen in a ranged region.
 */
public interface RangeNotifier {
    // Receives the beacons of the cycle that match the region, possibly none
    void didRangeBeacons(Collection beacons);
}

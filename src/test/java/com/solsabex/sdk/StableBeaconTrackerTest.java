/*
 * Checks when StableBeaconTracker adds a sighting report to the SDK's pending logs. The helper
 * feeds single-beacon ranging results and counts the entries each batch adds.
 */
package com.solsabex.sdk;

import static com.solsabex.sdk.SdkHost.*;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StableBeaconTrackerTest {
    private SolsaBexSDK sdk;
    private StableBeaconTracker tracker;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        sdk = SolsaBexSDK.getInstance(app());
        tracker = new StableBeaconTracker(sdk);
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
    }

    /** Sights the beacon the given number of times and returns how many reports were logged. */
    private int sight(int minor, double distance, int times) {
        int before = sdk.pendingLogs.length();
        for (int n = 0; n < times; n++) {
            // Every sighting uses major 1, RSSI -65 and tx power -59; only the minor and the
            // distance vary.
            tracker.onBeaconsRanged(singletonList(new BeaconSighting("u", 1, minor, -65, -59, distance, "a")));
        }
        return sdk.pendingLogs.length() - before;
    }

    @Test
    public void reportsFirstAtOnceNewAfterThreeAndSameEveryTen() {
        // Trace: minor 1 is reported at once, its next nine sightings add nothing and the one
        // after that reports again; minor 2 reports on its third sighting; minor 3's two sightings
        // do not carry over, so minor 4 also needs three.
        assertEquals(1, sight(1, 2.0, 1));
        assertEquals(0, sight(1, 2.0, 9));
        assertEquals(1, sight(1, 2.0, 1));
        assertEquals(0, sight(2, 2.0, 2));
        assertEquals(1, sight(2, 2.0, 1));
        assertEquals(0, sight(3, 2.0, 2));
        assertEquals(0, sight(4, 2.0, 2));
        assertEquals(1, sight(4, 2.0, 1));
    }

    @Test
    public void ignoresDistanceZero() {
        // A distance of 0 is never reported, even for the first beacon, and zero-distance
        // sightings of minor 3 do not count toward its three: two valid sightings after them still
        // report nothing.
        assertEquals(0, sight(1, 0.0, 3));
        assertEquals(1, sight(2, 2.0, 1));
        assertEquals(0, sight(3, 0.0, 3));
        assertEquals(0, sight(3, 2.0, 2));
    }
}

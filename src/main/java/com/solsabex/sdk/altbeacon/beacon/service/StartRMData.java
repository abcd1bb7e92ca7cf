package com.solsabex.sdk.altbeacon.beacon.service;

import com.solsabex.sdk.altbeacon.beacon.Region;

/**
 * What a start or stop message for ranging (2, 3) or monitoring (4, 5) carries to the service: the
 * region, the package to call back, and the scan periods of the sender's current mode.
 */
public class StartRMData {

    // The region to start or stop
    private final Region a;

    // Package name of the app that sent the message
    private final String b;

    // Scan period and between-scan period, in milliseconds
    private final long c;
    private final long d;

    // Whether the sender is in background mode
    private final boolean e;

    public StartRMData(Region region, String callbackPackage, long scanPeriod, long betweenScanPeriod, boolean background) {
        this.a = region;
        this.b = callbackPackage;
        this.c = scanPeriod;
        this.d = betweenScanPeriod;
        this.e = background;
    }

    // The region
    public Region a() {
        return a;
    }

    // The scan period
    public long b() {
        return c;
    }

    // The between-scan period
    public long c() {
        return d;
    }

    @Override
    public String toString() {
        return a.getUniqueId() + " from " + b + " scan " + c + " ms, between " + d + " ms" + (e ? ", background" : "");
    }
}

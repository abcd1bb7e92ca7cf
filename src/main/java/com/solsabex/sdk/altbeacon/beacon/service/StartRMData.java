package com.solsabex.sdk.altbeacon.beacon.service;

import com.solsabex.sdk.altbeacon.beacon.Region;

/**
 * What a start or stop message for ranging (2, 3) or monitoring (4, 5) carries to the service: the
 * region, the package to call back, and the scan periods of the sender's current mode.
 */
public class StartRMData {

    // The region to start or stop
    private final Region region;

    // Package name of the app that sent the message
    private final String callbackPackageName;

    // Scan period and between-scan period, in milliseconds
    private final long scanPeriod;
    private final long betweenScanPeriod;

    // Whether the sender is in background mode
    private final boolean backgroundFlag;

    public StartRMData(Region region, String callbackPackage, long scanPeriod, long betweenScanPeriod, boolean background) {
        this.region = region;
        this.callbackPackageName = callbackPackage;
        this.scanPeriod = scanPeriod;
        this.betweenScanPeriod = betweenScanPeriod;
        this.backgroundFlag = background;
    }

    // The region
    public Region getRegion() {
        return region;
    }

    // The scan period
    public long getScanPeriod() {
        return scanPeriod;
    }

    // The between-scan period
    public long getBetweenScanPeriod() {
        return betweenScanPeriod;
    }

    @Override
    public String toString() {
        return region.getUniqueId() + " from " + callbackPackageName + " scan " + scanPeriod + " ms, between " + betweenScanPeriod + " ms" + (backgroundFlag ? ", background" : "");
    }
}

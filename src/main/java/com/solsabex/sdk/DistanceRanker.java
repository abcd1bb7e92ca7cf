/*
 * On each ranging result it folds every sighting into the SDK's shared nearbyBeacons list, keeping
 * one MinorStats per minor value with a sighting count and distance sum, then sorts a copy by
 * average distance. The totals are never reset here, so averages span all ranging callbacks. When
 * scanning stops it hands the SDK's pending logs to the uploader.
 */
package com.solsabex.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class DistanceRanker implements ScanCallback
{
	final SolsaBexSDK sdk;
	
	DistanceRanker(SolsaBexSDK sdk)
	{
		this.sdk = sdk;
	}

	@Override
	public final void onBeaconsRanged(Collection beacons)
	{
		MinorStats queryMinor;
        new StringBuilder("alogrithm1").append(beacons).toString();
        // Accumulate sighting count and summed distance per minor
        for (Iterator ii = beacons.iterator(); ii.hasNext();)
        {
            BeaconSighting bs = (BeaconSighting)ii.next();
            int minor = bs.minor;
            // A probe object: because MinorStats.equals compares only minor, contains and indexOf
            // find the existing entry for this minor whatever its count.
            queryMinor = new MinorStats(sdk);
            queryMinor.count = 0;
            queryMinor.minor = minor;
            queryMinor.distanceSum = 0.0D;
            if (sdk.nearbyBeacons.contains(queryMinor))
            {
                int idx = sdk.nearbyBeacons.indexOf(queryMinor);
                MinorStats ms = (MinorStats)sdk.nearbyBeacons.get(idx);
                ms.count++;
                ms.distanceSum += bs.distance;
            }
            else
            {
                // When no entry exists, the probe itself becomes the entry with count 1; for
                // example, minor 7 seen at 2.0 and then 4.0 ends with count 2, sum 6.0 and average
                // 3.
                queryMinor.count++;
                queryMinor.distanceSum += bs.distance;
                sdk.nearbyBeacons.add(queryMinor);
            }
        }
        // Sorting a copy leaves the shared list in insertion order.
        List beaconsByDistance = new ArrayList(sdk.nearbyBeacons);
        Collections.sort(beaconsByDistance, new CalcDistanceComparator(this));
        new StringBuilder("alogrithm3 beaconsByDistance: ").append(beaconsByDistance.toString()).toString();
	}

	@Override
	public final void onScanStopped()
	{
		sdk.uploader.saveLogs(sdk.pendingLogs);
	}
}

package com.solsabex.sdk;

import java.util.Collection;
import java.util.Iterator;

final class StableBeaconTracker implements ScanCallback
{
	final SolsaBexSDK sdk;

	StableBeaconTracker(SolsaBexSDK sdk)
	{
		this.sdk = sdk;
	}

	@Override
	public final void onBeaconsRanged(Collection beacons)
	{
		new StringBuilder("beacons: ").append(beacons).toString();
		// Only the first beacon is considered: a new beacon is reported after
		// 3 consecutive sightings, the current one again after 10 sightings
		Iterator iterator = beacons.iterator();
		if (iterator.hasNext())
		{
			BeaconSighting beacon = (BeaconSighting)iterator.next();
			String key = SolsaBexSDK.sightingKey(beacon);
			boolean la = false;
			// Sightings with distance 0 or less leave all state unchanged.
			if (beacon.distance > 0.0D)
			{
				// userKey is the last reported key and apiKey the candidate; both counts share
				// retryCount.
				if (sdk.userKey == null)
				{
					sdk.userKey = key;
					sdk.apiKey = key;
					sdk.retryCount = 0;
					// The very first sighting is reported at once.
					la = true;
				}
				else if (!sdk.userKey.equals(key))
				{
					if (!sdk.apiKey.equals(key))
					{
						sdk.apiKey = key;
						// Starts at 1 because this sighting counts. The candidate's third sighting
						// raises it to 3 and reports it.
						sdk.retryCount = 1;
						la = false;
					}
					else if (sdk.apiKey.equals(SolsaBexSDK.sightingKey(beacon)))
					{
						sdk.retryCount++;
						if (sdk.retryCount < 3)
							la = false;
						else
						{
							sdk.userKey = key;
							sdk.retryCount = 0;
							la = true;
						}
					}
				}
				else
				{
					sdk.retryCount++;
					if (sdk.retryCount < 10)
					{
						la = false;
					}
					else
					{
						// After a report the count restarts at 0, so the tenth further sighting of
						// the same key reports it again.
						sdk.retryCount = 0;
						la = true;
					}
				}	
				if (la)
					SolsaBexSDK.reportSighting(sdk, beacon);
			}	
		}
	}

	@Override
	public final void onScanStopped()
	{
		sdk.uploader.saveLogs(sdk.pendingLogs);
	}
}

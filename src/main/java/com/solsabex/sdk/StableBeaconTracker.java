/*
 * Debounces ranging results into reported sightings for the first beacon of each batch, keyed by
 * SolsaBexSDK.sightingKey. Its state (reportedKey, candidateKey, consecutiveSightings) lives on
 * the shared SDK object, so it persists across callbacks. Sightings with a distance of zero or
 * less are ignored. When scanning stops it passes the SDK's pending logs to the uploader.
 */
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
			boolean report = false;
			if (beacon.distance > 0.0D)
			{
				// reportedKey is the last reported key and candidateKey the candidate; both counts
				// share consecutiveSightings.
				if (sdk.reportedKey == null)
				{
					// The very first valid sighting is reported at once and becomes both the
					// reported key and the candidate.
					sdk.reportedKey = key;
					sdk.candidateKey = key;
					sdk.consecutiveSightings = 0;
					report = true;
				}
				else if (!sdk.reportedKey.equals(key))
				{
					if (!sdk.candidateKey.equals(key))
					{
						// A different beacon becomes the new candidate, and this sighting counts
						// as 1.
						sdk.candidateKey = key;
						sdk.consecutiveSightings = 1;
						report = false;
					}
					else if (sdk.candidateKey.equals(SolsaBexSDK.sightingKey(beacon)))
					{
						// For example, with A reported, seeing B three times in a row counts 1, 2,
						// 3 and reports B; a sighting of A in between also advances the same
						// counter.
						sdk.consecutiveSightings++;
						if (sdk.consecutiveSightings < 3)
							report = false;
						else
						{
							sdk.reportedKey = key;
							sdk.consecutiveSightings = 0;
							report = true;
						}
					}
				}
				else
				{
					// Repeats of the reported beacon are reported again on the tenth one, and the
					// count then starts over from zero.
					sdk.consecutiveSightings++;
					if (sdk.consecutiveSightings < 10)
					{
						report = false;
					}
					else
					{
						sdk.consecutiveSightings = 0;
						report = true;
					}
				}	
				if (report)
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

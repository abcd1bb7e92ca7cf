/*
 * Turns each ranging batch into BeaconSighting objects, sorts them with DistanceComparator and
 * passes the list to the scanner's static callback.
 */
package com.solsabex.sdk;

import com.solsabex.sdk.altbeacon.beacon.Beacon;
import com.solsabex.sdk.altbeacon.beacon.RangeNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class RangeListener implements RangeNotifier
{
	final BeaconScanner scanner;

	RangeListener(BeaconScanner scanner)
	{
		this.scanner = scanner;
	}

	@Override
	public final void didRangeBeacons(Collection beacons)
	{
		// An empty batch, or no registered callback, skips all work, so onBeaconsRanged is never
		// given an empty list.
		if(beacons.size() > 0 && BeaconScanner.callback != null)  {
			// The field is read once, so the same callback gets the list even if stopListening
			// clears it during the loop.
			ScanCallback callback = BeaconScanner.callback;
			List sightings = new ArrayList();
			Beacon beacon;
			for(Iterator iterator = beacons.iterator(); iterator.hasNext();) {
				beacon = (Beacon)iterator.next();
				sightings.add(new BeaconSighting(beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt(), beacon.getRssi(), beacon.getTxPower(), beacon.getDistance(), beacon.getBluetoothAddress()));
			}
			Collections.sort(sightings, new DistanceComparator());
			callback.onBeaconsRanged(sightings);
		}
	}
}

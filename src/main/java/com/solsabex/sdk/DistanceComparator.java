package com.solsabex.sdk;

import java.util.Comparator;

final class DistanceComparator implements Comparator
{
	@Override
	public final int compare(Object lhs, Object rhs)
	{
		BeaconSighting beaconA = (BeaconSighting)lhs;
		BeaconSighting beaconB = (BeaconSighting)rhs;
		// The difference is truncated toward zero, so sightings less than 1 apart compare as
		// equal.
		return (int)(beaconA.distance - beaconB.distance);
	}
}

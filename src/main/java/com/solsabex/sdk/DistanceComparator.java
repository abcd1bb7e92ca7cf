/*
 * Orders BeaconSighting objects nearest first by their distance field, comparing the doubles with
 * Double.compare instead of subtracting them.
 */
package com.solsabex.sdk;

import java.util.Comparator;

final class DistanceComparator implements Comparator
{
	@Override
	public final int compare(Object lhs, Object rhs)
	{
		BeaconSighting beaconA = (BeaconSighting)lhs;
		BeaconSighting beaconB = (BeaconSighting)rhs;
		return Double.compare(beaconA.distance, beaconB.distance);
	}
}

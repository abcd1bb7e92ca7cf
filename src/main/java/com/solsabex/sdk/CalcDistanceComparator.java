/*
 * Orders MinorStats ascending by their truncated average distance, and entries with no sightings
 * give -1 and sort first. For averages 3 and 5 the result is -2, which puts the 3 first.
 */
package com.solsabex.sdk;

import java.util.Comparator;

final class CalcDistanceComparator implements Comparator
{
    final DistanceRanker ranker;

    CalcDistanceComparator(DistanceRanker ranker)
    {
        this.ranker = ranker;
    }
    
	@Override
	public final int compare(Object lhs, Object rhs)
	{
        MinorStats stats1 = (MinorStats)lhs;
        MinorStats stats2 = (MinorStats)rhs;
        int distance1 = stats1.calcDistance();
        int distance2 = stats2.calcDistance();
        return distance1 - distance2;
	}
}

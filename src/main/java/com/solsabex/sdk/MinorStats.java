/*
 * Per-minor running totals used by DistanceRanker; equality depends on minor alone, so list
 * lookups match on that value.
 */
package com.solsabex.sdk;

final class MinorStats
{
    int minor;
    int count;
    double distanceSum;
    final SolsaBexSDK sdk;

    MinorStats(SolsaBexSDK sdk)
    {
        this.sdk = sdk;
    }

    public final int calcDistance()
    {
        // Mean distance truncated to an int, or -1 when count is zero: a sum of 7.9 over 2
        // sightings gives 3.
        return count != 0 ? (int)(distanceSum / count) : -1;
    }

    @Override
    public final boolean equals(Object obj)
    {
        return minor == ((MinorStats)obj).minor;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("{ minor: ")).append(minor).append(", count: ")
                .append(count).append(", calcDistance: ").append(calcDistance())
                .append(" }").toString();
    }
}

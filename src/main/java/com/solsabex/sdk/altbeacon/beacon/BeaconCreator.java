/*
 * Parcelable creator that rebuilds Beacon objects through the Beacon(Parcel) constructor and
 * allocates typed Beacon arrays of the requested size.
 */
package com.solsabex.sdk.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconCreator
    implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Beacon(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Beacon[i];
    }
}

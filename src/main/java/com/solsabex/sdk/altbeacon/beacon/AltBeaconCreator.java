/*
 * Parcelable creator that rebuilds AltBeacon objects through the AltBeacon(Parcel) constructor and
 * allocates typed AltBeacon arrays of the requested size.
 */
package com.solsabex.sdk.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

final class AltBeaconCreator
    implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new AltBeacon(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new AltBeacon[i];
    }
}

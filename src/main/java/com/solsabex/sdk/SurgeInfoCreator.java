/*
 * Parcelable creator that rebuilds SurgeInfo objects from a Parcel through the SurgeInfo(Parcel)
 * constructor and allocates typed SurgeInfo arrays of the requested size.
 */
package com.solsabex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class SurgeInfoCreator
    implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new SurgeInfo(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new SurgeInfo[i];
    }
}

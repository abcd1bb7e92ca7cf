package com.solsabex.sdk.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A beacon of the AltBeacon format; it carries nothing beyond Beacon.
 */
public class AltBeacon extends Beacon {

	public static final Parcelable.Creator CREATOR = new AltBeaconCreator();

	// Reads what Beacon.writeToParcel wrote
	protected AltBeacon(Parcel in) {
		super(in);
	}
}

package com.solsabex.sdk.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A beacon seen in one advertisement: its identifiers, the signal it was received with and the
 * power it says it sends at.
 */
public class Beacon implements Parcelable {

	// The identifiers in the order of the layout, read by Region.matchesBeacon
	protected List b = new ArrayList();

	// RSSI of the advertisement, in dBm
	protected int j;

	// Tx power from the advertisement: the RSSI expected at one metre, in dBm
	protected int k;

	// Bluetooth address of the sender
	protected String l;

	public static final Parcelable.Creator CREATOR = new c();

	// Made by the parser, which fills in the fields
	Beacon() {
	}

	// Reads what writeToParcel wrote, in the same order
	protected Beacon(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			b.add(Identifier.parse(in.readString()));
		}
		j = in.readInt();
		k = in.readInt();
		l = in.readString();
	}

	// The first identifier, for an iBeacon the UUID
	public Identifier a() {
		return (Identifier) b.get(0);
	}

	// The second identifier, for an iBeacon the major
	public Identifier b() {
		return (Identifier) b.get(1);
	}

	// The third identifier, for an iBeacon the minor
	public Identifier c() {
		return (Identifier) b.get(2);
	}

	// All identifiers
	public List d() {
		return b;
	}

	// Distance in metres from the RSSI and the tx power: free-space loss, 20 dB for each tenfold
	public double e() {
		return Math.pow(10.0, (k - j) / 20.0);
	}

	// RSSI in dBm
	public int f() {
		return j;
	}

	// Tx power in dBm
	public int g() {
		return k;
	}

	// Bluetooth address
	public String h() {
		return l;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(b.size());
		for (Object identifier : b) {
			out.writeString(identifier.toString());
		}
		out.writeInt(j);
		out.writeInt(k);
		out.writeString(l);
	}

	@Override
	public String toString() {
		return b + " rssi " + j + " txPower " + k + " address " + l;
	}
}

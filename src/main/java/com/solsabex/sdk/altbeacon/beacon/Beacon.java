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
	protected List identifiers = new ArrayList();

	// RSSI of the advertisement, in dBm
	protected int rssi;

	// Tx power from the advertisement: the RSSI expected at one metre, in dBm
	protected int txPower;

	// Bluetooth address of the sender
	protected String bluetoothAddress;

	public static final Parcelable.Creator CREATOR = new BeaconCreator();

	// Made by the parser, which fills in the fields
	Beacon() {
	}

	// Reads what writeToParcel wrote, in the same order
	protected Beacon(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			identifiers.add(Identifier.parse(in.readString()));
		}
		rssi = in.readInt();
		txPower = in.readInt();
		bluetoothAddress = in.readString();
	}

	// The first identifier, for an iBeacon the UUID
	public Identifier getId1() {
		return (Identifier) identifiers.get(0);
	}

	// The second identifier, for an iBeacon the major
	public Identifier getId2() {
		return (Identifier) identifiers.get(1);
	}

	// The third identifier, for an iBeacon the minor
	public Identifier getId3() {
		return (Identifier) identifiers.get(2);
	}

	// All identifiers
	public List getIdentifiers() {
		return identifiers;
	}

	// Distance in metres from the RSSI and the tx power: free-space loss, 20 dB for each tenfold
	public double getDistance() {
		return Math.pow(10.0, (txPower - rssi) / 20.0);
	}

	// RSSI in dBm
	public int getRssi() {
		return rssi;
	}

	// Tx power in dBm
	public int getTxPower() {
		return txPower;
	}

	// Bluetooth address
	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(identifiers.size());
		for (Object identifier : identifiers) {
			out.writeString(identifier.toString());
		}
		out.writeInt(rssi);
		out.writeInt(txPower);
		out.writeString(bluetoothAddress);
	}

	@Override
	public String toString() {
		return identifiers + " rssi " + rssi + " txPower " + txPower + " address " + bluetoothAddress;
	}
}

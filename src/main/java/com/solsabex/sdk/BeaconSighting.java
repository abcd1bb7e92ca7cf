/*
 * Holds one ranged beacon reading; the trackers and DistanceComparator read uuid, major, minor and
 * distance directly, and -1 or null marks a field that has not been set.
 */
package com.solsabex.sdk;

final class BeaconSighting
{
    String uuid = null;
    int major = -1;
    int minor = -1;
	private double rssi = -1;
	private int signalState = ScanConstants.DEFAULT_SIGNAL_STATE;
	private int txPower = -1;
	double distance = -1;
	private String bluetoothAddress = null;

	public BeaconSighting(String uuid, int major, int minor,
			double rssi, int txPower, double distance, String bluetoothAddress)
	{
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
		// Every sighting starts at the default signal state, since the constructor takes no
		// argument for it.
		this.signalState = ScanConstants.DEFAULT_SIGNAL_STATE;
		this.txPower = txPower;
		this.bluetoothAddress = bluetoothAddress;
		this.distance = distance;
	}
	
	@Override
	public final String toString()
	{
		// Leaves out uuid, rssi and the address, so two different sightings can print alike.
		return "{ major: " + major + ", minor: " + minor + ", distance: " + distance + ", txPower: " + txPower + " }";
	}

}

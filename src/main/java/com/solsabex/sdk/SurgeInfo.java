/*
 * Holds one beacon's major, minor, name, userinfo and optional x/y/z position, and is sent as an
 * Intent extra. SolsaBexSDK.receivedBeacons picks the four- or eight-argument constructor
 * depending on has_pos. reportSighting fills a no-argument instance for unknown beacons.
 */
package com.solsabex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Serialized information about an beacon instance that can be read by or written to a parcel.
 */
public class SurgeInfo implements Parcelable {
	private int major;
	private int minor;
	private int posX;
	private int posY;
	private int posZ;
	private String userinfo;
	private String name;
	private boolean hasPos;

	// the only value written to and read from a parcel
	private int extra;

	/**
	 * All fields start at 0, false or null until the setters run.
	 */
	public SurgeInfo(){}

	public SurgeInfo(int major, int minor, String name, String userinfo) {
		// Delegates with hasPos false and all three positions 0.
		this(major, minor, name, userinfo, false, 0, 0, 0);
	}

	public SurgeInfo(int major, int minor, String name, String userinfo, boolean hasPos, int posX, int posY, int posZ) {
		this.major = major;
		this.minor = minor;
		this.name = name;
		this.userinfo = userinfo;
		this.hasPos = hasPos;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
	}

	SurgeInfo(Parcel in) {
		// Every field except extra keeps its default here: 0, false or null.
		extra = in.readInt();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(extra);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() { return minor; }

	public String getName() { return name; }

	public int getPosX() { return posX; }
	public int getPosY() {
		return posY;
	}
	public int getPosZ() {
		return posZ;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public boolean hasPos() {
		return hasPos;
	}


	public void setMajor(int major) { this.major = major; }

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores into posY, the value that getPosY returns.
	 */
	public void setPosT(int posT) {
		this.posY = posT;
	}

	public void setPosX(int posX) { this.posX = posX; }

	public void setPosZ(int posZ) {
		this.posZ = posZ;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	/**
	 * Android looks up this static field to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new SurgeInfoCreator();
}

package com.solsabex.sdk.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A data object that represents a group of beacons that match a set of identifier criteria.
 */
public class Region implements Parcelable {
	
	/**
	 * The public constructor stores three entries. A null entry matches any value in
	 * matchesBeacon.
	 */
	protected final List mIdentifiers;
	
	protected final String mUniqueId;
	
	/**
	 * Constructs a new Region object to represent a group of beacons.
	 * @param id1 the first Identifier to match
	 * @param id2 the second Identifier to match
	 * @param id3 the third Identifier to match
	 */
	public Region(String uniqueId, Identifier  id1, Identifier id2, Identifier id3) {
		this.mIdentifiers = new ArrayList(3);
		this.mIdentifiers.add(id1);
		this.mIdentifiers.add(id2);
		this.mIdentifiers.add(id3);
		this.mUniqueId = uniqueId;
	}
	
	/**
	 * Copies the given identifier list; uniqueId may not be null.
	 */
	private Region(String uniqueId, List id1s) {
		// The list is copied, so a clone's list is independent, but the Identifier objects are
		// shared.
		this.mIdentifiers = new ArrayList(id1s);
		this.mUniqueId = uniqueId;
		if (uniqueId == null) {
			throw new NullPointerException("uniqueId may not be null");
		}
	}

	public final String getUniqueId() {
		return mUniqueId;
	}
	
	/**
	 * determine if the set of identifers specific in the region matches the specified beacon
	 */
	public final boolean matchesBeacon(Beacon beacon) {
		boolean matches = true;
		// Stops at the first non-null identifier that differs or that the beacon lacks.
		for (int i = 0; i < mIdentifiers.size(); i++ ) {
			if (beacon.getIdentifiers().size() > i || mIdentifiers.get(i) != null  ) {
				if (mIdentifiers.get(i) != null && !((Identifier)mIdentifiers.get(i)).equals(beacon.getIdentifiers().size() > i ? beacon.identifiers.get(i) : null)) {
					matches = false;
					break;
				}
			}
		}
		return matches;
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		return new Region(mUniqueId, mIdentifiers);
	}
	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Equality and hash use only the unique id. Regions with the same id but different
		// identifiers are equal.
		if (o instanceof Region) {
			return (((Region)o).mUniqueId.equals(mUniqueId));
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return mUniqueId.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		int i = 1;
		// Example output: "id1: X id2: null id3: Y".
		for (Identifier identifier : (List<Identifier>)mIdentifiers) {
			if (i > 1) {
				result.append(" ");
			}
			result.append("id");
			result.append(i);
			result.append(": ");
			result.append(identifier == null ? "null" : identifier.toString());
			i++;
		}
		return result.toString();
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout is the unique id, the count, then each identifier as a string or null.
		// Region(Parcel) reads in this same order.
		dest.writeString(mUniqueId);
		dest.writeInt(mIdentifiers.size());
		for (Identifier identifier : (List<Identifier>)mIdentifiers) {
			if (identifier != null) {
				dest.writeString(identifier.toString());
			}
			else {
				dest.writeString(null);
			}
		}
	}
	/**
	 * Must mirror writeToParcel. Null strings come back as null wildcards, and the others go
	 * through Identifier.parse.
	 */
	protected Region(Parcel in) {
		mUniqueId = in.readString();
		int size = in.readInt();
		mIdentifiers = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			String id = in.readString();
		if (id == null) {
			mIdentifiers.add(null);
		}
		else {
			mIdentifiers.add(Identifier.parse(id));
		}
		}
	}

	/**
	 * @see android.os.Parcelable.Creator
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Region createFromParcel(Parcel in) {
			return new Region(in);
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};

}

package com.solsabex.sdk.altbeacon.beacon;

import java.util.UUID;

/**
 * One identifier of a beacon: a UUID or a number. Two identifiers are equal when their values are,
 * whatever letter case the UUID was written in.
 */
public class Identifier {

	// The value: a UUID in lower case with dashes, or a decimal number with no leading zeros
	private final String value;

	private Identifier(String value) {
		this.value = value;
	}

	/**
	 * Takes a UUID with dashes in any letter case, or a decimal number. Anything else throws
	 * IllegalArgumentException.
	 */
	public static Identifier parse(String value) {
		if (value.indexOf('-') > 0) {
			return new Identifier(UUID.fromString(value).toString());
		}
		return new Identifier(Long.toString(Long.parseLong(value)));
	}

	// Makes an identifier from a number, such as a major or a minor
	public static Identifier fromInt(int value) {
		return new Identifier(Integer.toString(value));
	}

	// The value as an int, for a major or a minor
	public int toInt() {
		return Integer.parseInt(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier && ((Identifier) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/** The UUID in lower case with dashes, or the number */
	@Override
	public String toString() {
		return value;
	}
}

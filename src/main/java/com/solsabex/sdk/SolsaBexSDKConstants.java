/*
 * Holds the broadcast action and extra key that SolsaBexSDK uses when reporting a sighted beacon.
 */
package com.solsabex.sdk;

public final class SolsaBexSDKConstants {

	public static final String SURGE_BEACON = "com.solsabex.sdk.SolsaBex";
	public static final String SURGE_BEACON_DID_FOUND_KNOWN_LOCATION = "com.solsabex.sdk.SolsaBexDidFoundKnownLocation";

}

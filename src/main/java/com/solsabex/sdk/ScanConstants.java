package com.solsabex.sdk;

/** Constants of the scanning side */
final class ScanConstants {
	/** Signal state given to every BeaconSighting; no other state is ever set. */
	static final int DEFAULT_SIGNAL_STATE = 0;
}

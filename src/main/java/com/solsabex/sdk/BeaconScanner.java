/*
 * Keeps one process-wide scanner that monitors a single beacon region and starts ranging when that
 * region is entered. The static options (uuid, major, minor and the four scan periods) are read
 * only by the constructor, so they must be set before the first getInstance call to reach the
 * BeaconManager and Region. startScanning hands the region and a ScanDelegate to RegionBootstrap.
 * ScanDelegate then uses the shared beaconManager, region and rangeNotifier, and RangeListener
 * delivers results to the static callback set by setCallback.
 */
package com.solsabex.sdk;

import android.content.Context;

import com.solsabex.sdk.altbeacon.beacon.BeaconManager;
import com.solsabex.sdk.altbeacon.beacon.BeaconParser;
import com.solsabex.sdk.altbeacon.beacon.Identifier;
import com.solsabex.sdk.altbeacon.beacon.RangeNotifier;
import com.solsabex.sdk.altbeacon.beacon.Region;
import com.solsabex.sdk.altbeacon.beacon.logging.LogManager;
import com.solsabex.sdk.altbeacon.beacon.logging.VerboseAndroidLogger;
import com.solsabex.sdk.altbeacon.beacon.powersave.BackgroundPowerSaver;
import com.solsabex.sdk.altbeacon.beacon.startup.BootstrapNotifier;
import com.solsabex.sdk.altbeacon.beacon.startup.RegionBootstrap;

final class BeaconScanner
{
	private static BeaconScanner instance = null;
	Context context = null;

	RegionBootstrap monitoringTask = null;
	/**
	 * Built in the field initializer, before the constructor sets context, so ScanDelegate only
	 * stores the reference and reads the fields later.
	 */
	private BootstrapNotifier startupCallbacks = new ScanDelegate(this);

	BeaconManager beaconManager = null;

	private BackgroundPowerSaver powerSaver = null;

	Region region = null;
	private static String uuid = null;
	private static int major = -1;
	private static int minor = -1;


	/**
	 * A value of -1 means unset, so the constructor keeps the BeaconManager's own value for that
	 * period.
	 */
	private static long backgroundScanPeriod = -1;
	private static long backgroundBetweenScanPeriod = -1;
	private static long foregroundScanPeriod = -1;
	private static long foregroundBetweenScanPeriod = -1;


	static ScanCallback callback = null;
	RangeNotifier rangeNotifier = new RangeListener(this);

	/** Private constructor */
	private BeaconScanner(Context ctx) {
		this.context = ctx;
		// Start normal scanner stack
		this.beaconManager = BeaconManager.getInstanceForApplication(this.context);

		// Matches bytes 2-3 and reads identifiers at bytes 4-19, 20-21 and 22-23, with power at
		// byte 24. RangeListener reads the first identifier as a string and the other two as ints.
		this.beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		BeaconManager.enableDebug();
		if (monitoringTask != null) {
			monitoringTask.disable();
		}
		if (backgroundBetweenScanPeriod != -1) { this.beaconManager.backgroundBetweenScanPeriod = backgroundBetweenScanPeriod; }
		if (backgroundScanPeriod != -1) { this.beaconManager.backgroundScanPeriod = backgroundScanPeriod; }
		if (foregroundBetweenScanPeriod != -1) { this.beaconManager.foregroundBetweenScanPeriod = foregroundBetweenScanPeriod; }
		if (foregroundScanPeriod != -1) { this.beaconManager.foregroundScanPeriod = foregroundScanPeriod; }

		// Any unset part is passed as null. The unique id string is what
		// ScanDelegate.didExitRegion compares to find this region again.
		region = new Region("com.solsabex.sdk.SolsaBex",
					(uuid != null ? Identifier.parse(uuid) : null),
					(major != -1 ? Identifier.fromInt(major) : null),
					(minor != -1 ? Identifier.fromInt(minor) : null));


		LogManager.setLogger(VerboseAndroidLogger.create());
		LogManager.enableVerboseLogging();


	}



	/** Get current instance of scanner
	 * @param ctx {@link Context}
	 * @return instance  {@link BeaconScanner}
	 */
	public static BeaconScanner getInstance(Context ctx) {
		// Only the first ctx is kept; later arguments are ignored.
		if (instance == null){
			instance = new BeaconScanner(ctx);
		}
		return instance;
	}

	/** Options */
	// Region object options
	public static void clearMajor() { major = -1; }
	public static void clearMinor() {
		minor = -1;
	}
	public static void setUuid(String newUuid) {
		uuid = newUuid;
	}

	// background scanning
	public static void setBackgroundBetweenScanPeriodToZero() { backgroundBetweenScanPeriod = 0L; }
	/**
	 * This is 1100 ms of scanning per cycle, and with the between-scan period set to zero each
	 * cycle follows the last directly.
	 */
	public static void setBackgroundScanPeriodDefault() { backgroundScanPeriod = 1100L; }
	// foreground scanning
	public static void setForegroundBetweenScanPeriodToZero() { foregroundBetweenScanPeriod = 0L; }
	public static void setForegroundScanPeriodDefault() { foregroundScanPeriod = 1100L; }


	public final void startScanning() {
		// Calls disable() on any earlier task before replacing it, the same call stopListening makes.
		if (this.monitoringTask != null) {
			this.monitoringTask.disable();
		}
		// The bootstrap reports region entry and exit to ScanDelegate, which starts and stops
		// ranging.
		this.monitoringTask = new RegionBootstrap(this.startupCallbacks, this.region);
		this.powerSaver = new BackgroundPowerSaver(this.context);
	}

	public static void setCallback(ScanCallback setCallback) {
		callback = setCallback;
	}



}

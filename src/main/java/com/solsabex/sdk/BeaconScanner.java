package com.solsabex.sdk;

import android.content.Context;

import com.solsabex.sdk.altbeacon.beacon.BeaconParser;
import com.solsabex.sdk.altbeacon.beacon.Identifier;
import com.solsabex.sdk.altbeacon.beacon.Region;
import com.solsabex.sdk.altbeacon.beacon.logging.LogManager;
import com.solsabex.sdk.altbeacon.beacon.logging.VerboseAndroidLogger;

/**
 * Singleton around the beacon manager. Its options are static and are read only when the instance
 * is first built.
 */
final class BeaconScanner
{
	private static BeaconScanner instance = null;
	Context context = null;

	com.solsabex.sdk.altbeacon.beacon.startup.b monitoringTask = null;
	private com.solsabex.sdk.altbeacon.beacon.startup.a startupCallbacks = new ScanDelegate(this);

	com.solsabex.sdk.altbeacon.beacon.e beaconManager = null;

	private com.solsabex.sdk.altbeacon.beacon.powersave.a powerSaver = null;

	Region region = null;
	private static String uuid = null;
	/**
	 * -1 means no filter: the region gets null for that identifier and matches any value.
	 */
	private static int major = -1;
	private static int minor = -1;


	/**
	 * -1 leaves the manager's own value in place.
	 */
	private static long backgroundScanPeriod = -1;
	private static long backgroundBetweenScanPeriod = -1;
	private static long foregroundScanPeriod = -1;
	private static long foregroundBetweenScanPeriod = -1;


	/**
	 * Static and shared with RangeListener and ScanDelegate. When it is null, range results are
	 * dropped.
	 */
	static ScanCallback callback = null;
	com.solsabex.sdk.altbeacon.beacon.m rangeNotifier = new RangeListener(this);

	/** Private constructor */
	private BeaconScanner(Context ctx) {
		this.context = ctx;
		// Start normal scanner stack
		this.beaconManager = com.solsabex.sdk.altbeacon.beacon.e.a(this.context);

		this.beaconManager.a().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		com.solsabex.sdk.altbeacon.beacon.e.l();
		if (monitoringTask != null) {
			monitoringTask.a();
		}
		// Copies only options that a static setter has changed, so those setters must run before
		// the first getInstance.
		if (backgroundScanPeriod != -1) { this.beaconManager.n = backgroundScanPeriod; }
		if (backgroundBetweenScanPeriod != -1) { this.beaconManager.m = backgroundBetweenScanPeriod; }
		if (foregroundScanPeriod != -1) { this.beaconManager.l = foregroundScanPeriod; }
		if (foregroundBetweenScanPeriod != -1) { this.beaconManager.k = foregroundBetweenScanPeriod; }

		// The region is fixed here. Calling setUuid or clearing major or minor after the first
		// getInstance has no effect.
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
		// Not synchronized. Contexts passed after the first call are ignored.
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
	public static void setBackgroundScanPeriodToZero() { backgroundScanPeriod = 0L; }
	public static void setBackgroundBetweenScanPeriodDefault() { backgroundBetweenScanPeriod = 1100L; }
	// foreground scanning
	public static void setForegroundScanPeriodToZero() { foregroundScanPeriod = 0L; }
	public static void setForegroundBetweenScanPeriodDefault() { foregroundBetweenScanPeriod = 1100L; }


	public final void startScanning() {
		// Calls a() on any earlier task before replacing it, the same call stopListening makes.
		if (this.monitoringTask != null) {
			this.monitoringTask.a();
		}
		// The task receives the ScanDelegate callbacks and the region built in the constructor.
		this.monitoringTask = new com.solsabex.sdk.altbeacon.beacon.startup.b(this.startupCallbacks, this.region);
		this.powerSaver = new com.solsabex.sdk.altbeacon.beacon.powersave.a(this.context, (byte) 0);
	}

	/**
	 * Static, so it takes effect whether or not the singleton exists yet.
	 */
	public static void setCallback(ScanCallback setCallback) {
		callback = setCallback;
	}



}

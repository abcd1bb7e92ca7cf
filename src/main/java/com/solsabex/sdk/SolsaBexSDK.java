package com.solsabex.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. It holds pending log entries in memory and the known beacons reported by
 * the server.
 */
public class SolsaBexSDK implements SolsaBexListener
{
	private static String logTag = "SolsaBexSDK";
	private static SolsaBexSDK instance = null;

	String candidateKey;
	String reportedKey;

	/**
	 * Keys are "major:minor". For example, major 1 and minor 42 give "1:42". Filled by
	 * receivedBeacons.
	 */
	Map knownBeacons = null;

 	JSONArray pendingLogs = null;
	Context context = null;

	int consecutiveSightings;

	int sightingCount = 0;


	/** Constructor
	 */
	private SolsaBexSDK(Context ctx) {
		// The context from the first getInstance call is kept for the life of the singleton.
		this.context = ctx;
		this.pendingLogs = new JSONArray();
		this.knownBeacons = new HashMap();

		// global scanning options
		BeaconScanner.setUuid("CE131BA2-5C97-46AA-A71B-81B9265D798E");
		// These static scanner options must be set before BeaconScanner.getInstance first builds
		// the scanner, because its constructor reads them only once.
		BeaconScanner.clearMajor();
		BeaconScanner.clearMinor();
		// background scan options
		BeaconScanner.setBackgroundScanPeriodDefault();
		BeaconScanner.setBackgroundBetweenScanPeriodToZero();
		// foreground scan options
		BeaconScanner.setForegroundScanPeriodDefault();
		BeaconScanner.setForegroundBetweenScanPeriodToZero();

		// Created after the field initializers have run. configure() must still be called to set
		// beaconId before startListening.
		this.uploader = new ApiClient(context, this);
	}

	/** Helper function for getting current timestamp */
	static String formatTimestamp() {
		// A new formatter on each call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date());
	}

	/** Inquire about permissions and state of Bluetooth, and return an error message string if anything isn't right */
	private static String bluetoothError(Context context) {
		// Returns null when scanning can run. Otherwise it returns the first failing check, in
		// this order: OS version, LE feature, adapter present and enabled.
		String err = null;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) { err = "requires Android 4.3"; }
		else if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) { err = "requires Bluetooth LE"; }
		else {
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = manager.getAdapter();
			if(adapter == null || !adapter.isEnabled()) { err = "requires enabled Bluetooth"; }
		}
		return err;
	}

	/** Key of a sighting made of its uuid, major and minor */
	static String sightingKey(BeaconSighting sighting) {
		// Includes the uuid, unlike the "major:minor" keys of knownBeacons.
		return sighting.uuid + ":" + sighting.major + ":" + sighting.minor;
	}

	/** Logs a sighting and broadcasts the matching known beacon, or a default one if it is unknown */
	static void reportSighting(SolsaBexSDK sdk, BeaconSighting sighting) {
		// Same "major:minor" format as receivedBeacons so lookups match. The uuid plays no part.
		String beaconKey = String.format("%1$d:%2$d", sighting.major, sighting.minor);
		SurgeInfo info = (SurgeInfo) sdk.knownBeacons.get(beaconKey);
		// Unknown beacons are still broadcast, named "SolsaBex" and with no position.
		if (info == null) {
			info = new SurgeInfo();
			info.setMajor(sighting.major);
			info.setMinor(sighting.minor);
			info.setName("SolsaBex");
		}
		JSONObject logData = new JSONObject();
		try {
			logData.put("major", sighting.major);
			logData.put("minor", sighting.minor);
			logData.put("created_at", formatTimestamp());
		} catch (JSONException e) { e.printStackTrace(); }
		sdk.pendingLogs.put(logData);
		// Uploads once more than 50 entries are pending. Only logsSaved clears the list, so after
		// a failed upload every further sighting retries.
		if (sdk.pendingLogs.length() > 50) {
			sdk.uploader.saveLogs(sdk.pendingLogs);
		}
		Intent intent = new Intent(SolsaBexSDKConstants.SURGE_BEACON_DID_FOUND_KNOWN_LOCATION);
		intent.putExtra(SolsaBexSDKConstants.SURGE_BEACON, info);
		// Local broadcast: only receivers inside this app registered for the action see it.
		LocalBroadcastManager.getInstance(sdk.context).sendBroadcast(intent);
	}

	/* Public API */
	/** Configures the SDK with a client key
	 * @param clientKey {@link String} client key
	 */
	public void configure(String clientKey) {
		configure(null, clientKey);
	}
	/** Configures the SDK with an environment and a client key
	 * @param environment {@link String} "dev" selects the test server
	 * @param clientKey {@link String} client key
	 */
	public void configure(String environment, String clientKey) {
		// Any other environment, including null, leaves the server choice unchanged.
		if(environment != null && environment.equals("dev")) {
			this.uploader.useTestServer = true;
		}
		this.uploader.beaconId = clientKey;
	}

	/** Returns a singleton instance of SolsaBexSDK
	 * @param ctx {@link Context}
	 * @return instance  {@link SolsaBexSDK}
	 */
	public static SolsaBexSDK getInstance(Context ctx) {
		// Not synchronized. Later contexts are ignored once the instance exists.
		if (instance == null) {
			instance = new SolsaBexSDK(ctx);
		}
		return instance;
	}

	public void refresh() {
		this.uploader.saveLogs(this.pendingLogs);
	}


	/** Set up scanner and tell it to start scanning for beacons.
	 * That's it!
	 */
	public void startListening() {
		// Throws if beaconId is null or empty, that is, if configure() has not been called.
		if(this.uploader.beaconId == null || this.uploader.beaconId.length()==0) {
			throw new RuntimeException("Method called before configure()");
		} else if(bluetoothError(this.context) != null) {
			Log.i(this.logTag, bluetoothError(this.context));
		} else {
			// Beacons are fetched again each time listening starts. Results arrive in
			// receivedBeacons.
			this.uploader.fetchBeacons();

			BeaconScanner.setCallback(trackingCallback);
			BeaconScanner.getInstance(this.context).startScanning();
		}
	}

	/** Tell scanner to stop scanning  */
	public void stopListening() {
		BeaconScanner scanner =  BeaconScanner.getInstance(this.context);
		// Clearing the static callback makes RangeListener drop all further results.
		if(scanner.callback != null) {
			scanner.callback = null;
		}
		if(scanner.monitoringTask != null) {
			scanner.monitoringTask.disable();
		}
		// upload the pending logs
		this.uploader.saveLogs(pendingLogs);
	}

	/** Records an event in the pending logs and uploads them once there are 10 or more
	 * @param track_params  {@link String} event name
	 */
	public void track(String track_params) {
		JSONObject logData = new JSONObject();
		try {
			logData.put("event", track_params);
			logData.put("created_at", formatTimestamp());
		} catch (JSONException e) { e.printStackTrace(); }
        this.pendingLogs.put(logData);

		// The threshold here is 10, while sightings upload only above 50.
		if(this.pendingLogs.length() >= 10) {
			this.uploader.saveLogs(this.pendingLogs);
		}
	}

	/* Handlers for ranging callback */

	/** Logging callback */
	private ScanCallback loggingCallback = new DistanceRanker(this);

	/** Tracking callback, handed to the scanner by startListening() */
	private ScanCallback trackingCallback = new StableBeaconTracker(this);

	/** List of nearby beacons */
	List nearbyBeacons = new ArrayList();

	// ApiClient for communicating with the web service.
	ApiClient uploader;

	/* SolsaBexListener Methods */

	/** Method called when fetching beacons returns an error
	 * @param error  {@link String}
	 */
	@Override
	public void fetchingBeaconsFailedWithError(String error) {
	}

	/** Method called when fetching beacons receives a positive response. Stores list of beacons
	 * @param response  {@link JSONObject}
	 */
    @Override
    public void receivedBeacons(JSONObject response) {
		try {
			JSONArray beacons;
			// isNull is also true for a missing key, so a null or absent "data" leaves
			// knownBeacons unchanged.
			if(response.isNull("data")) {
				beacons = null;
			} else {
				beacons = response.getJSONArray("data");
			}
			for (int i = 0; beacons != null && i < beacons.length(); i++) {
				JSONObject beacon = beacons.getJSONObject(i);

				int major = beacon.getInt("major");
				int minor = beacon.getInt("minor");
				String name = beacon.getString("name");
				String userinfo;
				if (beacon.isNull("userinfo")) {
					userinfo = null;
				} else {
					userinfo = beacon.getString("userinfo");
				}
				Boolean has_pos;
				// has_pos is true only when the value is the integer 1. Missing or null counts as
				// false.
				if (beacon.isNull("has_pos")) {
					has_pos = false;
				} else {
					int beaconHasPosInt =  beacon.getInt("has_pos");
					has_pos = (beaconHasPosInt == 1);
				}


				// A later entry with the same major and minor replaces the earlier one. Entries
				// are never removed.
				String beaconKey = String.format("%1$d:%2$d",major,minor);

				if (has_pos) {
					int pos_x = beacon.getInt("pos_x");
					int pos_y = beacon.getInt("pos_y");
					int pos_z = beacon.getInt("pos_z");
					// add to our list of known beacons
					knownBeacons.put(beaconKey, new SurgeInfo(major, minor, name, userinfo, has_pos, pos_x, pos_y, pos_z));
				} else {
					knownBeacons.put(beaconKey, new SurgeInfo(major, minor, name, userinfo));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Handle when logs have been saved to API: clear the pending logs  */
	@Override
	public void logsSaved() {
		// Discards every pending entry, including any added while the upload was in flight.
		this.pendingLogs = new JSONArray();
	}


	@Override
	public void savingLogsFailedWithError(String error) {
	}



}

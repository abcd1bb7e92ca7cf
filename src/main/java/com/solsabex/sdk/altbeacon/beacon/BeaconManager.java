package com.solsabex.sdk.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.sdk.altbeacon.beacon.logging.LogManager;
import com.solsabex.sdk.altbeacon.beacon.startup.BootstrapNotifier;
import com.solsabex.sdk.altbeacon.beacon.service.BeaconService;
import com.solsabex.sdk.altbeacon.beacon.service.StartRMData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The beacon manager, one per application. It binds to the scanning service, keeps the parsers and
 * notifiers the service uses, and sends it the regions to range and monitor.
 */
public class BeaconManager {

	private static final String TAG = "BeaconManager";

	// The application's manager
	private static BeaconManager instance;

	// Whether the manager logs what it does
	public static boolean debug = false;

	// The application context
	private final Context context;

	// The beacon parsers
	private final List beaconParsers = new CopyOnWriteArrayList();

	// Bound consumers and their service connections
	private final Map consumers = new HashMap();

	// Monitored regions
	private final Set monitoredRegions = new HashSet();

	// Ranged regions, guarded by their own monitor
	public final Set rangedRegions = new HashSet();

	// True in background mode
	public boolean backgroundMode = false;

	// Foreground scan period and between-scan period, then background scan period and between-scan
	// period, in milliseconds
	public long foregroundScanPeriod = 1100L;
	public long foregroundBetweenScanPeriod = 0L;
	public long backgroundScanPeriod = 10000L;
	public long backgroundBetweenScanPeriod = 300000L;

	// The range notifier
	private RangeNotifier rangeNotifier;

	// The monitor notifier
	private BootstrapNotifier monitorNotifier;

	// Messenger to the scanning service, null until bound
	public Messenger serviceMessenger;

	private BeaconManager(Context context) {
		this.context = context;
	}

	// The application's manager, made on first use
	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new BeaconManager(context.getApplicationContext());
		}
		return instance;
	}

	// Turns on the manager's debug logging
	public static void enableDebug() {
		debug = true;
	}

	// The parsers, which the caller may add to
	public List getBeaconParsers() {
		return beaconParsers;
	}

	// Sets the range notifier
	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	// The range notifier
	public RangeNotifier getRangeNotifier() {
		return rangeNotifier;
	}

	// Sets the monitor notifier
	public void setMonitorNotifier(BootstrapNotifier notifier) {
		monitorNotifier = notifier;
	}

	// The monitor notifier
	public BootstrapNotifier getMonitorNotifier() {
		return monitorNotifier;
	}

	// The app's package name
	public String getPackageName() {
		return context.getPackageName();
	}

	// Scan period of the current mode
	public long getScanPeriod() {
		return backgroundMode ? backgroundScanPeriod : foregroundScanPeriod;
	}

	// Between-scan period of the current mode
	public long getBetweenScanPeriod() {
		return backgroundMode ? backgroundBetweenScanPeriod : foregroundBetweenScanPeriod;
	}

	// Binds the consumer to the scanning service; its onBeaconServiceConnect() runs once connected
	public void bind(BeaconConsumer consumer) {
		BeaconServiceConnection connection = new BeaconServiceConnection(this, consumer);
		synchronized (consumers) {
			consumers.put(consumer, connection);
		}
		consumer.bindService(new Intent(consumer.getApplicationContext(), BeaconService.class), connection);
	}

	// Unbinds the consumer; the messenger goes once no consumer is left
	public void unbind(BeaconConsumer consumer) {
		BeaconServiceConnection connection;
		synchronized (consumers) {
			connection = (BeaconServiceConnection) consumers.remove(consumer);
			if (consumers.isEmpty()) {
				serviceMessenger = null;
			}
		}
		if (connection != null) {
			consumer.unbindService(connection);
		}
	}

	// Starts monitoring the region (message 4)
	public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		send(4, region);
		synchronized (monitoredRegions) {
			monitoredRegions.add(region);
		}
	}

	// Stops monitoring the region (message 5)
	public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		send(5, region);
		synchronized (monitoredRegions) {
			monitoredRegions.remove(region);
		}
	}

	// Enters or leaves background mode and sends the ranged and monitored regions again with the
	// new mode's periods
	public void setBackgroundMode(boolean background) {
		if (debug) {
			LogManager.d(TAG, "background mode " + background);
		}
		backgroundMode = background;
		if (serviceMessenger != null) {
			try {
				for (Object region : copyOf(rangedRegions)) {
					send(2, (Region) region);
				}
				for (Object region : copyOf(monitoredRegions)) {
					send(4, (Region) region);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// A copy of a region set, taken under its monitor
	private static List copyOf(Set regions) {
		synchronized (regions) {
			return new ArrayList(regions);
		}
	}

	// Sends the service a message of the given kind for the region, with the current periods
	private void send(int what, Region region) throws RemoteException {
		if (serviceMessenger == null) {
			throw new RemoteException("The BeaconManager is not bound to the service.");
		}
		Message msg = Message.obtain(null, what, 0, 0);
		msg.obj = new StartRMData(region, getPackageName(), getScanPeriod(), getBetweenScanPeriod(), backgroundMode);
		if (debug) {
			LogManager.d(TAG, "message " + what + ": " + msg.obj);
		}
		serviceMessenger.send(msg);
	}
}

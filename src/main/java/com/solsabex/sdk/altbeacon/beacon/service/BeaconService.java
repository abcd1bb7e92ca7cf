package com.solsabex.sdk.altbeacon.beacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.solsabex.sdk.altbeacon.beacon.Beacon;
import com.solsabex.sdk.altbeacon.beacon.Region;
import com.solsabex.sdk.altbeacon.beacon.BeaconManager;
import com.solsabex.sdk.altbeacon.beacon.BeaconParser;
import com.solsabex.sdk.altbeacon.beacon.logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The scanning service. Its messenger takes start and stop ranging (2, 3) and monitoring (4, 5),
 * each with a StartRMData. While any region is ranged or monitored it scans in cycles of the scan
 * period then the between-scan period, and at each cycle's end, on the main thread, tells the
 * monitor notifier of regions entered and left, then hands the range notifier the beacons of each
 * ranged region.
 */
public class BeaconService extends Service implements Handler.Callback, BluetoothAdapter.LeScanCallback {

    private static final String TAG = "BeaconService";

    // A monitored region counts as left once no matching beacon was seen for this long
    static final long REGION_EXIT_PERIOD = 10000L;

    // Takes the messages, and runs the cycles, on the main thread
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    // The messenger the manager binds to
    private final Messenger messenger = new Messenger(handler);

    // Ranged regions
    private final Set rangedRegions = new HashSet();

    // Monitored regions, each with the time a matching beacon was last seen, null while outside
    private final Map monitoredRegions = new HashMap();

    // Beacons seen in this cycle, by identifiers and address, each the latest advertisement
    private final Map beaconsThisCycle = new LinkedHashMap();

    // Scan and between-scan period, from the latest message
    private long scanPeriod = 1100L;
    private long betweenScanPeriod = 0L;

    // Whether a scan is on (between starting it and the last region stopping)
    private boolean scanning = false;

    // Ends a scan cycle
    private final Runnable endScanCycleTask = new Runnable() {
        @Override
        public void run() {
            endScanCycle();
        }
    };

    // Starts a scan cycle
    private final Runnable startScanCycleTask = new Runnable() {
        @Override
        public void run() {
            startScanCycle();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        stopScanning();
        super.onDestroy();
    }

    // Messages 2 to 5: start or stop ranging or monitoring a region
    @Override
    public boolean handleMessage(Message msg) {
        StartRMData data = (StartRMData) msg.obj;
        Region region = data.getRegion();
        if (BeaconManager.debug) {
            LogManager.d(TAG, "message " + msg.what + ": " + data);
        }
        switch (msg.what) {
            case 2:
                rangedRegions.remove(region);
                rangedRegions.add(region);
                break;
            case 3:
                rangedRegions.remove(region);
                break;
            case 4:
                if (!monitoredRegions.containsKey(region)) {
                    monitoredRegions.put(region, null);
                }
                break;
            case 5:
                monitoredRegions.remove(region);
                break;
            default:
                return false;
        }
        scanPeriod = data.getScanPeriod();
        betweenScanPeriod = data.getBetweenScanPeriod();
        if (rangedRegions.isEmpty() && monitoredRegions.isEmpty()) {
            stopScanning();
        } else if (!scanning) {
            scanning = true;
            startScanCycle();
        }
        return true;
    }

    // Starts a cycle: scans for the scan period
    private void startScanCycle() {
        getBluetoothAdapter().startLeScan(this);
        handler.postDelayed(endScanCycleTask, scanPeriod);
    }

    // Ends a cycle: tells the monitor notifier, then, as the next task on the main thread so that
    // a ranging started on entering a region already counts, the range notifier; then starts the
    // next cycle, at once or after the between-scan period
    private void endScanCycle() {
        final List beacons;
        synchronized (beaconsThisCycle) {
            beacons = new ArrayList(beaconsThisCycle.values());
            beaconsThisCycle.clear();
        }
        long now = SystemClock.elapsedRealtime();
        BeaconManager manager = BeaconManager.getInstanceForApplication(this);
        for (Object object : new ArrayList(monitoredRegions.keySet())) {
            Region region = (Region) object;
            Long seen = (Long) monitoredRegions.get(region);
            if (!matchingBeacons(region, beacons).isEmpty()) {
                monitoredRegions.put(region, now);
                if (seen == null) {
                    manager.getMonitorNotifier().didEnterRegion();
                }
            } else if (seen != null && now - seen > REGION_EXIT_PERIOD) {
                monitoredRegions.put(region, null);
                manager.getMonitorNotifier().didExitRegion();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object region : new ArrayList(rangedRegions)) {
                    BeaconManager.getInstanceForApplication(BeaconService.this).getRangeNotifier().didRangeBeacons(matchingBeacons((Region) region, beacons));
                }
            }
        });
        if (betweenScanPeriod > 0) {
            getBluetoothAdapter().stopLeScan(this);
            handler.postDelayed(startScanCycleTask, betweenScanPeriod);
        } else {
            handler.postDelayed(endScanCycleTask, scanPeriod);
        }
    }

    // Stops scanning and the cycles
    private void stopScanning() {
        scanning = false;
        handler.removeCallbacks(endScanCycleTask);
        handler.removeCallbacks(startScanCycleTask);
        getBluetoothAdapter().stopLeScan(this);
    }

    // The beacons matching the region
    private static List matchingBeacons(Region region, List beacons) {
        List matching = new ArrayList();
        for (Object beacon : beacons) {
            if (region.matchesBeacon((Beacon) beacon)) {
                matching.add(beacon);
            }
        }
        return matching;
    }

    // The Bluetooth adapter
    private BluetoothAdapter getBluetoothAdapter() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    // An advertisement: the first of the manager's parsers that reads it makes the beacon
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        for (Object parser : BeaconManager.getInstanceForApplication(this).getBeaconParsers()) {
            Beacon beacon = ((BeaconParser) parser).fromScanData(scanRecord, rssi, device);
            if (beacon != null) {
                if (BeaconManager.debug) {
                    LogManager.d(TAG, "seen " + beacon);
                }
                synchronized (beaconsThisCycle) {
                    beaconsThisCycle.put(beacon.getIdentifiers() + " " + beacon.getBluetoothAddress(), beacon);
                }
                return;
            }
        }
    }
}

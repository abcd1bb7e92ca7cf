package com.solsabex.sdk.altbeacon.beacon.startup;

import android.content.Context;
import android.os.RemoteException;

import com.solsabex.sdk.altbeacon.beacon.BeaconConsumer;
import com.solsabex.sdk.altbeacon.beacon.BeaconManager;
import com.solsabex.sdk.altbeacon.beacon.Region;

/**
 * Bootstrap: binds the manager and, once connected, monitors the region for the notifier.
 */
public class RegionBootstrap {

    // The notifier, made the manager's monitor notifier once connected
    private final BootstrapNotifier notifier;

    // The region to monitor
    private final Region region;

    // The manager
    private final BeaconManager beaconManager;

    // This bootstrap's consumer of the manager's binding
    private final BeaconConsumer consumer;

    public RegionBootstrap(BootstrapNotifier notifier, Region region) {
        this.notifier = notifier;
        this.region = region;
        this.beaconManager = BeaconManager.getInstanceForApplication(notifier.getApplicationContext());
        this.consumer = new InternalBeaconConsumer(this);
        this.beaconManager.bind(this.consumer);
    }

    // Connected: the notifier becomes the monitor notifier and monitoring of the region starts
    final void startMonitoring() {
        beaconManager.setMonitorNotifier(notifier);
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // The notifier's context
    final Context getApplicationContext() {
        return notifier.getApplicationContext();
    }

    // Stops monitoring the region and unbinds
    public void disable() {
        try {
            beaconManager.stopMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        beaconManager.unbind(consumer);
    }
}

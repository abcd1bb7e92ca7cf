package com.solsabex.sdk.altbeacon.beacon.startup;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.solsabex.sdk.altbeacon.beacon.BeaconConsumer;

/**
 * The bootstrap's consumer of the manager's binding: binds with the notifier's context and hands the
 * connection back to the bootstrap.
 */
final class InternalBeaconConsumer implements BeaconConsumer {

    // The bootstrap
    private final RegionBootstrap bootstrap;

    InternalBeaconConsumer(RegionBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    // Connected: the bootstrap starts monitoring
    @Override
    public void onBeaconServiceConnect() {
        bootstrap.startMonitoring();
    }

    // Unbinds the given service connection
    @Override
    public void unbindService(ServiceConnection conn) {
        getApplicationContext().unbindService(conn);
    }

    // Binds the given connection to the service described by the intent
    @Override
    public boolean bindService(Intent intent, ServiceConnection connection) {
        return getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    // The notifier's context
    @Override
    public Context getApplicationContext() {
        return bootstrap.getApplicationContext();
    }
}

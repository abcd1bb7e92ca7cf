package com.solsabex.sdk.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * What binds to the scanning service through the manager, with its own context, and is told once
 * connected.
 */
public interface BeaconConsumer {
    // The service is connected
    void onBeaconServiceConnect();

    // Unbinds the given service connection
    void unbindService(ServiceConnection conn);

    // Binds the given connection to the service described by the intent
    boolean bindService(Intent intent, ServiceConnection connection);

    Context getApplicationContext();
}

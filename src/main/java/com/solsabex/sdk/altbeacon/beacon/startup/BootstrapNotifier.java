package com.solsabex.sdk.altbeacon.beacon.startup;

import android.content.Context;

/**
 * The monitor notifier: told when the monitored region is entered and left.
 */
public interface BootstrapNotifier {
    // The context to bind the manager with
    Context getApplicationContext();

    // The region has been entered: a beacon matching it was seen
    void didEnterRegion();

    // The region has been left: no matching beacon for some seconds
    void didExitRegion();
}

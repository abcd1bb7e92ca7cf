package com.solsabex.sdk.altbeacon.beacon.powersave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solsabex.sdk.altbeacon.beacon.BeaconManager;

/**
 * Power saver: follows the app's activities and keeps the manager in background mode while none of
 * them is resumed.
 */
public class BackgroundPowerSaver implements Application.ActivityLifecycleCallbacks {

    // The manager switched between modes
    private final BeaconManager beaconManager;

    // Activities resumed now; below 1 once every activity resumed before this was made is paused
    private int activeActivityCount = 0;

    public BackgroundPowerSaver(Context context) {
        this.beaconManager = BeaconManager.getInstanceForApplication(context);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    // One more resumed: foreground mode
    @Override
    public void onActivityResumed(Activity activity) {
        activeActivityCount++;
        if (beaconManager.backgroundMode) {
            beaconManager.setBackgroundMode(false);
        }
    }

    // One fewer resumed: background mode once none is left
    @Override
    public void onActivityPaused(Activity activity) {
        activeActivityCount--;
        if (activeActivityCount < 1 && !beaconManager.backgroundMode) {
            beaconManager.setBackgroundMode(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

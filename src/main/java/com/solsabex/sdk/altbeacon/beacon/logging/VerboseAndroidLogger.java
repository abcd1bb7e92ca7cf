package com.solsabex.sdk.altbeacon.beacon.logging;

import android.util.Log;

/**
 * The logger writing every level to android.util.Log.
 */
public final class VerboseAndroidLogger implements Logger {

    // Makes the logger
    public static Logger create() {
        return new VerboseAndroidLogger();
    }

    // Log.d
    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    // Log.w
    @Override
    public void w(String tag, String message) {
        Log.w(tag, message);
    }
}

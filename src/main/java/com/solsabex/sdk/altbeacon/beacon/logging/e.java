package com.solsabex.sdk.altbeacon.beacon.logging;

import android.util.Log;

/**
 * The logger writing every level to android.util.Log.
 */
public final class e implements d {

    // Makes the logger
    public static d a() {
        return new e();
    }

    // Log.d
    @Override
    public void a(String tag, String message) {
        Log.d(tag, message);
    }

    // Log.w
    @Override
    public void b(String tag, String message) {
        Log.w(tag, message);
    }
}

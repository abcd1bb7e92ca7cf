// Stand-in for the AppLovin ad SDK's entry point: no ad network is reached here; it only keeps
// one instance per application and logs its initialisation.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initializeSdk " + context);
    }
}

// Stand-in for the AppLovin interstitial: no ad network is reached; a show request is logged.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {
    public static void show(Activity activity) {
        Log.i("AppLovinInterstitialAd", "show " + activity);
    }
}

// Stand-in for the Flurry analytics agent: nothing is sent anywhere; each call is logged under the
// tag "FlurryAgent" with its arguments. A session needs the app's context, as the agent's does.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        requireContext(context);
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        requireContext(context);
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String event) {
        Log.i(TAG, "logEvent " + event);
    }

    public static void logEvent(String event, boolean timed) {
        Log.i(TAG, "logEvent " + event + " timed=" + timed);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "logEvent " + event + " " + new TreeMap<String, String>(params));
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        Log.i(TAG, "logEvent " + event + " " + new TreeMap<String, String>(params) + " timed=" + timed);
    }

    public static void endTimedEvent(String event) {
        Log.i(TAG, "endTimedEvent " + event);
    }

    private static void requireContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context passed to FlurryAgent was null");
        }
    }
}

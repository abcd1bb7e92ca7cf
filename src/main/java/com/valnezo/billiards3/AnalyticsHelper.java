/*
 * Forwards analytics calls to FlurryAgent, keeping the key and the Activity in static fields.
 * startSession passes both to onStartSession, so init and GameActivity's assignment of mContext
 * need to come first; endSession closes that session. Each call logs under TAG and catches any
 * exception, so a failure inside the analytics library never reaches the caller. Events can be
 * plain or carry parameters, and they can be timed; a timed event is closed by timeEventEnd with
 * the same name.
 */
package com.valnezo.billiards3;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    /**
     * The key that startSession hands to onStartSession; it stays null until init runs.
     */
    private static String mAppIdentifier;

    public static Activity mContext;

    protected static final String TAG = "RRR ANALYTICS";

    public static void init(String args) {
        Log.d(TAG, "AnalyticsHelper::init");
        mAppIdentifier = args;
    }

    public static void startSession()
    {
        Log.d(TAG, "AnalyticsHelper::startSession");
        try {
            FlurryAgent.onStartSession(mContext, mAppIdentifier);
        }catch(Exception e)
        {
            Log.e(TAG, "AnalyticsHelper::error", e);
        }
    }

    public static void endSession()
    {
        Log.d(TAG, "AnalyticsHelper::endSession");
        try {
            FlurryAgent.onEndSession(mContext);
        }catch(Exception e)
        {
            Log.e(TAG, "AnalyticsHelper::error", e);
        }
    }

    public static void event(String args)
    {
        Log.d(TAG, "AnalyticsHelper::event::"+args);
        try {
            FlurryAgent.logEvent(args);
        }catch(Exception e)
        {
            Log.e(TAG, "AnalyticsHelper::error", e);
        }
    }

    public static void eventParams(String args, String params)
    {
        Log.d(TAG, "AnalyticsHelper::eventParams::"+args+"#"+params);
        try {
            Map<String, String> articleParams = new HashMap<String, String>();
            // params holds name:value pairs separated by '|'. For example, "level:3|mode:easy"
            // becomes {level=3, mode=easy}.
            String[] pairs = params.split("\\|");
            for (String p : pairs)
            {
                try {
                    String pname = p.split(":")[0];
                    String pval = p.split(":")[1];
                    // A pair without a colon throws at [1], and the empty catch skips it. "a:" is
                    // skipped too, because split drops trailing empty strings. Text after a second
                    // colon is lost, so "t:1:2" maps t to 1. A repeated name overwrites the
                    // earlier value.
                    articleParams.put(pname, pval);
                }catch(Exception e) {}
            }

            FlurryAgent.logEvent(args, articleParams);
        }catch(Exception e)
        {
            Log.e(TAG, "AnalyticsHelper::error", e);
        }
    }

    public static void timeEvent(String args)
    {
        Log.d(TAG, "AnalyticsHelper::timeEvent::"+args);
        try {
            // The true flag starts a timed event, which runs until timeEventEnd is called with the
            // same name.
            FlurryAgent.logEvent(args, true);
        }catch(Exception e)
        {
            Log.e(TAG, "AnalyticsHelper::error", e);
        }
    }

    public static void timeEventParams(String args, String params)
    {
        try {
            Log.d(TAG, "AnalyticsHelper::timeEventParams::"+args+"#"+params);
            Map<String, String> articleParams = new HashMap<String, String>();
            // Parses params the same way as eventParams. Here the log call is also inside the try.
            String[] pairs = params.split("\\|");
            for (String p : pairs)
            {
                try {
                    String pname = p.split(":")[0];
                    String pval = p.split(":")[1];
                    articleParams.put(pname, pval);
                }catch(Exception e) {}
            }

            FlurryAgent.logEvent(args, articleParams, true);
        }catch(Exception e)
        {
            Log.e(TAG, "AnalyticsHelper::error", e);
        }
    }

    public static void timeEventEnd(String args)
    {
        Log.d(TAG, "AnalyticsHelper::timeEventEnd::"+args);
        try {
            FlurryAgent.endTimedEvent(args);
        }catch(Exception e)
        {
            Log.e(TAG, "AnalyticsHelper::error", e);
        }
    }
}

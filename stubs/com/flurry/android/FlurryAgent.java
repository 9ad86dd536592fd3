/*
 * Stand-in for the Flurry analytics SDK (the served versions lack init(Context, String) and
 * setLogEnabled(boolean)): it sends nothing anywhere and only writes the events to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        if (logEnabled) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /** The event goes to the log whether or not the SDK's own logging is enabled. */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + parameters);
    }
}

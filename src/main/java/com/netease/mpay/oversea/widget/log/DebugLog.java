/*
 * Static debug logging under one tag that stays silent until setEnabled(true) turns it on.
 */
package com.netease.mpay.oversea.widget.log;

import android.util.Log;

/** Debug log of the account SDK, written only while enabled. */
public class DebugLog {
    private static final String TAG = "mpay_oversea";
    /**
     * volatile so a switch made on one thread is seen by logging on any other.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logStackTrace(Throwable e) {
        if (enabled) {
            Log.d(TAG, "", e);
        }
    }

    public static void log(Throwable e) {
        logStackTrace(e);
    }
}

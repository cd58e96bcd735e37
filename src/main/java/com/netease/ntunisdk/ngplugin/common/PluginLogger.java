/*
 * Writes the plugin's log lines under one fixed tag, putting any caller tag in front of the
 * message. The debug switch only gates detail; d, e and logStackTrace always write.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.util.Log;

/**
 * Log output of the plugin; detail lines are written only in debug mode.
 */
public final class PluginLogger {
    private static final String TAG = "NgPlugin";
    /**
     * Volatile so a switch made on one thread is seen by detail on any other.
     */
    private static volatile boolean debug = false;

    private PluginLogger() {
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void detail(String msg) {
        if (debug) {
            Log.v(TAG, msg);
        }
    }

    public static void logStackTrace(Throwable t) {
        Log.w(TAG, Log.getStackTraceString(t));
    }
}

package com.netease.unisdk.gmbridge5.log;

import android.util.Log;

/**
 * Log of the bridge: debug lines only while debug is on; a format is applied only when arguments follow.
 */
public class NgLog {
    public static boolean sDebug = false;

    private static String text(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        if (sDebug) Log.d(tag, text(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, text(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, text(fmt, args));
    }
}

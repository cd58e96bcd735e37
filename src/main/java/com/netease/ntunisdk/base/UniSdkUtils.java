package com.netease.ntunisdk.base;

import android.util.Log;

/** Logging of the SDK; debug lines only when {@link #isDebug} (the DEBUG_MODE config) is on. */
public class UniSdkUtils {
    /**
     * A single static switch for all channels, set in SdkMgr.init from DEBUG_MODE and by
     * setDebugMode.
     */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            // valueOf turns a null msg into "null", since Log rejects a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

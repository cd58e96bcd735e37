package com.netease.environment.utils;

import android.util.Log;

import com.netease.environment.config.LogConfig;

/**
 * Log output of the review SDK, on while LogConfig says so.
 */
public class LogUtils {

    /**
     * The switch is checked on every call, so turning it on or off takes effect at once.
     */
    public static void info(String tag, String msg) {
        if (LogConfig.isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (LogConfig.isEnabled()) {
            Log.e(tag, msg);
        }
    }
}

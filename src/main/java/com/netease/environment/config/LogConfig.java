package com.netease.environment.config;

import android.util.Log;

/**
 * The review SDK's log switch, and the exception log it keeps whatever the switch says.
 */
public class LogConfig {

    private static final String TAG = "EnvSDK";

    /**
     * Volatile, so a switch set on one thread is seen at once by loggers on others. Logging stays
     * off until a caller turns it on.
     */
    private static volatile boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    /**
     * Logs at error level even while the switch is off.
     */
    public static void saveExceptionLog(Exception e, String where) {
        Log.e(TAG, "exception in " + where, e);
    }
}

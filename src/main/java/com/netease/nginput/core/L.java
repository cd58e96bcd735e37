/*
 * Static logging helpers over android.util.Log that prefix each tag with a fixed string. Output is
 * switched by a shared static flag that starts off; every method except the Throwable overload
 * returns early while it is false.
 */
package com.netease.nginput.core;

import android.text.TextUtils;
import android.util.Log;

public class L {

    private static final String LOG_TAG = "N_IN#";
    /**
     * Static flag shared by all callers; false by default, so only the Throwable overload logs
     * until setDebug(true).
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Calls with just two strings resolve to the non-varargs overload below, so this one is
     * reached only with format arguments or an explicit array.
     */
    public static void d(String tag, String fmt, Object... args) {
        if (!isDebug) {
            return;
        }
        String msg = createMsg(fmt, args);
        Log.d(LOG_TAG + tag, msg);
    }

    public static void w(String tag, String fmt, Object... args) {
        if (!isDebug) {
            return;
        }
        String msg = createMsg(fmt, args);
        Log.w(LOG_TAG + tag, msg);
    }

    public static void e(String tag, String fmt, Object... args) {
        if (!isDebug) {
            return;
        }
        String msg = createMsg(fmt, args);
        Log.e(LOG_TAG + tag, msg);
    }

    /**
     * Null or empty messages are dropped before the debug check.
     */
    public static void d(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!isDebug) {
            return;
        }

        Log.d(LOG_TAG + tag, message);

    }

    public static void w(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!isDebug) {
            return;
        }

        Log.w(LOG_TAG + tag, message);

    }

    public static void e(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!isDebug) {
            return;
        }
        Log.e(LOG_TAG + tag, message);
    }

    public static void d(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!isDebug) {
            return;
        }

        Log.d(LOG_TAG, message);

    }

    public static void w(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!isDebug) {
            return;
        }

        Log.w(LOG_TAG, message);

    }

    public static void e(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!isDebug) {
            return;
        }
        Log.e(LOG_TAG, message);
    }


    /**
     * Logs whatever the debug flag says; fmt is passed as the message text and is not formatted.
     */
    public static void e(String tag, String fmt, Throwable t) {
        Log.e(LOG_TAG + tag, fmt, t);
    }

    /**
     * Formats only when arguments are given, so a message containing % with no arguments is logged
     * as is instead of going through String.format.
     */
    private static String createMsg(String fmt, Object... args) {
        String msg = fmt;
        if (args.length != 0) {
            msg = String.format(fmt, args);
        }
        return msg;
    }
}

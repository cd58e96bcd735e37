package com.netease.neox;

import android.util.Log;

/**
 * Log helper of the NeoX client.
 */
public class NXLog
{
    private static final String TAG = "NeoX";

    public static void logException(Throwable e)
    {
        // The stack trace is written as the message text of one error entry.
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void e(String msg)
    {
        Log.e(TAG, msg);
    }

    /**
     * level 0 is debug output, anything higher is information.
     */
    public static void i(int level, String msg)
    {
        // Zero and negative levels go to debug, positive levels to info.
        if (level <= 0)
            Log.d(TAG, msg);
        else
            Log.i(TAG, msg);
    }
}

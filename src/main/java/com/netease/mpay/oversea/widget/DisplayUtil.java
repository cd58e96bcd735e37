package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.provider.Settings;

public class DisplayUtil {
    /** The device's own id, or null when there is none. */
    public static String getDeviceToken(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * Checks whether a sign-in app is present by looking up its package name. The app only counts as
 * available when the package manager gives a launch intent for it.
 */
package com.netease.mpay.oversea.core;

import android.content.Context;

/** Whether a sign-in way can run here: its app is installed. */
public class AuthUtils {
    public static boolean isWechatAvailable(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isTiktokAvailable(Context context) {
        return isInstalled(context, "com.zhiliaoapp.musically");
    }

    public static boolean isVkAvailable(Context context) {
        return isInstalled(context, "com.vkontakte.android");
    }

    private static boolean isInstalled(Context context, String pkg) {
        // An installed package with no launcher activity also gives null here, so it counts as
        // unavailable.
        return context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }
}

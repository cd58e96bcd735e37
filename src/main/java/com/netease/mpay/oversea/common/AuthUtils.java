package com.netease.mpay.oversea.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/** What the Google sign-ins need from the device and the app. */
public class AuthUtils {
    private static final String PLAY_SERVICES = "com.google.android.gms";

    /** Google sign-in needs the Play services app on the device. */
    public static boolean isSupported(Context context) {
        try {
            // A disabled Play services app counts as unsupported, the same as a missing one. Flags
            // 0 ask for no extra info.
            return context.getPackageManager().getApplicationInfo(PLAY_SERVICES, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The OAuth client id of the game's server: the app's default_web_client_id string. */
    public static String getServerClientId(Activity activity) {
        // getIdentifier gives 0 when the app has no such string resource. The result is then null:
        // no server client id is set.
        int id = activity.getResources().getIdentifier("default_web_client_id", "string", activity.getPackageName());
        return id == 0 ? null : activity.getString(id);
    }
}

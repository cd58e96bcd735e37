package com.netease.unisdk.gmbridge5.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtil {

    @SuppressWarnings("deprecation")
    public static DeviceInfo getDeviceInfo(Context ctx) {
        DeviceInfo info = new DeviceInfo();
        info.model = Build.MANUFACTURER + " " + Build.MODEL;
        info.osVersion = "Android " + Build.VERSION.RELEASE;
        try {
            info.appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        info.network = ni != null && ni.isConnected() ? ni.getTypeName() : "none";
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        return info;
    }
}

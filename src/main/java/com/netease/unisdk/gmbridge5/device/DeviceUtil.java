package com.netease.unisdk.gmbridge5.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtil {

    public static DeviceInfo getDeviceInfo(Context ctx) {
        DeviceInfo info = new DeviceInfo();
        info.model = Build.MANUFACTURER + " " + Build.MODEL;
        info.osVersion = "Android " + Build.VERSION.RELEASE;
        try {
            info.appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        return info;
    }
}

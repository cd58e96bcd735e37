package com.netease.androidcrashhandler.entity.di;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.util.LogUtils;

import org.json.JSONObject;

/**
 * Device and app information sent with every report.
 */
public class DiProxy {
    private static DiProxy sDiProxy = null;

    public static synchronized DiProxy getInstance() {
        if (null == sDiProxy) {
            sDiProxy = new DiProxy();
        }
        return sDiProxy;
    }

    public JSONObject getDiInfoJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("cpu", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE);
            info.put("system_version", Build.VERSION.RELEASE);
            info.put("crashhunter_version", NTCrashHunterKit.VERSION);
            Context context = NTCrashHunterKit.sharedKit().getContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("bundle_version", pi.versionName);
            info.put("version_code", "" + pi.versionCode);
        } catch (Exception e) {
            LogUtils.i("trace", "DiProxy [getDiInfoJson] Exception=" + e);
        }
        return info;
    }
}

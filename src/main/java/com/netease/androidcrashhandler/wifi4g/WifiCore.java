package com.netease.androidcrashhandler.wifi4g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.androidcrashhandler.NTCrashHunterKit;

/**
 * The device's network state, read from the ConnectivityManager.
 */
public class WifiCore {
    private static WifiCore sWifiCore = null;

    public static synchronized WifiCore getInstance() {
        if (null == sWifiCore) {
            sWifiCore = new WifiCore();
        }
        return sWifiCore;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) NTCrashHunterKit.sharedKit().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return null != cm ? cm.getActiveNetworkInfo() : null;
    }

    public boolean isConnectNet() {
        NetworkInfo info = getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    public boolean isConnectedMobile() {
        NetworkInfo info = getActiveNetworkInfo();
        return null != info && info.isConnected() && ConnectivityManager.TYPE_MOBILE == info.getType();
    }
}

package com.netease.androidcrashhandler.config;

/**
 * The kit's upload settings. Reports go over any network unless "wifi only" is on.
 */
public class ConfigCore {
    private static ConfigCore sConfigCore = null;
    private boolean mWifiOnly = false;

    public static synchronized ConfigCore getInstance() {
        if (null == sConfigCore) {
            sConfigCore = new ConfigCore();
        }
        return sConfigCore;
    }

    public boolean ismWifiOnly() {
        return mWifiOnly;
    }
}

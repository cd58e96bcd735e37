/*
 * Holds SDK-wide settings, which SdkContext reads and writes directly through public fields.
 * setHost keeps the default and active hosts in step, and resetHost returns to the default.
 * saveToBundle and restoreFromBundle persist every field except debugEnabled and restorable. Only
 * firstOpen is private, and its accessors are synchronized.
 */
package com.netease.mpay.oversea.session;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.widget.log.DebugLog;

public class SdkSettings {
    public boolean enableRequestPermission = false;
    public boolean enableRequestPermissionRetry = true;
    public boolean hasRequestPermission = false;
    public String skinPath = null;
    public boolean isFirstLogin = true;
    public boolean hasMinor = false;
    public String defaultHost = GameConfig.DEFAULT_HOST;
    public String host = GameConfig.DEFAULT_HOST;
    public GameLanguage language = GameLanguage.EN;
    public boolean saveImage = true;
    public boolean debugEnabled;
    /** A recreated account screen carries on (true) or closes (false). */
    public boolean restorable = false;
    private boolean firstOpen = true;

    /**
     * A null or empty host is ignored, leaving both defaultHost and host unchanged.
     */
    public void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            defaultHost = host;
            this.host = host;
        }
    }

    public void resetHost() {
        this.host = defaultHost;
    }

    public void saveToBundle(Bundle out) {
        if (out == null) {
            return;
        }
        out.putBoolean("enableRequestPermission", enableRequestPermission);
        out.putBoolean("enableRequestPermissionRetry", enableRequestPermissionRetry);
        out.putBoolean("hasRequestPermission", hasRequestPermission);
        out.putString("skinPath", skinPath);
        out.putBoolean("isFirstLogin", isFirstLogin);
        out.putString("default_host", defaultHost);
        out.putString("host", host);
        out.putInt("language", language.index());
        out.putBoolean("save_image", saveImage);
        out.putBoolean("has_minor", hasMinor);
        out.putBoolean("is_first_open", firstOpen);
    }

    public synchronized boolean isFirstOpen() {
        DebugLog.log("isFirstOpen:"+ firstOpen);
        return firstOpen;
    }

    public synchronized void setFirstOpen(boolean firstOpen) {
        DebugLog.log("setFirstOpen:"+ firstOpen);
        this.firstOpen = firstOpen;
    }

    /**
     * Defaults for missing keys differ from the field initializers: hasRequestPermission becomes
     * true, isFirstLogin false, firstOpen false, and skinPath "" instead of null. So a bundle that
     * lacks these keys restores a state where the app counts as already opened.
     */
    public void restoreFromBundle(Bundle in) {
        if (in == null) {
            return;
        }
        enableRequestPermission = in.getBoolean("enableRequestPermission");
        enableRequestPermissionRetry = in.getBoolean("enableRequestPermissionRetry", true);
        hasRequestPermission = in.getBoolean("hasRequestPermission", true);
        skinPath = in.getString("skinPath", "");
        isFirstLogin = in.getBoolean("isFirstLogin", false);
        defaultHost = in.getString("default_host", GameConfig.DEFAULT_HOST);
        host = in.getString("host", GameConfig.DEFAULT_HOST);
        language = GameLanguage.getInstance(in.getInt("language", GameLanguage.EN.index()));
        saveImage = in.getBoolean("save_image", true);
        hasMinor = in.getBoolean("has_minor");
        firstOpen = in.getBoolean("is_first_open", false);
    }
}

/*
 * A null-object guard around the skin SkinManager. skinAvailable is true only when a non-null
 * manager was passed and its class loads. Each method forwards the call when the skin is
 * available, and otherwise does nothing or returns false, null, or the given theme or id
 * unchanged. The no-argument constructor therefore yields a proxy that stays unavailable.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.skin.SkinManager;

public class SkinManagerProxy {

    private SkinManager skinManager;
    private volatile boolean skinAvailable = false;

    public SkinManagerProxy(){

    }

    public SkinManagerProxy(SkinManager skinManager) {
        try {
            if (skinManager != null) {
                // Probes that the skin class is loadable before marking the skin available; on
                // failure both fields stay unset.
                Class.forName("com.netease.ntunisdk.ngplugin.skin.SkinManager");
                skinAvailable = true;
                this.skinManager = skinManager;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void init(Context context, Resources resources) {
        if (skinAvailable) {
            skinManager.init(context, resources);
        }
    }

    public void setApplySkin(boolean applySkin) {
        if (skinAvailable) {
            skinManager.setApplySkin(applySkin);
        }
    }

    public boolean getApplySkin() {
        if (skinAvailable) {
           return skinManager.getApplySkin();
        }
        return false;
    }

    public AssetManager getAssetManager() {
        if (skinAvailable) {
            return skinManager.getAssetManager();
        }
        return null;
    }

    public Resources getResources() {
        if (skinAvailable) {
            return skinManager.getResources();
        }
        return null;
    }

    public Resources.Theme getTheme(Resources.Theme theme) {
        if (skinAvailable) {
            Resources.Theme skinTheme = skinManager.getTheme(theme);
            // A null skin theme falls back to the caller's base theme, so a non-null base always
            // yields a non-null result.
            return skinTheme != null ? skinTheme : theme;
        }
        return theme;
    }

    public int getId(int id) {
        int resId = id;
        if (skinAvailable) {
            // Without a skin the id is returned as given.
            resId = skinManager.getId(id);
        }
        return resId;
    }

    /**
     * Both the activity's onCreate and its getResources call this; it is a no-op when no skin is
     * available.
     */
    public void updateResourcesConfig(Configuration newConfig, DisplayMetrics metrics) {
        if (skinAvailable) {
            skinManager.updateResourcesConfig(newConfig, metrics);
        }
    }
}

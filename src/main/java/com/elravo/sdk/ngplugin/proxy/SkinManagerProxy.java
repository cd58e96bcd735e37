/*
 * A wrapper around SkinManager that forwards each call only when applySkinAvailable is set.
 * Otherwise it returns a neutral value: false, null, the input id, or the input theme, and setters
 * and init do nothing. Only the one-argument constructor can set the flag, and only when the given
 * manager is non-null and the SkinManager class loads.
 */
package com.elravo.sdk.ngplugin.proxy;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.skin.SkinManager;

/**
 * 纯代理类
 */
public class SkinManagerProxy {
    private SkinManager skinManager;
    /**
     * Once false it stays false, because nothing but the constructor sets it.
     */
    private volatile boolean applySkinAvailable = false;

    /**
     * This constructor gives a proxy whose skin features are permanently off.
     */
    public SkinManagerProxy(){}

    public SkinManagerProxy(SkinManager skinManager) {
        if (skinManager != null){
            try {
                Class.forName("com.netease.ntunisdk.ngplugin.skin.SkinManager");
                applySkinAvailable = true;
                this.skinManager = skinManager;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getApplySkin() {
        return applySkinAvailable ? skinManager.getApplySkin() : false;
    }

    public AssetManager getAssetManager(){
        return applySkinAvailable ? skinManager.getAssetManager() : null;
    }

    public int getId(int id) {
        return applySkinAvailable ? skinManager.getId(id) : id;
    }

    public Resources getResources() {
        return applySkinAvailable ? skinManager.getResources() : null;
    }

    public Resources.Theme getTheme(Resources.Theme theme) {
        Resources.Theme skinTheme = applySkinAvailable ? skinManager.getTheme(theme) : null;
        // The caller's theme is returned whenever the skin has no theme or is unavailable, so the
        // result is null only if the argument is null.
        return skinTheme != null ? skinTheme : theme;
    }

    public void init(Context context, Resources superResources) {
        if (applySkinAvailable){
            skinManager.init(context, superResources);
        }
    }

    public void setApplySkin(boolean applySkin) {
        if (applySkinAvailable){
            skinManager.setApplySkin(applySkin);
        }
    }

    public void updateResourcesConfig(Configuration configuration, DisplayMetrics displayMetrics) {
        if (applySkinAvailable){
            skinManager.updateResourcesConfig(configuration, displayMetrics);
        }
    }
}

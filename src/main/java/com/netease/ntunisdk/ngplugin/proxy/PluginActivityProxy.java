/*
 * An abstract FragmentActivity that sends asset, resource, theme, layout-inflater and view-id
 * lookups through the skin manager of the plugin named by the subclass's PluginHandler key, and
 * falls back to the activity's own results when the plugin gives nothing or throws. The first
 * override that runs with a non-empty key lazily fetches a SkinManagerProxy from
 * PluginManagerProxy, switches skin off and initializes it with the activity's own Resources.
 * Every later lookup reads that shared field. dynamicTextAllowed is cleared the first time a
 * plugin class cannot be loaded, after which the inflater and dynamic-text paths are skipped.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;
import com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/**
 * 插件功能接入
 * 接了插件的APP需要接入此Proxy PluginActivityProxy
 */
public abstract class PluginActivityProxy extends FragmentActivity {

    private SkinManagerProxy skinManagerProxy;
    private SkinLayoutInflater skinLayoutInflater;
    private volatile boolean dynamicTextAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String pluginKey = getPluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                initSkinManager();
                // Uses super.getResources() so the configuration comes from the host itself;
                // calling the overridden getResources here would itself push a configuration into
                // the skin manager.
                skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
                if (isDynamicTextActive()) {
                    // The inflater is hooked only when dynamic text is fully active (see
                    // isDynamicTextActive); otherwise the stock inflater stays in place.
                    SkinUtils.hookLayoutInflater(this, pluginKey);
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: onCreate Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    @Override
    public AssetManager getAssets() {
        try {
            initSkinManager();
            // A non-null skin AssetManager is returned whether or not skin is applied; null means
            // the skin layer is unavailable.
            AssetManager assetManager = skinManagerProxy.getAssetManager();
            if (assetManager != null) {
                return assetManager;
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getAssets Failed");
            PluginLogger.logStackTrace(e);
        }
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        try {
            initSkinManager();
            // Refreshed on every call so the returned skin Resources follow the host's current
            // configuration and display metrics.
            skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
            // Skin Resources are handed out only when dynamic text is active or skin is applied;
            // in every other case the host's own Resources are returned.
            if (isDynamicTextActive() || skinManagerProxy.getApplySkin()) {
                Resources resources = skinManagerProxy.getResources();
                if (resources != null) {
                    return resources;
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getResources Failed");
            PluginLogger.logStackTrace(e);
        }
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            initSkinManager();
            // Uses the incoming configuration, because the host Resources may not reflect it yet
            // at this point.
            skinManagerProxy.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: onConfigurationChanged Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            initSkinManager();
            // The proxy already falls back to the base theme it is given, so this null check only
            // matters if the base theme is null.
            Resources.Theme theme = skinManagerProxy.getTheme(super.getTheme());
            if (theme != null) {
                return theme;
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getTheme Failed");
            PluginLogger.logStackTrace(e);
        }
        return super.getTheme();
    }

    /**
     * Returns null when the subclass supplies no handler, which callers treat the same as an empty
     * key.
     */
    private String getPluginKey() {
        String pluginKey = null;
        PluginHandler pluginHandler = getPluginHandler();
        if (pluginHandler != null) {
            pluginKey = pluginHandler.getPluginKey();
        }
        return pluginKey;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            // Once cleared by a ClassNotFoundException it is never set back to true, so every
            // later call returns the stock inflater.
            if (dynamicTextAllowed) {
                return createLayoutInflater(getPluginKey());
            }
        } catch (ClassNotFoundException e) {
            // A missing plugin class is treated as permanent, which stops the class probes from
            // being retried on every inflation.
            dynamicTextAllowed = false;
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater ClassNotFoundException");
            PluginLogger.logStackTrace(e);
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater Exception: " + e);
            PluginLogger.logStackTrace(e);
        }
        return super.getLayoutInflater();
    }

    /**
     * Returns the skin inflater only for a non-empty key with skin applied; the Class.forName
     * probes throw ClassNotFoundException when the skin classes are absent, and getLayoutInflater
     * handles that.
     */
    private LayoutInflater createLayoutInflater(String pluginKey) throws ClassNotFoundException {
        if (!TextUtils.isEmpty(pluginKey)) {
            initSkinManager();
            if (skinManagerProxy.getApplySkin()) {
                Class.forName("com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater");
                Class.forName("com.netease.ntunisdk.ngplugin.skin.SkinFactory2");
                LayoutInflater original = super.getLayoutInflater();
                // Built once and reused, so the key and wrapped inflater from the first call are
                // kept for the activity's lifetime.
                if (skinLayoutInflater == null) {
                    skinLayoutInflater = new SkinLayoutInflater(original, this, pluginKey);
                    skinLayoutInflater.setFactory2(new SkinFactory2(pluginKey));
                }
                return skinLayoutInflater.getSelf();
            }
        }
        return super.getLayoutInflater();
    }

    /**
     * Runs lazily from each override; with an empty key the field stays null and the next call
     * tries again.
     */
    private void initSkinManager() {
        if (skinManagerProxy == null) {
            String pluginKey = getPluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                skinManagerProxy = PluginManagerProxy.getInstance(pluginKey).getSkinManagerProxy();
                // Skin starts switched off, so getResources and findViewById use host behaviour
                // until something enables it.
                skinManagerProxy.setApplySkin(false);
                skinManagerProxy.init(this, super.getResources());
            }
        }
    }

    /**
     * True only when dynamic text is still allowed, TextCache can be loaded, the handler exists
     * and registered dynamic text, the subclass hook agrees and TextCache is enabled for the
     * handler's url key; any other exception yields false.
     */
    private boolean isDynamicTextActive() {
        boolean enable = false;
        try {
            if (dynamicTextAllowed) {
                PluginHandler pluginHandler = getPluginHandler();
                Class.forName("com.netease.ntunisdk.ngplugin.dynamic.TextCache");
                if (pluginHandler != null && pluginHandler.isDynamicRegister()) {
                    boolean urlEnable = TextCache.getInstance().isEnable(pluginHandler.getUrlKey());
                    if (isDynamicTextEnable() && urlEnable) {
                        enable = true;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            dynamicTextAllowed = false;
            PluginLogger.detail("PluginActivityProxy: getDynamicEnable ClassNotFoundException");
            PluginLogger.logStackTrace(e);
        } catch (Exception e) {

        }
        return enable;
    }

    /**
     * Subclasses override this to turn dynamic text off for this activity; the default allows it.
     */
    public boolean isDynamicTextEnable() {
        return true;
    }

    /**
     * Supplies the plugin key and dynamic-text state; returning null disables every plugin path.
     */
    public abstract PluginHandler getPluginHandler();

    @Override
    public void setContentView(int layoutResID) {
        PluginLogger.detail("PluginActivityProxy:setContentView");
        super.setContentView(layoutResID);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            initSkinManager();
            // The top byte of an Android resource id is its package id, e.g. 0x7f0a0001 >> 24 =
            // 0x7f; ids below PluginConstant.APPLICATION_TYPE, or any id while skin is off, go
            // straight to the host lookup.
            if ((id >> 24) >= PluginConstant.APPLICATION_TYPE && skinManagerProxy.getApplySkin()) {
                View view = super.findViewById(id);
                // The original id is tried first, and the skin-mapped id only when the host view
                // tree has no view for it.
                return (T) (view != null ? view : super.findViewById(skinManagerProxy.getId(id)));
            } else {
                return super.findViewById(id);
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: findViewById Failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    /**
     * Bypasses the skin layer and returns the host's own Resources.
     */
    public Resources getOriginResources() {
        return super.getResources();
    }
}

/*
 * Context wrapper that serves the theme, resources and assets of the SkinManager registered for
 * its plugin key. It looks the manager up again on every call, so a skin switch shows up at once.
 * The theme falls back to the base theme when the manager returns none.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.PluginManager;

public class SkinContextWrapper extends ContextWrapper {
    private final String pluginKey;
    public SkinContextWrapper(Context base, String pluginKey) {
        super(base);
        this.pluginKey = pluginKey;
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme skinTheme =  PluginManager.getInstance(pluginKey).getSkinManager().getTheme(super.getTheme());
        return skinTheme != null ? skinTheme : super.getTheme();
    }

    @Override
    public Resources getResources() {
        return PluginManager.getInstance(pluginKey).getSkinManager().getResources();
    }

    @Override
    public AssetManager getAssets() {
        return PluginManager.getInstance(pluginKey).getSkinManager().getAssetManager();
    }
}

/*
 * Wraps a host Context so that code working against a loaded plugin sees the plugin's application
 * info, resources, assets and class loader instead of the host's. Each getter reads the shared
 * LoadedPluginResult when it is called, so fields set on that result after construction are picked
 * up. Clipboard and notification services come from the wrapped base context. The theme is built
 * lazily from the plugin resources and seeded with the base context's theme.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

public class PluginContext extends ContextWrapper {

    private final Context baseContext;
    private final LoadedPluginResult plugin;
    private Resources.Theme theme;

    public PluginContext(Context base, LoadedPluginResult plugin) {
        super(base);
        baseContext = base;
        this.plugin = plugin;
    }

    @Override
    public Context getApplicationContext() {
        PluginLogger.d("PluginContext","getApplicationContext");
        return plugin.application;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        PluginLogger.d("PluginContext","getApplicationInfo");
        return plugin.packageInfo.applicationInfo;
    }

    @Override
    public AssetManager getAssets() {
        PluginLogger.d("PluginContext","getAssets");
        return plugin.resources.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return plugin.classLoader;
    }

    @Override
    public Resources getResources() {
        PluginLogger.d("PluginContext","getResources");
        return plugin.resources;
    }

    @Override
    public Object getSystemService(String name) {
        PluginLogger.d("PluginContext","getSystemService : " + name);
        if (name.equals(Context.CLIPBOARD_SERVICE) || name.equals(Context.NOTIFICATION_SERVICE)) {
            return baseContext.getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        PluginLogger.d("PluginContext","getTheme");
        // Built once on the first call and then cached, so later changes to the base theme are not
        // copied in.
        if (theme == null) {
            theme = plugin.resources.newTheme();
            theme.setTo(baseContext.getTheme());
        }
        return theme;
    }

}

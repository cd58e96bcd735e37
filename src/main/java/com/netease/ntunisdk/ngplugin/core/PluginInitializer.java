/*
 * Process-wide entry point for loading plugin APKs. init creates the single instance, and
 * loadPlugin hands each APK to a new PluginParser and remembers the last result. getInstance
 * returns null until init has run, so init must come before any load; each call to init replaces
 * the instance.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

/**
 * 所有动态加载插件的入口
 */
public class PluginInitializer {
    /**
     * Volatile so that an instance published by init on one thread is seen by loader threads
     * calling getInstance.
     */
    private static volatile PluginInitializer mInstance = null;
    private LoadedPluginResult currentPlugin;

    private PluginInitializer(){

    }
    public static PluginInitializer getInstance() {
        return mInstance;
    }

    private void initContext(Context context) {
        final Application app = (Application) context.getApplicationContext();
        if (app != null) {
            Context baseContext = app.getBaseContext();
        }

    }

    public static void init(Context context) {
        PluginLogger.d("PluginCore"," start init PluginCore");

        mInstance = new PluginInitializer();
        mInstance.initContext(context);
    }

    public LoadedPluginResult loadPlugin(File apk, Context context, LanguageConfig skinLanguage) {
        PluginLogger.d("PluginCore","begin loadPlugin: " + apk.getAbsolutePath());
        PluginParser pluginParser = new PluginParser(context);
        currentPlugin = pluginParser.parse(context, apk, skinLanguage);
        return currentPlugin;
    }


}

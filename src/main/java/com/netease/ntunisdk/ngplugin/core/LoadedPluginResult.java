/*
 * Plain holder that PluginParser fills with a parsed plugin APK's package info, resources, assets,
 * class loader and certificate MD5 list; loaders pass it to listeners.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.ArrayList;

public class LoadedPluginResult {
    public PackageInfo packageInfo;
    public Resources resources;
    public AssetManager assets;
    public ClassLoader classLoader;
    public Application application;
    public ArrayList<String> signatures = new ArrayList<>();
}

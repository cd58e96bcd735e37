/*
 * Turns a plugin APK file into a LoadedPluginResult. parse reads the archive's package info, then
 * builds a Resources object over the APK in the requested locale, a DexClassLoader for its code,
 * and the MD5 of each certificate on its manifest entry. The Resources are a SkinResources with id
 * remapping on and text caching off, backed by the host application's resources for fallback
 * lookups. The constructor's Context supplies configuration, display metrics and private
 * directories, while the one passed to parse supplies only the PackageManager.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.ReflectUtils;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 读取Apk的解析器
 */
public final class PluginParser {
    private final Context context;

    public PluginParser(Context context) {
        this.context = context;
    }

    private AssetManager createAssetManager(File pluginFile) {
        try {
            // addAssetPath is not part of the public SDK, so it is called by reflection with the
            // APK's absolute path; any failure is logged and null is returned.
            AssetManager assetManager = AssetManager.class.newInstance();
            ReflectUtils.invokeMethod(AssetManager.class,assetManager,"addAssetPath", new Class[]{String.class}, pluginFile.getAbsolutePath());
            return assetManager;
        } catch (Exception e) {
            PluginLogger.e("PluginParser","createAssetManager Exception : " + e.getMessage());
        }
        return null;
    }

    private Resources createResources(File file,String packageName,LanguageConfig skinConfig) {
        Resources superRes = this.context.getResources();

        AssetManager assetManager = createAssetManager(file);
        DisplayMetrics metrics = superRes.getDisplayMetrics();
        // The host configuration is copied so that setting the skin locale leaves the host's own
        // Resources unchanged.
        Configuration configuration = new Configuration(superRes.getConfiguration());
        Resources hostResources = context.getApplicationContext().getResources();
        if(skinConfig!=null && skinConfig.getLocale()!=null) {
            // setLocale is used above API 17; API 17 and below assign the locale field directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(skinConfig.getLocale());
            } else {
                configuration.locale = skinConfig.getLocale();
            }
        }
        // Remapping on and text cache off; the fallback resources come from the application
        // context rather than the context held here.
        return new SkinResources(hostResources, assetManager, metrics, configuration, packageName, true, false);
    }

    private ClassLoader createClassLoader(File file) {
        // The optimized-dex and native-library directories are private app directories named by
        // PluginConstant. The parent loader is the one that loaded the framework's Context class,
        // so plugin code does not reach host app classes through parent delegation.
        File dexOutputDir = context.getDir(PluginConstant.OPTIMIZE_DIR, Context.MODE_PRIVATE);
        File librariesDir = context.getDir(PluginConstant.NATIVE_DIR,Context.MODE_PRIVATE);
        return new DexClassLoader(file.getAbsolutePath(), dexOutputDir.getAbsolutePath(), librariesDir.getAbsolutePath(), Context.class.getClassLoader());
    }

    private ArrayList<String> readSignatures(File file) {
        ArrayList<String> signatures = new ArrayList<String>();
        // A missing file gives an empty list, which fails the signature check in PluginLoader
        // whenever check info is supplied.
        if (!file.exists()) {
            return signatures;
        }
        try (JarFile jarFile = new JarFile(file)) {
            // Only the manifest entry's certificates are collected; other entries are not
            // examined.
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            if(jarEntry != null){
                byte[] buffer = new byte[2048];
                int bytesRead;
                InputStream is = jarFile.getInputStream(jarEntry);
                // Certificates are known only once the entry has been read to its end.
                while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                    PluginLogger.detail("checkSignature read returnCode : " + bytesRead);
                }
                is.close();
                // getCertificates gives null for an unsigned entry, which leaves the list empty.
                Certificate[] certs = jarEntry.getCertificates();
                if(certs != null){
                    for (Certificate cert : certs) {
                        byte[] encoded=cert.getEncoded();
                        if(encoded!=null) {
                            PluginLogger.detail("skin signature: " + SkinUtils.hexBytesToString(SkinUtils.md5(encoded)));
                            // Each certificate's encoded form is MD5-hashed and stored as a hex
                            // string, the form PluginLoader compares against the allowed list.
                            signatures.add(SkinUtils.hexBytesToString(SkinUtils.md5(encoded)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("skin checkSignature throw Exception");
            PluginLogger.logStackTrace(e);
        } catch (Throwable e) {
            PluginLogger.detail("skin checkSignature throw Throwable");
            PluginLogger.logStackTrace(e);
        }
        PluginLogger.detail("skin checkSignature:false");
        return signatures;
    }

    public LoadedPluginResult parse(Context context, File pluginFile,LanguageConfig skinConfig) {
        // Reads the archive without installing it. Only the application info, package name and
        // versions from the result are used below.
        PackageInfo apkPackageInfo = context.getPackageManager().getPackageArchiveInfo(
                pluginFile.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);

        LoadedPluginResult loadedPluginResult = new LoadedPluginResult();
        // A fresh PackageInfo is filled by hand: the archive's application info with sourceDir
        // pointed at the APK file, the name, the versions and an empty permission array.
        loadedPluginResult.packageInfo = new PackageInfo();
        loadedPluginResult.packageInfo.applicationInfo = apkPackageInfo.applicationInfo;
        loadedPluginResult.packageInfo.applicationInfo.sourceDir = pluginFile.getAbsolutePath();
        loadedPluginResult.packageInfo.packageName = apkPackageInfo.packageName;
        loadedPluginResult.packageInfo.versionCode = apkPackageInfo.versionCode;
        loadedPluginResult.packageInfo.versionName = apkPackageInfo.versionName;
        loadedPluginResult.packageInfo.permissions = new PermissionInfo[0];
        PluginContext pluginContext = new PluginContext(this.context, loadedPluginResult);

        // The resources must exist before the next step reads their assets.
        loadedPluginResult.resources = createResources(pluginFile,apkPackageInfo.packageName,skinConfig);
        loadedPluginResult.assets = loadedPluginResult.resources.getAssets();
        loadedPluginResult.classLoader = createClassLoader(pluginFile);
        loadedPluginResult.signatures = readSignatures(pluginFile);
        return loadedPluginResult;
    }
}

/*
 * Loads a skin plugin APK on a background thread and keeps the outcome, so a repeat request for
 * the same path can be answered at once. loadSkin compares the requested path with the current
 * one; on a change it clears the state and starts a LoadTask. The task resolves the file, first
 * copying it into app storage when only a bare name is given. It then parses the file through
 * PluginInitializer, checks version and signatures against SkinCheckInfo, and reports through a
 * callback that stores the result and notifies the listener. The path, flag and result are
 * volatile because the loading thread writes them while the caller's thread reads them.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.utils.SkinFileUtils;

import java.io.File;

public class PluginLoader {
    /**
     * Empty means no path is current. The loading thread sets this before parsing, but loadSkin
     * clears it whenever pluginInfo is still null, so a repeat call made before a result arrives
     * starts another load.
     */
    private volatile String pluginPath = "";
    private volatile boolean loaded = false;
    private volatile LoadedPluginResult pluginInfo;

    public PluginLoader(String pluginId) {
    }

    /**
     * Bridge from LoadTask back to loadSkin; the implementation in loadSkin records the outcome
     * before it notifies the listener.
     */
    private interface SkinLoadCallback {
        void onLoaded(boolean isSuccess, LoadedPluginResult result);
    }

    private class LoadTask implements Runnable {
        Context context;
        SkinLoadCallback callback;
        String filePath;
        private LanguageConfig skinConfig;
        private SkinCheckInfo checkInfo;

        LoadTask(Context context,String filePath,LanguageConfig skinConfig,SkinCheckInfo checkInfo,SkinLoadCallback callback) {
            this.context = context;
            this.callback = callback;
            this.filePath = filePath;
            this.skinConfig = skinConfig;
            this.checkInfo = checkInfo;
        }

        /**
         * 校验插件合法性
         */
        public boolean checkSupport(LoadedPluginResult loadedPluginResult) {
            // With no check info every parse passes, including a null result.
            if(checkInfo == null) {
                return true;
            }
            boolean isSupport = false;
            if(loadedPluginResult != null && loadedPluginResult.packageInfo != null) {
                try {
                    final int versionCode = loadedPluginResult.packageInfo.versionCode;
                    // Example: a plugin with versionCode 12 against a minimum of 10 passes this
                    // step, while 9 fails and returns false before signatures are looked at.
                    isSupport = versionCode >= checkInfo.getMinVersion();
                    PluginLogger.detail("skin isSupport: " + isSupport + ",minVersionCode: " + checkInfo.getMinVersion());
                }catch (Throwable e) {
                    // If reading the version or the minimum throws, the plugin's version name must
                    // instead equal the supported version string exactly.
                    isSupport = TextUtils.equals(checkInfo.getSkinSupportVersion(),loadedPluginResult.packageInfo.versionName);
                    PluginLogger.logStackTrace(e);
                }

                //如果版本号不满足，则直接返回false
                if(!isSupport) {
                    PluginLogger.detail("skin noSupport ");
                    return isSupport;
                }
                
                // Each plugin certificate MD5 is compared, ignoring case, with every allowed MD5,
                // and one match is enough. An empty signature list from the parser therefore
                // always fails here.
                for(String pluginMd5 : loadedPluginResult.signatures) {
                    final String[] md5List = checkInfo.getSignatures();
                    for(String md5 : md5List) {
                        if(pluginMd5.equalsIgnoreCase(md5)) {
                            //验证只要有一个包对了就够了，因为有多签名
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            try {
                LoadedPluginResult loadedPluginResult;
                File pluginFile = new File(filePath);
                // A path with no parent is a bare file name. It is copied into app storage by
                // SkinFileUtils and then loaded from the copy's path.
                if (pluginFile.getParent() == null) {
                    if (!SkinFileUtils.copySkinFile(this.context, filePath)) {
                        callback.onLoaded(false, null);
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    setPluginPath(filePath);
                    PluginLogger.d("pluginFile: " + filePath);
                    String copiedFilePath = SkinFileUtils.getSkinFilePath(this.context, filePath);
                    PluginLogger.d("pluginFile[load after]: " + copiedFilePath);

                    File newPluginFile = new File(copiedFilePath);
                    if (newPluginFile.exists()) {
                        loadedPluginResult = PluginInitializer.getInstance().loadPlugin(newPluginFile, this.context, skinConfig);
                        if (checkSupport(loadedPluginResult)) {
                            callback.onLoaded(true, loadedPluginResult);
                        } else {
                            callback.onLoaded(false, null);
                        }
                    } else {
                        // If the copy is not found, the task ends without calling the callback, so
                        // the listener is not told.
                        return;
                    }
                } else {
                    // A path with a parent must already exist; that file is parsed in place
                    // without copying.
                    if (!pluginFile.exists()) {
                        PluginLogger.detail("skin pack path does not exist. the current path is: " + pluginFile.getAbsolutePath());
                        callback.onLoaded(false, null);
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    setPluginPath(filePath);
                    PluginLogger.d("pluginFile: " + filePath);

                    loadedPluginResult = PluginInitializer.getInstance().loadPlugin(pluginFile, this.context, skinConfig);
                    if (checkSupport(loadedPluginResult)) {
                        callback.onLoaded(true, loadedPluginResult);
                    } else {
                        callback.onLoaded(false, null);
                    }
                }
            } catch (Exception e) {
                // Any exception from copying, parsing or checking is reported as failure with a
                // null result; the listener never receives the exception itself.
                if (callback != null) {
                    callback.onLoaded(false, null);
                }
                PluginLogger.detail("error when copying the skin package file, use the default skin");
            } finally {
                // Drops the Context reference when the task ends so the finished thread no longer
                // holds it.
                context = null;
            }
        }
    }

    public void loadSkin(Context context,String filePath,LanguageConfig skinConfig,SkinCheckInfo checkInfo,final PluginLoadListener listener) {
        // A missing result means nothing usable is cached, so the path is cleared to force the
        // load branch below.
        if (pluginInfo == null) {
            loaded = false;
            pluginPath = "";
            PluginLogger.d("pluginInfo is null. need to be reloaded");
        }
        // The cached reply below is reached only for the same path with a non-null pluginInfo,
        // because the check above clears the path otherwise.
        if (!pluginPath.equals(filePath)) {
            loaded = false;
            pluginInfo = null;
            if (context != null) {
                SkinLoadCallback callback = new SkinLoadCallback() {
                    @Override
                    public synchronized void onLoaded(boolean isSuccess, LoadedPluginResult result) {
                        loaded = isSuccess && result != null;
                        pluginInfo = result;
                        listener.onLoadFinished(isSuccess, result);
                    }
                };
                // Each load gets its own new thread; nothing stops an earlier thread that is still
                // running.
                new Thread(new LoadTask(context,filePath,skinConfig,checkInfo,callback), "plugin-loading—file-thread").start();
            } else {
                // Without a context no load can start, so failure is reported synchronously on the
                // caller's thread.
                listener.onLoadFinished(false, null);
                PluginLogger.detail("init plugin file. input that context is null");
            }
            return;
        }
        PluginLogger.detail("load skin pack resources in memory");
        listener.onLoadFinished(loaded, pluginInfo);
    }

    public synchronized void setPluginPath(String path) {
        pluginPath = path;
    }

}

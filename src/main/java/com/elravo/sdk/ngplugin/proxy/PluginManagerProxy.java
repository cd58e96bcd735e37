/*
 * A per-plugin-key facade that forwards each call to the plugin's PluginManager when that class
 * can be loaded, and otherwise answers from the host resources, the given context, or a local
 * SoundBox. Instances are cached in a static concurrent map by key. The constructor probes for
 * PluginManager, sets isPluginLoad, and wraps the manager's skin manager in a SkinManagerProxy, or
 * builds an empty one. In fallback mode, initPlugin must run before any lookup that uses
 * hostResources or packageName, since it is the only place that sets them.
 */
package com.elravo.sdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.SoundBox;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 新增动态视图、换肤功能
 */
@SuppressWarnings("all")
public class PluginManagerProxy {

    /**
     * ConcurrentHashMap rejects null keys, so a null key makes the lookup throw. getInstance then
     * returns a fresh, uncached proxy keyed "null".
     */
    private static final Map<String, PluginManagerProxy> instances = new ConcurrentHashMap<>();
    /**
     * This is created and initialized in every mode, but it plays sounds and takes volume only
     * when the plugin is not loaded.
     */
    private final SoundBox soundBox;
    private final String pluginKey;
    /**
     * This is set true only after the PluginManager class is found and its instance obtained;
     * every forwarding method branches on it.
     */
    private volatile boolean isPluginLoad = false;
    private PluginManager pluginManager;
    private Resources hostResources;
    private String packageName;
    private SkinManagerProxy skinManagerProxy;

    public PluginManagerProxy(String pluginKey) {
        this.pluginKey = pluginKey;
        soundBox = new SoundBox();
        try {
            Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
            pluginManager = PluginManager.getInstance(pluginKey);
            // The skin manager proxy shares the plugin's own skin manager, so skin state set here
            // is seen wherever that manager is used.
            skinManagerProxy = new SkinManagerProxy(pluginManager.getSkinManager());
            isPluginLoad = true;
        } catch (ClassNotFoundException e) {
            skinManagerProxy = new SkinManagerProxy();
        }
    }


    public static PluginManagerProxy getInstance(String pluginKey) {
        try {
            // The first check avoids locking when the key is already cached. The second, inside
            // the lock, keeps two threads from each building a proxy for the same key.
            if (!instances.containsKey(pluginKey)) {
                synchronized (instances) {
                    if (!instances.containsKey(pluginKey)) {
                        instances.put(pluginKey, new PluginManagerProxy(pluginKey));
                    }
                }
            }
            return instances.get(pluginKey);
        } catch (Exception e) {
            PluginLogger.d("get PluginManagerProxy Exception");
            PluginLogger.logStackTrace(e);
            return new PluginManagerProxy("null");
        }
    }

    public boolean getApplySkin() {
        return isPluginLoad ? pluginManager.getApplySkin() : false;
    }

    public int getDimensionPixelOffset(int id) {
        return isPluginLoad ? pluginManager.getDimensionPixelOffset(id) : hostResources.getDimensionPixelOffset(id);
    }

    public int getDimensionPixelOffset(String key) {
        // In fallback mode the name is resolved with getIdentifier as a "dimen" in the host
        // package. An unknown name yields id 0, and Resources then throws NotFoundException.
        return isPluginLoad ? pluginManager.getDimensionPixelOffset(key) : hostResources.getDimensionPixelOffset(hostResources.getIdentifier(key, "dimen", packageName));
    }

    /**
     * 是否开启动态文字替换功能
     *
     * @return true:开启动态文字功能，false：关闭
     */
    public synchronized boolean getDynamicTextSwitch() {
        return isPluginLoad ? pluginManager.getDynamicTextSwitch() : false;
    }

    public int getId(int id) {
        // Without the plugin, ids are returned unchanged.
        return isPluginLoad ? pluginManager.getId(id) : id;
    }


    public int getId(String key, String type) {
        return isPluginLoad ? pluginManager.getId(key, type) : hostResources.getIdentifier(key, type, packageName);
    }

    public AssetManager getOriginAssets() {
        return isPluginLoad ? pluginManager.getOriginAssets() : hostResources.getAssets();
    }

    public Resources getOriginResources() {
        return isPluginLoad ? pluginManager.getOriginResources() : hostResources;
    }

    public synchronized Activity getProxyActivity(Activity activity) {
        try {
            // A failure while forwarding is logged, and the original activity is returned as if no
            // plugin were loaded.
            return isPluginLoad ? pluginManager.getProxyActivity(pluginKey, activity) : activity;
        } catch (Exception e) {
            PluginLogger.detail("getProxyActivity Failed, Exception: " + e);
        }
        return activity;
    }

    public SkinManagerProxy getSkinManagerProxy() {
        return skinManagerProxy;
    }

    public Resources getSkinResources() {
        // Without the plugin there are no skin resources, so callers get null.
        return isPluginLoad ? pluginManager.getSkinResources() : null;
    }

    public String getString(Context context, int id) {
        return isPluginLoad ? pluginManager.getString(context, id) : context.getString(id);
    }

    public String getString(Context context, int id, Object... formatArgs) {
        return isPluginLoad ? pluginManager.getString(context, id, formatArgs) : context.getString(id, formatArgs);
    }

    public String getString(Context context, String key) {
        // The fallback looks the key up as a "string" in the host package through hostResources.
        return isPluginLoad ? pluginManager.getString(context, key) : hostResources.getString(hostResources.getIdentifier(key, "string", packageName));
    }

    public Typeface getTypeface() {
        return isPluginLoad ? pluginManager.getTypeface() : null;
    }

    public void initPlugin(Activity context, Resources resources, String skinPluginPath, SkinCheckInfo skinCheckInfo, PluginCallback callback) {
        // This is stored first, because the fallback lookups by id or key depend on it.
        hostResources = resources;
        if (soundBox != null) {
            soundBox.init(context);
        }
        try {
            // On NameNotFoundException the stack trace is printed and packageName keeps its
            // previous value.
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (isPluginLoad) {
            pluginManager.initPlugin(context, resources, skinPluginPath, skinCheckInfo, callback);
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    public void loadSounds() {
        if (isPluginLoad) {
            // The skin asset manager is passed through, which is null when the skin manager is
            // unavailable.
            pluginManager.loadSounds(skinManagerProxy.getAssetManager());
        }
    }

    public View onCreatedViewGroup(Context context, int id, ViewGroup root, boolean attachToRoot) {
        // The fallback is a plain inflate from the context's LayoutInflater.
        return isPluginLoad ? pluginManager.onCreatedViewGroup(context, id, root, attachToRoot) : LayoutInflater.from(context).inflate(id, root, attachToRoot);
    }

    public void playSound(int soundId) {
        if (isPluginLoad) {
            pluginManager.playSound(soundId);
        } else if (soundBox != null) {
            soundBox.playSound(soundId);
        }
    }

    public PluginHandler registerDynamic(Context context, String textTableId, String textTableVersion, String textAppId, DynamicTextLanguage textLanguage, PluginCallback callback) {
        // The fallback builds a handler locally from the key and text table data, without
        // registering anything.
        return isPluginLoad ? pluginManager.registerDynamic(context, textTableId, textTableVersion, textAppId, textLanguage, callback) : new PluginHandler(pluginKey, textTableId, textTableVersion, textAppId);
    }

    /**
     * These are no-ops without the plugin, so callers need not check the mode first.
     */
    public synchronized void reset() {
        if (isPluginLoad) {
            pluginManager.reset();
        }
    }

    public void setDynamicTextSwitch(boolean isOpen) {
        if (isPluginLoad) {
            pluginManager.setDynamicTextSwitch(isOpen);
        }
    }

    public void setPlaySoundVolume(float volume) {
        if (isPluginLoad) {
            pluginManager.setPlaySoundVolume(volume);
        } else if (soundBox != null) {
            soundBox.setPlaySoundVolume(volume);
        }
    }

    public void setPluginLanguage(String language, String region, String variant) {
        if (isPluginLoad) {
            pluginManager.setPluginLanguage(language, region, variant);
        }
    }

    public void updatePluginLanguage(String language, String region, String variant) {
        if (isPluginLoad) {
            pluginManager.updatePluginLanguage(language, region, variant);
        }
    }

    public void updateText(PluginHandler pluginHandler, DynamicTextLanguage textLanguage) {
        if (isPluginLoad) {
            pluginManager.updateText(pluginHandler, textLanguage);
        }
    }
}

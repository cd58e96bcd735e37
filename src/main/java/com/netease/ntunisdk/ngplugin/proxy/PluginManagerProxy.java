/*
 * A per-key registry of facades over PluginManager. Each facade forwards calls to the plugin when
 * that class could be loaded, and otherwise serves strings, dimensions, ids, sounds, views and
 * resources from host data. pluginAvailable is fixed in the constructor and chooses the branch in
 * every method. initPlugin stores the host Resources and package name that the fallback name
 * lookups and origin getters read, so in fallback mode it must run before them. The
 * SkinManagerProxy built here is the one PluginActivityProxy obtains through getSkinManagerProxy.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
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

public class PluginManagerProxy {

    /**
     * One proxy per plugin key; ConcurrentHashMap allows the unlocked containsKey check in
     * getInstance.
     */
    private static final Map<String, PluginManagerProxy> instances = new ConcurrentHashMap<String, PluginManagerProxy>();

    private SkinManagerProxy skinManagerProxy;
    private final SoundBox soundBox;// 插件不可用时使用的音效播放器
    private final String pluginKey;
    private PluginManager pluginManager;
    private Resources resources;
    private String packageName;

    /**
     * Set true only in the constructor after PluginManager loads; nothing shown here ever changes
     * it afterwards.
     */
    private volatile boolean pluginAvailable = false;

    public PluginManagerProxy(String pluginKey) {
        this.pluginKey = pluginKey;
        this.soundBox = new SoundBox();
        try {
            Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
            pluginManager = PluginManager.getInstance(pluginKey);
            // Wraps the plugin's skin manager; the fallback at the catch builds an empty proxy
            // whose methods return neutral defaults.
            skinManagerProxy = new SkinManagerProxy(pluginManager.getSkinManager());
            pluginAvailable = true;
        } catch (ClassNotFoundException e) {
            skinManagerProxy = new SkinManagerProxy();
        }
    }

    public static PluginManagerProxy getInstance(String pluginKey) {
        try {
            // The check is repeated inside the lock so that two threads asking for the same new
            // key do not both build a proxy; the outer check skips locking once the key exists.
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
            // On failure a fresh proxy keyed by the string "null" is returned, and it is not
            // stored in the registry.
            return new PluginManagerProxy("null");
        }
    }

    public SkinManagerProxy getSkinManagerProxy() {
        return skinManagerProxy;
    }

    public void initPlugin(Activity activity, Resources resources, String skinPluginPath, SkinCheckInfo skinCheckInfo, PluginCallback pluginCallback) {
        // Kept for the fallback branches that resolve names or return origin resources.
        this.resources = resources;
        if (soundBox != null) {
            soundBox.init(activity);
        }
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            // Used by the getIdentifier fallbacks; it stays null if the package lookup fails.
            packageName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pluginAvailable) {
            pluginManager.initPlugin(activity, resources, skinPluginPath, skinCheckInfo, pluginCallback);
        } else if (pluginCallback != null) {
            // Without the plugin, the callback finishes at once so callers waiting on
            // initialization continue.
            pluginCallback.onFinish();
        }
    }

    public synchronized void reset() {
        if (pluginAvailable) {
            pluginManager.reset();
        }
    }

    public Resources getSkinResources() {
        if (pluginAvailable) {
            return pluginManager.getSkinResources();
        }
        return null;
    }

    public String getString(Context context, int resId) {
        String text = null;
        if (pluginAvailable) {
            text = pluginManager.getString(context, resId);
        } else {
            // Fallback reads from the given context rather than the Resources stored by
            // initPlugin.
            text = context.getString(resId);
        }
        return text;
    }

    public String getString(Context context, String resName) {
        String text = null;
        if (pluginAvailable) {
            text = pluginManager.getString(context, resName);
        } else {
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException to the caller.
            int resId = resources.getIdentifier(resName, "string", packageName);
            text = resources.getString(resId);
        }
        return text;
    }

    public String getString(Context context, int resId, Object... formatArgs) {
        String text = null;
        if (pluginAvailable) {
            text = pluginManager.getString(context, resId, formatArgs);
        } else {
            text = context.getString(resId, formatArgs);
        }
        return text;
    }

    public boolean getApplySkin() {
        if (pluginAvailable) {
            return pluginManager.getApplySkin();
        }
        return false;
    }

    public int getDimensionPixelOffset(int resId) {
        int offset = 0;
        if (pluginAvailable) {
            offset = pluginManager.getDimensionPixelOffset(resId);
        } else {
            // Fallback uses the Resources stored by initPlugin, so it requires initPlugin to have
            // run.
            offset = resources.getDimensionPixelOffset(resId);
        }
        return offset;
    }

    public int getDimensionPixelOffset(String resName) {
        int offset = 0;
        if (pluginAvailable) {
            offset = pluginManager.getDimensionPixelOffset(resName);
        } else {
            // Same lookup as the string variant but of type "dimen"; an unknown name again
            // resolves to id 0.
            int resId = resources.getIdentifier(resName, "dimen", packageName);
            offset = resources.getDimensionPixelOffset(resId);
        }
        return offset;
    }

    public Typeface getTypeface() {
        if (pluginAvailable) {
            return pluginManager.getTypeface();
        }
        // Null tells callers to keep their default typeface.
        return null;
    }

    /**
     * 按资源名和类型获取资源 id
     */
    public int getId(String resName, String type) {
        int resId = 0;
        if (pluginAvailable) {
            resId = pluginManager.getId(resName, type);
        } else {
            // Returns 0 when no resource of that name and type exists in the host package.
            resId = resources.getIdentifier(resName, type, packageName);
        }
        return resId;
    }

    /**
     * id 修改
     */
    public int getId(int id) {
        // Without the plugin the id is returned unchanged, e.g. 0x7f0a0001 maps to itself.
        int resId = id;
        if (pluginAvailable) {
            resId = pluginManager.getId(id);
        }
        return resId;
    }

    public void loadSounds() {
        if (pluginAvailable) {
            // Sounds load from the skin asset manager; in fallback nothing loads here, since
            // SoundBox is initialized in initPlugin.
            pluginManager.loadSounds(skinManagerProxy.getAssetManager());
        }
    }

    public void playSound(int resId) {
        if (pluginAvailable) {
            pluginManager.playSound(resId);
        } else if (soundBox != null) {
            soundBox.playSound(resId);
        }
    }

    /**
     * 更改声音大小
     */
    public void setPlaySoundVolume(float volume) {
        if (pluginAvailable) {
            pluginManager.setPlaySoundVolume(volume);
        } else if (soundBox != null) {
            soundBox.setPlaySoundVolume(volume);
        }
    }

    /**
     * 设置插件对应语言
     */
    public void setPluginLanguage(String language, String region, String variant) {
        // Language changes are ignored in fallback, so strings keep following the host's locale
        // resources.
        if (pluginAvailable) {
            pluginManager.setPluginLanguage(language, region, variant);
        }
    }

    /**
     * 更新插件语言
     */
    public void updatePluginLanguage(String language, String region, String variant) {
        if (pluginAvailable) {
            pluginManager.updatePluginLanguage(language, region, variant);
        }
    }

    /**
     * 动态加载文字
     */
    public PluginHandler registerDynamic(Context context, final String textTableId, final String textTableVersion, final String textAppId, final DynamicTextLanguage dynamicTextLanguage, final PluginCallback downloadCallback) {
        PluginHandler handler = null;
        if (pluginAvailable) {
            handler = pluginManager.registerDynamic(context, textTableId, textTableVersion, textAppId, dynamicTextLanguage, downloadCallback);
        } else {
            // Fallback handler carries only the key and table data; no download starts and
            // downloadCallback is not called.
            handler = new PluginHandler(pluginKey, textTableId, textTableVersion, textAppId);
        }
        return handler;
    }

    /**
     * 动态更新批量文本
     */
    public void updateText(PluginHandler handler, final DynamicTextLanguage dynamicTextLanguage) {
        if (pluginAvailable) {
            pluginManager.updateText(handler, dynamicTextLanguage);
        }
    }

    public View onCreatedViewGroup(Context context, int resId, ViewGroup root, boolean attachToRoot) {
        View view = null;
        if (pluginAvailable) {
            view = pluginManager.onCreatedViewGroup(context, resId, root, attachToRoot);
        } else {
            // Plain inflation with the context's own inflater, without any plugin view handling.
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(resId, root, attachToRoot);
        }
        return view;
    }

    public synchronized Activity getProxyActivity(Activity activity) {
        try {
            if (pluginAvailable) {
                // The plugin may return a wrapped activity; any exception returns the original
                // one.
                return pluginManager.getProxyActivity(pluginKey, activity);
            }
            return activity;
        } catch (Exception e) {
            PluginLogger.detail("getProxyActivity Failed, Exception: " + e);
            return activity;
        }
    }

    public synchronized boolean getDynamicTextSwitch() {
        boolean dynamicTextSwitch = false;
        if (pluginAvailable) {
            dynamicTextSwitch = pluginManager.getDynamicTextSwitch();
        }
        return dynamicTextSwitch;
    }

    public void setDynamicTextSwitch(boolean enable) {
        if (pluginAvailable) {
            pluginManager.setDynamicTextSwitch(enable);
        }
    }

    public AssetManager getOriginAssets() {
        if (pluginAvailable) {
            return pluginManager.getOriginAssets();
        }
        // Needs initPlugin to have stored resources first.
        return resources.getAssets();
    }

    public Resources getOriginResources() {
        if (pluginAvailable) {
            return pluginManager.getOriginResources();
        }
        return resources;
    }

}

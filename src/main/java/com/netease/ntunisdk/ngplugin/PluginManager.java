/*
 * Keeps one manager per plugin id in a static map, and each manager owns a sound box, a plugin
 * loader and a skin manager. initPlugin runs one-time setup, prepares the skin manager with the
 * host resources, and then either turns skinning off (no path given) or asks the loader for the
 * skin package. The loader's listener switches skinning, swaps resources, reloads sounds and
 * notifies queued callbacks on the UI thread. Resource, string, typeface and layout calls go
 * through the skin manager, with host-context fallbacks. Dynamic text registration builds a query
 * URL and hands it to the shared TextCache.
 */
package com.netease.ntunisdk.ngplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.core.LanguageConfig;
import com.netease.ntunisdk.ngplugin.core.LoadedPluginResult;
import com.netease.ntunisdk.ngplugin.core.PluginInitializer;
import com.netease.ntunisdk.ngplugin.core.PluginLoadListener;
import com.netease.ntunisdk.ngplugin.core.PluginLoader;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.SoundBox;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;
import com.netease.ntunisdk.ngplugin.skin.SkinProxyActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinProxyActivity2;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PluginManager {

    /**
     * Keyed by plugin id; getInstance fills it lazily, and entries are never removed here.
     */
    private static final Map<String, PluginManager> instances = new ConcurrentHashMap<>();
    private final String pluginId;
    /**
     * Callbacks waiting for a skin load to finish; copy-on-write lets notifyFinish iterate while
     * other threads add.
     */
    private final CopyOnWriteArrayList<PluginCallback> callbacks;
    private final SoundBox soundBox;
    private final PluginLoader pluginLoader;
    private final SkinManager skinManager;
    /**
     * Passed to the loader and to upgradeResource; it stays null until setPluginLanguage or
     * updatePluginLanguage runs.
     */
    private LanguageConfig pluginLanguage;
    /**
     * App id of the last dynamic text registration; registerDynamic skips registering again while
     * the same id is passed.
     */
    private String appId;
    /**
     * Guards initOnce; reset clears it so the next initPlugin or registerDynamic repeats the
     * setup.
     */
    private boolean initialized = false;

    private PluginManager(String pluginId) {
        this.pluginId = pluginId;
        soundBox = new SoundBox();
        pluginLoader = new PluginLoader(pluginId);
        skinManager = new SkinManager(pluginId);
        callbacks = new CopyOnWriteArrayList<>();
        // Delegates to skinManager, so it must run after skinManager is assigned above.
        setDynamicTextSwitch(true);
    }

    /**
     * Sets up the shared text cache, the plugin initializer and the sound box the first time;
     * later calls only log, until reset clears the flag.
     */
    private void initOnce(Context context) {
        if (!initialized) {
            PluginLogger.d("PluginManagerfirst create, init the PluginManager");
            TextCache.getInstance().initConfig(context);
            PluginInitializer.init(context);
            if (soundBox != null) {
                soundBox.init(context);
            }
            initialized = true;
        } else {
            PluginLogger.d("PluginManagerPluginManager has been init and will not be initialized again");
        }
    }

    /**
     * The snapshot is taken inside run on the UI thread, so callbacks added before the runnable
     * executes are also notified and removed.
     */
    private static void notifyFinish(final Activity activity, final CopyOnWriteArrayList<PluginCallback> list) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<PluginCallback> notified = new ArrayList<>(list);
                for (PluginCallback callback : notified) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
                // Only the callbacks notified above are cleared; one added by another thread
                // meanwhile stays for the next notification.
                clearCallbacks(list, notified);
            }
        });
    }

    /**
     * Removes the callbacks that were notified from the list.
     */
    private static void clearCallbacks(CopyOnWriteArrayList<PluginCallback> list, List<PluginCallback> notified) {
        for (PluginCallback callback : notified) {
            list.remove(callback);
        }
    }

    /**
     * Double-checked creation: the unlocked containsKey avoids locking on the common path, and the
     * check inside the lock stops two threads from creating managers for the same id. On an
     * exception a new manager with id "null" is returned; it is not stored in the map, so each
     * failing call gets a separate one.
     */
    public static PluginManager getInstance(String pluginId) {
        PluginManager instance;
        try {
            if (!instances.containsKey(pluginId)) {
                synchronized (instances) {
                    if (!instances.containsKey(pluginId)) {
                        PluginLogger.d("start create PluginManager");
                        instance = new PluginManager(pluginId);
                        instances.put(pluginId, instance);
                    }
                }
            }

            return instances.get(pluginId);

        } catch (Exception e) {
            PluginLogger.d("get PluginManager，return null PluginManager");
            PluginLogger.logStackTrace(e);
            instance = new PluginManager("null");
        }
        return instance;
    }

    /**
     * Only modes 1 and 2 are accepted; any other value leaves the current mode, which
     * registerDynamic later puts into the URL as app_mode.
     */
    public static void setDynamicTextAppMode(int appMode) {
        if (appMode == 1 || appMode == 2) {
            PluginConstant.TEXT_APP_MODE = appMode;
        }
    }

    /**
     * An empty flag is ignored; a new flag is stored and then every cached table is registered
     * again so the change reaches them.
     */
    public static void setTextServerFlag(String flag) {
        if (!TextUtils.isEmpty(flag)) {
            PluginConstant.TEXT_SERVER_FLAG = flag;
            //register again
            TextCache.getInstance().registerAll();
        }
    }

    /**
     * A host containing "-os" sets the flag to "1", any other non-empty host sets "0", and a
     * missing host changes nothing. For example, "text-os.example" gives "1". Unlike
     * setTextServerFlag, this does not re-register cached tables.
     */
    public static void updateConfig(JSONObject jsObj) {
        String host = jsObj.optString("host");
        if (!TextUtils.isEmpty(host)) {
            PluginConstant.TEXT_SERVER_FLAG = host.contains("-os") ? "1" : "0";
        }
    }

    public boolean getApplySkin() {
        return getSkinManager().getApplySkin();
    }

    /**
     * The int overload reads the host's original resources; the name overload below asks the skin
     * manager.
     */
    public int getDimensionPixelOffset(int orgId) {
        return skinManager.getOriginResources().getDimensionPixelOffset(orgId);
    }

    public int getDimensionPixelOffset(String resName) {
        return skinManager.getDimensionPixelOffset(resName);
    }

    public synchronized boolean getDynamicTextSwitch() {
        return skinManager.getDynamicTextSwitch();
    }

    public int getId(int orgId) {
        return skinManager.getId(orgId);
    }

    public int getId(String resName, String resType) {
        return skinManager.getId(resName, resType);
    }

    public AssetManager getOriginAssets() {
        return skinManager.getOriginResources().getAssets();
    }

    public Resources getOriginResources() {
        return skinManager.getOriginResources();
    }

    /**
     * Returns the activity unchanged when it is already a proxy, or when an AppCompatActivity
     * instance (androidx first, then the support library) is assignable from its class. If a class
     * lookup or instantiation throws, the failure is logged and the next check runs. The activity
     * is wrapped in a SkinProxyActivity only when a skin is applied, and the proxy gets the
     * pluginId parameter, not the field.
     */
    public Activity getProxyActivity(String pluginId, Activity activity) {
        if (activity instanceof SkinProxyActivity || activity instanceof SkinProxyActivity2) {
            return activity;
        }
        try {
            Class<?> clazz;
            clazz = Class.forName("androidx.appcompat.app.AppCompatActivity");
            clazz.newInstance();
            if (clazz.newInstance().getClass().isAssignableFrom(activity.getClass())) {
                return activity;
            }
        } catch (Exception e) {
            PluginLogger.detail("android AppCompatActivity is not allowed to skin like this");
        }
        try {
            Class<?> clazz;
            clazz = Class.forName("android.support.v7.app.AppCompatActivity");
            clazz.newInstance();
            if (clazz.newInstance().getClass().isAssignableFrom(activity.getClass())) {
                return activity;
            }
        } catch (Exception e) {
            PluginLogger.detail("support AppCompatActivity is not allowed to skin like this");
        }
        if (getApplySkin()) {
            return new SkinProxyActivity(pluginId, activity);
        }

        return activity;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public Resources getSkinResources() {
        return skinManager.getSkinResources();
    }

    public SoundBox getSoundBox() {
        return soundBox;
    }

    /**
     * Uses the skin manager's resources when they exist and the context's otherwise. If the skin
     * lookup throws, the context is tried; if that also throws, "" is returned, so callers never
     * get null from the fallback path.
     */
    public String getString(Context ctx,int id) {
        String text;
        try {
            if (getSkinManager() != null && getSkinManager().getResources() != null) {
                text = getSkinManager().getResources().getString(id);
            }else {
                text = ctx.getString(id);
            }
        } catch (Exception e) {
            PluginLogger.d("PluginManager getString failed");
            PluginLogger.logStackTrace(e);
            try {
                text = ctx.getString(id);
            } catch (Exception t) {
                PluginLogger.d("PluginManger getOriginString failed");
                PluginLogger.logStackTrace(t);
                text = "";
            }
        }
        return text;
    }

    public String getString(Context ctx,int id, Object... formatArgs) {
        String text;
        try {
            if (getSkinManager() != null && getSkinManager().getResources() != null) {
                text = getSkinManager().getResources().getString(id, formatArgs);
            }else {
                text = ctx.getString(id, formatArgs);
            }
        } catch (Exception e) {
            PluginLogger.d("PluginManger getString for id and format string");
            PluginLogger.logStackTrace(e);
            try {
                text = ctx.getString(id, formatArgs);
            }catch (Exception t) {
                PluginLogger.d("PluginManger getOriginString for id and format string");
                PluginLogger.logStackTrace(t);
                text = "";
            }
        }
        return text;
    }

    /**
     * Only the skin manager resolves names here; there is no context fallback, and any failure
     * yields "".
     */
    public String getString(Context ctx,String name) {
        String text;
        try {
            text = getSkinManager().getString(name);
        } catch (Exception e) {
            PluginLogger.d("PluginManger getString for string name");
            PluginLogger.logStackTrace(e);
            text = "";
        }
        return text;
    }

    public Typeface getTypeface() {
        return skinManager.getTypeface();
    }

    /**
     * The callback is queued before the path check. With an empty path it is called directly here
     * but stays in callbacks, so a later notifyFinish on this manager calls it again.
     */
    public void initPlugin(final Activity activity, final Resources orgResources,
            String skinPluginPath, SkinCheckInfo skinCheckInfo,
            PluginCallback callback) {
        try {
            PluginLogger.d("start initPlugin");
            PluginLogger.d("Plugin file path：" + skinPluginPath);
            // The activity serves as the context for one-time setup.
            initOnce(activity);
            // Must run before loadSkin so the skin manager holds the original resources that the
            // listener later upgrades.
            skinManager.init(activity, orgResources);
            if (callback != null) {
                callbacks.add(callback);
            }
            if (skinPluginPath == null || TextUtils.isEmpty(skinPluginPath)) {
                PluginLogger.d("the plugin of path id null or empty string");
                skinManager.setApplySkin(false);
                if (callback != null) {
                    callback.onFinish();
                }
                return;
            }
            // When loading finishes, the listener records whether the skin applies and then
            // upgrades resources with the current language. Sounds are reloaded from the skin
            // manager's asset manager after that upgrade, and queued callbacks are notified last.
            pluginLoader.loadSkin(activity, skinPluginPath, pluginLanguage, skinCheckInfo,
                    new PluginLoadListener() {
                        @Override
                        public void onLoadFinished(boolean loaded, LoadedPluginResult result) {
                            PluginLogger.d("plugin loading success: " + loaded);
                            skinManager.setApplySkin(loaded);
                            skinManager.upgradeResource(activity, result, pluginLanguage);
                            soundBox.loadSounds(skinManager.getAssetManager());
                            notifyFinish(activity, callbacks);
                        }
                    });
        } catch (Exception e) {
            PluginLogger.d("init plugin failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * Unlike initOnce, this initializes the sound box each time it is called.
     */
    public void initSoundBox(Context context) {
        soundBox.init(context);
    }

    public void loadSoundBox() {
        if(null != skinManager && null != soundBox) {
            soundBox.loadSounds(skinManager.getAssetManager());
        }
    }

    public void loadSounds(AssetManager assetManager) {
        soundBox.loadSounds(assetManager);
    }

    /**
     * Inflates through a cloned inflater so the hook installed for this plugin does not alter the
     * context's own inflater. If hooking or inflating throws, the layout is inflated again with
     * the plain, unhooked inflater.
     */
    public View onCreatedViewGroup(Context ctx, int id, ViewGroup viewGroup, boolean attach) {
        try {
            PluginLogger.d("start onCreatedViewGroup");
            LayoutInflater inflater = null;
            if(null != ctx) {
                inflater =  LayoutInflater.from(ctx).cloneInContext(ctx);
                SkinUtils.hookLayoutInflater(inflater, pluginId);
            }

            if(null != inflater) {
                return inflater.inflate(id, viewGroup, attach);
            }else {
                return LayoutInflater.from(ctx).cloneInContext(ctx).inflate(id, viewGroup, attach);
            }

        } catch (Exception e) {
            PluginLogger.d("onCreatedViewGroup failed, return origin viewGroup");
            PluginLogger.logStackTrace(e);
            return LayoutInflater.from(ctx).inflate(id, viewGroup, attach);
        }
    }

    public void playSound(int soundId) {
        soundBox.playSound(soundId);
    }

    /**
     * Registers only when table id, version and app id are all non-empty and the app id differs
     * from the stored one. For example, table "t1", version "3", app "a1" and mode 1 give
     * TEXT_SERVER_REGION + "t1&cv=3&cp=a&app_id=a1&app_mode=1". A handler carrying the given
     * values is returned on every path, including skip and failure, so callers can pass it to
     * updateText.
     */
    public PluginHandler registerDynamic(Context context, String textTableId, String textTableVersion,
                                         String textAppId, DynamicTextLanguage textLanguage, PluginCallback textCallback) {
        PluginHandler handler;
        try {
            String url;
            PluginLogger.detail("registerDynamic Text");
            PluginLogger.detail("the module init status: language: " + textLanguage.getLanguage() + " region: " + textLanguage.getRegion());
            if ((!TextUtils.isEmpty(textTableId)) && (!TextUtils.isEmpty(textTableVersion)) && (!TextUtils.isEmpty(textAppId))) {
                // appId is updated before registering, so a registration that throws later is
                // still treated as done for this app id.
                if (TextUtils.isEmpty(appId) || (!textAppId.equals(appId))) {
                    appId = textAppId;
                    PluginLogger.detail("the module init status: language: " + textLanguage.getLanguage() + " region: " + textLanguage.getRegion());
                    PluginLogger.detail("start register dynamic text, project:" + textTableId
                            + " version: " + textTableVersion + " appId: " + textAppId);
                    initOnce(context);
                    url = PluginConstant.TEXT_SERVER_REGION + textTableId +
                            "&cv=" + textTableVersion
                            + "&cp=a"
                            + "&app_id=" + textAppId
                            + "&app_mode=" + PluginConstant.TEXT_APP_MODE;
                    TextCache.getInstance().register(true, url, textLanguage.getTextValue(), textCallback);
                }
            } else {
                PluginLogger.detail("There are nulls in the three configuration parameters, dynamic register  failed");
            }
            handler = new PluginHandler(pluginId, textTableId, textTableVersion, textAppId);
        } catch (Exception e) {
            PluginLogger.d("dynamic text register failed ");
            PluginLogger.logStackTrace(e);
            handler = new PluginHandler(pluginId, textTableId, textTableVersion, textAppId);
        }
        return handler;
    }

    /**
     * Clears only the init flag; appId, callbacks and loaded skin state are kept.
     */
    public synchronized void reset() {
        initialized = false;
    }

    public void setDynamicTextSwitch(boolean dynamicTextSwitch) {
        skinManager.enableDynamicText(dynamicTextSwitch);
    }

    public void setPlaySoundVolume(float volume) {
        soundBox.setPlaySoundVolume(volume);
    }

    /**
     * Only stores the language for the next skin load; updatePluginLanguage also applies it to the
     * skin manager.
     */
    public void setPluginLanguage(String language, String region, String variant) {
        pluginLanguage = new LanguageConfig(language, region, variant);
    }

    public void updatePluginLanguage(String language, String region, String variant) {
        LanguageConfig langSetting = new LanguageConfig(language, region, variant);
        try {
            // The field is set before the skin manager call, so the new language is kept even if
            // applying it throws.
            pluginLanguage = langSetting;
            skinManager.updateLanguage(langSetting);
        } catch (Exception e) {
            PluginLogger.d("updatePluginLanguage failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * A null handler is skipped; otherwise the cached table under the handler's URL key is
     * switched to the new language value.
     */
    public void updateText(PluginHandler pluginHandler, DynamicTextLanguage textLanguage) {
        try {
            PluginLogger.d("dynamic text start updateText, Language : " + textLanguage.getTextValue());
            if (pluginHandler != null) {
                TextCache.getInstance().updateRegion(pluginHandler.getUrlKey(), textLanguage.getTextValue());
            }
        } catch (Exception e) {
            PluginLogger.d("dynamic text updateText Failed");
            PluginLogger.logStackTrace(e);
        }
    }
}

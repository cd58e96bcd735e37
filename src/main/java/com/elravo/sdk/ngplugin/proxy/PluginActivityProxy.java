/*
 * An activity base that sends resources, assets, theme, layout inflater and view lookups through
 * the plugin's skin manager when a skin is applied or dynamic text is on, and falls back to the
 * activity's own values otherwise or on any error. Subclasses supply getPluginHandler. Its plugin
 * key selects the shared PluginManagerProxy, whose SkinManagerProxy initSkinManager fetches lazily
 * once. Optional classes are probed with Class.forName, and a missing class clears
 * isDynamicTextAvailable so later calls skip those paths. onCreate and configuration changes push
 * the current configuration and display metrics into the skin manager.
 */
package com.elravo.sdk.ngplugin.proxy;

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
 * 新增动态视图、换肤功能
 */
@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public abstract class PluginActivityProxy extends FragmentActivity {

    // Read by getDynamicEnable and getLayoutInflater. It starts true and is set false the first
    // time a probed class is missing, and nothing sets it back, so the dynamic and skin inflater
    // paths stay off for this activity afterwards.
    private volatile boolean isDynamicTextAvailable = true;
    // Built on the first skin-applied inflater request and reused afterwards, so it keeps the
    // plugin key from that first call.
    private SkinLayoutInflater mInflater;
    private SkinManagerProxy skinManagerProxy;

    /**
     * 是否允许动态视图
     *
     * @return true - 允许，false - 不允许
     */
    public boolean isDynamicTextEnable() {
        // Subclasses can return false to turn dynamic text off even when cached text data exists.
        return true;
    }

    /**
     * 检测动态视图或换肤功能
     *
     * @param pluginKey 插件 key
     */
    private LayoutInflater checkDynamicTextAndSkin(String pluginKey) throws ClassNotFoundException {
        // A null or empty key skips the skin manager entirely and yields the base inflater.
        if (!TextUtils.isEmpty(pluginKey)) {
            initSkinManager();
            if (skinManagerProxy.getApplySkin()) {
                // These lookups throw ClassNotFoundException when the skin classes are absent;
                // getLayoutInflater catches it and disables this path.
                Class.forName("com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater");
                Class.forName("com.netease.ntunisdk.ngplugin.skin.SkinFactory2");
                LayoutInflater layoutInflater = super.getLayoutInflater();
                if (mInflater == null) {
                    mInflater = new SkinLayoutInflater(layoutInflater, this, pluginKey);
                    mInflater.setFactory2(new SkinFactory2(pluginKey));
                }
                return mInflater.getSelf();
            }
        }
        return super.getLayoutInflater();
    }

    private boolean getDynamicEnable() {
        boolean isEnable = false;
        try {
            // The result is true only when the flag is set, the handler exists and reports a
            // dynamic registration, TextCache has data for its URL key, and isDynamicTextEnable
            // agrees. Any other exception returns false without touching the flag.
            if (isDynamicTextAvailable) {
                PluginHandler handler = getPluginHandler();
                Class.forName("com.netease.ntunisdk.ngplugin.dynamic.TextCache");
                if (handler != null && handler.isDynamicRegister()) {
                    boolean hasDynamicData = TextCache.getInstance().isEnable(handler.getUrlKey());
                    isEnable = isDynamicTextEnable() && hasDynamicData;
                }
            }
        } catch (ClassNotFoundException e) {
            PluginLogger.detail("PluginActivityProxy: getDynamicEnable ClassNotFoundException");
            PluginLogger.logStackTrace(e);
            isDynamicTextAvailable = false;
            return false;
        } catch (Exception e) {
            isEnable = false;
        }
        return isEnable;
    }


    private String getPluginKey() {
        // A null handler gives a null key, which callers treat as "no plugin".
        return getPluginHandler() != null ? getPluginHandler().getPluginKey() : null;
    }

    private void initSkinManager() {
        // The proxy is fetched once. With an empty key the field stays null, so callers that use
        // it land in their exception handler and return the base value.
        if (skinManagerProxy == null) {
            String pluginKey = getPluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                skinManagerProxy = PluginManagerProxy.getInstance(pluginKey).getSkinManagerProxy();
                // The shared skin manager's apply flag is reset to false whenever an activity
                // initializes it. super.getResources() supplies the base resources, not the
                // skinned ones this class returns.
                skinManagerProxy.setApplySkin(false);
                skinManagerProxy.init(this, super.getResources());
            }
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            initSkinManager();
            // The top byte of a resource id is its package id; for example, 0x7f0a0012 >> 24 is
            // 0x7f. Only ids whose top byte is at least APPLICATION_TYPE, and only while a skin is
            // applied, go through the skin lookup.
            if (id >> 24 >= PluginConstant.APPLICATION_TYPE && skinManagerProxy.getApplySkin()) {
                T view = super.findViewById(id);
                if (view != null) {
                    return view;
                }
                // The original id found nothing, so the id mapped by the skin manager is tried
                // instead.
                return super.findViewById(skinManagerProxy.getId(id));
            } else {
                return super.findViewById(id);
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: findViewById Failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    @Override
    public AssetManager getAssets() {
        try {
            initSkinManager();
            // This is non-null only when a skin manager is present and returns one.
            AssetManager assetManager = skinManagerProxy.getAssetManager();
            if (assetManager != null) {
                return assetManager;
            }
            return super.getAssets();
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getAssets Failed");
            PluginLogger.logStackTrace(e);
            return super.getAssets();
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            // Once a probed class is missing, the inflater is always the base one and no further
            // probing happens.
            if (isDynamicTextAvailable) {
                String pluginKey = getPluginKey();
                return checkDynamicTextAndSkin(pluginKey);
            }
            return super.getLayoutInflater();
        } catch (ClassNotFoundException e) {
            isDynamicTextAvailable = false;
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater ClassNotFoundException");
            PluginLogger.logStackTrace(e);
            return super.getLayoutInflater();
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater Exception: " + e);
            PluginLogger.logStackTrace(e);
            return super.getLayoutInflater();
        }
    }

    public Resources getOriginResources() {
        return super.getResources();
    }

    /**
     * 获取 PluginHandler
     *
     * @return return PluginHandler
     */
    public abstract PluginHandler getPluginHandler();

    @Override
    public Resources getResources() {
        try {
            initSkinManager();
            // The configuration is synced before every fetch so the skin resources match the
            // activity's current configuration and metrics.
            skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
            // Skin resources are used when dynamic text is enabled or a skin is applied; a null
            // result from the skin manager falls back to the base resources.
            Resources resources = (getDynamicEnable() || skinManagerProxy.getApplySkin()) ? skinManagerProxy.getResources() : null;
            if (resources != null) return resources;
            return super.getResources();
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getResources Failed");
            PluginLogger.logStackTrace(e);
            return super.getResources();
        }
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            initSkinManager();
            // SkinManagerProxy.getTheme returns the passed base theme when it has no skin theme.
            Resources.Theme theme = skinManagerProxy.getTheme(super.getTheme());
            if (theme != null) {
                return theme;
            }
            return super.getTheme();
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getTheme Failed");
            PluginLogger.logStackTrace(e);
            return super.getTheme();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The base class handles the change first; the skin manager is updated afterwards with the
        // new configuration.
        super.onConfigurationChanged(newConfig);
        try {
            initSkinManager();
            skinManagerProxy.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: onConfigurationChanged Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String pluginKey = getPluginKey();
            // Without a plugin key, creation proceeds with no skin setup or inflater hook.
            if (!TextUtils.isEmpty(pluginKey)) {
                initSkinManager();
                skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
                if (getDynamicEnable()) {
                    // The inflater is hooked only if dynamic text is enabled at creation time;
                    // enabling it later does not hook an existing activity.
                    SkinUtils.hookLayoutInflater(this, pluginKey);
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: onCreate Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        PluginLogger.detail("PluginActivityProxy:setContentView");
        super.setContentView(layoutResID);
    }

}

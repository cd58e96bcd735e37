/*
 * Activity base that routes resources, themes, layout inflaters and view lookups through a
 * per-plugin SkinManager whenever a plugin key is available. Every override first calls
 * initSkinManager, which fetches and initialises the manager once from PluginManager and returns
 * the key. An empty key means the plain activity behaviour is used. Resources and themes come from
 * the manager when skinning or dynamic text is on, inflation goes through a cached
 * SkinLayoutInflater, and findViewById falls back to the skin's matching id. Each override catches
 * its failures, logs them and falls back to the superclass result.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public abstract class SkinActivity extends FragmentActivity {
    /**
     * Fetched lazily by initSkinManager and shared by all overrides; it stays null until a handler
     * reports a non-empty plugin key.
     */
    protected SkinManager skinManager;
    /**
     * Built once by createSkinInflater and reused, so getLayoutInflater and getSystemService hand
     * out this same instance.
     */
    private SkinLayoutInflater skinLayoutInflater;

    /**
     * Supplies the plugin key and the dynamic-text settings; a null handler turns off all skin
     * behaviour.
     */
    public abstract PluginHandler getPluginHandler();

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            String pluginKey = initSkinManager();
            // The key check comes first, so skinManager is read only after initSkinManager has set
            // it. Ids whose top byte, the package part of a resource id (for example 0x7f0a0012 >>
            // 24 = 0x7f), is below APPLICATION_TYPE skip the skin path.
            if (TextUtils.isEmpty(pluginKey) || (id >> 24) < PluginConstant.APPLICATION_TYPE || !skinManager.getApplySkin()) {
                return super.findViewById(id);
            }
            // The host layout's own id is tried first; only a miss is mapped to the skin package's
            // id with the same entry name and type.
            View view = super.findViewById(id);
            if (view != null) {
                return (T) view;
            }
            final int skinId = skinManager.getId(id);
            View skinView = super.findViewById(skinId);
            // Only views placed in a RelativeLayout get their layout params updated for this
            // plugin key; others are returned as found.
            if (skinView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                SkinUtils.updateRelativeLayoutLayoutParams(skinView, pluginKey);
            }
            return (T) skinView;
        } catch (Exception e) {
            PluginLogger.detail("SkinActivity findViewById failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            PluginLogger.detail("use SkinActivity getLayoutInflater");
            String pluginKey = initSkinManager();
            return createSkinInflater(pluginKey);
        } catch (Throwable e) {
            PluginLogger.detail("SkinActivity get LayoutInflater failed");
            PluginLogger.logStackTrace(e);
            return super.getLayoutInflater();
        }
    }

    /**
     * Gives callers the activity's own resources and bypasses the skin selection done in
     * getResources.
     */
    public Resources getOriginResources() {
        return super.getResources();
    }

    @Override
    public Resources getResources() {
        try {
            // Each call first pushes the activity's current configuration and display metrics into
            // the manager's resources, so the Resources returned match the live orientation and
            // locale.
            if (skinManager != null) {
                skinManager.updateResourcesConfig(super.getResources().getConfiguration(),
                        super.getResources().getDisplayMetrics());
            }
            String pluginKey = initSkinManager();
            // The manager's resources are used when dynamic text is available even with no skin
            // applied; SkinManager.getResources then hands back its origin DynamicResources.
            if (!TextUtils.isEmpty(pluginKey) && (isDynamicTextAvailable() || skinManager.getApplySkin())) {
                Resources resources = skinManager.getResources();
                // If the manager has not built the selected Resources yet it returns null, and the
                // activity's own resources are used instead.
                return resources != null ? resources : super.getResources();
            }
            return super.getResources();
        } catch (Exception e) {
            PluginLogger.detail("get Resources failed in plugin");
            PluginLogger.logStackTrace(e);
            return super.getResources();
        }
    }

    @Override
    public Object getSystemService(String name) {
        PluginLogger.detail("SkinActivity getSystemService ");
        Object service = super.getSystemService(name);
        // Only LayoutInflater lookups are swapped; every other service is returned unchanged.
        if (service instanceof LayoutInflater) {
            String pluginKey = initSkinManager();
            try {
                service = createSkinInflater(pluginKey);
            } catch (Exception e) {
                PluginLogger.logStackTrace(e);
            }
        }
        return service;
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            String pluginKey = initSkinManager();
            if (TextUtils.isEmpty(pluginKey)) {
                return super.getTheme();
            }

            // The skin theme is a copy of the activity theme created on the skin resources. Null
            // means no skin is applied or loaded, so the activity theme is kept.
            final Resources.Theme skinTheme = skinManager.getTheme(super.getTheme());
            return skinTheme != null ? skinTheme : super.getTheme();
        } catch (Exception e) {
            PluginLogger.detail("getTheme failed");
            PluginLogger.logStackTrace(e);
            return super.getTheme();
        }
    }

    /**
     * Subclasses can override this to turn dynamic text off; it is one of the conditions checked
     * in isDynamicTextAvailable.
     */
    public boolean isDynamicTextEnable() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            String pluginKey = initSkinManager();
            if (TextUtils.isEmpty(pluginKey) || skinManager == null) {
                return;
            }
            // Keeps both the origin and the skin resources in step with the new configuration.
            skinManager.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
        } catch (Exception e) {
            PluginLogger.detail("onConfigurationChanged Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String pluginKey = initSkinManager();
            if (!TextUtils.isEmpty(pluginKey)) {
                if (skinManager == null) {
                    skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
                }
                // initSkinManager already initialises a newly fetched manager; init runs again
                // here so the origin resources are rebuilt from the activity's resources after
                // super.onCreate.
                skinManager.init(this, super.getResources());

                if (skinManager != null) {
                    skinManager.updateResourcesConfig(super.getResources().getConfiguration(),
                            super.getResources().getDisplayMetrics());
                }

                // The inflater hook is installed only if dynamic text is available at creation
                // time.
                if (isDynamicTextAvailable()) {
                    SkinUtils.hookLayoutInflater(this, pluginKey);
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("in activity hook LayoutInflater Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * True only when a handler exists, it reports dynamic registration, TextCache is enabled for
     * its url key and isDynamicTextEnable returns true; any exception gives false.
     */
    private boolean isDynamicTextAvailable() {
        boolean isDynamic = false;
        try {
            PluginHandler handler = getPluginHandler();
            if (handler != null && handler.isDynamicRegister()) {
                boolean isNetSwitchEnabled = TextCache.getInstance().isEnable(handler.getUrlKey());
                isDynamic = isDynamicTextEnable() && isNetSwitchEnabled;
            }
        } catch (Exception e) {
            PluginLogger.d("getDynamicEnable throws exception");
        }

        return isDynamic;
    }

    /**
     * Returns the handler's plugin key, or null when there is no handler. The first call with a
     * non-empty key also fetches and initialises the manager, and later calls reuse it.
     */
    private String initSkinManager() {
        String pluginKey = null;
        if (getPluginHandler() != null) {
            pluginKey = getPluginHandler().getPluginKey();
        }
        if (skinManager == null && !TextUtils.isEmpty(pluginKey)) {
            skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
            skinManager.init(this, super.getResources());
        }
        return pluginKey;
    }

    private LayoutInflater createSkinInflater(String pluginKey) {
        // The skin inflater is built only when a key is present and a skin is applied. Once built
        // it is returned on every later call, whatever the skin flag is at that point.
        if (skinLayoutInflater == null && !TextUtils.isEmpty(pluginKey) && skinManager.getApplySkin()) {
            skinLayoutInflater = new SkinLayoutInflater(super.getLayoutInflater(), this, pluginKey);
            // SkinFactory2 is set as Factory2, so views created by this inflater go through its
            // reflection-based creation and its text handling.
            skinLayoutInflater.setFactory2(new SkinFactory2(pluginKey));
        }
        return skinLayoutInflater == null ? super.getLayoutInflater() : skinLayoutInflater;
    }
}

/*
 * Holds two Resources sets for one plugin key and picks between them with the applySkin flag. The
 * origin set is a DynamicResources built over the host app by init; the skin set is a
 * SkinResources built over a loaded skin's assets by upgradeResource. Name-based getters resolve
 * the id in the host package and read it from whichever set is selected, while the id mapping
 * helpers translate between packages by entry name and type. init must run before those getters,
 * since it sets originResources and originPackageName. Configuration, language and dynamic-text
 * changes are pushed into both sets.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.core.LanguageConfig;
import com.netease.ntunisdk.ngplugin.core.LoadedPluginResult;
import com.netease.ntunisdk.ngplugin.core.SkinResources;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.DynamicResources;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager {

    public static final String MPAY_SKIN_DEFAULT = "default";

    private Resources originResources;
    /**
     * Null until upgradeResource receives a loaded result; it stays in place after the skin is
     * turned off.
     */
    private Resources skinResources;
    /**
     * Loaded together with skinResources; getTypeface exposes it only while a skin is applied.
     */
    private Typeface skinTypeface;

    private String originPackageName;
    private String skinPackageName;

    /**
     * Dynamic-text state. It is passed into each new Resources set when that set is built, and
     * pushed into existing sets by enableDynamicText and upgradeResource.
     */
    private final AtomicBoolean dynamicTextSwitch = new AtomicBoolean(false);

    /**
     * Set and read only through setmSkinLoaded and ismSkinLoaded; no method in this class branches
     * on it.
     */
    boolean skinLoaded = false;

    private final String pluginKey;

    /**
     * Chooses skin over origin resources in the getters; set by upgradeResource and setApplySkin.
     */
    private final AtomicBoolean applySkin = new AtomicBoolean(false);

    private boolean skinVersionVerify = false;

    public SkinManager(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    /**
     * Called from upgradeResource when a result is present. The origin display metrics and
     * configuration seed the skin resources, so both sets start with the same screen and locale
     * state, and init must therefore have run first.
     */
    private void initSkinResources(Context context, LoadedPluginResult resultHolder, LanguageConfig languageConfig,
            boolean applySkin, boolean enableDynamicText) {
        skinPackageName = resultHolder.packageInfo.packageName;
        // Built on the application context's resources and the skin's AssetManager, with the
        // current apply and dynamic-text flags.
        skinResources = new SkinResources(context.getApplicationContext().getResources(), resultHolder.assets,
                originResources.getDisplayMetrics(), originResources.getConfiguration(), skinPackageName, applySkin,
                enableDynamicText);
        skinTypeface = SkinUtils.getTypeface(resultHolder.assets, pluginKey, languageConfig);
    }

    private void applyLanguageConfig(LanguageConfig languageConfig, Resources resources) {
        if (resources != null) {
            // The configuration is copied before the locale is changed, and the resources are left
            // untouched when no locale is given.
            Configuration configuration = new Configuration(resources.getConfiguration());
            if (languageConfig != null && languageConfig.getLocale() != null) {
                Locale locale = languageConfig.getLocale();
                // Above API 17 setLocale is used; older versions only have the public locale
                // field. updateConfiguration hands the new locale to the asset manager.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(locale);
                } else {
                    configuration.locale = locale;
                }
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }

    /**
     * Maps a host id to the skin id with the same entry name and type; for example, a host
     * "drawable/btn_bg" becomes the skin package's "drawable/btn_bg". getIdentifier yields 0 when
     * the skin has no such entry.
     */
    private int getSkinResourceId(int originResId) {
        String name = originResources.getResourceEntryName(originResId);
        String type = originResources.getResourceTypeName(originResId);
        return skinResources.getIdentifier(name, type, skinPackageName);
    }

    /**
     * Reads through the manager that PluginManager holds for this key. A missing resource or a
     * null lookup gives null, so callers can fall back to a plain color.
     */
    ColorStateList getSkinColorStateList(int originResId) {
        try {
            Resources resources = PluginManager.getInstance(pluginKey).getSkinManager().getResources();
            return resources.getColorStateList(originResId);
        } catch (Resources.NotFoundException | NullPointerException ignored) {
            return null;
        }
    }

    /**
     * The reverse of getSkinResourceId: a skin id is turned back into the host id with the same
     * entry name and type.
     */
    public int antiGetIdentifier(int resId) {
        String name = skinResources.getResourceEntryName(resId);
        String type = skinResources.getResourceTypeName(resId);
        return originResources.getIdentifier(name, type, originPackageName);
    }

    public void disableSkin() {
    }

    /**
     * Stores the flag and pushes it into any existing origin and skin resources, so their text
     * handling changes at once.
     */
    public void enableDynamicText(boolean enable) {
        this.dynamicTextSwitch.set(enable);
        if (originResources instanceof DynamicResources) {
            ((DynamicResources) originResources).setDynamicEnabled(enable);
        }
        if(skinResources instanceof SkinResources){
            ((SkinResources)skinResources).setTextCacheEnabled(enable);
        }
    }

    public synchronized boolean getApplySkin() {
        return applySkin.get();
    }

    public AssetManager getAssetManager() {

        // Uses whichever set is selected; with the skin applied this is the skin's AssetManager.
        return (applySkin.get() ? getSkinResources() : getOriginResources()).getAssets();
    }

    public boolean getBoolean(String originName) {
        // The id always comes from the host package, and the value is then read with that host id
        // from the selected set; the other name-based getters below follow the same pattern.
        int originResId = getOriginId(originName, "bool");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getBoolean(originResId);
    }

    public int getColor(String originName) {
        int originResId = getOriginId(originName, "color");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getColor(originResId);
    }

    /**
     * Returns null instead of throwing when the color is missing, so setTextColor and
     * setLinkTextColor can skip it.
     */
    public Integer getColor(int originResId) {
        try {
            Resources resources = PluginManager.getInstance(pluginKey).getSkinManager().getResources();
            return resources.getColor(originResId);
        } catch (Resources.NotFoundException | NullPointerException ignored) {
            return null;
        }
    }

    public int getDimensionPixelOffset(String originName) {
        int originResId = getOriginId(originName, "dimen");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getDimensionPixelOffset(originResId);
    }

    public int getDimensionPixelSize(String originName) {
        int originResId = getOriginId(originName, "dimen");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getDimensionPixelSize(originResId);
    }

    public Drawable getDrawable(int originResId) {
        try {
            Resources resources = PluginManager.getInstance(pluginKey).getSkinManager().getResources();
            return resources.getDrawable(originResId);
        } catch (Resources.NotFoundException | NullPointerException ignored) {
            return null;
        }
    }

    public Drawable getDrawable(String originName) {
        int originResId = getOriginId(originName, "drawable");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getDrawable(originResId);
    }

    public synchronized boolean getDynamicTextSwitch() {
        return dynamicTextSwitch.get();
    }

    /**
     * Without a skin the id is returned unchanged; with one it becomes the skin package's id for
     * the same name and type.
     */
    public int getId(int originResId) {
        if (!applySkin.get()) {
            return originResId;
        }

        return getSkinResourceId(originResId);
    }

    /**
     * Unlike the int overload, this looks the name up directly in the selected package.
     */
    public int getId(String originName, String type) {
        if (applySkin.get()) {
            return getSkinId(originName, type);
        } else {
            return getOriginId(originName, type);
        }
    }

    public int getInteger(String originName) {
        int originResId = getOriginId(originName, "integer");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getInteger(originResId);
    }

    public int getOriginId(String originName, String type) {
        // Returns 0, getIdentifier's not-found value, for a name the host package does not
        // contain.
        return originResources.getIdentifier(originName, type, originPackageName);
    }

    public Resources getOriginResources() {
        return originResources;
    }

    public Integer getPixelSize(int originResId) {
        try {
            Resources resources = PluginManager.getInstance(pluginKey).getSkinManager().getResources();
            return resources.getDimensionPixelSize(originResId);
        } catch (Resources.NotFoundException | NullPointerException ignored) {
            return null;
        }
    }

    public Resources getResources() {
        return applySkin.get() ? getSkinResources() : getOriginResources();
    }

    public int getSkinId(String originName, String type) {
        return skinResources.getIdentifier(originName, type, skinPackageName);
    }

    public Resources getSkinResources() {
        return skinResources;
    }

    public Typeface getSkinTypeface() {
        return skinTypeface;
    }

    public String getString(String originName) {
        int originResId = getOriginId(originName, "string");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getString(originResId);
    }

    /**
     * A new theme is created on the skin resources and given the caller's theme attributes. Null,
     * returned when no skin is applied or loaded, tells callers to keep their own theme.
     */
    public Resources.Theme getTheme(Resources.Theme theme) {
        if (!applySkin.get() || skinResources == null) {
            return null;
        }
        Resources.Theme skinTheme = skinResources.newTheme();
        skinTheme.setTo(theme);
        return skinTheme;
    }

    public Typeface getTypeface() {
        return applySkin.get() ? skinTypeface : null;
    }

    /**
     * Each call rebuilds originResources from the context's application assets and from
     * originRes's metrics and configuration, wrapping originRes with the current dynamic-text
     * flag. A failed package lookup is only logged and leaves originPackageName as it was.
     */
    public void init(Context context, Resources originRes) {
        if (context != null) {
            originResources = new DynamicResources(context.getApplicationContext().getAssets(),
                    originRes.getDisplayMetrics(),
                    originRes.getConfiguration(),
                    originRes,
                    dynamicTextSwitch.get());

            PackageManager packageManager = context.getPackageManager();

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                originPackageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                PluginLogger.detail("SkinResourcesManager application package name get failed");
                PluginLogger.logStackTrace(e);
            }
        } else {
            PluginLogger.detail("init SkinResourcesManager input context is null");
        }


    }

    /**
     * Reads the apply flag through PluginManager for this key rather than from this instance's
     * field.
     */
    public boolean isDefaultSkin() {
        return !PluginManager.getInstance(pluginKey).getApplySkin();
    }

    /**
     * @return true: has loaded a skin
     */
    public boolean isSkinReady() {
        boolean result = PluginManager.getInstance(pluginKey).getApplySkin();
        PluginLogger.d("isSkinReady：" + result);
        return result;
    }

    public boolean isSkinVersionVerify() {
        return skinVersionVerify;
    }

    public boolean ismSkinLoaded() {
        return skinLoaded;
    }

    public synchronized void setApplySkin(boolean applySkin) {
        PluginLogger.d("setApplySkin：" + applySkin);
        this.applySkin.set(applySkin);
    }

    /**
     * A color state list is preferred. If none resolves, a plain color is tried, and if that is
     * missing too the view is left unchanged.
     */
    public void setLinkTextColor(View textView, int originResId) {
        ColorStateList colorStateList = getSkinColorStateList(originResId);
        if (colorStateList != null) {
            SkinUtils.setLinkTextColor(textView, colorStateList);
        } else {
            Integer color = getColor(originResId);
            if (color != null) {
                SkinUtils.setLinkTextColor(textView, color.intValue());
            }

        }
    }

    public void setSkinVersionVerify(boolean skinVersionVerify) {
        this.skinVersionVerify = skinVersionVerify;
    }

    /**
     * Same fallback order as setLinkTextColor: a state list first, then a plain color, otherwise
     * nothing.
     */
    public void setTextColor(View textView, int originResId) {
        ColorStateList colorStateList = getSkinColorStateList(originResId);
        if (colorStateList != null) {
            SkinUtils.setTextColor(textView, colorStateList);
        } else {
            Integer color = getColor(originResId);
            if (color != null) {
                SkinUtils.setTextColor(textView, color.intValue());
            }
        }
    }

    public void setmSkinLoaded(boolean skinLoaded) {
        this.skinLoaded = skinLoaded;
    }

    /**
     * Both sets get the locale, so strings read from either one match the chosen language.
     */
    public void updateLanguage(LanguageConfig languageConfig) {
        applyLanguageConfig(languageConfig, originResources);
        applyLanguageConfig(languageConfig, skinResources);
    }

    /**
     * Either set may still be null, before init or before a skin is loaded, so each one is checked
     * separately.
     */
    public void updateResourcesConfig(Configuration configuration, DisplayMetrics displayMetrics) {
        if (originResources != null) {
            originResources.updateConfiguration(configuration, displayMetrics);
        }
        if (skinResources != null) {
            skinResources.updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * A result turns the skin on and builds fresh skin resources. Null turns it off, stops
     * remapping in the existing skin resources and resyncs the dynamic-text flags of both sets;
     * the previous skin resources are kept in that case.
     */
    public void upgradeResource(Context context, LoadedPluginResult result, LanguageConfig languageConfig) {
        if (result != null) {
            applySkin.set(true);
            // applySkin is set before the build, so the new SkinResources receives true as its
            // applySkin argument.
            initSkinResources(context, result, languageConfig, applySkin.get(), dynamicTextSwitch.get());
        } else {
            applySkin.set(false);
            if (skinResources instanceof SkinResources) {
                ((SkinResources) skinResources).setRemapEnabled(applySkin.get());
                ((SkinResources) skinResources).setTextCacheEnabled(dynamicTextSwitch.get());
            }
            if (originResources instanceof DynamicResources) {
                ((DynamicResources) originResources).setDynamicEnabled(dynamicTextSwitch.get());
            }
        }
    }
}

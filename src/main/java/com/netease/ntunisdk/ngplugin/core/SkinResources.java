/*
 * Resources over a plugin APK that answers each lookup from either the plugin or the host
 * application's resources. Each id-based getter takes the top byte of the id as a package id. Ids
 * at or above PluginConstant.APPLICATION_TYPE are, when remapping is on, translated by entry name
 * and type into the matching plugin id and read from the plugin, while lower ids go to the host.
 * When the plugin lookup throws, most getters retry the original id on the host, so a skin only
 * needs the resources it overrides. Strings and text can first come from TextCache by host entry
 * name when text caching is on.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;

/**
 * 创建资源加载器。
 */
public class SkinResources extends Resources {
    /**
     * When false, mapId returns ids unchanged, so plugin reads use the host's numeric id as is.
     */
    private boolean remapEnabled;
    /**
     * Enables TextCache lookups in getString and getText; PluginParser builds this object with it
     * off.
     */
    private boolean textCacheEnabled;
    /**
     * The package that getIdentifier searches, whatever package the caller passes.
     */
    private final String packageName;
    /**
     * Supplies entry and type names for remapping, and serves host ids and failed plugin lookups.
     */
    private final Resources hostResources;

    public SkinResources(Resources hostResources, AssetManager assetManager,
                         DisplayMetrics metrics, Configuration config, String skinPackage, boolean remapEnabled,
                         boolean textCacheEnabled) {
        super(assetManager, metrics, config);
        this.packageName = skinPackage;
        this.remapEnabled = remapEnabled;
        this.textCacheEnabled = textCacheEnabled;
        this.hostResources = hostResources;
    }

    /**
     * Example: a host id whose entry is drawable/bg becomes the skin's id for drawable bg. If the
     * skin has no such entry, getIdentifier gives 0, and the caller's following read of id 0
     * throws, which sends it to the host fallback.
     */
    private int resolveId(int id) {
        String name = hostResources.getResourceEntryName(id);
        String defType = hostResources.getResourceTypeName(id);
        return getIdentifier(name, defType, this.packageName);
    }

    public int mapId(int id) {
        return this.remapEnabled ? resolveId(id) : id;
    }

    public void setRemapEnabled(boolean enabled) {
        this.remapEnabled = enabled;
    }

    public void setTextCacheEnabled(boolean enabled) {
        this.textCacheEnabled = enabled;
    }

    @Override
    public XmlResourceParser getAnimation(int id) {
        // The shift keeps the package byte; for example, 0x7f0a0012 >> 24 is 0x7f (127).
        int packageId = id >> 24;

        XmlResourceParser xmlResourceParser = null;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                xmlResourceParser = super.getAnimation(superId);
            } else {
                xmlResourceParser = hostResources.getAnimation(id);
            }
        } catch (Exception ex) {
            // Any failure, including a name missing from the skin, retries the original id on the
            // host; if that also fails, the exception reaches the caller.
            xmlResourceParser = hostResources.getAnimation(id);
        }
        return xmlResourceParser;
    }

    @Override
    public boolean getBoolean(int id) {
        int packageId = id >> 24;

        boolean result = false;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                result = super.getBoolean(superId);
            } else {
                result = hostResources.getBoolean(id);
            }
        } catch (Exception ex) {
            // Same routing as getAnimation; an exception from the host inside this catch is not
            // handled.
            result = hostResources.getBoolean(id);
        }
        return result;
    }

    @Override
    public int getColor(int id) {
        int packageId = id >> 24;

        int result = 0;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                // From API 23 getColor(int) reads through getColor(int, Theme), which maps the id again
                result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? super.getColor(superId, null) : super.getColor(superId);
            } else {
                result = hostResources.getColor(id);
            }
        } catch (Exception ex) {
            result = hostResources.getColor(id);
        }
        return result;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int getColor(int id, Theme theme) {
        int packageId = id >> 24;

        int result = 0;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                result = super.getColor(superId, theme);
            } else {

                // Host colours use the themed call on API 23 and above and the plain call before
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    result = hostResources.getColor(id, theme);
                } else {
                    result = hostResources.getColor(id);
                }
            }
        } catch (Exception ex) {
            // The fallback always uses the themed host call.
            result = hostResources.getColor(id, theme);
        }
        return result;
    }

    @Override
    public ColorStateList getColorStateList(int id) {
        int packageId = id >> 24;

        ColorStateList result = null;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                // From API 23 getColorStateList(int) reads through the Theme variant, which maps the id again
                result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? super.getColorStateList(superId, null) : super.getColorStateList(superId);
            } else {
                result = hostResources.getColorStateList(id);
            }
        } catch (Exception ex) {
            result = hostResources.getColorStateList(id);
        }

        return result;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ColorStateList getColorStateList(int id, Theme theme) {
        int packageId = id >> 24;

        ColorStateList result = null;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                result = super.getColorStateList(superId, theme);
            } else {
                // Host ids in this branch are read without the theme; only the fallback below
                // passes it.
                result = hostResources.getColorStateList(id);
            }
        } catch (Exception ex) {
            result = hostResources.getColorStateList(id, theme);
        }
        return result;
    }

    @Override
    public float getDimension(int id) {
        int packageId = id >> 24;

        float result = 0.0f;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                // The plugin value is converted with the display metrics this object was built
                // with, and host values with the host's own.
                result = super.getDimension(superId);
            } else {
                result = hostResources.getDimension(id);
            }

        } catch (Exception ex) {
            result = hostResources.getDimension(id);
        }
        return result;
    }

    @Override
    public int getDimensionPixelOffset(int id) {
        int packageId = id >> 24;

        int result = 0;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                result = super.getDimensionPixelOffset(superId);
            } else {
                result = hostResources.getDimensionPixelOffset(id);
            }

        } catch (Exception ex) {
            result = hostResources.getDimensionPixelOffset(id);
        }
        return result;
    }

    @Override
    public int getDimensionPixelSize(int id) {
        int packageId = id >> 24;

        int result = 0;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                result = super.getDimensionPixelSize(superId);
            } else {
                result = hostResources.getDimensionPixelSize(id);
            }

        } catch (Exception ex) {
            result = hostResources.getDimensionPixelSize(id);
        }
        return result;
    }

    @Override
    public Drawable getDrawable(int id) {
        int packageId = id >> 24;

        // A plugin lookup that yields null falls back to the host drawable for the original id.
        if (packageId >= PluginConstant.APPLICATION_TYPE) {
            Drawable result = null;
            try {
                int superId = mapId(id);
                // getDrawable(int) reads through getDrawable(int, Theme), which maps the id again
                result = super.getDrawable(superId, null);
                if (result != null) {
                    return result;
                } else {
                    return hostResources.getDrawable(id);
                }
            } catch (Exception ex) {
                result = hostResources.getDrawable(id);
            }
            return result;
        } else {
            // Id 0 returns null here instead of being passed to the host.
            if (id == 0) {
                return null;
            }
            return hostResources.getDrawable(id);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public Drawable getDrawable(int id, Theme theme) {
        int packageId = id >> 24;
        Drawable result = null;
        if (packageId >= PluginConstant.APPLICATION_TYPE) {
            try {
                // Unlike getDrawable(int), a null plugin result is returned as is, without asking
                // the host.
                result = super.getDrawable(mapId(id), theme);
            } catch (Exception ex) {
                result = hostResources.getDrawable(id, theme);
            }
            return result;
        } else {
            // Host failures in this branch are printed and give null instead of throwing.
            try {
                return hostResources.getDrawable(id, theme);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        // defPackage is ignored, so every name is looked up in the skin package; this is how
        // resolveId finds the skin's copy of a host entry.
        return super.getIdentifier(name, defType, this.packageName);
    }

    @Override
    public int getInteger(int id) {
        int packageId = id >> 24;

        int result = 0;
        try {
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                int superId = mapId(id);
                result = super.getInteger(superId);
            } else {
                result = hostResources.getInteger(id);
            }

        } catch (Exception ex) {
            result = hostResources.getInteger(id);
        }
        return result;
    }

    @Override
    public XmlResourceParser getLayout(int id) {
        int packageId = id >> 24;

        if (packageId >= PluginConstant.APPLICATION_TYPE) {
            XmlResourceParser result = null;
            // superId stays 0 when remapping throws, for example when the host does not know the
            // id, and 0 then routes to the host layout. A failure inside super.getLayout is not
            // caught and reaches the caller.
            int superId = 0;
            try {
                superId = mapId(id);
            } catch (Exception e) {
                PluginLogger.detail("getLayout Exception: " + e.getMessage());
            }
            if (superId != 0) {
                result = super.getLayout(superId);
            } else {
                result = hostResources.getLayout(id);
            }
            return result;
        } else {
            return hostResources.getLayout(id);
        }
    }

    @Override
    public String getString(int id) {
        String result = "";
        try {
            int packageId = id >> 24;
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                // With caching on, a text stored in TextCache under the host entry name is
                // returned instead of the skin's string; a missing key or a null value falls
                // through to the skin.
                if (textCacheEnabled && hostResources != null) {
                    String entryName = hostResources.getResourceEntryName(id);
                    if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(entryName)) {
                        String cachedText = TextCache.getInstance().textHashMap.get(entryName);
                        if (cachedText != null) {
                            result = cachedText;
                            PluginLogger.detail("getString key: " + entryName + " value: " + result);
                            return result;
                        }
                    }
                }
                // super.getString reads through getText below, which maps the id
                result = super.getString(id);
            } else {
                result = super.getString(id);
            }
        } catch (Exception ex) {
            // Any failure, such as a NotFoundException from the skin, reads the original id from
            // the host.
            result = hostResources.getString(id);
        }
        return result;
    }

    @Override
    public CharSequence getText(int id) {
        CharSequence result = "";
        try {
            int packageId = id >> 24;
            if (packageId >= PluginConstant.APPLICATION_TYPE) {
                if (textCacheEnabled && hostResources != null) {
                    String entryName = hostResources.getResourceEntryName(id);
                    if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(entryName)) {
                        String cachedText = TextCache.getInstance().textHashMap.get(entryName);
                        if (cachedText != null) {
                            result = cachedText;
                            PluginLogger.detail("getText key: " + entryName + " value: " + result);
                            return result;
                        }
                    }
                }
                // This is where string ids are remapped, so getString and getText both read the
                // skin's entry with the same name as the host's.
                result = super.getText(mapId(id));
            } else {
                // Ids below the threshold are read through this object's own assets via super, not
                // through hostResources; only a failure sends them to the host.
                result = super.getText(id);
            }
        } catch (Exception ex) {
            result = hostResources.getText(id);
        }
        return result;
    }
}

/*
 * Resources subclass that, while its switch is on, answers string lookups for app-package ids from
 * TextCache.textHashMap, keyed by resource entry name. Any id outside that range, any missing key
 * and any disabled state fall back to the normal lookup. The original Resources instance is used
 * only to turn an id into its entry name. setDynamicEnabled can flip the switch at run time
 * without rebuilding the object.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

public class DynamicResources extends Resources {

    /**
     * 原始Resources
     */
    private final Resources originalResources;
    /**
     * 动态语言开关
     */
    private boolean dynamicEnabled = false;

    public DynamicResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources originalResources, boolean dynamicEnabled) {
        super(assets, metrics, config);
        this.originalResources = originalResources;
        this.dynamicEnabled = dynamicEnabled;
    }

    /**
     * 设置动态语言开关
     * @param dynamicSwitch 动态语言开关，true：开启，false：关闭
     */
    public void setDynamicEnabled(boolean dynamicSwitch) {
        this.dynamicEnabled = dynamicSwitch;
    }

    @Override
    public String getString(int id) {
        String result = null;
        //资源id的最高字节为包id（应用类型），只处理应用自身的资源
        if (id >> 24 >= PluginConstant.APPLICATION_TYPE && dynamicEnabled) {
            // The cache must be keyed by entry name, so R.string.title is looked up as "title". An
            // id with no entry makes getResourceEntryName throw Resources.NotFoundException.
            String key = originalResources.getResourceEntryName(id);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                result = TextCache.getInstance().textHashMap.get(key);
                if (result != null) {
                    PluginLogger.detail("getString key: " + key + " value: " + result);
                    return result;
                }
            }
        }
        //if no such string exists or dynamic text is disabled, the default original string is returned
        return super.getString(id);
    }

    @Override
    public CharSequence getText(int id) {
        String result = null;
        // Same rule as getString. A cached hit is returned as a plain String, so styling spans
        // from the original resource are not carried over.
        if (id >> 24 >= PluginConstant.APPLICATION_TYPE && dynamicEnabled) {
            String key = originalResources.getResourceEntryName(id);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                result = TextCache.getInstance().textHashMap.get(key);
                if (result != null) {
                    PluginLogger.detail("getText key: " + key + " value: " + result);
                    return result;
                }
            }
        }
        //if no such string exists or dynamic text is disabled, the default original string is returned
        return super.getText(id);
    }

}

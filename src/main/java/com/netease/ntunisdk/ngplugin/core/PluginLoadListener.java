package com.netease.ntunisdk.ngplugin.core;

/**
 * 皮肤加载监听器
 */
public interface PluginLoadListener {
    /**
     * 当皮肤加载完毕时的回调
     * 注意：如果还没有换肤包的情形，会回调false和null
     * @param loaded 是否加载成功
     * @param pluginInfo 获得加载好皮肤包的 {@link LoadedPluginResult}信息,如果没有加载过插件包，则返回null
     */
    void onLoadFinished(boolean loaded, LoadedPluginResult pluginInfo);
}

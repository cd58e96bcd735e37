package com.netease.ntunisdk.ngplugin.common;

/**
 * Called once a skin load or a dynamic-text sync has finished.
 */
public interface PluginCallback {
    /**
     * No result is passed; the caller only learns that the work has finished.
     */
    void onFinish();
}

/*
 * Wraps one enable flag fixed at construction. TextCache keeps one per url key and reads it
 * through isEnabled.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;

/**
 * 动态语言相关配置类
 */
public class TextSwitch {
    private boolean enabled = false;

    public TextSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    public TextSwitch(boolean enabled, PluginCallback callback) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}

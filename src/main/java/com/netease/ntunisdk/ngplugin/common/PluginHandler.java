package com.netease.ntunisdk.ngplugin.common;

import android.text.TextUtils;

/**
 * What registerDynamic hands back: the plugin key and the text table the screens of that key use.
 */
public class PluginHandler {
    private final String pluginKey;
    private final String textTableId;
    private final String textTableVersion;
    private final String textAppId;

    public PluginHandler(String pluginKey, String textTableId, String textTableVersion, String textAppId) {
        this.pluginKey = pluginKey;
        this.textTableId = textTableId;
        this.textTableVersion = textTableVersion;
        this.textAppId = textAppId;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    /**
     * The key the text cache registered the table under (the same form as in registerDynamic).
     */
    public String getUrlKey() {
        // Worked: table "12", version "3" and app "a1" give TEXT_SERVER_REGION +
        // "12&cv=3&cp=a&app_id=a1&app_mode=" + TEXT_APP_MODE. The key must match registerDynamic's
        // form.
        return PluginConstant.TEXT_SERVER_REGION + textTableId
                + "&cv=" + textTableVersion
                + "&cp=a"
                + "&app_id=" + textAppId
                + "&app_mode=" + PluginConstant.TEXT_APP_MODE;
    }

    public boolean isDynamicRegister() {
        // All three text parts must be non-empty. getUrlKey builds a key regardless, with "null"
        // for any null part.
        return !TextUtils.isEmpty(textTableId) && !TextUtils.isEmpty(textTableVersion) && !TextUtils.isEmpty(textAppId);
    }
}

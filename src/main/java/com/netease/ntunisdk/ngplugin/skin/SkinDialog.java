/*
 * Dialog base that applies a plugin's skin and dynamic-text settings. Both constructors hook the
 * context's layout inflater when PluginManager reports the dynamic-text switch on for the key.
 * findViewById falls back to the skin package's matching id when the host id finds nothing.
 * Failures are logged and the plain Dialog behaviour is used.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public abstract class SkinDialog extends Dialog {
    public SkinDialog(Context context, int theme) {
        super(context, theme);
        PluginLogger.detail("create SkinDialog");
        // getPluginHandler runs from this constructor, so a subclass implementation must not rely
        // on its own field initialisers, because Java runs them only after this constructor
        // returns.
        try {
            String pluginKey = getPluginKey();
            if (pluginKey != null && !TextUtils.isEmpty(pluginKey)
                    && PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
                SkinUtils.hookLayoutInflater(context, pluginKey);
            }
        } catch (Exception e) {
            PluginLogger.detail("SkinDialog hook LayoutInflater Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    public SkinDialog(Context context) {
        super(context);
        PluginLogger.detail("create SkinDialog");
        try {
            String pluginKey = getPluginKey();
            if (pluginKey != null && !TextUtils.isEmpty(pluginKey)
                    && PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
                SkinUtils.hookLayoutInflater(context, pluginKey);
            }
        } catch (Exception e) {
            PluginLogger.detail("SkinDialog hook LayoutInflater Failed");
            PluginLogger.logStackTrace(e);
        }
    }



    @Override
    public <T extends View> T findViewById(int id) {
        try {
            String pluginKey = getPluginKey();
            // Same gate as in SkinActivity: an empty key, an id whose top byte is below
            // APPLICATION_TYPE, or no applied skin means a plain lookup.
            if (TextUtils.isEmpty(pluginKey) || (id >> 24) < PluginConstant.APPLICATION_TYPE
                    || !PluginManager.getInstance(pluginKey).getApplySkin()) {
                return super.findViewById(id);
            }
            View view = super.findViewById(id);
            if (view != null) {
                return (T) view;
            }

            // The host id found nothing, so it is mapped to the skin resource with the same entry
            // name and type. SkinManager.getId returns the id unchanged when no skin is applied.
            return super.findViewById(PluginManager.getInstance(pluginKey).getSkinManager().getId(id));
        } catch (Exception e) {
            PluginLogger.detail("SkinDialog findViewById has Failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    /**
     * Returns null when there is no handler; callers use TextUtils.isEmpty, which treats null and
     * empty alike.
     */
    private String getPluginKey() {
        return getPluginHandler() != null ? getPluginHandler().getPluginKey() : null;
    }

    public abstract PluginHandler getPluginHandler();
}

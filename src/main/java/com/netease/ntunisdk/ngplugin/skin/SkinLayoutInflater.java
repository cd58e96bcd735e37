/*
 * LayoutInflater that inflates as usual and, when PluginManager reports a skin applied for its
 * key, swaps the fonts and ids in the inflated tree for the skin's. Clones keep this type and key.
 * Its context is wrapped so that inflated views read the skin's resources, theme and assets.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public class SkinLayoutInflater extends LayoutInflater {
    private final String pluginKey;

    public SkinLayoutInflater(LayoutInflater original, Context newContext, String pluginKey) {
        // The LayoutInflater copy constructor carries over the original inflater's factories and
        // binds the copy to newContext.
        super(original, newContext);
        this.pluginKey = pluginKey;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Inflaters cloned for another context stay skin inflaters with the same plugin key.
        return new SkinLayoutInflater(this, newContext, pluginKey);
    }

    @Override
    public Context getContext() {
        // A new wrapper is made on every call, and each one resolves resources through the
        // SkinManager for this key.
        return new SkinContextWrapper(super.getContext(), pluginKey);
    }

    public LayoutInflater getSelf() {
        return this;
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        PluginLogger.detail("SkinLayoutInflater inflate ");
        View view = super.inflate(resource, root, attachToRoot);
        // The flag is checked after each inflation, so once the skin is turned off, new layouts
        // are left without font and id replacement.
        if (PluginManager.getInstance(pluginKey).getApplySkin()) {
            PluginLogger.detail("NgPlugin:inflate:getApplySkin true");
            PluginLogger.detail("NgPlugin:inflate:start replace font");
            SkinUtils.replaceFont(view, PluginManager.getInstance(pluginKey).getSkinManager().getTypeface());
            SkinUtils.replaceId(view,pluginKey);
        } else {
            PluginLogger.detail("NgPlugin:inflate:getApplySkin false");
        }

        return view;
    }

    @Override
    public View onCreateView(Context viewContext, View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
        return super.onCreateView(viewContext, parent, name, attrs);
    }

    @Override
    protected View onCreateView(View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
        return super.onCreateView(parent, name, attrs);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        return super.onCreateView(name, attrs);
    }

}

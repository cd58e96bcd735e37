/*
 * Factory2 that creates views by reflection for a skin inflater, then applies SkinUtils text fixes
 * and dynamic text to each one. Tag names without a dot are tried with the widget, webkit and app
 * package prefixes in turn, and dotted names are loaded as given. Constructors are cached per
 * class name. Returning null lets LayoutInflater create the view by its own means.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.lang.reflect.Constructor;
import java.util.WeakHashMap;

public class SkinFactory2 implements LayoutInflater.Factory2 {
    // This is a cache of the constructors of classes we've inflated Views for.
    private final WeakHashMap<String, Constructor<? extends View>> constructorCache = new WeakHashMap<>();

    /**
     * The (Context, AttributeSet) signature that layout inflation uses for view constructors.
     */
    private final Class<?>[] constructorParamTypes = new Class[]{Context.class, AttributeSet.class};

    /**
     * Tried in this order for tag names without a dot; for example "TextView" becomes
     * "android.widget.TextView", and the first prefix that yields a view is used.
     */
    private final String[] skinPrefixes = {"android.widget.", "android.webkit.", "android.app."};

    private final String pluginKey;

    public SkinFactory2(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Only the variant with a parent view is handled by this factory.
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // If none of the prefixed names works, the bare name is tried once more as a full class
        // name.
        View view = createView(name, context, attrs);
        if (view == null) {
            view = instantiateView(name, context, attrs);
        }
        // The SkinUtils adjustments run on whatever view reflection produced, just before it is
        // returned to the inflater.
        SkinUtils.fixTextSelectHandleBug(view, pluginKey);
        SkinUtils.dynamicText(view, attrs, pluginKey);
        return view;
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        View view = null;

        if (-1 == name.indexOf('.')) {
            for (String prefix : skinPrefixes) {
                view = instantiateView(prefix + name, context, attrs);
                if (view != null) {
                    break;
                }
            }
        } else {
            view = instantiateView(name, context, attrs);
        }
        return view;
    }

    @SuppressWarnings({"unchecked"})
    private Constructor<? extends View> findConstructor(Context context, String name) {
        // Keys are held weakly, so an entry can disappear once its name string is no longer
        // referenced; the constructor is then looked up again.
        Constructor<? extends View> constructor = constructorCache.get(name);

        if (constructor == null) {
            // Class not found in the cache, see if it's real, and try to add it
            try {
                // Classes are loaded through the context's class loader, so that context decides
                // which view classes can be found.
                ClassLoader classLoader = context.getClassLoader();
                Class<? extends View> clazz = classLoader.loadClass(name).asSubclass(View.class);
                constructor = clazz.getConstructor(constructorParamTypes);

                constructorCache.put(name, constructor);
            } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            }
        }

        return constructor;
    }

    private View instantiateView(String name, Context context, AttributeSet attrs) {
        Constructor<? extends View> constructor = findConstructor(context, name);

        try {
            // If no constructor was found, this call throws; the exception is caught and logged,
            // and null is returned.
            return constructor.newInstance(context, attrs);
        } catch (Exception e) {
            PluginLogger.d("SkinFactory2", "createViewFromReflect:" + e);
        }
        return null;
    }
}

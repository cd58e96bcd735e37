/*
 * Keeps the registered plugins and passes each activity callback to all of them, one after another
 * in registration order, on the caller's thread. The activity is expected to call the matching
 * method here from each of its own lifecycle callbacks. getPlugin lets other code find one plugin
 * by name. A plugin that throws stops the loop, so later plugins miss that callback.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugins of the client in the order they were registered; each callback is handed to every
 * plugin in that order. The engine may register and look up plugins from its own thread.
 */
public class PluginManager
{
    /**
     * A copy-on-write list, so each loop walks a snapshot: registering during a dispatch doesn't
     * throw, and the new plugin doesn't get the callback already in progress.
     */
    private final List<IPlugin> m_plugins = new CopyOnWriteArrayList<IPlugin>();

    /**
     * Nothing checks for duplicates, so a plugin registered twice gets every callback twice.
     */
    public void register(final IPlugin plugin)
    {
        m_plugins.add(plugin);
    }

    public IPlugin getPlugin(final String name)
    {
        for (IPlugin plugin : m_plugins)
        {
            // Plugins with a null name are skipped, and the first match in registration order
            // wins; a null name never matches, so getPlugin(null) returns null.
            if (plugin.getName() != null && plugin.getName().equals(name))
                return plugin;
        }
        return null;
    }

    public void onCreate(Activity context, Bundle savedInstanceState)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onCreate(context, savedInstanceState);
    }

    public void onPause(Activity context)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onPause(context);
    }

    public void onStop(Activity context)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onStop(context);
    }

    public void onResume(Activity context)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onResume(context);
    }

    public void onStart(Activity context)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onStart(context);
    }

    public void onRestart(Activity context)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onRestart(context);
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onActivityResult(context, requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(Activity context, boolean hasFocus)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onWindowFocusChanged(context, hasFocus);
    }

    public void onConfigurationChanged(Activity context, Configuration config)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onConfigurationChanged(context, config);
    }

    public void onNewIntent(Activity context, Intent intent)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onNewIntent(context, intent);
    }

    public void onSaveInstanceState(Activity context, Bundle outState)
    {
        // All plugins write into the same outState, so their keys must not clash.
        for (IPlugin plugin : m_plugins)
            plugin.onSaveInstanceState(context, outState);
    }

    public void onBackPressed(Activity context)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onBackPressed(context);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onDestroy(Activity context)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onDestroy(context);
    }
}

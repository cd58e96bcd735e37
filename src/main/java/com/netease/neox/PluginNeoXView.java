package com.netease.neox;

/**
 * The engine's view plugin, registered first by every client; the native activity draws the view
 * itself, so the plugin only answers to its name.
 */
public class PluginNeoXView extends PluginBase
{
    @Override
    public String getName()
    {
        // Only the name is overridden; every lifecycle callback falls to PluginBase.
        return "neoxview";
    }
}

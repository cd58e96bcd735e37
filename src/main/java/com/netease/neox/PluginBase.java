/*
 * Implements every IPlugin callback as a no-op, with getName returning null, so a plugin can
 * extend it and override only the callbacks it uses.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class PluginBase implements IPlugin
{
    @Override
    public String getName()
    {
        // Returns null as the name. Subclasses that must be found through getPlugin override this
        // with a fixed name.
        return null;
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState)
    {
    }

    @Override
    public void onPause(Activity context)
    {
    }

    @Override
    public void onStop(Activity context)
    {
    }

    @Override
    public void onResume(Activity context)
    {
    }

    @Override
    public void onStart(Activity context)
    {
    }

    @Override
    public void onRestart(Activity context)
    {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus)
    {
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration config)
    {
    }

    @Override
    public void onNewIntent(Activity context, Intent intent)
    {
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState)
    {
    }

    @Override
    public void onBackPressed(Activity context)
    {
    }

    /**
     * Unlike the other callbacks, this one receives no Activity, which matches how NeoXClient
     * forwards it.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
    }

    @Override
    public void onDestroy(Activity context)
    {
    }
}

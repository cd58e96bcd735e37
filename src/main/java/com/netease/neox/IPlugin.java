package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A plugin of the NeoX client: it gets every lifecycle callback of the activity, and the engine
 * finds it by name.
 */
public interface IPlugin
{
    /**
     * PluginManager's lookup returns the first plugin with this name, so names should not repeat.
     */
    String getName();

    void onCreate(Activity context, Bundle savedInstanceState);

    void onPause(Activity context);

    void onStop(Activity context);

    void onResume(Activity context);

    void onStart(Activity context);

    void onRestart(Activity context);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(Activity context, boolean hasFocus);

    void onConfigurationChanged(Activity context, Configuration config);

    void onNewIntent(Activity context, Intent intent);

    void onSaveInstanceState(Activity context, Bundle outState);

    void onBackPressed(Activity context);

    /**
     * The only callback without the activity; a plugin that needs it keeps it from onCreate.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onDestroy(Activity context);
}

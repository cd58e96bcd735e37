package com.netease.g85_en;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginManager;
import com.netease.neox.PluginUniSdk;

import java.io.File;

/**
 * The game's activity: the native engine with its plugins.
 */
public class Client extends NeoXClient
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        new HookPackageManagerHelper(this).hookNativeActivityPackage(savedInstanceState);
    }

    void CallBaseOnCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPlugins(final PluginManager pluginMgr)
    {
        super.initPlugins(pluginMgr);
        pluginMgr.register(new PluginUniSdk());
    }

    /**
     * The new engine library failed to start: forget it and start again with the one in the APK.
     */
    void restart_and_cleanup()
    {
        getSharedPreferences("neox_native_lib_loader", Context.MODE_PRIVATE).edit().clear().commit();
        deleteDirectory(new File(getFilesDir(), "neox_lib_new"));
        Intent intent = new Intent(this, Client.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private static void deleteDirectory(File dir)
    {
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                deleteDirectory(f);
        dir.delete();
    }
}

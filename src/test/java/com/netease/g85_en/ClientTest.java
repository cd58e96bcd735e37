package com.netease.g85_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class ClientTest
{
    private ActivityController<Client> controller;
    private Client client;

    @Before
    public void start()
    {
        Engine.clear();
        controller = Robolectric.buildActivity(Client.class).setup();
        client = controller.get();
    }

    static class Recorder extends PluginBase
    {
        final List<String> calls = new ArrayList<String>();

        @Override public String getName() { return "recorder"; }
        @Override public void onPause(Activity a) { calls.add("pause"); }
        @Override public void onStop(Activity a) { calls.add("stop"); }
        @Override public void onResume(Activity a) { calls.add("resume"); }
        @Override public void onStart(Activity a) { calls.add("start"); }
        @Override public void onRestart(Activity a) { calls.add("restart"); }
        @Override public void onActivityResult(Activity a, int req, int res, Intent d) { calls.add("result " + req); }
        @Override public void onWindowFocusChanged(Activity a, boolean f) { calls.add("focus " + f); }
        @Override public void onConfigurationChanged(Activity a, Configuration c) { calls.add("config"); }
        @Override public void onNewIntent(Activity a, Intent i) { calls.add("intent " + i.getAction()); }
        @Override public void onSaveInstanceState(Activity a, Bundle b) { calls.add("save"); }
        @Override public void onBackPressed(Activity a) { calls.add("back"); }
        @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) { calls.add("permissions " + req); }
        @Override public void onDestroy(Activity a) { calls.add("destroy"); }
    }

    @Test
    public void startsThroughTheHookHelperAndHandsEveryCallbackToThePlugins()
    {
        assertFalse(client.isFinishing());
        assertNotNull(client.getPlugin("neoxview"));
        assertEquals("[NativeOnResume[]]", Engine.calls().toString());

        Recorder recorder = new Recorder();
        client.registerPlugin(recorder);
        assertSame(recorder, client.getPlugin("recorder"));
        controller.pause().stop().restart().resume();
        controller.windowFocusChanged(true);
        controller.configurationChange(new Configuration(client.getResources().getConfiguration()));
        controller.newIntent(new Intent("again"));
        controller.saveInstanceState(new Bundle());
        client.onActivityResult(7, Activity.RESULT_OK, null);
        client.onRequestPermissionsResult(9, new String[0], new int[0]);
        client.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals("[pause, stop, restart, start, resume, focus true, config, intent again, save, result 7, permissions 9, back,"
                + " pause, stop, destroy]", recorder.calls.toString());
    }

    @Test
    public void answersNoExternalDirectoriesWithoutExternalStorage()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertNull(client.getExternalDataDirectory());
        assertNull(client.getDocumentsDirectory());
    }

    @Test
    public void answersTheEnginesCalls()
    {
        assertTrue(client.getDataDirectory().endsWith("/neox"));
        assertTrue(client.getExternalDataDirectory().endsWith("/neox"));
        assertEquals(client.getExternalDataDirectory() + "/Documents", client.getDocumentsDirectory());
        client.getObbDirectory();
        ShadowBuild.setRadioVersion("radio-1");
        assertEquals("radio-1", client.getBuildInfo(NeoXClient.BUILDINFO_RADIO));
        assertEquals(Build.MODEL, client.getBuildInfo(NeoXClient.BUILDINFO_MODEL));
        assertEquals("Unknown", client.getBuildInfo(99));
        assertNull(client.listAssetPaths("no_such_dir"));
        assertFalse(client.isAssetPathDirectory("no_such_dir"));
        assertEquals("com.netease.eve.en", client.getAppPackageName());
        assertEquals("1.0", client.getAppVersionName());
        assertEquals(1, client.getAppVersionCode());
        assertNull(client.getPlugin("none"));
        client.terminate();
        assertTrue(client.isFinishing());
    }
}

/*
 * Robolectric tests for the TikTok channel reached through the host's "unisdk" plugin. Each test
 * starts from an initialised SDK and an empty stubs.Engine call log, so any engine callback a test
 * asserts comes from that test alone. TikTok presence is faked by registering its package with the
 * shadow package manager. Shares are checked through the intents the host starts, and share
 * results through a TikTokEntryActivity built from a hand-made result intent.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.eve.en.tiktokapi.TikTokEntryActivity;
import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import stubs.Engine;
import stubs.ShadowPluginUniSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkTikTokTest
{
    private Client client;
    private PluginUniSdk sdk;

    /**
     * Init runs and the looper is idled before Engine.clear, so init's own callbacks never show up
     * in the call lists the tests compare.
     */
    @Before
    public void start()
    {
        client = Robolectric.buildActivity(Client.class).setup().get();
        sdk = (PluginUniSdk) client.getPlugin("unisdk");
        sdk.ntInit();
        shadowOf(Looper.getMainLooper()).idle();
        Engine.clear();
    }

    /**
     * Only the package name is registered, which is enough for the install checks and for the
     * share intents to target this package.
     */
    private void installTikTok()
    {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.ss.android.ugc.trill";
        shadowOf(client.getPackageManager()).installPackage(pi);
    }

    @Test
    public void installCheck()
    {
        // The first call runs before any install, so it is expected to be false.
        assertFalse(sdk.hasPlatform("TikTok"));
        installTikTok();
        assertTrue(sdk.hasPlatform("tiktok"));
        sdk.ntExtendFunc("{\"methodId\":\"isInstalledAndSupportedShare\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The extend call is echoed to the engine once, unchanged, and its answers are left as
        // "tiktok" props that read 1 for both checks.
        assertEquals(Arrays.asList("NativeOnExtendFuncCall[{\"methodId\":\"isInstalledAndSupportedShare\"}]"), Engine.calls());
        assertEquals(1, sdk.getPropInt("tiktok", "TIKTOK_IS_INSTALLED", -1));
        assertEquals(1, sdk.getPropInt("tiktok", "TIKTOK_SHARE_IS_SUPPORTED", -1));
    }

    @Test
    public void imageAndVideoShareReachTikTok() throws Exception
    {
        installTikTok();
        // Share channel 305 routes to TikTok, so the image share starts an activity in the TikTok
        // package with the path in "tiktok.images" and the entry activity named as the caller.
        sdk.ntShare("{\"shareChannel\":305,\"type\":\"TYPE_IMAGE\",\"image\":\"/sdcard/shot.png\"}");
        Intent image = shadowOf(client).getNextStartedActivity();
        assertEquals("com.ss.android.ugc.trill", image.getPackage());
        assertEquals(Arrays.asList("/sdcard/shot.png"), image.getStringArrayListExtra("tiktok.images"));
        assertEquals("com.netease.eve.en.tiktokapi.TikTokEntryActivity", image.getStringExtra("tiktok.caller"));

        // The video file is created for real before the share.
        File video = new File(client.getFilesDir(), "clip.mp4");
        video.createNewFile();
        sdk.ntShare("{\"shareChannel\":305,\"type\":\"TYPE_VIDEO\",\"videoUrl\":\"" + video.getPath() + "\"}");
        Intent vid = shadowOf(client).getNextStartedActivity();
        // The file path is expected back as a content URI from the app's file provider, mapped
        // under "files/", rather than as the raw path.
        assertEquals(Arrays.asList("content://com.netease.eve.en.unidouyin.fileprovider/files/clip.mp4"),
                vid.getStringArrayListExtra("tiktok.videos"));
    }

    @Test
    public void entryActivityReportsTheShareResult()
    {
        // Type 4 with error code 0 is expected to report success, and code -2 in the second intent
        // is expected to report failure, in that order.
        Intent ok = new Intent(client, TikTokEntryActivity.class).putExtra("tiktok.type", 4).putExtra("tiktok.error_code", 0);
        TikTokEntryActivity a = Robolectric.buildActivity(TikTokEntryActivity.class, ok).setup().get();
        Intent cancel = new Intent(client, TikTokEntryActivity.class).putExtra("tiktok.type", 4).putExtra("tiktok.error_code", -2);
        Robolectric.buildActivity(TikTokEntryActivity.class, cancel).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("NativeOnShareFinished[true]", "NativeOnShareFinished[false]"), Engine.calls());
        // The entry activity finishes itself once it has reported.
        assertTrue(a.isFinishing());
    }
}

/*
 * Robolectric test that boots the host activity, takes its "unisdk" plugin and checks how init and
 * the "updateConfig" extend call set the static PluginConstant.TEXT_SERVER_FLAG. Each step posts
 * work to the main looper, so the test idles it before asserting. The flag is shared static state,
 * so tearDown puts it back after the test.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ShadowPluginUniSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkNgpluginTest {
    @After
    public void tearDown() {
        // The flag is static and outlives the test, so it is reset here to keep later tests from
        // seeing the value this test leaves behind.
        PluginConstant.TEXT_SERVER_FLAG = "-1";
    }

    @Test
    public void initSetsTheTextServerFlagFromReleaseAreaAndUpdateConfigFromTheHost() {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        PluginUniSdk sdk = (PluginUniSdk) client.getPlugin("unisdk");
        sdk.setPropStr("ReleaseArea", "2");
        sdk.ntInit();
        shadowOf(Looper.getMainLooper()).idle();
        // the main channel is netease_global, whose flag is 9 whatever the ReleaseArea
        assertEquals("9", PluginConstant.TEXT_SERVER_FLAG);

        // The test expects a host with "-os" in its first label to give flag "1" and the plain
        // host to give "0".
        sdk.ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"g85-os.example.com\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", PluginConstant.TEXT_SERVER_FLAG);
        sdk.ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"g85.example.com\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", PluginConstant.TEXT_SERVER_FLAG);
    }
}

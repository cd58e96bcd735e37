/*
 * Robolectric tests for the SDK plugin: each test builds the game activity, takes the "unisdk"
 * plugin and clears the engine record, then checks init, per-channel configuration and properties,
 * login, and which channel handles a share. Channels are read from SdkMgr.getSdks(), and callbacks
 * reach the engine stub only after the main looper is idled.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.g85_en.Client;
import com.netease.ntunisdk.SdkTikTok;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Engine;
import stubs.ShadowPluginUniSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class PluginUniSdkTest
{
    private PluginUniSdk sdk;

    @Before
    public void start()
    {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        sdk = (PluginUniSdk) client.getPlugin("unisdk");
        // Cleared after the activity is set up, so each test compares only the calls it caused
        // itself.
        Engine.clear();
    }

    /**
     * Linear search by channel name; returns null when no channel matches.
     */
    private static SdkBase channel(String name)
    {
        for (SdkBase s : SdkMgr.getSdks())
            if (s.getChannel().equals(name))
                return s;
        return null;
    }

    @Test
    public void initInitsEveryChannelThenTellsTheGameOnce()
    {
        // Cleared first, so the non-null check below shows that init set it.
        SdkTikTok.tiktokOpenApi = null;
        sdk.ntInit();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one finish-init call with code 0 after all channels init; a second call would
        // break the list equality.
        assertEquals(Arrays.asList("NativeOnFinishInit[0]"), Engine.calls());
        assertNotNull(SdkTikTok.tiktokOpenApi);
    }

    @Test
    public void configAndPropsArePerChannel()
    {
        // the channels of the config asset, the account channel (the main one) first
        List<String> names = new ArrayList<String>();
        for (SdkBase s : SdkMgr.getSdks())
            names.add(s.getChannel());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("netease_global", "nginput", "tiktok", "vk_russian")));
        // The main account channel is the instance SdkMgr.getInst returns.
        assertSame(channel("netease_global"), SdkMgr.getInst());
        // An empty channel name reads the main channel's props; a named one reads that channel's.
        assertEquals("g85", sdk.getPropStr("", "JF_GAMEID"));
        assertEquals("tiktok_client_key", sdk.getPropStr("tiktok", "TIKTOK_CLIENT_KEY"));

        sdk.ntLogin("tiktok");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("NativeOnLoginDone[0]"), Engine.calls());
        assertEquals("TikTokSharesdkUid", channel("tiktok").getLoginUid());
        // The main channel's UIN is empty, because the login above went to another channel.
        assertEquals("", sdk.getPropStr("", "UIN"));
        sdk.setPropStr("UIN", "42");
        assertEquals("42", sdk.getPropStr("", "UIN"));
        // Setting UIN without a channel changes only the main channel; the channel logged in above
        // keeps its own uid.
        assertEquals("TikTokSharesdkUid", sdk.getPropStr("tiktok", "UIN"));
    }

    @Test
    public void shareGoesToTheChannelClaimingIt()
    {
        ShareInfo info = new ShareInfo();
        info.setShareChannel(113);
        // Share channel numbers select the channel that claims them.
        assertSame(channel("vk_russian"), SdkMgr.getShareSdk(info));
        info.setShareChannel(305);
        assertSame(channel("tiktok"), SdkMgr.getShareSdk(info));
        info.setShareChannel(108);
        // Number 108 resolves to the main channel.
        assertSame(SdkMgr.getInst(), SdkMgr.getShareSdk(info));
    }
}

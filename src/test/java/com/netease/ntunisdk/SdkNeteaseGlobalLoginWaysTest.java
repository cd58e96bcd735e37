package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.g85_en.Client;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.neox.PluginUniSdk;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.AccountServer;
import stubs.Engine;
import stubs.ShadowPluginUniSdk;

/** The account channel's other ways to log in, driven as the game drives it; tests act for the sign-in apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkNeteaseGlobalLoginWaysTest {
    private AccountServer server;
    private Client client;
    private PluginUniSdk plugin;
    private SdkBase sdk;
    private int seen;

    @Before
    public void start() throws Exception {
        server = new AccountServer();
        Engine.clear();
        client = Robolectric.buildActivity(Client.class).setup().get();
        plugin = (PluginUniSdk) client.getPlugin("unisdk");
        sdk = (SdkBase) SdkMgr.getInst();
        plugin.setPropStr("APPID", "g85");
        plugin.setPropStr("DOMAIN", server.url());
        plugin.ntInit();
        await("NativeOnFinishInit[0]");
    }

    @After
    public void stop() {
        server.stop();
    }

    private String await(String prefix) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            List<String> calls = Engine.calls();
            for (int j = seen; j < calls.size(); j++) {
                if (calls.get(j).startsWith(prefix)) {
                    seen = j + 1;
                    return calls.get(j);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + Engine.calls());
    }

    private JSONObject call(String methodId, String... keyValues) throws Exception {
        JSONObject json = new JSONObject().put("methodId", methodId);
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put(keyValues[i], keyValues[i + 1]);
        }
        plugin.ntExtendFunc(json.toString());
        String reply = await("NativeOnExtendFuncCall[{\"methodId\":\"" + methodId + "\"");
        return new JSONObject(reply.substring("NativeOnExtendFuncCall[".length(), reply.length() - 1));
    }

    private void login(int loginType) {
        plugin.setPropInt("LOGIN_TYPE", loginType);
        plugin.ntLogin("");
    }

    /** The account screen the SDK asked the system for, started as the system would. */
    private MpayActivity screen() {
        ShadowActivity.IntentForResult started = shadowOf(client).getNextStartedActivityForResult();
        assertNotNull("no account screen started", started);
        return Robolectric.buildActivity(MpayActivity.class, started.intent).setup().get();
    }

    /** The sign-in app answers the intent the screen started. */
    private void answer(Activity screen, int resultCode, Intent data) {
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no sign-in started", signIn);
        shadowOf(screen).receiveResult(signIn.intent, resultCode, data);
    }

    @Test
    public void huaweiChannelLogsInWithTheHuaweiId() throws Exception {
        plugin.setPropStr("AUTH_CHANNEL", "huawei");
        login(2);
        answer(screen(), Activity.RESULT_OK, new Intent().putExtra("id_token", "hw-token").putExtra("union_id", "hw-player")
                .putExtra("scopes", new String[]{"openid"}));
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");
        assertEquals(18, server.account(uid).getInt("account_type"));
        assertEquals("huawei", sdk.getAuthTypeName());
        assertEquals(server.account(uid).getString("token"), sdk.getPropStr("SESSION"));
    }
}

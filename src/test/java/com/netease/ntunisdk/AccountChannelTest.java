package com.netease.ntunisdk;

import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.AccountServer;
import stubs.Engine;
import stubs.Screens;

/** The game as the account channel's tests drive it: the app started, the engine's props set and init done. */
public abstract class AccountChannelTest {
    protected AccountServer server;
    protected Client client;
    protected PluginUniSdk plugin;
    protected SdkBase sdk;
    /** Whether waiting also starts the account screens the SDK asks for, as the system would. */
    protected boolean startScreens;
    private int seen;

    /** What happens at each start of the game: the app starts, the engine sets the props (name, value...) and inits. */
    protected void startGame(String... props) throws Exception {
        Engine.clear();
        // Reset so await looks only at the calls of this start.
        seen = 0;
        client = Robolectric.buildActivity(Client.class).setup().get();
        plugin = (PluginUniSdk) client.getPlugin("unisdk");
        sdk = (SdkBase) SdkMgr.getInst();
        // APPID and DOMAIN are set first, so the caller's props can override them, and all of them
        // before ntInit.
        plugin.setPropStr("APPID", "g85");
        plugin.setPropStr("DOMAIN", server.url());
        for (int i = 0; i < props.length; i += 2) {
            plugin.setPropStr(props[i], props[i + 1]);
        }
        plugin.ntInit();
        await("NativeOnFinishInit[0]");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until the engine hears the call (requests answer from their own threads). */
    protected String await(String prefix) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (startScreens) {
                Screens.startRequested();
            }
            List<String> calls = Engine.calls();
            // Scanning from seen matches each call at most once; a second await for the same
            // prefix needs a new call.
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

    /** The game's extendFunc call and the reply it hears. */
    protected JSONObject call(String methodId, String... keyValues) throws Exception {
        JSONObject json = new JSONObject().put("methodId", methodId);
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put(keyValues[i], keyValues[i + 1]);
        }
        plugin.ntExtendFunc(json.toString());
        // The reply is matched on methodId being the first key of its JSON; the wrapper
        // "NativeOnExtendFuncCall[" and the closing "]" are cut off.
        String reply = await("NativeOnExtendFuncCall[{\"methodId\":\"" + methodId + "\"");
        return new JSONObject(reply.substring("NativeOnExtendFuncCall[".length(), reply.length() - 1));
    }

    protected void login(int loginType) {
        // LOGIN_TYPE is set before the login starts; the empty channel name means the main
        // channel, and nothing waits for the result.
        plugin.setPropInt("LOGIN_TYPE", loginType);
        plugin.ntLogin("");
    }
}

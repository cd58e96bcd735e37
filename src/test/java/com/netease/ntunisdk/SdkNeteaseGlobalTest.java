package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.AccountServer;

/** The account channel driven as the game drives it: SdkMgr, props, login/logout and extendFunc. */
@RunWith(RobolectricTestRunner.class)
public class SdkNeteaseGlobalTest {
    private AccountServer server;
    private Activity activity;
    private SdkBase sdk;
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new AccountServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        startGame();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** What the game does at each start: the channels from the config, the listeners, init. */
    private void startGame() throws Exception {
        events.clear();
        JSONObject config = new JSONObject()
                .put("channels", new JSONArray().put(SdkNeteaseGlobal.class.getName()))
                .put("APPID", "g85").put("APP_CHANNEL", "netease_global").put("JF_GAMEID", "g85")
                .put("DOMAIN", server.url());
        SdkMgr.init(activity, config);
        sdk = (SdkBase) SdkMgr.getInst();
        sdk.setLoginListener(code -> events.add("login " + code));
        sdk.setLogoutListener(code -> events.add("logout " + code));
        sdk.setExtendFuncListener(json -> events.add(json));
        SdkMgr.ntInit(code -> events.add("init " + code));
        await("init 0");
    }

    /** Runs the main thread until the event arrives (requests answer from their own threads). */
    private String await(String prefix) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    events.remove(e);
                    return e;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    private JSONObject call(String methodId, String... keyValues) throws Exception {
        JSONObject json = new JSONObject().put("methodId", methodId);
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put(keyValues[i], keyValues[i + 1]);
        }
        SdkMgr.ntExtendFunc(json.toString());
        return new JSONObject(await("{\"methodId\":\"" + methodId + "\""));
    }

    private void login(int loginType) throws Exception {
        sdk.setPropInt("LOGIN_TYPE", loginType);
        sdk.login();
    }

    @Test
    public void initGivesTheConfigToTheAccountSdk() {
        assertEquals(server.url(), SdkContext.getSettings().host);
        assertEquals("g85", SdkContext.getInstance().getGameId());
        assertEquals("netease_global", SdkContext.getInstance().getAppChannel());
    }

    @Test
    public void freshInstallLogsInAsANewGuest() throws Exception {
        login(0);
        await("login 0");
        String uid = sdk.getPropStr("UIN");
        assertNotNull(server.account(uid));
        assertEquals(server.account(uid).getString("token"), sdk.getPropStr("SESSION"));
        assertEquals(sdk.getUdid(), sdk.getPropStr("DEVICE_ID"));
        assertEquals(1, sdk.getPropInt("LOGIN_STAT", 0));
        assertEquals("2", sdk.getPropStr("BOUND_TYPES"));
        assertEquals("guest", sdk.getPropStr("BOUND_TYPES_NAME"));

        login(4);
        await("login 0");
        assertNotEquals(uid, sdk.getPropStr("UIN"));
        assertNotNull(server.account(sdk.getPropStr("UIN")));
    }

    @Test
    public void storedAccountLogsInAgainAndRefreshes() throws Exception {
        login(4);
        await("login 0");
        String uid = sdk.getPropStr("UIN");

        startGame();
        assertTrue(call("shouldAutoLogin").getBoolean("result"));
        login(1);
        await("login 0");
        assertEquals(uid, sdk.getPropStr("UIN"));

        JSONObject user = call("refreshUser");
        assertTrue(user.getBoolean("result"));
        assertEquals(uid, user.getString("uid"));
        assertEquals("guest", user.getString("authName"));
    }

    @Test
    public void expiredTokenEndsTheLogin() throws Exception {
        login(4);
        await("login 0");
        String uid = sdk.getPropStr("UIN");
        server.expireToken(uid);

        SdkMgr.ntExtendFunc("{\"methodId\":\"refreshUser\"}");
        await("logout 3");
        assertFalse(sdk.hasLogin());

        login(4);
        await("login 0");
        server.expireToken(sdk.getPropStr("UIN"));
        startGame();
        login(1);
        await("login 10");
        assertEquals(AccountServer.LOGIN_EXPIRED, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));
        assertEquals("", sdk.getPropStr("UIN"));
        assertFalse(call("shouldAutoLogin").getBoolean("result"));
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        login(4);
        await("login 0");
        String uid = sdk.getPropStr("UIN");
        assertEquals(uid, sdk.getLoginUid());
        assertEquals(sdk.getPropStr("SESSION"), sdk.getLoginSession());
        assertEquals(sdk.getUdid(), sdk.getDeviceId());
        assertEquals(2, sdk.getAuthType());
        assertEquals("guest", sdk.getAuthTypeName());
        assertTrue(sdk.isBinded("guest"));
        assertFalse(sdk.isBinded("google"));
        assertEquals(uid, call("getCurrentUser").getString("uid"));

        sdk.logout();
        await("logout 0");
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        assertFalse(call("getCurrentUser").getBoolean("result"));
        assertEquals("guest", call("getLastLoginType").getString("result"));
        assertFalse(call("shouldAutoLogin").getBoolean("result"));
    }

    @Test
    public void settingsReachTheAccountSdk() throws Exception {
        sdk.setPropStr("LANGUAGE_CODE", "JA");
        SdkMgr.ntExtendFunc("{\"methodId\":\"setLanguage\"}");
        assertEquals(GameLanguage.JA, SdkContext.getInstance().getLanguage());
        SdkMgr.ntExtendFunc("{\"methodId\":\"setFontPath\",\"path\":\"/fonts/ja.ttf\"}");
        assertEquals("/fonts/ja.ttf", SdkContext.getInstance().getLanguage().getFontPath());
        SdkMgr.ntExtendFunc("{\"methodId\":\"setSkin\",\"path\":\"skin/dark\"}");
        assertEquals("skin/dark", SdkContext.getSettings().skinPath);
        SdkMgr.ntExtendFunc("{\"methodId\":\"setSoundVolume\",\"volume\":\"0.5\"}");
        assertEquals(0.5f, SdkContext.getSession().getSoundVolume(), 0);
        SdkMgr.ntExtendFunc("{\"methodId\":\"hideLoginCloseButton\"}");
        assertTrue(SdkContext.getInstance().isCloseButtonHidden());
        SdkMgr.ntExtendFunc("{\"methodId\":\"setForbidChannels\",\"channels\":[\"google\",\"facebook\"]}");
        assertFalse(SdkContext.getInstance().isChannelAllowed(3));
        assertTrue(SdkContext.getInstance().isChannelAllowed(5));
        SdkMgr.ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"http://127.0.0.1:1\"}");
        assertEquals("http://127.0.0.1:1", SdkContext.getSettings().host);
        assertTrue(SdkContext.getInstance().isCloseButtonHidden());
        SdkMgr.ntExtendFunc("{\"methodId\":\"enablePermissionRetry\",\"shouldRetry\":false}");
        assertFalse(SdkContext.getInstance().isRequestPermissionRetry());
        SdkMgr.ntExtendFunc("{\"methodId\":\"enableSaveImageData\",\"enable\":false}");
        assertFalse(SdkContext.getSettings().saveImage);
        sdk.setPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 1);
        SdkMgr.ntExtendFunc("{\"methodId\":\"enableRequestSdcardPermission\"}");
        assertTrue(SdkContext.getInstance().isRequestPermissionEnabled());
    }
}

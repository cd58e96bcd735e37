/*
 * Covers the account calls the engine makes through the plugin with no sign-in app involved: init
 * config, guest and token login, refresh, expiry, logout and the settings extend functions.
 * startScreens is set to true before startGame, and the logins here are awaited without the test
 * building any screen. State is checked on SdkContext, on the SDK's props and on AccountServer's
 * records; a second startGame inside a test is how a relaunch with a stored account is run.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.session.SdkContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.AccountServer;
import stubs.ShadowPluginUniSdk;

/** The account channel driven as the game drives it: the engine's calls into the unisdk plugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkNeteaseGlobalTest extends AccountChannelTest {

    @Before
    public void start() throws Exception {
        server = new AccountServer();
        // Set before startGame, which is where it is read.
        startScreens = true;
        startGame();
    }

    /**
     * Idles the main looper once after the call, so work the call posted to the main thread has
     * run before the asserts read SdkContext.
     */
    private void extend(String json) throws Exception {
        plugin.ntExtendFunc(json);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initGivesTheConfigToTheAccountSdk() {
        // The SDK's host must be the stub server's url, and the game id and app channel come from
        // the config startGame supplies.
        assertEquals(server.url(), SdkContext.getSettings().host);
        assertEquals("g85", SdkContext.getInstance().getGameId());
        assertEquals("netease_global", SdkContext.getInstance().getAppChannel());
    }

    @Test
    public void freshInstallLogsInAsANewGuest() throws Exception {
        login(0);
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");
        assertNotNull(server.account(uid));
        // The session the game gets must be the very token the server holds for the new guest.
        assertEquals(server.account(uid).getString("token"), sdk.getPropStr("SESSION"));
        assertEquals(sdk.getUdid(), sdk.getPropStr("DEVICE_ID"));
        assertEquals(1, sdk.getPropInt("LOGIN_STAT", 0));
        assertEquals("2", sdk.getPropStr("BOUND_TYPES"));
        assertEquals("guest", sdk.getPropStr("BOUND_TYPES_NAME"));

        // login(4) makes a new guest even though the device already holds one, and the server has
        // a record for it.
        login(4);
        await("NativeOnLoginDone[0]");
        assertNotEquals(uid, sdk.getPropStr("UIN"));
        assertNotNull(server.account(sdk.getPropStr("UIN")));
    }

    @Test
    public void unreachableServerFailsTheLogin() throws Exception {
        // With the server stopped, login fails with ERR_NETWORK, no login is held and auto login
        // stays off.
        server.stop();
        login(4);
        await("NativeOnLoginDone[10]");
        assertEquals(NetRequest.ERR_NETWORK, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));
        assertFalse(sdk.hasLogin());
        assertFalse(call("shouldAutoLogin").getBoolean("result"));
    }

    @Test
    public void storedAccountLogsInAgainAndRefreshes() throws Exception {
        login(4);
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");

        // startGame again runs a relaunch; the stored account makes shouldAutoLogin true, and
        // login(1) brings back the same uid without any screen.
        startGame();
        assertTrue(call("shouldAutoLogin").getBoolean("result"));
        login(1);
        await("NativeOnLoginDone[0]");
        assertEquals(uid, sdk.getPropStr("UIN"));

        // call returns refreshUser's JSON: a true result, the current uid and guest as the auth
        // name.
        JSONObject user = call("refreshUser");
        assertTrue(user.getBoolean("result"));
        assertEquals(uid, user.getString("uid"));
        assertEquals("guest", user.getString("authName"));
    }

    @Test
    public void expiredTokenEndsTheLogin() throws Exception {
        login(4);
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");
        server.expireToken(uid);

        // refreshUser with an expired token logs the game out, heard as NativeOnLogoutDone[3], and
        // hasLogin turns false.
        extend("{\"methodId\":\"refreshUser\"}");
        await("NativeOnLogoutDone[3]");
        assertFalse(sdk.hasLogin());

        login(4);
        await("NativeOnLoginDone[0]");
        server.expireToken(sdk.getPropStr("UIN"));
        // Relaunch with an expired stored token: login(1) fails with LOGIN_EXPIRED, UIN is emptied
        // and auto login is turned off.
        startGame();
        login(1);
        await("NativeOnLoginDone[10]");
        assertEquals(AccountServer.LOGIN_EXPIRED, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));
        assertEquals("", sdk.getPropStr("UIN"));
        assertFalse(call("shouldAutoLogin").getBoolean("result"));
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        login(4);
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");
        assertEquals(uid, sdk.getLoginUid());
        assertEquals(sdk.getPropStr("SESSION"), sdk.getLoginSession());
        assertEquals(sdk.getUdid(), sdk.getDeviceId());
        assertEquals(2, sdk.getAuthType());
        assertEquals("guest", sdk.getAuthTypeName());
        assertTrue(sdk.isBinded("guest"));
        assertFalse(sdk.isBinded("google"));
        assertEquals(uid, call("getCurrentUser").getString("uid"));

        // After logout the session reads not_login and the uid is empty, yet getLastLoginType
        // still answers guest while shouldAutoLogin turns false.
        plugin.ntLogout();
        await("NativeOnLogoutDone[0]");
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        assertFalse(call("getCurrentUser").getBoolean("result"));
        assertEquals("guest", call("getLastLoginType").getString("result"));
        assertFalse(call("shouldAutoLogin").getBoolean("result"));
    }

    @Test
    public void settingsReachTheAccountSdk() throws Exception {
        login(4);
        await("NativeOnLoginDone[0]");
        // setLanguage takes the language from the LANGUAGE_CODE prop, so the prop is set before
        // the call.
        plugin.setPropStr("LANGUAGE_CODE", "JA");
        extend("{\"methodId\":\"setLanguage\"}");
        assertEquals(GameLanguage.JA, SdkContext.getInstance().getLanguage());
        extend("{\"methodId\":\"setFontPath\",\"path\":\"/fonts/ja.ttf\"}");
        assertEquals("/fonts/ja.ttf", SdkContext.getInstance().getLanguage().getFontPath());
        extend("{\"methodId\":\"setSkin\",\"path\":\"skin/dark\"}");
        assertEquals("skin/dark", SdkContext.getSettings().skinPath);
        extend("{\"methodId\":\"setSoundVolume\",\"volume\":\"0.5\"}");
        assertEquals(0.5f, SdkContext.getSession().getSoundVolume(), 0);
        extend("{\"methodId\":\"hideLoginCloseButton\"}");
        assertTrue(SdkContext.getInstance().isCloseButtonHidden());
        // After this list the test expects channel 3 to be refused and channel 5 still allowed.
        extend("{\"methodId\":\"setForbidChannels\",\"channels\":[\"google\",\"facebook\"]}");
        assertFalse(SdkContext.getInstance().isChannelAllowed(3));
        assertTrue(SdkContext.getInstance().isChannelAllowed(5));
        // updateConfig replaces the host but must keep the close button hidden by the earlier
        // call.
        extend("{\"methodId\":\"updateConfig\",\"host\":\"http://127.0.0.1:1\"}");
        assertEquals("http://127.0.0.1:1", SdkContext.getSettings().host);
        assertTrue(SdkContext.getInstance().isCloseButtonHidden());
        extend("{\"methodId\":\"enablePermissionRetry\",\"shouldRetry\":false}");
        assertFalse(SdkContext.getInstance().isRequestPermissionRetry());
        extend("{\"methodId\":\"enableSaveImageData\",\"enable\":false}");
        assertFalse(SdkContext.getSettings().saveImage);
        // The prop is set first because enableRequestSdcardPermission carries no value in its
        // JSON.
        plugin.setPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 1);
        extend("{\"methodId\":\"enableRequestSdcardPermission\"}");
        assertTrue(SdkContext.getInstance().isRequestPermissionEnabled());
        // a new language or config keeps the login
        assertEquals(sdk.getPropStr("UIN"), call("getCurrentUser").getString("uid"));
    }
}

/*
 * Robolectric tests for the help-desk web page driven by the game through extend calls on the
 * "unisdk" plugin. Each test points GmSettings at a local GmDeskServer, initialises the SDK and
 * checks that init replied. The page opens in two steps: the game asks for it, the SDK calls back
 * asking for a token, and the token response starts GMWebviewActivity. Later game calls reach the
 * open page as JavaScript on its WebView, and closing or destroying the page is reported back
 * through the stubs.Engine call log.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridgelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import stubs.Engine;
import stubs.GmDeskServer;
import stubs.ShadowPluginUniSdk;

// The game drives the help-desk channel through the unisdk plugin (channel list in the ntunisdk_config asset); the page is served by the stand-in server.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkgmbridgeTest {
    private GmDeskServer server;
    private Client game;
    private ActivityController<Client> host;
    private PluginUniSdk sdk;
    private ActivityController<GMWebviewActivity> page;

    @Before
    public void start() throws Exception {
        // The server starts before the host activity is built, and GmSettings.HOST points at it so
        // the page loads from this server.
        server = new GmDeskServer();
        GmSettings.HOST = server.url();
        // ORIENTATION is static, so it is reset to 0 for each test before any ntSetGMProp call
        // changes it.
        GmSettings.ORIENTATION = 0;
        host = Robolectric.buildActivity(Client.class).setup();
        game = host.get();
        sdk = (PluginUniSdk) game.getPlugin("unisdk");
        Engine.clear();
        sdk.ntInit();
        shadowOf(Looper.getMainLooper()).idle();
        // Engine.clear runs before init, so the last call is init's own reply.
        assertEquals("NativeOnFinishInit[0]", reply());
    }

    @After
    public void stop() {
        // A test may leave the page open; it is torn down here before the server stops.
        if (page != null) page.pause().stop().destroy();
        server.stop();
    }

    /**
     * Returns the newest engine call, or null when none was made since the last clear.
     */
    private static String reply() {
        List<String> calls = Engine.calls();
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * Sends one extend call and idles the main looper so any posted callback lands before the test
     * checks it.
     */
    private void game(String json) {
        sdk.ntExtendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opening takes two round trips: the open request makes the SDK ask the game for a token, and
     * only the token response starts the page activity, which is then built from that exact
     * intent.
     */
    private GMWebviewActivity openPage() {
        game("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}");
        assertEquals("NativeOnExtendFuncCall[{\"methodId\":\"genToken\"}]", reply());
        game("{\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"tok 1\"}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(GMWebviewActivity.class, intent).setup();
        return page.get();
    }

    /**
     * Reads the last script run on the page's WebView, which is how game calls are checked against
     * the page.
     */
    private static String js(GMWebviewActivity p) {
        return shadowOf((WebView) p.findViewById(R.id.web)).getLastEvaluatedJavascript();
    }

    @Test
    public void openingThePageAsksForATokenAndClosingItTellsTheGame() throws Exception {
        GMWebviewActivity p = openPage();
        String url = shadowOf((WebView) p.findViewById(R.id.web)).getLastLoadedUrl();
        // The token "tok 1" is carried in the page URL's "token" query parameter and reads back
        // unchanged.
        assertEquals("tok 1", Uri.parse(url).getQueryParameter("token"));
        // The URL is fetched from the local server to check it serves the page, whose body
        // contains "csa/upload/image".
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("csa/upload/image"));
        }

        // Close first runs gmbridge_close on the page, and the activity is finishing only after
        // the main looper has run for 100 ms.
        p.findViewById(R.id.t_close).performClick();
        assertEquals("javascript:gmbridge_close('')", js(p));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(p.isFinishing());
        // The game hears "onWebClose" only once the page has been destroyed, and the page's static
        // instance is then null.
        page.pause().stop().destroy();
        page = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NativeOnExtendFuncCall[{\"methodId\":\"onWebClose\"}]", reply());
        assertNull(GMWebviewActivity.getInstance());
    }

    @Test
    public void theGameSettingsReachTheOpenPage() {
        // Orientation 2 set before opening makes the page request landscape.
        game("{\"methodId\":\"ntSetGMProp\",\"orientation\":2,\"language\":\"ru\"}");
        GMWebviewActivity p = openPage();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        // A later settings call with a new language reaches the already open page as
        // gmbridge_set_language.
        game("{\"methodId\":\"ntSetGMProp\",\"orientation\":2,\"language\":\"de\"}");
        assertEquals("javascript:gmbridge_set_language('de')", js(p));
        game("{\"methodId\":\"ntSetRoleId\",\"roleId\":\"r7\"}");
        assertEquals("javascript:gmbridge_set_role_id('r7')", js(p));
        game("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":true}");
        assertEquals("javascript:gmbridge_float_btn_visible('true')", js(p));
        game("{\"methodId\":\"ntReceiveMessage\",\"message\":\"hi\"}");
        assertEquals("javascript:gmbridge_receive_message('hi')", js(p));
        game("{\"methodId\":\"gmbridge_call_js\",\"params\":\"{}\"}");
        assertEquals("javascript:gmsdk.gmbridge_call_js('{}')", js(p));
    }

    @Test
    public void destroyClosesThePageAndAsksNoMoreTokens() {
        GMWebviewActivity p = openPage();
        // The log is cleared so a null reply below shows that no genToken request was made after
        // ntDestroy.
        Engine.clear();
        game("{\"methodId\":\"ntDestroy\"}");
        assertTrue(p.isFinishing());
        game("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}");
        assertNull(reply());
    }

    @Test
    public void aTokenThatComesWhileTheGameIsPausedOpensThePageOnResume() {
        game("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}");
        // With the host paused, the token response must not start the page; the start is held
        // until the host resumes.
        host.pause();
        game("{\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"tok\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
        host.resume();
        assertEquals(GMWebviewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}

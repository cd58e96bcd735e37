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
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridgelib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.GmDeskServer;

// The game drives the help-desk channel through SdkMgr; the page is served by the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class SdkgmbridgeTest {
    private GmDeskServer server;
    private Client game;
    private final List<String> replies = new ArrayList<String>();
    private ActivityController<GMWebviewActivity> page;

    @Before
    public void start() throws Exception {
        server = new GmDeskServer();
        GmSettings.HOST = server.url();
        GmSettings.ORIENTATION = 0;
        game = Robolectric.buildActivity(Client.class).setup().get();
        SdkMgr.init(game, new JSONObject("{\"channels\":[\"com.netease.ntunisdk.Sdkgmbridge\"]}"));
        ((SdkBase) SdkMgr.getInst()).setExtendFuncListener(replies::add);
        final int[] init = {-1};
        SdkMgr.ntInit(code -> init[0] = code);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, init[0]);
    }

    @After
    public void stop() {
        if (page != null) page.pause().stop().destroy();
        server.stop();
    }

    private void game(String json) {
        SdkMgr.ntExtendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GMWebviewActivity openPage() {
        game("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}");
        assertEquals("{\"methodId\":\"genToken\"}", replies.get(replies.size() - 1));
        game("{\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"tok 1\"}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(GMWebviewActivity.class, intent).setup();
        return page.get();
    }

    private static String js(GMWebviewActivity p) {
        return shadowOf((WebView) p.findViewById(R.id.web)).getLastEvaluatedJavascript();
    }

    @Test
    public void openingThePageAsksForATokenAndClosingItTellsTheGame() throws Exception {
        GMWebviewActivity p = openPage();
        String url = shadowOf((WebView) p.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals("tok 1", Uri.parse(url).getQueryParameter("token"));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("csa/upload/image"));
        }

        p.findViewById(R.id.t_close).performClick();
        assertEquals("javascript:gmbridge_close('')", js(p));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(p.isFinishing());
        page.pause().stop().destroy();
        page = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"methodId\":\"onWebClose\"}", replies.get(replies.size() - 1));
        assertNull(GMWebviewActivity.getInstance());
    }

    @Test
    public void theGameSettingsReachTheOpenPage() {
        game("{\"methodId\":\"ntSetGMProp\",\"orientation\":2,\"language\":\"ru\"}");
        GMWebviewActivity p = openPage();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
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
        replies.clear();
        game("{\"methodId\":\"ntDestroy\"}");
        assertTrue(p.isFinishing());
        game("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}");
        assertTrue(replies.isEmpty());
    }

    @Test
    public void aTokenThatComesWhileTheGameIsPausedOpensThePageOnResume() {
        game("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}");
        SdkMgr.sdkOnPause();
        game("{\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"tok\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
        SdkMgr.sdkOnResume();
        assertEquals(GMWebviewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}

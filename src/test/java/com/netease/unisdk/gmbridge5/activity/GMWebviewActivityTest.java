/*
 * Opens the help-desk page through the SDK's extend calls, the same way the game does, and drives
 * it by feeding URLs and events to the page's WebViewClient and WebChromeClient. start points the
 * help-desk host at a local server and initialises the SDK. open sets the orientation, opens the
 * page, hands it a token, builds the page activity from the intent the game started and clears the
 * engine's recorded calls. Results are read back from the last evaluated JavaScript, the started
 * intents, the layout and the server's list of uploads.
 */
package com.netease.unisdk.gmbridge5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridgelib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.Engine;
import stubs.GmDeskServer;
import stubs.ShadowLoadedWebView;
import stubs.ShadowPluginUniSdk;

// The help-desk page opened as the game opens it; the page's own navigations are fed to its WebViewClient.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class GMWebviewActivityTest {
    private GmDeskServer server;
    private Client game;
    private ActivityController<Client> host;
    private PluginUniSdk sdk;
    private ActivityController<GMWebviewActivity> page;
    private GMWebviewActivity p;
    private WebView web;
    private WebViewClient client;

    @Before
    public void start() throws Exception {
        // each test has its own data folders, but FileProvider keeps the roots it first read for the process
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new GmDeskServer();
        // Set before ntInit and before any page opens, so the page loads from the local server.
        GmSettings.HOST = server.url();
        host = Robolectric.buildActivity(Client.class).setup();
        game = host.get();
        sdk = (PluginUniSdk) game.getPlugin("unisdk");
        sdk.ntInit();
    }

    @After
    public void stop() {
        // page stays null when a test never opened one.
        if (page != null) page.pause().stop().destroy();
        server.stop();
    }

    private void open(int orientation) {
        // Orientation 1 makes the page open in portrait, as the orientation test asserts.
        sdk.ntExtendFunc("{\"methodId\":\"ntSetGMProp\",\"orientation\":" + orientation + "}");
        sdk.ntExtendFunc("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}");
        // The token answer is given after the open request and before the page activity is built.
        sdk.ntExtendFunc("{\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"tok\"}");
        // The page activity is built from the intent the open call made the game start.
        page = Robolectric.buildActivity(GMWebviewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        p = page.get();
        web = p.findViewById(R.id.web);
        client = shadowOf(web).getWebViewClient();
        idle();
        // Cleared after setup, so each test sees only the engine calls its own page commands
        // cause.
        Engine.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private boolean pageCommand(String url) {
        // true means the activity handled the URL itself; false leaves the WebView to load it.
        boolean taken = client.shouldOverrideUrlLoading(web, url);
        // Runs work the command posted to the main looper before results are checked.
        idle();
        return taken;
    }

    private File image() throws Exception {
        // A 64 by 48 PNG in the page's files folder, used as the picked or shot image.
        File f = new File(p.getFilesDir(), "photo.png");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static int icon(ImageView v) {
        // The resource id the shown drawable was created from, which tells which icon is set.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    @Config(shadows = ShadowLoadedWebView.class)
    public void theNavigationBarsDriveThePage() {
        open(1);
        assertEquals(View.VISIBLE, p.findViewById(R.id.top_navigation_bar).getVisibility());
        // the page opens a link of its own
        assertTrue(!pageCommand(server.url() + "/gm/faq"));
        // Two history entries make going back possible and forward not; onPageFinished then
        // updates the arrow icons to match.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(server.url() + "/gm/faq");
        client.onPageFinished(web, server.url() + "/gm/faq");
        assertEquals(R.drawable.uni_gm_p_b_s, icon(p.findViewById(R.id.t_back)));
        assertEquals(R.drawable.uni_gm_p_q_d, icon(p.findViewById(R.id.t_forward)));
        // Each bar button first calls the page's gmbridge JavaScript hook, then moves or reloads
        // the WebView exactly once.
        p.findViewById(R.id.t_back).performClick();
        assertEquals("javascript:gmbridge_back('')", js());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        p.findViewById(R.id.t_forward).performClick();
        assertEquals("javascript:gmbridge_forward('')", js());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        p.findViewById(R.id.t_refresh).performClick();
        assertEquals("javascript:gmbridge_refresh('')", js());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void anImageThePageAsksForIsPickedUploadedAndAnswered() throws Exception {
        open(1);
        // The callback named in the query is the JavaScript function every answer to this upload
        // is sent to.
        assertTrue(pageCommand(server.url() + "/csa/upload/image?callback=gm.onUpload"));
        // Item 0 of the chooser dialog picks from the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        // The page is told uploading at once, before the upload finishes.
        assertEquals("javascript:gm.onUpload('uploading')", js());
        // Waits up to ten seconds for the finished upload to replace the uploading answer.
        for (int i = 0; i < 100 && js().contains("uploading"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, server.uploads().size());
        // The answer carries code 0 and the address the server gave the first image.
        assertEquals("javascript:gm.onUpload('{\"code\":0,\"url\":\"" + server.url() + "/img/1\"}')", js());
    }

    @Test
    public void infoGivesThePageTheDeviceAndBattery() throws Exception {
        open(1);
        p.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertTrue(pageCommand(server.url() + "/csa/info?callback=gm.onInfo"));
        String js = js();
        assertTrue(js, js.startsWith("javascript:gm.onInfo('{"));
        // Cuts the JSON from the first opening brace to the last closing one, dropping the
        // JavaScript call around it.
        JSONObject info = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals(40, info.getInt("battery_level"));
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, info.getInt("battery_status"));
        assertEquals(p.getResources().getDisplayMetrics().widthPixels, info.getInt("screen_width"));
    }

    @Test
    public void setWindowSizeResizesThePage() {
        open(1);
        int w = p.getResources().getDisplayMetrics().widthPixels;
        // w=0.5 with align=left keeps the left edge and gives the right margin the remaining
        // width, so a 1080 px width gives 1080 - 540 = 540; h=1 leaves no top margin.
        assertTrue(pageCommand("gmbridge://csa/set_window_size?w=0.5&h=1&align=left"));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) p.findViewById(R.id.content_view).getLayoutParams();
        assertEquals(0, lp.leftMargin);
        assertEquals(w - (int) (w * 0.5f), lp.rightMargin);
        assertEquals(0, lp.topMargin);
    }

    @Test
    public void setScreenOrientationTurnsAPortraitPage() {
        open(1);
        // open(1) gives portrait; in the page's own command, 1 gives landscape and 2 gives
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        assertTrue(pageCommand("gmbridge://csa/set_screen_orientation?orientation=1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        assertTrue(pageCommand("gmbridge://csa/set_screen_orientation?orientation=2"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
    }

    @Test
    public void aFullScreenVideoTurnsFreelyAndGivesBackThePageOrientation() {
        open(1);
        assertTrue(pageCommand("gmbridge://csa/set_screen_orientation?orientation=1"));
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A full-screen video hands rotation to the sensor; idleFor runs main-looper tasks due
        // within half a second.
        chrome.onShowCustomView(new View(p), () -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, p.getRequestedOrientation());
        chrome.onHideCustomView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Hiding the video restores landscape, the orientation the page last set, not the portrait
        // it opened in.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
    }

    @Test
    public void playVideoOpensAPlayer() {
        open(1);
        // The link is URL-encoded in the query and comes back decoded as the intent data.
        assertTrue(pageCommand("gmbridge://csa/play_video?link=" + Uri.encode("https://v.example/a.mp4")));
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("video/mp4", i.getType());
        assertEquals("https://v.example/a.mp4", i.getDataString());
    }

    @Test
    public void marketAndAppLinksOpenOtherApps() {
        open(1);
        assertTrue(pageCommand("gmbridge://csa/market?url=" + Uri.encode("market://details?id=x.y")));
        assertEquals("market://details?id=x.y", shadowOf(p).getNextStartedActivity().getDataString());
        // An app-link URL is started as it stands.
        assertTrue(pageCommand("neteasegl://applinks/open?x=1"));
        assertEquals("neteasegl://applinks/open?x=1", shadowOf(p).getNextStartedActivity().getDataString());
        String cc = server.url() + "/go?action=cc://join-room/5";
        // While no app with the cc package is installed, the action is not taken and the WebView
        // loads the URL instead.
        assertTrue(!pageCommand(cc));
        PackageInfo ccApp = new PackageInfo();
        ccApp.packageName = "com.netease.cc";
        shadowOf(p.getPackageManager()).installPackage(ccApp);
        // Once the package is installed, only the action value is started.
        assertTrue(pageCommand(cc));
        assertEquals("cc://join-room/5", shadowOf(p).getNextStartedActivity().getDataString());
    }

    @Test
    public void extendReachesTheGameAsGmFunc() throws Exception {
        open(1);
        // The extend path name gets a gm prefix and the params JSON is merged into the call, so
        // openShop with id 3 becomes methodId gmopenShop with id 3.
        assertTrue(pageCommand("gmbridge://extend/openShop?params=" + URLEncoder.encode("{\"id\":3}", "UTF-8")));
        // The regex strips the NativeOnExtendFuncCall wrapper to leave the JSON.
        JSONObject call = new JSONObject(Engine.calls().get(0).replaceAll("^NativeOnExtendFuncCall\\[|]$", ""));
        assertEquals("gmopenShop", call.getString("methodId"));
        assertEquals(3, call.getInt("id"));
        // Without params only the methodId is sent.
        assertTrue(pageCommand("gmbridge://extend/close"));
        assertEquals("NativeOnExtendFuncCall[{\"methodId\":\"gmclose\"}]", Engine.calls().get(1));
    }

    @Test
    public void onlyTheHelpDeskReachesTheGameAndItsPagesTakeNoHttpContent() throws Exception {
        open(1);
        // Pages may not load http content inside https ones.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // a link of the help desk took the player to another site
        web.loadUrl("https://forum.example/topic");
        // The client still takes the command, but with another site loaded it no longer reaches
        // the engine: the list stays empty.
        assertTrue(pageCommand("gmbridge://extend/openShop?params=" + URLEncoder.encode("{\"id\":3}", "UTF-8")));
        assertEquals("[]", Engine.calls().toString());
    }

    @Test
    public void theFileChooserAnswersWithThePickedImageOrNothing() throws Exception {
        open(1);
        // an upload the page asked for before leaves the chooser's dismissal answered
        pageCommand(server.url() + "/csa/upload/image?callback=gm.onUpload");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Takes the pick intent of that upload, so the next one read belongs to the file chooser.
        shadowOf(p).getNextStartedActivityForResult();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        // true tells the WebView the chooser will answer through the callback.
        assertTrue(chrome.onShowFileChooser(web, answers::add, null));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(1, answers.size());
        // Cancelling answers the chooser exactly once, with null.
        assertNull(answers.get(0));
        chrome.onShowFileChooser(web, answers::add, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        // The picked file reaches the page as a content uri of the app's file provider, not as a
        // file uri.
        assertEquals("content", answers.get(1)[0].getScheme());
        assertEquals("com.netease.eve.en.gmbridge.fileprovider", answers.get(1)[0].getAuthority());
    }

    @Test
    public void aPhotoTakenForThePageIsUploadedOnceTheCameraIsAllowed() throws Exception {
        open(1);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "cam";
        camera.activityInfo.name = "cam.Shoot";
        // Registers an app for the capture intent, so the camera choice has somewhere to go.
        shadowOf(p.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        pageCommand(server.url() + "/csa/upload/image?callback=gm.onUpload");
        // Item 1 is the camera, which asks for the CAMERA permission before anything is started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Manifest.permission.CAMERA, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand, with the request code the activity used.
        p.onRequestPermissionsResult(shadowOf(p).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent shoot = shadowOf(p).getNextStartedActivityForResult().intent;
        Uri out = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo where the content uri points
        assertEquals("content", out.getScheme());
        // Moves the image into the gmbridge folder under the cache folder, under the name the uri
        // ends in, where the content uri leads.
        image().renameTo(new File(new File(p.getCacheDir(), "gmbridge"), out.getLastPathSegment()));
        // A camera result has no data intent; the activity takes the photo from the output it
        // handed out.
        shadowOf(p).receiveResult(shoot, Activity.RESULT_OK, null);
        // Polls up to ten seconds for the upload without turning the main looper.
        for (int i = 0; i < 100 && server.uploads().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.uploads().size());
    }
}

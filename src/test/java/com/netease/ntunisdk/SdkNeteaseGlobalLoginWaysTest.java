/*
 * Drives the account channel's other logins end to end under Robolectric, with the test playing
 * each sign-in app. A test calls login(n) or an extend function on the plugin, picks up the
 * account screen the SDK asked the client to start, and builds it as a real MpayActivity from that
 * intent. It then answers whatever sign-in that screen started by handing a result back through
 * receiveResult. Outcomes are read from the SDK's props, such as UIN and
 * NETEASE_GLOBAL_LOGIN_CODE, and from the account record on AccountServer. Steps must run in
 * order: a screen has to be built, and its sign-in answered, before the callback text it leads to
 * is awaited.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.GamesSignInClient;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.ThirdLoginHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.AccountServer;
import stubs.ShadowPluginUniSdk;

/** The account channel's other ways to log in, driven as the game drives it; tests act for the sign-in apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkNeteaseGlobalLoginWaysTest extends AccountChannelTest {

    /**
     * Runs before every test: a new AccountServer is made first and only then startGame, so each
     * test starts a fresh game against a server it created itself.
     */
    @Before
    public void start() throws Exception {
        server = new AccountServer();
        startGame();
    }

    /** The account screen the SDK asked the system for, started as the system would. */
    private MpayActivity screen() {
        // getNextStartedActivityForResult removes the oldest recorded start from the client's
        // queue, so each call consumes one; a screen that one step leaves unbuilt would be
        // returned to the next screen() call instead.
        ShadowActivity.IntentForResult started = shadowOf(client).getNextStartedActivityForResult();
        assertNotNull("no account screen started", started);
        // setup() takes the activity through create, start, resume and visible; the tests count on
        // the screen having started its sign-in or login by the time this returns, since answer()
        // or await follows straight after.
        return Robolectric.buildActivity(MpayActivity.class, started.intent).setup().get();
    }

    /** The sign-in app answers the intent the screen started. */
    private void answer(Activity screen, int resultCode, Intent data) {
        // Looks on the screen, not the client, for the sign-in it started; receiveResult hands the
        // reply to that screen's onActivityResult under the request code Robolectric recorded for
        // the start.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no sign-in started", signIn);
        shadowOf(screen).receiveResult(signIn.intent, resultCode, data);
    }

    /** Play services on the device: the app is there (the sign-in itself is answered by the test). */
    private void installPlayServices() {
        // Installs an enabled package under the Play services name; the Google tests call this
        // before logging in, while the guest and unavailable-channel tests run with nothing
        // installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(client.getPackageManager()).installPackage(gms);
    }

    @Test
    public void loginSignsInWithGoogleOnAFreshDeviceThenByTheStoredToken() throws Exception {
        // Play services goes on before the first login(0), whose screen then starts the Google
        // sign-in that answerGoogle replies to.
        installPlayServices();
        login(0);
        answerGoogle(screen());
        String uid = sdk.getPropStr("UIN");
        assertEquals("google", sdk.getAuthTypeName());
        assertEquals(sdk.getUdid(), sdk.getPropStr("DEVICE_ID"));
        // The player value in the server's record must carry the g-player id from answerGoogle,
        // showing the sign-in reached the server.
        assertEquals("3:g-player", server.account(uid).getString("player"));

        // Second login(0) on the same device: the screen is built so it can run, yet no sign-in is
        // answered, so the login must come from what the first one stored; the same uid and auth
        // type show it did.
        login(0);
        screen();
        await("NativeOnLoginDone[0]");
        assertEquals(uid, sdk.getPropStr("UIN"));
        assertEquals("google", sdk.getAuthTypeName());
    }

    /** Play services' sign-in answers with the player's Google account; the game hears login done. */
    private void answerGoogle(Activity screen) throws Exception {
        // zab is given the account as JSON: an id, a server auth code, an expiration time and an
        // empty scope list; the id is what the server's player record is checked against.
        GoogleSignInAccount google = GoogleSignInAccount.zab(new JSONObject().put("id", "g-player").put("serverAuthCode", "g-code")
                .put("expirationTime", "4102444800").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "g").toString());
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", google));
        await("NativeOnLoginDone[0]");
    }

    @Test
    public void googleChannelLoginSignsInThroughThePackedGoogleSdk() throws Exception {
        installPlayServices();
        // With AUTH_CHANNEL set to google, login(2) must reach the same Google sign-in and server
        // record as login(0) does on a device with Play services.
        plugin.setPropStr("AUTH_CHANNEL", "google");
        login(2);
        answerGoogle(screen());
        assertEquals("google", sdk.getAuthTypeName());
        assertEquals("3:g-player", server.account(sdk.getPropStr("UIN")).getString("player"));
    }

    @Test
    public void loginSignsInWithPlayGamesWhenTheGameIsRegistered() throws Exception {
        installPlayServices();
        // The APP_ID meta-data goes on the game's own package; with it present, the same
        // google-channel login(2) is expected to take the Play Games route instead of the account
        // sign-in of the test above.
        Bundle meta = new Bundle();
        meta.putString("com.google.android.gms.games.APP_ID", "1234");
        // The game's package is already known to Robolectric's package manager, so its mutable
        // PackageInfo is changed in place rather than installed again.
        shadowOf(client.getPackageManager()).getInternalMutablePackageInfo(client.getPackageName()).applicationInfo.metaData = meta;
        plugin.setPropStr("AUTH_CHANNEL", "google");
        login(2);
        screen();
        // Each idle lets queued main-thread work run, so the Play Games sign-in has been asked for
        // before answerSignIn replies, and the server-side access request exists before
        // answerServerSideAccess gives its code.
        ShadowLooper.idleMainLooper();
        GamesSignInClient.answerSignIn(true);
        ShadowLooper.idleMainLooper();
        GamesSignInClient.answerServerSideAccess("pg-code");
        await("NativeOnLoginDone[0]");
        // The server's player value must carry pg-code, the code given by answerServerSideAccess.
        assertEquals("3:pg-code", server.account(sdk.getPropStr("UIN")).getString("player"));
    }

    @Test
    public void channelsWithoutTheirSdkFail() throws Exception {
        // A channel whose sign-in can't be started must fail with ERR_NOT_AVAILABLE; the screen is
        // still built and run before the failing callback is awaited.
        plugin.setPropStr("AUTH_CHANNEL", "facebook");
        login(2);
        screen();
        await("NativeOnLoginDone[10]");
        assertEquals(MpayOverseaApi.ERR_NOT_AVAILABLE, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));
        // The second channel value is checked the same way, straight after the first failure with
        // no reset between.
        plugin.setPropStr("AUTH_CHANNEL", "vk");
        login(2);
        screen();
        await("NativeOnLoginDone[10]");
        assertEquals(MpayOverseaApi.ERR_NOT_AVAILABLE, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));
    }

    @Test
    public void migrateCodeLogsInToTheAccountItWasMadeFor() throws Exception {
        // A new guest is logged in first so there is an account to make a migrate code for and
        // later return to.
        login(4);
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");
        // generateMigrateCode answers with an AlertDialog showing the code, not with a callback,
        // so the loop below polls for the dialog.
        plugin.ntExtendFunc("{\"methodId\":\"generateMigrateCode\"}");
        String shown = null;
        // At most 500 rounds of main-looper idle plus a 10 ms sleep, about 5 seconds in all,
        // because the dialog does not exist yet when ntExtendFunc returns.
        for (int i = 0; i < 500 && shown == null; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            shown = dialog == null ? null : shadowOf(dialog).getMessage().toString();
            Thread.sleep(10);
        }
        // The message must hold a Code: line then a Password: line, each value a run of non-space
        // characters; group 1 is the code and group 2 the password typed into the form later.
        Matcher code = Pattern.compile("Code: (\\S+)\nPassword: (\\S+)").matcher(shown);
        assertTrue(shown, code.find());

        // Logout then another login(4) moves the device to a different guest, so the migrate login
        // has to bring back an account the device no longer holds.
        plugin.ntLogout();
        await("NativeOnLogoutDone[0]");
        login(4);
        await("NativeOnLoginDone[0]");
        assertNotEquals(uid, sdk.getPropStr("UIN"));

        // login(3) opens the migrate form; the right code with a wrong password must fail with the
        // server's WRONG_MIGRATE_CODE.
        login(3);
        Activity form = screen();
        ((EditText) form.findViewById(R.id.netease_mpay_oversea__inherit_code)).setText(code.group(1));
        ((EditText) form.findViewById(R.id.netease_mpay_oversea__inherit_password)).setText("wrong");
        form.findViewById(R.id.netease_mpay_oversea__inherit_confirm).performClick();
        await("NativeOnLoginDone[10]");
        assertEquals(AccountServer.WRONG_MIGRATE_CODE, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));

        // A second form gets the real password and must land on the account the code was made for.
        login(3);
        form = screen();
        ((EditText) form.findViewById(R.id.netease_mpay_oversea__inherit_code)).setText(code.group(1));
        ((EditText) form.findViewById(R.id.netease_mpay_oversea__inherit_password)).setText(code.group(2));
        form.findViewById(R.id.netease_mpay_oversea__inherit_confirm).performClick();
        await("NativeOnLoginDone[0]");
        assertEquals(uid, sdk.getPropStr("UIN"));
    }

    @Test
    public void loginAndGuestLoginKeepTheDevicesGuestUnlessToldToClearIt() throws Exception {
        // Makes a guest and logs out, so the logins below start from a device that remembers a
        // guest but has no session.
        login(4);
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");
        plugin.ntLogout();
        await("NativeOnLogoutDone[0]");

        // With no Play services installed, login(0) returns to the device's guest instead of
        // making a new one.
        login(0);
        screen();
        await("NativeOnLoginDone[0]");
        assertEquals(uid, sdk.getPropStr("UIN"));
        plugin.ntLogout();
        await("NativeOnLogoutDone[0]");

        // guestLogin reuses the same guest too while CLEAR_GUEST_WHEN_LOGOUT is unset.
        plugin.ntExtendFunc("{\"methodId\":\"guestLogin\"}");
        screen();
        await("NativeOnLoginDone[0]");
        assertEquals(uid, sdk.getPropStr("UIN"));

        // With the prop at 1, guestLogin makes a new account; no screen is built for it here, and
        // the login still completes.
        plugin.setPropInt("CLEAR_GUEST_WHEN_LOGOUT", 1);
        plugin.ntExtendFunc("{\"methodId\":\"guestLogin\"}");
        await("NativeOnLoginDone[0]");
        assertNotEquals(uid, sdk.getPropStr("UIN"));
        plugin.ntExtendFunc("{\"methodId\":\"loginNewGuest\"}");
        // UIN is read before loginNewGuest's callback is awaited, so second is the account
        // guestLogin just made, and the awaited login must bring yet another uid.
        String second = sdk.getPropStr("UIN");
        await("NativeOnLoginDone[0]");
        assertNotEquals(second, sdk.getPropStr("UIN"));
    }

    @Test
    public void huaweiChannelLogsInAndGivesItsCredentials() throws Exception {
        // Before any login through the channel, getThirdPartyCredentials answers with a code and
        // no uid.
        JSONObject none = call("getThirdPartyCredentials", "AUTH_CHANNEL", "huawei");
        assertTrue(none.toString(), none.has("code") && !none.has("uid"));
        // isThirdPartyAuthValid must be false both with the channel passed and with no params;
        // optBoolean's true default makes a missing isValid fail the assertion.
        assertFalse(call("isThirdPartyAuthValid", "AUTH_CHANNEL", "huawei").optBoolean("isValid", true));
        assertFalse(call("isThirdPartyAuthValid").optBoolean("isValid", true));

        plugin.setPropStr("AUTH_CHANNEL", "huawei");
        login(2);
        // The reply's union_id becomes the player id on the server, and union_id and id_token come
        // back from getThirdPartyCredentials as uid and token.
        answer(screen(), Activity.RESULT_OK, new Intent().putExtra("id_token", "hw-token").putExtra("union_id", "hw-player"));
        await("NativeOnLoginDone[0]");
        assertEquals("huawei", sdk.getAuthTypeName());
        assertEquals("18:hw-player", server.account(sdk.getPropStr("UIN")).getString("player"));
        JSONObject credentials = call("getThirdPartyCredentials", "AUTH_CHANNEL", "huawei");
        assertEquals(credentials.toString(), "hw-player", credentials.optString("uid"));
        assertEquals("hw-token", credentials.optString("token"));
        assertTrue(call("isThirdPartyAuthValid", "AUTH_CHANNEL", "huawei").optBoolean("isValid", false));
    }

    @Test
    public void huaweiSignInBackedOutOfIsACancel() throws Exception {
        plugin.setPropStr("AUTH_CHANNEL", "huawei");
        login(2);
        // RESULT_CANCELED with no data is the user backing out, which must end the login with
        // ERR_CANCELLED; only the callback prefix is awaited and the code is read from the prop.
        answer(screen(), Activity.RESULT_CANCELED, null);
        await("NativeOnLoginDone[");
        assertEquals(ThirdLoginHandler.ERR_CANCELLED, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));
    }

    @Test
    public void switchAccountSignsInAsAnotherAccountFromTheSwitchPage() throws Exception {
        // A guest is logged in first so the switch can end on a different account; Play services
        // is installed so the switch page can offer a google entry.
        login(4);
        await("NativeOnLoginDone[0]");
        String guest = sdk.getPropStr("UIN");
        installPlayServices();
        plugin.ntSwitchAccount();
        MpayActivity centre = screen();
        android.widget.TextView google = null;
        // Polls about 5 seconds for any view whose text contains google, ignoring case as
        // findViewsWithText does, since the entry is not there as soon as the screen is built.
        for (int i = 0; i < 500 && google == null; i++) {
            ShadowLooper.idleMainLooper();
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            centre.getWindow().getDecorView().findViewsWithText(found, "google", android.view.View.FIND_VIEWS_WITH_TEXT);
            google = found.isEmpty() ? null : (android.widget.TextView) found.get(0);
            Thread.sleep(10);
        }
        google.performClick();
        ShadowLooper.idleMainLooper();
        // The click starts a sign-in MpayActivity from the centre, not the client; it is built by
        // hand and answered with a different Google id, g-other.
        ShadowActivity.IntentForResult started = shadowOf(centre).getNextStartedActivityForResult();
        MpayActivity signIn = Robolectric.buildActivity(MpayActivity.class, started.intent).setup().get();
        answer(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(new JSONObject()
                .put("id", "g-other").put("serverAuthCode", "g-code").put("expirationTime", "4102444800")
                .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "g").toString())));
        await("NativeOnLoginDone[0]");
        assertNotEquals(guest, sdk.getPropStr("UIN"));
        assertEquals("3:g-other", server.account(sdk.getPropStr("UIN")).getString("player"));
        // The sign-in screen finishes on its own, but Robolectric does not pass its result to the
        // centre, so the test hands the result code and intent over; the centre must then finish
        // too.
        assertTrue(signIn.isFinishing());
        shadowOf(centre).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void tokenLoginPassesTheWebVerificationTheServerAsksFor() throws Exception {
        login(4);
        await("NativeOnLoginDone[0]");
        String uid = sdk.getPropStr("UIN");
        // The server is told to demand verification for this uid, so the token login from login(1)
        // has to pass the web check first.
        server.requireVerification(uid);
        login(1);
        screen();
        android.webkit.WebView page = null;
        // Polls for the latest dialog whose content view's first child is a WebView; dialogs with
        // other content are passed over.
        for (int i = 0; i < 500 && page == null; i++) {
            ShadowLooper.idleMainLooper();
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.view.View content = shown == null ? null : ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            page = content instanceof android.webkit.WebView ? (android.webkit.WebView) content : null;
            Thread.sleep(10);
        }
        // Fetches the HTML the WebView last loaded from its URL; the first href in it is taken as
        // the verification link.
        String html = new String(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // Giving the link to the page's WebViewClient acts as the tap; it must return true, after
        // which the login completes on the same uid and the server's record has no verify_code
        // left.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        await("NativeOnLoginDone[0]");
        assertEquals(uid, sdk.getPropStr("UIN"));
        assertFalse(server.account(uid).has("verify_code"));
    }

    @Test
    public void rejectedTokenReportsLoginExpiredAndStopsAutoLogin() throws Exception {
        login(4);
        await("NativeOnLoginDone[0]");
        server.expireToken(sdk.getPropStr("UIN"));
        login(1);
        screen();
        await("NativeOnLoginDone[10]");
        assertEquals(AccountServer.LOGIN_EXPIRED, sdk.getPropInt("NETEASE_GLOBAL_LOGIN_CODE", 0));
        // The message must equal the SDK's login_expired string resource, and shouldAutoLogin must
        // then report false.
        assertEquals(client.getString(R.string.netease_mpay_oversea__login_expired), sdk.getPropStr("NETEASE_GLOBAL_LOGIN_MSG"));
        assertFalse(call("shouldAutoLogin").getBoolean("result"));
    }
}

/*
 * Drives the user centre, bind centre, security-email and restore pages, the age-and-region form
 * and the remaining account extend calls, each starting from a new guest whose uid is kept in the
 * uid field. Screens are built from the intent the client started. Pages fill in from server
 * replies, so tests wait through until, which idles the main looper and sleeps for about 5 seconds
 * at most, and through view, which waits for an id to appear. Screens started from a screen, such
 * as sign-ins, are built by hand and their results passed back with receiveResult, since
 * Robolectric does not deliver them between activities. Results are checked on AccountServer's
 * account record, the SDK's props and bind state, and the callback text given to await.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.netease.mpay.oversea.Launcher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.handlers.MpayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.AccountServer;
import stubs.ShadowPluginUniSdk;

/** The user centre, bind centre, age-region form and account calls, driven as the game drives the channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkNeteaseGlobalUserCenterTest extends AccountChannelTest {
    /**
     * The guest made in start; tests compare UIN against it to tell whether a step kept or
     * replaced the account.
     */
    private String uid;

    @Before
    public void start() throws Exception {
        server = new AccountServer();
        startGame();
        login(4);
        await("NativeOnLoginDone[0]");
        uid = sdk.getPropStr("UIN");
    }

    private void extend(String methodId, String... keyValues) throws Exception {
        JSONObject json = new JSONObject().put("methodId", methodId);
        // keyValues alternate key and value and must come in pairs, so extend("x", "key",
        // "switch") sends {"methodId":"x","key":"switch"}.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put(keyValues[i], keyValues[i + 1]);
        }
        plugin.ntExtendFunc(json.toString());
        // One idle lets the call's posted work run, such as starting the screen that screen() then
        // picks up.
        ShadowLooper.idleMainLooper();
    }

    /** The account screen the call started, as Android starts it. */
    private MpayActivity screen() {
        // Pops the next start-for-result from the client, so each screen() call consumes one
        // start.
        Intent intent = shadowOf(client).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
    }

    /** Runs the main thread (requests answer from their own threads) until done holds. */
    private static void until(BooleanSupplier done) throws Exception {
        // 500 rounds of idle plus a 10 ms sleep give about 5 seconds; the final assert fails the
        // test if done never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view with the id once the screen shows it (its page has loaded). */
    private static <T extends View> T view(MpayActivity screen, int id) throws Exception {
        // findViewById runs again after the wait, so the view returned is the one present once the
        // page loaded.
        until(() -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    private static TextView withText(View root, String text) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        // findViewsWithText matches any text containing the string, ignoring case, so google also
        // finds a row reading google: g-player; only the first match is used.
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.isEmpty() ? null : (TextView) out.get(0);
    }

    private static void click(AlertDialog dialog, int which) {
        // The idle after the click lets the dialog's listener work on the main thread finish
        // before the test looks again.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openManagerShowsTheServersEntriesOnHome() throws Exception {
        extend("presentUserCenter");
        MpayActivity screen = screen();
        View close = view(screen, R.id.netease_mpay_oversea__uc_close);
        // The home page lives in the uc_content fragment; its entries appear only after the server
        // replies, hence the wait on Linked accounts.
        View home = screen.getSupportFragmentManager().findFragmentById(R.id.netease_mpay_oversea__uc_content).getView();
        until(() -> withText(home, "Linked accounts") != null);
        assertNotNull(withText(home, "Switch account"));
        assertNotNull(withText(home, "Age and region"));

        // Linked accounts opens the bound list inside the same screen, and close then finishes the
        // screen.
        withText(home, "Linked accounts").performClick();
        assertNotNull(view(screen, R.id.netease_mpay_oversea__bound_list));
        close.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        // With key switch, presentUserCenterDynamicEntry opens a fresh screen straight on the
        // switch page, which must list facebook and google.
        extend("presentUserCenterDynamicEntry", "key", "switch");
        screen = screen();
        view(screen, R.id.netease_mpay_oversea__uc_close);
        View entry = screen.getSupportFragmentManager().findFragmentById(R.id.netease_mpay_oversea__uc_content).getView();
        until(() -> withText(entry, "facebook") != null);
        assertNotNull(withText(entry, "google"));
    }

    @Test
    public void bindCentreListsAndUnbindsReachTheGame() throws Exception {
        // The server binds type 3 to the guest first, so the centre has one bound entry; BIND_TYPE
        // 0 makes guestBind open the whole centre, where the test further down uses 1 to bind a
        // single channel.
        server.bind(uid, 3, "player@gmail.example");
        plugin.setPropInt("BIND_TYPE", 0);
        extend("guestBind");
        MpayActivity screen = screen();
        RecyclerView bound = view(screen, R.id.netease_mpay_oversea__bound_list);
        RecyclerView unbound = view(screen, R.id.netease_mpay_oversea__unbind_list);
        // Both lists are read only after the adapter is set: one bound entry and two unbound ones.
        until(() -> bound.getAdapter() != null);
        assertEquals(1, bound.getAdapter().getItemCount());
        assertEquals(2, unbound.getAdapter().getItemCount());
        // RecyclerView creates row views only when laid out, so each list is measured and laid out
        // at 1000 by 1000 before its rows can be found by text.
        bound.measure(0, 0);
        bound.layout(0, 0, 1000, 1000);
        assertNotNull(withText(bound, "google: player@gmail.example"));
        unbound.measure(0, 0);
        unbound.layout(0, 0, 1000, 1000);
        ((View) withText(unbound, "facebook").getParent()).findViewById(R.id.netease_mpay_oversea__account_action).performClick();
        assertEquals(10, shadowOf(screen).getNextStartedActivity().getIntExtra("launch_type", -1));

        // Unlink asks first; after the positive button the bound list empties, the unbound list
        // grows to three and the server keeps one bound type.
        withText(bound, "Unlink").performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        until(() -> bound.getAdapter().getItemCount() == 0);
        assertEquals(3, unbound.getAdapter().getItemCount());
        assertEquals(1, server.account(uid).getJSONArray("bound_types").length());

        // Closing the centre reports the change to the game as NativeOnLoginDone[13], after which
        // the SDK no longer counts google as bound.
        screen.findViewById(R.id.netease_mpay_oversea__uc_close).performClick();
        await("NativeOnLoginDone[13]");
        assertFalse(sdk.isBinded("google"));
    }

    @Test
    public void bindCentreBindsAnAccountTypeAndReachesTheGame() throws Exception {
        // The same Play services install as in the login tests, so the google row's action starts
        // Google sign-in.
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new android.content.pm.ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(client.getPackageManager()).installPackage(gms);
        plugin.setPropInt("BIND_TYPE", 0);
        extend("guestBind");
        MpayActivity screen = screen();
        RecyclerView bound = view(screen, R.id.netease_mpay_oversea__bound_list);
        RecyclerView unbound = view(screen, R.id.netease_mpay_oversea__unbind_list);
        until(() -> unbound.getAdapter() != null);
        unbound.measure(0, 0);
        unbound.layout(0, 0, 1000, 1000);
        ((View) withText(unbound, "google").getParent()).findViewById(R.id.netease_mpay_oversea__account_action).performClick();
        // The centre starts a sign-in screen, which in turn starts the Google sign-in; that inner
        // start is answered on the sign-in screen, not on the centre.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        MpayActivity signIn = Robolectric.buildActivity(MpayActivity.class, started.intent).setup().get();
        GoogleSignInAccount google = GoogleSignInAccount.zab(new JSONObject().put("id", "g-player").put("serverAuthCode", "g-code")
                .put("expirationTime", "4102444800").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "g").toString());
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", google));
        // The sign-in screen binds on the server and finishes; the server must then hold two bound
        // types.
        until(signIn::isFinishing);
        assertEquals(2, server.account(uid).getJSONArray("bound_types").length());
        // Its result goes back to the centre by hand, after which the bound list shows the new
        // google entry and the unbound list drops to two.
        shadowOf(screen).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        until(() -> bound.getAdapter().getItemCount() == 1);
        bound.measure(0, 0);
        bound.layout(0, 0, 1000, 1000);
        assertNotNull(withText(bound, "google: g-player"));
        assertEquals(2, unbound.getAdapter().getItemCount());

        screen.findViewById(R.id.netease_mpay_oversea__uc_close).performClick();
        await("NativeOnLoginDone[13]");
        assertTrue(sdk.isBinded("google"));
    }

    @Test
    public void newGameStartsOverAsANewGuestAndClosesTheCentre() throws Exception {
        extend("presentUserCenterDynamicEntry", "key", "new_game");
        MpayActivity screen = screen();
        view(screen, R.id.netease_mpay_oversea__uc_close);
        View page = screen.getSupportFragmentManager().findFragmentById(R.id.netease_mpay_oversea__uc_content).getView();
        // The new game label is read from the SDK's string resources so the lookup matches
        // whatever text the page shows.
        String label = screen.getString(R.string.netease_mpay_oversea__new_game);
        until(() -> withText(page, label) != null);
        withText(page, label).performClick();
        // The click starts a screen that logs in a new guest; the game hears success with a
        // different uid, and once that screen's result reaches the centre, the centre finishes.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        MpayActivity guest = Robolectric.buildActivity(MpayActivity.class, started.intent).setup().get();
        await("NativeOnLoginDone[0]");
        assertFalse(uid.equals(sdk.getPropStr("UIN")));
        shadowOf(screen).receiveResult(started.intent, shadowOf(guest).getResultCode(), shadowOf(guest).getResultIntent());
        assertTrue(screen.isFinishing());
    }

    private String securityText(MpayActivity screen) {
        TextView text = screen.findViewById(R.id.netease_mpay_oversea__security_text);
        // Empty text when the page has not shown its security text yet, so until can poll without
        // a null check.
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void securityEmailIsSetWithTheMailedCode() throws Exception {
        extend("presentUserCenterDynamicEntry", "key", "setting");
        MpayActivity screen = screen();
        EditText email = view(screen, R.id.netease_mpay_oversea__security_input);
        // An address without a full domain is refused at once with the format-error dialog.
        email.setText("pilot@mail");
        screen.findViewById(R.id.netease_mpay_oversea__security_confirm).performClick();
        assertEquals(screen.getString(R.string.netease_mpay_oversea__safe_mail_format_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        email.setText("pilot@mail.example");
        // The main looper's clock is moved on a second before confirm is pressed again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.netease_mpay_oversea__security_confirm).performClick();
        // The first confirm mails a code and the page then echoes the address; the code is read
        // from the server and typed into the same input, and the second confirm must end in the
        // upgrade-success text.
        until(() -> securityText(screen).contains("pilot@mail.example"));
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__security_input)).setText(server.securityCode("pilot@mail.example"));
        screen.findViewById(R.id.netease_mpay_oversea__security_confirm).performClick();
        until(() -> securityText(screen).equals(screen.getString(R.string.netease_mpay_oversea__security_email_upgrade_success)));
        assertEquals("pilot@mail.example", server.account(uid).getString("security_email"));

        screen.findViewById(R.id.netease_mpay_oversea__uc_close).performClick();
        await("NativeOnLoginDone[13]");
    }

    @Test
    public void restoreAccountSignsInToTheAccountOfTheSecurityEmail() throws Exception {
        // Two accounts with different security emails: the first guest, then a second guest from
        // LOGIN_TYPE 4; login type 1 then logs in again on the second, so the restore has to move
        // back to the first.
        server.account(uid).put("security_email", "first@mail.example");
        plugin.setPropInt("LOGIN_TYPE", 4);
        plugin.ntLogin("");
        await("NativeOnLoginDone[0]");
        server.account(sdk.getPropStr("UIN")).put("security_email", "second@mail.example");
        plugin.setPropInt("LOGIN_TYPE", 1);
        plugin.ntLogin("");
        screen();
        await("NativeOnLoginDone[0]");

        extend("presentUserCenterDynamicEntry", "key", "restore_account");
        MpayActivity screen = screen();
        // restore_account first shows a confirm dialog; its positive button opens the email page.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        EditText email = view(screen, R.id.netease_mpay_oversea__security_input);
        email.setText("first@mail.example");
        screen.findViewById(R.id.netease_mpay_oversea__security_confirm).performClick();
        // The same mailed-code step as setting an email, followed by a set-password step before
        // the login.
        until(() -> securityText(screen).contains("first@mail.example"));
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__security_input)).setText(server.securityCode("first@mail.example"));
        screen.findViewById(R.id.netease_mpay_oversea__security_confirm).performClick();
        until(() -> securityText(screen).equals(screen.getString(R.string.netease_mpay_oversea__set_password)));
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__security_input)).setText("secret1");
        screen.findViewById(R.id.netease_mpay_oversea__security_confirm).performClick();
        // The restore logs in as the account whose security email was given, the first guest, and
        // finishes the screen.
        await("NativeOnLoginDone[0]");
        assertEquals(uid, sdk.getPropStr("UIN"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lvuFormRefusesABadDateAndSubmitsAGoodOne() throws Exception {
        extend("openLVU", "orderInfo", "{}");
        MpayActivity screen = screen();
        // openLVU with an empty order opens the form; its region must show Japan once loaded.
        TextView region = view(screen, R.id.netease_mpay_oversea__lvu_region);
        until(() -> region.getText().toString().contains("Japan"));
        assertEquals("Region: Japan", region.getText().toString());
        // The region picker opens with Japan selected, and confirming closes it.
        region.performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Japan", ((TextView) picker.findViewById(R.id.netease_mpay_oversea__lvu_region_selected)).getText().toString());
        picker.findViewById(R.id.netease_mpay_oversea__lvu_region_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        // The policy toggle must be visible, and it is checked before any date is tried.
        View policy = screen.findViewById(R.id.netease_mpay_oversea__policy_check);
        assertEquals(View.VISIBLE, policy.getVisibility());
        ((android.widget.ToggleButton) policy).setChecked(true);
        EditText month = screen.findViewById(R.id.netease_mpay_oversea__lvu_date_month);
        EditText year = screen.findViewById(R.id.netease_mpay_oversea__lvu_date_year);
        View confirm = screen.findViewById(R.id.netease_mpay_oversea__positive_button);

        // Month 13 is refused with the date-tips dialog.
        month.setText("13");
        year.setText("1990");
        confirm.performClick();
        assertEquals(screen.getString(R.string.netease_mpay_oversea__lvu_date_tips), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // A valid month with year 1800 is refused the same way.
        month.setText("7");
        year.setText("1800");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        confirm.performClick();
        assertEquals(screen.getString(R.string.netease_mpay_oversea__lvu_date_tips), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // A valid date opens a confirm dialog; accepting it stores birth as two-digit month and
        // year, so month 7 and 1990 give 07-1990, with region JP.
        year.setText("1990");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        until(screen::isFinishing);
        assertEquals("07-1990", server.account(uid).getString("birth"));
        assertEquals("JP", server.account(uid).getString("region"));
        // A form that was accepted must not report the need set birthday failure.
        assertFalse(await("NativeOnOrderCheckDone").contains("need set birthday"));
    }

    @Test
    public void lvuFormTakesTouchesAndKeys() throws Exception {
        extend("openLVU", "orderInfo", "{}");
        MpayActivity screen = screen();
        EditText month = view(screen, R.id.netease_mpay_oversea__lvu_date_month);
        EditText year = screen.findViewById(R.id.netease_mpay_oversea__lvu_date_year);
        // Focus starts on year; a tap at the centre of the date row must move it to month.
        year.requestFocus();
        android.graphics.Rect row = new android.graphics.Rect();
        screen.findViewById(R.id.netease_mpay_oversea__lvu_date).getGlobalVisibleRect(row);
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, row.centerX(), row.centerY(), 0));
        assertTrue(month.hasFocus());

        // Two digits in month move focus on to year, and delete on the still-empty year moves it
        // back.
        month.setText("12");
        assertTrue(year.hasFocus());
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
        assertTrue(month.hasFocus());
    }

    @Test
    public void lvuFormClosedAnswersTheFailure() throws Exception {
        extend("openLVU", "orderInfo", "{}");
        MpayActivity screen = screen();
        // Closing the form answers the order check with need set birthday and finishes the screen.
        view(screen, R.id.netease_mpay_oversea__lvu_close).performClick();
        assertTrue(await("NativeOnOrderCheckDone").contains("need set birthday"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestBindOfAChannelBindsItsSignInAndReachesTheGame() throws Exception {
        // BIND_TYPE 1 with AUTH_CHANNEL set binds just that channel: the screen starts a sign-in
        // screen whose launch_type is the channel's own launch type.
        plugin.setPropInt("BIND_TYPE", 1);
        plugin.setPropStr("AUTH_CHANNEL", "huawei");
        extend("guestBind");
        MpayActivity screen = screen();
        // The start is posted after the screen is built, so the test waits until it is recorded
        // before taking it.
        until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Launcher.LAUNCH_HUAWEI, started.intent.getIntExtra("launch_type", -1));
        MpayActivity signIn = Robolectric.buildActivity(MpayActivity.class, started.intent).setup().get();
        // The sign-in reply binds the channel to the current guest: the game hears
        // NativeOnLoginDone[13], the channel counts as bound and UIN is unchanged.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id_token", "hw-token").putExtra("union_id", "hw-player"));
        await("NativeOnLoginDone[13]");
        assertTrue(sdk.isBinded("huawei"));
        assertEquals(uid, sdk.getPropStr("UIN"));
        // The sign-in's result is handed back to the screen by hand, which must then finish.
        shadowOf(screen).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestUnbindAsksThenReachesTheGame() throws Exception {
        // The server gives the guest a second bound type; the negative button on guestUnbind's
        // dialog leaves both in place.
        server.bind(uid, 4, "Player");
        plugin.setPropStr("AUTH_CHANNEL", "facebook");
        extend("guestUnbind");
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, server.account(uid).getJSONArray("bound_types").length());

        extend("guestUnbind");
        // The positive button unbinds: the game hears NativeOnLoginDone[13], the server keeps one
        // type and the channel no longer counts as bound.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        await("NativeOnLoginDone[13]");
        assertEquals(1, server.account(uid).getJSONArray("bound_types").length());
        assertFalse(sdk.isBinded("facebook"));
    }

    @Test
    public void upLoadUserInfoSyncsTheRole() throws Exception {
        // ntUpLoadUserInfo reads the USERINFO props, and the server must store them as role_id,
        // nickname and gang_name; until waits for the role to appear.
        plugin.setPropStr("USERINFO_UID", "r42");
        plugin.setPropStr("USERINFO_NAME", "Aurora");
        plugin.setPropStr("USERINFO_ORG", "Blue Fleet");
        plugin.ntUpLoadUserInfo();
        until(() -> server.account(uid).has("role"));
        JSONObject role = server.account(uid).getJSONObject("role");
        assertEquals("r42", role.getString("role_id"));
        assertEquals("Aurora", role.getString("nickname"));
        assertEquals("Blue Fleet", role.getString("gang_name"));
    }

    @Test
    public void openFeedbackOpensThePageAndAnswers() throws Exception {
        extend("openFeedback");
        // openFeedback answers through NativeOnExtendFuncCall with its own JSON and a true result,
        // then opens the feedback page.
        assertTrue(await("NativeOnExtendFuncCall[{\"methodId\":\"openFeedback\"").contains("\"result\":true"));
        Intent page = shadowOf(client).getNextStartedActivity();
        // The page url is the server url plus /feedback with game_id and user_id, here
        // /feedback?game_id=g85&user_id= followed by the guest's uid.
        assertEquals(server.url() + "/feedback?game_id=g85&user_id=" + uid, page.getDataString());
    }

    @Test
    public void uploadEmailAnswersWithTheServersResult() throws Exception {
        extend("uploadEmail", "email", "pilot@mail.example");
        String reply = await("NativeOnExtendFuncCall[{\"methodId\":\"uploadEmail\"");
        // The reply must carry both a true result and the server's received message, and the
        // server stores the address as feedback_email.
        assertTrue(reply, reply.contains("\"result\":true") && reply.contains("\"message\":\"received\""));
        assertEquals("pilot@mail.example", server.account(uid).getString("feedback_email"));
    }

    @Test
    public void aasDialogShowsTheRulesOfItsLink() throws Exception {
        // The message is HTML whose link becomes a ClickableSpan; clicking the first span opens a
        // second dialog that must show the extra text.
        extend("showAASDialog", "message", "Play fair. <a href=\"ffrules:1\">Rules</a>", "extra", "No bots.");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = (TextView) shadowOf(notice).getView();
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        ShadowLooper.idleMainLooper();
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No bots.", ((TextView) shadowOf(rules).getView()).getText().toString());
    }
}

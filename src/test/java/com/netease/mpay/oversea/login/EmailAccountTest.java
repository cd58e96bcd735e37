package com.netease.mpay.oversea.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.netease.ntunisdk.AccountChannelTest;
import com.netease.mpay.oversea.Launcher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.TransmissionData;
import java.util.ArrayList;
import java.util.Arrays;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.handlers.MpayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.AccountServer;
import stubs.ShadowPluginUniSdk;

/** Email accounts as a player uses them: the game opens the email pages through the account channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class EmailAccountTest extends AccountChannelTest {
    private Activity screen;

    @Before
    public void start() throws Exception {
        // A new stub server for each test, so accounts and mailboxes added by one test never reach
        // another. Both fields are set before startGame.
        server = new AccountServer();
        startScreens = true;
        startGame();
    }

    /** The account screen the SDK opened from the game. */
    private void openScreen() {
        // getNextStartedActivity removes the intent it returns, so each openScreen takes the next
        // screen the SDK started, and only once.
        Intent intent = shadowOf(client).getNextStartedActivity();
        screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        // Runs the work the page posted while it was set up, so its views and first requests are
        // in place before the test types.
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the view and waits (up to 5 s) until the toast or the page changes. */
    private void tap(int id) throws Exception {
        // Moves the main looper clock on by a second before the click, so anything the page
        // delayed earlier has run before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = screen.findViewById(id);
        // A missing view fails here as an assertion rather than as a NullPointerException at
        // performClick.
        assertNotNull(view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen's requests to answer and their answer to run. */
    private void settle() throws Exception {
        // About 600 ms of real time in 20 ms steps. The looper is idled each round, so answers
        // that arrive from other threads also get run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** What the account screens told the caller, last first. */
    private final List<String> heard = new ArrayList<>();
    private final MpayLoginCallback callback = new MpayLoginCallback() {
        @Override
        public void onLoginSuccess(User user) {
            heard.add(0, "login " + user.securityEmail + " " + Arrays.toString(user.boundTypes));
        }

        @Override
        public void onDialogFinish(User user) {
            heard.add(0, "finish " + user.securityEmail + " " + Arrays.toString(user.boundTypes));
        }

        @Override
        public void onFailure(int code, String msg, int minorStatus) {
            heard.add(0, "failure " + code + " " + msg);
        }

        // Logouts are not recorded, so heard holds only login, finish and failure entries.
        @Override
        public void onUserLogout() {
        }
    };

    /** The email pages of a type opened for a flow (action), as the user centre and bind centre open them. */
    private void open(AccountType type, AccountAction action) {
        // Starts MpayActivity from the client; openScreen then builds it from that intent.
        Launcher.launch(client, type.getId(), new TransmissionData.LoginData(sdk.getUdid(), action, callback));
        openScreen();
    }

    /** The game asks the account channel to sign in with an email type (AUTH_CHANNEL). */
    private void gameLogin(String authChannel) {
        // The properties are set before ntLogin, which opens the page.
        plugin.setPropStr("AUTH_CHANNEL", authChannel);
        plugin.setPropInt("LOGIN_TYPE", 2);
        plugin.ntLogin("");
        openScreen();
    }

    private void enterCode(String email) throws Exception {
        // The code is whatever the stub mailbox holds for the address. It has to be read after the
        // page has asked for a code.
        type(R.id.netease_mpay_oversea__hydra_email_code, server.email.mailbox(email));
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
    }

    private void newPassword(String first, String second) throws Exception {
        type(R.id.netease_mpay_oversea__hydra_email_password_first, first);
        type(R.id.netease_mpay_oversea__hydra_email_password_second, second);
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
    }

    /** A guest signs in and binds bob@example.com (NT email) from the bind centre. */
    private void guestBindsEmail() throws Exception {
        plugin.setPropInt("LOGIN_TYPE", 0);
        plugin.ntLogin("");
        await("NativeOnLoginDone[0]");
        open(AccountType.NT_EMAIL, AccountAction.BIND_USER);
        emailForm("bob@example.com", "bobpass1");
        enterCode("bob@example.com");
        // The code page is followed by one more page, and its button completes the bind and brings
        // the finish callback.
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
    }

    /** Taps the view (of the user centre's pages) showing text. */
    private void tapText(String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view that shows the text. If none does, this throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        settle();
    }

    /** The message the page shows (in a dialog), once; null when none. */
    private String toast() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reset so a later check cannot see this same dialog again and pass on a stale message.
        ShadowAlertDialog.reset();
        // A dialog with no message comes back as the string "null", not as null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Fills the email form (email, password) and taps its button. */
    private void emailForm(String email, String password) throws Exception {
        type(R.id.netease_mpay_oversea__hydra_email_text, email);
        type(R.id.netease_mpay_oversea__hydra_email_password_text, password);
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
    }

    private void hydraLogin(String password) throws Exception {
        emailForm("ann@example.com", password);
    }

    /** The game opens the bind centre (guestBind, BIND_TYPE 0). */
    private void openBindCentre() throws Exception {
        plugin.setPropInt("BIND_TYPE", 0);
        plugin.ntExtendFunc("{\"methodId\":\"guestBind\"}");
        openScreen();
        settle();
    }

    /** ann@example.com (email service) signs the game in and opens the bind centre, which offers that type. */
    private void hydraPlayerOpensBindCentre() throws Exception {
        // Set before the login, so the bind centre opened afterwards lists these types.
        server.offered = new int[]{1, 3, 4, 5, 21};
        server.email.addHydra("ann@example.com", "secret12");
        gameLogin("hydra_email");
        hydraLogin("secret12");
        await("NativeOnLoginDone[0]");
        openBindCentre();
    }

    @Test
    public void emailLoginChecksInputAndLogsIn() throws Exception {
        server.email.addHydra("ann@example.com", "secret12");
        gameLogin("hydra_email");

        type(R.id.netease_mpay_oversea__hydra_email_text, "ann.example.com");
        type(R.id.netease_mpay_oversea__hydra_email_password_text, "secret12");
        // There is no settle here: the format error is already showing once the main looper has
        // idled.
        tap(R.id.netease_mpay_oversea__positive_button);
        assertEquals(screen.getString(R.string.netease_mpay_oversea__safe_mail_format_error), toast());
        // The format is right but the password has a space in it, which gives a different message.
        hydraLogin("secret 12");
        assertEquals(screen.getString(R.string.netease_mpay_oversea__hydra_email_format_error), toast());
        // Five characters: refused with the password-length message.
        hydraLogin("sec12");
        assertEquals(screen.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_error), toast());
        // A well-formed but wrong password gets past the page checks and is refused by the server.
        hydraLogin("secret13");
        assertEquals("wrong email or password", toast());

        hydraLogin("secret12");
        await("NativeOnLoginDone[0]");
        assertEquals("ann@example.com", server.account(sdk.getPropStr("UIN")).getString("security_email"));
        // The game session is the token the server stored for this account.
        assertEquals(server.account(sdk.getPropStr("UIN")).getString("token"), sdk.getPropStr("SESSION"));
    }

    @Test
    public void userCentreEmailLoginRefusesAWrongPassword() throws Exception {
        server.offered = new int[]{1, 3, 4, 5, 22};
        server.email.addNt("cy@example.com", "cypass12");
        plugin.setPropInt("LOGIN_TYPE", 0);
        plugin.ntLogin("");
        await("NativeOnLoginDone[0]");
        plugin.ntExtendFunc("{\"methodId\":\"presentUserCenter\"}");
        openScreen();
        settle();
        tapText("Switch account");
        tapText("nt_email");
        emailForm("cy@example.com", "cypass13");
        // In the user centre the refusal shows as a toast, not as a dialog like the one toast()
        // reads.
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());

        tapText("nt_email");
        emailForm("cy@example.com", "cypass12");
        await("NativeOnLoginDone[0]");
        assertEquals("cy@example.com", sdk.getPropStr("SECURITY_EMAIL"));
    }

    @Test
    public void emailLoginRefusedShowsTheMessageOnItsPage() throws Exception {
        server.email.addNt("cy@example.com", "cypass12");
        gameLogin("email");
        emailForm("cy@example.com", "cypass13");
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
        // A refused login keeps the email page open for another try.
        assertFalse(screen.isFinishing());

        emailForm("cy@example.com", "cypass12");
        await("NativeOnLoginDone[0]");
        assertEquals("cy@example.com", sdk.getPropStr("SECURITY_EMAIL"));
    }

    @Test
    public void registerMakesAnEmailAccountAndLogsIn() throws Exception {
        gameLogin("email");
        // The register link switches the same form, so the same field ids are used below.
        tap(R.id.netease_mpay_oversea__hydra_email_register);
        type(R.id.netease_mpay_oversea__hydra_email_text, "dee@example.com");
        type(R.id.netease_mpay_oversea__hydra_email_password_text, "deepass1");
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
        enterCode("dee@example.com");
        await("NativeOnLoginDone[0]");
        // The server keeps the password typed at register time.
        assertEquals("deepass1", server.email.nt("dee@example.com").getString("password"));
        assertEquals("dee@example.com", sdk.getPropStr("SECURITY_EMAIL"));
    }

    @Test
    public void registerRefusesAnEmailInUse() throws Exception {
        server.email.addHydra("ann@example.com", "secret12");
        gameLogin("hydra_email");
        tap(R.id.netease_mpay_oversea__hydra_email_register);
        // Registering an address that already exists is refused.
        hydraLogin("secret12");
        assertEquals(screen.getString(R.string.netease_mpay_oversea__hydra_email_exists_error), toast());

        // Only the email is retyped; the password field still holds "secret12" from the refused
        // attempt.
        type(R.id.netease_mpay_oversea__hydra_email_text, "fay@example.com");
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
        enterCode("fay@example.com");
        await("NativeOnLoginDone[0]");
        assertEquals("fay@example.com", sdk.getPropStr("SECURITY_EMAIL"));
    }

    @Test
    public void bindAddsAnEmailToTheSignedInAccount() throws Exception {
        guestBindsEmail();
        assertEquals("finish bob@example.com [1, 22]", heard.get(0));
        assertEquals("bob@example.com", server.account(sdk.getPropStr("UIN")).getString("security_email"));

        // The bind type and channel are set before guestBind, which opens the email page straight
        // away.
        plugin.setPropInt("BIND_TYPE", 1);
        plugin.setPropStr("AUTH_CHANNEL", "hydra_email");
        plugin.ntExtendFunc("{\"methodId\":\"guestBind\"}");
        openScreen();
        settle();
        hydraLogin("secret12");
        // This bind reports 13 to the game, not 0.
        await("NativeOnLoginDone[13]");
        assertEquals("ann@example.com", server.account(sdk.getPropStr("UIN")).getString("email_21"));
    }

    @Test
    public void emailServiceBindWithNoSignedInAccountSendsNothing() throws Exception {
        open(AccountType.HYDRA_EMAIL, AccountAction.BIND_USER);
        emailForm("gus@example.com", "guspass1");
        // With no signed-in account nothing reaches the server, and the form stays on screen.
        assertNull(server.email.hydra("gus@example.com"));
        assertNotNull(screen.findViewById(R.id.netease_mpay_oversea__hydra_email_text));
    }

    @Test
    public void forgotPasswordSetsANewOneToLogInWith() throws Exception {
        server.email.addNt("eve@example.com", "oldpass1");
        gameLogin("email");
        tap(R.id.netease_mpay_oversea__hydra_email_password_reset);
        type(R.id.netease_mpay_oversea__hydra_email_text, "eve@example.com");
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
        enterCode("eve@example.com");
        // Two different passwords are refused before the length is checked.
        newPassword("newpass1", "newpass2");
        assertEquals(screen.getString(R.string.netease_mpay_oversea__hydra_email_password_error), toast());
        // Matching but five characters long: refused with the length message.
        newPassword("short", "short");
        assertEquals(screen.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_error), toast());
        newPassword("newpass1", "newpass1");
        // One more tap after the new password is accepted ends the flow and logs in.
        tap(R.id.netease_mpay_oversea__positive_button);
        await("NativeOnLoginDone[0]");
        assertEquals("newpass1", server.email.nt("eve@example.com").getString("password"));
    }

    @Test
    public void changeAndVerifyTheSecurityEmail() throws Exception {
        guestBindsEmail();
        // The same type and action opened on an account that already has an email shows the
        // change-email page, which uses email_text rather than hydra_email_text.
        open(AccountType.NT_EMAIL, AccountAction.BIND_USER);
        type(R.id.netease_mpay_oversea__email_text, "bobby@example.com");
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
        newPassword("bobpass2", "bobpass2");
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
        assertEquals("finish bobby@example.com [1, 22]", heard.get(0));

        open(AccountType.NT_EMAIL, AccountAction.BIND_VERIFY_EMAIL);
        settle();
        enterCode("bobby@example.com");
        assertEquals(true, server.email.nt("bobby@example.com").getBoolean("verified"));
        assertEquals("finish bobby@example.com [1, 22]", heard.get(0));
    }
    @Test
    public void changeTheEmailServiceSecurityEmail() throws Exception {
        hydraPlayerOpensBindCentre();
        tapText(screen.getString(R.string.netease_mpay_oversea__change_email));
        type(R.id.netease_mpay_oversea__email_text, "ann2@example.com");
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
        newPassword("annpass2", "annpass2");
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
        assertEquals("ann2@example.com", server.account(sdk.getPropStr("UIN")).getString("security_email"));
    }
    @Test
    public void verifyTheEmailServiceEmailFromTheBindCentre() throws Exception {
        hydraPlayerOpensBindCentre();
        tap(R.id.netease_mpay_oversea__email_verify);
        settle();
        enterCode("ann@example.com");
        assertEquals(true, server.email.hydra("ann@example.com").getBoolean("verified"));
        openBindCentre();
        // Once the email is verified, the same view offers a password reset instead.
        assertEquals(screen.getString(R.string.netease_mpay_oversea__reset_password),
                ((TextView) screen.findViewById(R.id.netease_mpay_oversea__email_verify)).getText().toString());
    }

    @Test
    public void verifyFromTheBindCentreAfterANewGuestSignsIn() throws Exception {
        hydraPlayerOpensBindCentre();
        // A new login while the bind centre is still the open screen; the tap below goes to that
        // screen.
        plugin.setPropInt("LOGIN_TYPE", 4);
        plugin.ntLogin("");
        await("NativeOnLoginDone[0]");
        tap(R.id.netease_mpay_oversea__email_verify);
        settle();
        enterCode("ann@example.com");
        assertEquals(true, server.email.hydra("ann@example.com").getBoolean("verified"));
    }

    @Test
    public void linkAnEmailServiceEmailFromTheBindCentreReachesTheGame() throws Exception {
        server.offered = new int[]{1, 3, 4, 5, 21};
        plugin.setPropInt("LOGIN_TYPE", 0);
        plugin.ntLogin("");
        await("NativeOnLoginDone[0]");
        openBindCentre();
        RecyclerView unbound = screen.findViewById(R.id.netease_mpay_oversea__unbind_list);
        // A RecyclerView creates no row views until it is measured and laid out, so
        // findViewsWithText would find nothing without these two lines.
        unbound.measure(0, 0);
        unbound.layout(0, 0, 1000, 1000);
        // Four types are unbound before the bind and three after it.
        assertEquals(4, unbound.getAdapter().getItemCount());
        ArrayList<View> found = new ArrayList<>();
        unbound.findViewsWithText(found, "hydra_email", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.netease_mpay_oversea__account_action).performClick();
        // The action button sits in the same row as the type's text, found through the text view's
        // parent.
        settle();
        hydraLogin("secret12");
        // The list is looked up again after the bind.
        unbound = screen.findViewById(R.id.netease_mpay_oversea__unbind_list);
        assertEquals(3, unbound.getAdapter().getItemCount());

        // The game is only told of the bind (13) when the bind centre closes.
        screen.findViewById(R.id.netease_mpay_oversea__uc_close).performClick();
        await("NativeOnLoginDone[13]");
        assertTrue(sdk.isBinded("hydra_email"));
    }
}

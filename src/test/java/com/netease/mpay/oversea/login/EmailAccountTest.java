package com.netease.mpay.oversea.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.g85_en.Client;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.neox.PluginUniSdk;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.AccountServer;
import stubs.Engine;
import stubs.ShadowPluginUniSdk;

/** Email accounts as a player uses them: the game opens the email pages through the account channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class EmailAccountTest {
    private AccountServer server;
    private Client client;
    private PluginUniSdk plugin;
    private SdkBase sdk;
    private Activity screen;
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

    /** Runs the main thread until the engine hears the call (requests answer from their own threads). */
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

    /** The account screen the SDK opened from the game. */
    private void openScreen() {
        Intent intent = shadowOf(client).getNextStartedActivity();
        screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the view and waits (up to 5 s) until the toast or the page changes. */
    private void tap(int id) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen's requests to answer and their answer to run. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The message the page shows (in a dialog), once; null when none. */
    private String toast() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void hydraLogin(String password) throws Exception {
        type(R.id.netease_mpay_oversea__hydra_email_text, "ann@example.com");
        type(R.id.netease_mpay_oversea__hydra_email_password_text, password);
        tap(R.id.netease_mpay_oversea__positive_button);
        settle();
    }

    @Test
    public void emailLoginChecksInputAndLogsIn() throws Exception {
        server.email.addHydra("ann@example.com", "secret12");
        plugin.setPropStr("AUTH_CHANNEL", "hydra_email");
        plugin.setPropInt("LOGIN_TYPE", 2);
        plugin.ntLogin("");
        openScreen();

        type(R.id.netease_mpay_oversea__hydra_email_text, "ann.example.com");
        type(R.id.netease_mpay_oversea__hydra_email_password_text, "secret12");
        tap(R.id.netease_mpay_oversea__positive_button);
        assertEquals(screen.getString(R.string.netease_mpay_oversea__safe_mail_format_error), toast());
        hydraLogin("secret 12");
        assertEquals(screen.getString(R.string.netease_mpay_oversea__hydra_email_format_error), toast());
        hydraLogin("sec12");
        assertEquals(screen.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_error), toast());
        hydraLogin("secret13");
        assertEquals("wrong email or password", toast());

        hydraLogin("secret12");
        await("NativeOnLoginDone[0]");
        assertEquals("ann@example.com", server.account(sdk.getPropStr("UIN")).getString("security_email"));
        assertEquals(server.account(sdk.getPropStr("UIN")).getString("token"), sdk.getPropStr("SESSION"));
    }
}

/*
 * Robolectric tests for the VK share channel and VK extend calls driven through the host's
 * "unisdk" plugin. Whether a VK access token is saved picks the share path: with one the share
 * dialog opens inside the host, without one VK login is started. Results come back through the
 * stubs.Engine call log, which is cleared in start so each test sees only its own callbacks. The
 * tests check started intents through the host activity's shadow.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubs.Engine;
import stubs.ShadowPluginUniSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkVkRussianTest
{
    private Client client;
    private PluginUniSdk sdk;

    @Before
    public void start()
    {
        client = Robolectric.buildActivity(Client.class).setup().get();
        sdk = (PluginUniSdk) client.getPlugin("unisdk");
        Engine.clear();
    }

    @Test
    public void shareWithTokenShowsTheDialogAndReportsTheResult() throws Exception
    {
        // A saved token is what lets the share open the dialog instead of starting VK login.
        VKAccessToken.tokenFromUrlString("access_token=t0k&expires_in=0&user_id=7").save();
        File png = new File(client.getFilesDir(), "shot.png");
        // A real 4x4 PNG is written so the image path points at a decodable file; the dialog is
        // expected to show exactly one image for it.
        try (FileOutputStream out = new FileOutputStream(png))
        {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Share channel 113 routes to VK; the dialog shows "text" in the share field and "title"
        // as the link title.
        sdk.ntShare("{\"shareChannel\":113,\"type\":\"TYPE_IMAGE\",\"title\":\"Fleet\",\"text\":\"Join us\","
                + "\"link\":\"https://example.com/fleet\",\"image\":\"" + png.getPath() + "\"}");
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is looked up by its fragment tag on the host's fragment manager.
        DialogFragment dlg = (DialogFragment) client.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        assertNotNull(dlg);
        assertEquals("Join us", ((TextView) dlg.getDialog().findViewById(com.vk.sdk.R.id.shareText)).getText().toString());
        assertEquals("Fleet", ((TextView) dlg.getDialog().findViewById(com.vk.sdk.R.id.linkTitle)).getText().toString());
        assertEquals(1, ((ViewGroup) dlg.getDialog().findViewById(com.vk.sdk.R.id.imagesContainer)).getChildCount());

        // Cancelling the dialog is expected to report a failed share, one call only.
        dlg.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("NativeOnShareFinished[false]"), Engine.calls());
    }

    @Test
    public void shareWithoutTokenStartsVkLogin()
    {
        // No token is saved in this test, so the share goes to VK login.
        sdk.ntShare("{\"shareChannel\":113,\"type\":\"TYPE_LINK\",\"link\":\"https://example.com\"}");
        Intent next = shadowOf(client).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void groupPageAndAppCheck()
    {
        // The group name is appended to the vk.com address and opened with ACTION_VIEW.
        sdk.ntExtendFunc("{\"methodId\":\"jumpToVKGroup\",\"groupName\":\"evefleet\"}");
        Intent view = shadowOf(client).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://vk.com/evefleet", view.getDataString());

        // No VK app package is registered, so the reply carries isInstalled false, added to the
        // echoed request.
        sdk.ntExtendFunc("{\"methodId\":\"isInstalledVKApp\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("NativeOnExtendFuncCall[{\"methodId\":\"isInstalledVKApp\",\"isInstalled\":false}]"),
                Engine.calls());
    }
}

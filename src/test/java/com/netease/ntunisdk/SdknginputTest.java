/*
 * Drives the text-input dialog that the game opens through the SDK's extend call and checks what
 * the SDK sends back to the engine. startInput builds the game activity, clears the engine's
 * recorded calls, asks for input and runs the main looper so the dialog is up. Each test acts on
 * that dialog and compares the exact list of recorded calls, so an extra or reordered message
 * fails it.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;
import com.netease.nginput.core.SpcEditText;
import com.netease.nginput.sdklib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;

import stubs.Engine;
import stubs.ShadowPluginUniSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdknginputTest
{
    private static Dialog startInput()
    {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        PluginUniSdk sdk = (PluginUniSdk) client.getPlugin("unisdk");
        // Cleared after the activity is set up and before the request, so the list holds only what
        // the input request and the test cause.
        Engine.clear();
        sdk.ntExtendFunc("{\"methodId\":\"startInput\"}");
        // Runs work posted to the main looper, so the dialog exists before getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void keyboardOpeningSendsItsHeight()
    {
        // the visible frame is the display's here: the keyboard takes 820 px off it
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(1920);
        Dialog dlg = startInput();
        View root = dlg.getWindow().getDecorView();
        // This first layout pass at 1920 px is only a baseline: the expected list has no message
        // for it.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(1100);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "NativeOnExtendFuncCall[{\"methodId\":\"startInput\",\"step\":\"keyboardHeightChanged\",\"height\":820}]"),
                Engine.calls());
    }

    @Test
    public void startInputSendsEachEditAndTheClosedKeyboard()
    {
        Dialog dlg = startInput();
        assertTrue(dlg.isShowing());
        SpcEditText et = dlg.findViewById(R.id.myet);
        // Each text change goes out as onCommitText, and dismissing the dialog then reports the
        // keyboard closed with height 0, in that order.
        et.setText("o7");
        dlg.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "NativeOnExtendFuncCall[{\"methodId\":\"startInput\",\"step\":\"onCommitText\",\"text\":\"o7\"}]",
                "NativeOnExtendFuncCall[{\"methodId\":\"startInput\",\"step\":\"keyboardHeightChanged\",\"height\":0}]"),
                Engine.calls());
    }
}
